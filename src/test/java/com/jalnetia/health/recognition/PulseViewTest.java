/*
 * Starts PulseView with full measuring options and checks what happens when the licence check
 * refuses. The error callback gets one answer with code 4 and the success callback gets nothing.
 * The measuring thread is never started, and no model file is written to the paths given.
 */
package com.jalnetia.health.recognition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.hardware.Camera;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXSDKInstance;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PulseViewTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void theLicenceCheckRefusesAndEndsInErrorFour() throws Exception {
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        PulseView view = new PulseView(new WXSDKInstance(Robolectric.buildActivity(Activity.class).setup().get()), null, null);
        String models = folder.getRoot().getPath();
        // Frame size, face rectangle, measuring counts and the person's sex, age, height and
        // weight: the values that Pulse's init and calc calls take.
        JSONObject options = JSONObject.parseObject("{\"rect\":[100,200,600,700],\"imageWidth\":640,\"imageHeight\":480,"
                + "\"chanelNum\":3,\"faceDetectionNum\":10,\"measurementNum\":300,\"continuousNum\":5,"
                + "\"measurementIntervalTime\":30,\"sex\":1,\"age\":30,\"height\":175,\"weight\":68.5}");
        // The model paths point into the empty temporary folder, so any copied model would show up
        // there.
        options.put("fdPath", models + "/face_detection.bin");
        options.put("flPath", models + "/face_landmark.bin");
        options.put("pmPath", models + "/pressure_model.bin");
        CameraComponentTest.Page success = new CameraComponentTest.Page();
        CameraComponentTest.Page error = new CameraComponentTest.Page();

        view.start(options, success, error);

        JSONObject answer = (JSONObject) error.invoked.poll(5, TimeUnit.SECONDS);
        assertEquals(4, answer.getIntValue("code"));
        // A second error within 200 ms would mean the refusal was reported twice.
        assertNull(error.invoked.poll(200, TimeUnit.MILLISECONDS));
        assertTrue(success.invoked.isEmpty());
        Thread thread = ReflectionHelpers.getField(view, "pulseServiceThread");
        // NEW means the thread object exists but start was never called on it.
        assertEquals(Thread.State.NEW, thread.getState());
        // the refusal comes before any model is copied
        assertFalse(new File(models, "face_detection.bin").exists());
        view.stop();
    }
}
