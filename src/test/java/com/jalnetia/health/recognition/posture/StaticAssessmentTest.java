/*
 * Runs StaticAssessment's front and side checks on a photo written to a temporary folder and waits
 * for the single callback each one makes. A readable photo gives status 1, a location array, and
 * the image back as a file URI of the same path. A green guide line is drawn into that file at an
 * x taken from the location array. A file that is no image gives status 0 and a null image. Either
 * way the model folder ends up holding six files.
 */
package com.jalnetia.health.recognition.posture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.quateza.ImageUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileWriter;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class StaticAssessmentTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The callback may run on another thread; the queue lets assess wait for it.
     */
    private final LinkedBlockingQueue<String[]> results = new LinkedBlockingQueue<>();
    private final AssessmentCallback callback = (status, image) -> results.add(new String[]{status, image});
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private String photo() {
        // A 360 by 640 dark grey portrait with a white bar in columns 150 to 209 and rows 100 to
        // 599 as the figure.
        Bitmap bitmap = Bitmap.createBitmap(360, 640, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.DKGRAY);
        for (int y = 100; y < 600; y++) {
            for (int x = 150; x < 210; x++) {
                bitmap.setPixel(x, y, Color.WHITE);
            }
        }
        String path = new File(folder.getRoot(), "photo.jpg").getPath();
        new ImageUtil().writeBitmap2Local(path, bitmap);
        return path;
    }

    private String[] assess(boolean front, String imagePath) throws Exception {
        // newFolder throws when the folder already exists, so assess can run only once per test.
        String modePath = folder.newFolder("models").getPath() + "/";
        if (front) {
            new StaticAssessment().assessmentFront(activity, modePath, imagePath, callback);
        } else {
            new StaticAssessment().assessmentSide(activity, modePath, imagePath, callback);
        }
        String[] result = results.poll(60, TimeUnit.SECONDS);
        // Six files in the model folder, checked after every result, the status 0 case included.
        assertEquals(6, new File(modePath).list().length);
        return result;
    }

    /** The saved photo shows the green guide line at x over most of its height. */
    private static void assertGreenLine(String path, int x) {
        Bitmap saved = BitmapFactory.decodeFile(path);
        int green = 0;
        for (int y = 0; y < saved.getHeight(); y++) {
            int pixel = saved.getPixel(x, y);
            // Loose thresholds let a green blurred by JPEG compression still count.
            if (Color.green(pixel) > 180 && Color.red(pixel) < 100 && Color.blue(pixel) < 100) {
                green++;
            }
        }
        // At least 321 of the 640 rows must be green.
        assertTrue(green > saved.getHeight() / 2);
    }

    @Test
    public void frontAssessmentDrawsItsGuideLine() throws Exception {
        String path = photo();
        String[] result = assess(true, path);
        JSONObject json = JSONObject.parseObject(result[0]);
        assertEquals(1, json.getIntValue("status"));
        // The result names the input file itself, so the line is drawn into the original photo.
        assertEquals("file://" + path, result[1]);
        JSONArray location = json.getJSONArray("location");
        assertGreenLine(path, location.getIntValue(2));
    }

    @Test
    public void sideAssessmentDrawsItsGuideLine() throws Exception {
        String path = photo();
        String[] result = assess(false, path);
        JSONObject json = JSONObject.parseObject(result[0]);
        assertEquals(1, json.getIntValue("status"));
        assertEquals("file://" + path, result[1]);
        // Index 22 of location holds the side line's x, as index 2 holds the front one's.
        assertGreenLine(path, json.getJSONArray("location").getIntValue(22));
    }

    @Test
    public void aFileThatIsNoImageGivesStatusZero() throws Exception {
        File text = folder.newFile("note.txt");
        try (FileWriter writer = new FileWriter(text)) {
            writer.write("no image");
        }
        String[] result = assess(true, text.getPath());
        assertEquals("{\"status\":0}", result[0]);
        assertNull(result[1]);
    }
}
