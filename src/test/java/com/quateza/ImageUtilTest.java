/*
 * Draws onto blank 400 by 400 black bitmaps with ImageUtil and reads single pixels back. Keypoints
 * come as flat int arrays, point k at indices 2k and 2k+1: 38 values for the 19-point skeleton and
 * 34 for the 17-point one. Drawing divides each coordinate by the scale factors given. The file
 * and rotation helpers are checked by decoding and measuring their results.
 */
package com.quateza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ImageUtilTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final ImageUtil imageUtil = new ImageUtil();

    /**
     * All black, so any other pixel colour was drawn.
     */
    private static Bitmap blank() {
        Bitmap bitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLACK);
        return bitmap;
    }

    @Test
    public void drawPersonDrawsTheSkeletonOfNineteenPoints() {
        int[] points = new int[38];
        // neck (1) at (100,100) and mid hip (8) at (100,300), coordinates doubled for scale 2
        points[2] = 200; points[3] = 200;
        // Mid hip 8 sits at indices 16 and 17; 600 / 2 gives y 300 on the bitmap.
        points[16] = 200; points[17] = 600;
        Bitmap bitmap = blank();
        // Pixel (100,200) is the middle of the line from (100,100) to (100,300). Every other point
        // stays at (0,0), which counts as missing.
        imageUtil.drawPerson(points, null, bitmap, 2f, 2f);
        // pair 0 is {1,8}, drawn in the first colour
        assertEquals(Color.parseColor("#00F5FF"), bitmap.getPixel(100, 200));
        // a point at x 0 is missing: no line from it
        assertEquals(Color.BLACK, bitmap.getPixel(50, 200));
    }

    @Test
    public void drawPersonDrawsTheSkeletonOfSeventeenPoints() {
        int[] points = new int[34];
        // left shoulder (5) at (50,50), left elbow (7) at (50,250): pair 7 is {5,7}
        points[10] = 50; points[11] = 50;
        // The midpoint of (50,50) and (50,250) is (50,150).
        points[14] = 50; points[15] = 250;
        Bitmap bitmap = blank();
        imageUtil.drawPerson(points, Arrays.asList("text"), bitmap, 1f, 1f);
        assertEquals(Color.parseColor("#FF0000"), bitmap.getPixel(50, 150));
    }

    @Test
    public void drawPointMarksOnlyTheEvenKeypoints() {
        int[] points = new int[34];
        points[12] = 100; points[13] = 100;   // point 6
        points[14] = 200; points[15] = 200;   // point 7 is not drawn
        points[32] = 300; points[33] = 300;   // point 16
        Bitmap bitmap = blank();
        // Each marked point gets its own colour: red for point 6 and green for point 16.
        imageUtil.drawPoint(points, bitmap, 1f, 1f);
        assertEquals(Color.RED, bitmap.getPixel(100, 100));
        assertEquals(Color.BLACK, bitmap.getPixel(200, 200));
        assertEquals(Color.GREEN, bitmap.getPixel(300, 300));
    }

    @Test
    public void drawSinglePointDrawsAtTheGivenPixel() {
        Bitmap bitmap = blank();
        // Coordinates come as an "x,y" string; an x of 120.5 still covers pixel column 120.
        imageUtil.drawSinglePoint("120.5,80", bitmap);
        assertEquals(Color.RED, bitmap.getPixel(120, 80));
    }

    @Test
    public void writeBitmap2LocalWritesAJpeg() {
        File file = new File(folder.getRoot(), "out.jpg");
        Bitmap bitmap = blank();
        bitmap.setPixel(10, 10, Color.WHITE);
        imageUtil.writeBitmap2Local(file.getPath(), bitmap);
        Bitmap decoded = BitmapFactory.decodeFile(file.getPath());
        assertNotNull(decoded);
        assertEquals(400, decoded.getWidth());
    }

    @Test
    public void rotateBitmapByNinetySwapsTheSides() {
        Bitmap bitmap = Bitmap.createBitmap(40, 10, Bitmap.Config.ARGB_8888);
        bitmap.setPixel(0, 0, Color.RED);
        // A turn of 90 is clockwise.
        Bitmap rotated = imageUtil.rotateBitmap(bitmap, 90);
        assertEquals(10, rotated.getWidth());
        assertEquals(40, rotated.getHeight());
        // the top left pixel turns to the top right
        assertEquals(Color.RED, rotated.getPixel(9, 0));
    }
}
