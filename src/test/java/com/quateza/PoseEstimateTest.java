/*
 * Runs PoseEstimate's estimators on synthetic portrait frames. The small model serves the lunge
 * and overTop estimators, and the big model serves the front-posture one. The tests load a model
 * before an estimator's Init and tear down in the reverse order. They check that results follow
 * the frame, that overTop's final result is "None" until a flagged frame arrives and again after
 * teardown, and that front posture needs six landmark files in its directory.
 */
package com.quateza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import org.robolectric.RuntimeEnvironment;

import com.alibaba.fastjson.JSONObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PoseEstimateTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** A dark frame with a bright figure-like bar at the given x. */
    static Bitmap frame(int barX) {
        // A 360 by 640 dark grey frame with a white bar 60 pixels wide starting at barX, rows 100
        // to 599.
        Bitmap bitmap = Bitmap.createBitmap(360, 640, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.DKGRAY);
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        canvas.drawRect(barX, 100, barX + 60, 600, paint);
        return bitmap;
    }

    @Test
    public void exerciseEstimateFollowsTheFrame() {
        PoseEstimate poseEstimate = new PoseEstimate();
        poseEstimate.initSmallModel(RuntimeEnvironment.getApplication());
        poseEstimate.lungeSInit();
        String left = poseEstimate.lungeSEstimate(frame(40));
        // Bars at x 40 and x 260 must give different results, so the estimate depends on the
        // picture.
        String right = poseEstimate.lungeSEstimate(frame(260));
        poseEstimate.lungeSDestory();
        poseEstimate.destorySmallModel();
        assertEquals(34, JSONObject.parseObject(left).getJSONArray("location").size());
        assertNotEquals(left, right);
    }

    @Test
    public void onlyFlaggedFramesReachTheFinalResult() {
        PoseEstimate poseEstimate = new PoseEstimate();
        poseEstimate.initSmallModel(RuntimeEnvironment.getApplication());
        poseEstimate.overTopSInit();
        // frame(0) gets status digit 0, frame(40) digit 1; the digit is stripped either way
        assertTrue(poseEstimate.overTopSEstimate(frame(0)).endsWith("}"));
        // A frame whose status digit is 0 does not count toward the final result.
        assertEquals("None", poseEstimate.overTopSGetFinalResult(RuntimeEnvironment.getApplication()));
        assertTrue(poseEstimate.overTopSEstimate(frame(40)).endsWith("}"));
        String result = poseEstimate.overTopSGetFinalResult(RuntimeEnvironment.getApplication());
        poseEstimate.overTopSDestory();
        poseEstimate.destorySmallModel();
        assertEquals(38, JSONObject.parseObject(result).getJSONArray("location").size());
        // Once overTopSDestory has run, the final result is "None" again.
        assertEquals("None", poseEstimate.overTopSGetFinalResult(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void frontPostureNeedsTheLandmarkModels() throws Exception {
        PoseEstimate poseEstimate = new PoseEstimate();
        poseEstimate.initBigModel(RuntimeEnvironment.getApplication());
        String dir = folder.getRoot().getPath() + "/";
        poseEstimate.posetureFInit(dir);
        // With the landmark files absent, the estimate reports status 0.
        assertEquals(0, JSONObject.parseObject(poseEstimate.posetureFEstimate(frame(40))).getIntValue("status"));
        for (String name : new String[]{"sx_face_landmark_pts81.dat", "LandmarkAcromionLeft.dat",
                "LandmarkAcromionRight.dat", "LandmarkAnkleFront.dat", "LandmarkAnkleSide.dat", "LandmarkEar.dat"}) {
            folder.newFile(name);
        }
        // Init runs again once the six files exist, empty as they are, with no Destory between the
        // two Init calls.
        poseEstimate.posetureFInit(dir);
        JSONObject result = JSONObject.parseObject(poseEstimate.posetureFEstimate(frame(40)));
        poseEstimate.posetureFDestory();
        poseEstimate.destoryBigModel();
        assertEquals(1, result.getIntValue("status"));
        // 38 location values, the 19-point layout.
        assertEquals(38, result.getJSONArray("location").size());
    }
}
