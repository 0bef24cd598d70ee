/*
 * Keeps a shared static registry of open SQLite databases under caller-chosen keys; a key must be
 * opened before statements or queries run against it, and closing releases and removes it.
 */
package com.jalnetia.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;
import java.util.List;

public class DbHelper {
    public static HashMap<String, SQLiteDatabase> map = new HashMap<>();

    public static boolean openDatabase(String key, String path) {
        // A key already present returns true without reopening, even if the path differs.
        if (map.containsKey(key)) {
            return true;
        }
        try {
            // Opens read-write without creating, so the file must already exist.
            SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE, null);
            map.put(key, db);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static void closeDatabase(String key) {
        if (!map.containsKey(key)) {
            return;
        }
        SQLiteDatabase db = map.get(key);
        db.close();
        map.remove(key);
    }

    public static void transActionSql(String key, List<String> sqlList) {
        SQLiteDatabase db = map.get(key);
        // If any statement throws, endTransaction rolls back the whole list and the exception
        // propagates.
        db.beginTransaction();
        try {
            for (String sql : sqlList) {
                db.execSQL(sql);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public static Cursor selectSql(String key, String sql) {
        SQLiteDatabase db = map.get(key);
        // The caller must close the returned cursor.
        Cursor cursor = db.rawQuery(sql, null);
        return cursor;
    }
}
