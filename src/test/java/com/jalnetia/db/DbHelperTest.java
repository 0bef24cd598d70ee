/*
 * Exercises DbHelper, which finds open SQLite databases by a caller-chosen name in its static map.
 * openDatabase registers a name for a database file, transActionSql and selectSql run SQL against
 * that name, and closeDatabase removes the entry. Each test makes its own track table in a
 * temporary folder and opens it under its own name, because the map outlives a single test.
 */
package com.jalnetia.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DbHelperTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The file is created with SQLite directly because openDatabase does not create one, as
     * aMissingFileDoesNotOpen shows. The NOT NULL on km gives the rollback test a statement that
     * fails.
     */
    private String createDatabase() {
        File file = new File(folder.getRoot(), "sport.db");
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        db.execSQL("CREATE TABLE track (id INTEGER PRIMARY KEY, km REAL NOT NULL)");
        db.close();
        return file.getPath();
    }

    @Test
    public void transactionThenSelect() {
        assertTrue(DbHelper.openDatabase("sport", createDatabase()));
        DbHelper.transActionSql("sport", Arrays.asList(
                "INSERT INTO track (id, km) VALUES (1, 2.5)",
                "INSERT INTO track (id, km) VALUES (2, 4.0)"));
        Cursor cursor = DbHelper.selectSql("sport", "SELECT SUM(km) FROM track");
        assertTrue(cursor.moveToFirst());
        // 2.5 + 4.0 = 6.5; the 1e-9 delta only absorbs floating-point rounding.
        assertEquals(6.5, cursor.getDouble(0), 1e-9);
        cursor.close();
        DbHelper.closeDatabase("sport");
        assertFalse(DbHelper.map.containsKey("sport"));
    }

    @Test
    public void aFailingStatementRollsTheWholeListBack() {
        assertTrue(DbHelper.openDatabase("rollback", createDatabase()));
        try {
            // The second insert breaks the NOT NULL rule, so the call throws. A count of 0
            // afterwards proves the first insert was undone with it.
            DbHelper.transActionSql("rollback", Arrays.asList(
                    "INSERT INTO track (id, km) VALUES (1, 2.5)",
                    "INSERT INTO track (id, km) VALUES (2, NULL)"));
            fail();
        } catch (RuntimeException expected) {
        }
        Cursor cursor = DbHelper.selectSql("rollback", "SELECT COUNT(*) FROM track");
        cursor.moveToFirst();
        assertEquals(0, cursor.getInt(0));
        cursor.close();
        DbHelper.closeDatabase("rollback");
    }

    @Test
    public void aMissingFileDoesNotOpen() {
        assertFalse(DbHelper.openDatabase("missing", new File(folder.getRoot(), "none.db").getPath()));
        assertFalse(DbHelper.map.containsKey("missing"));
    }
}
