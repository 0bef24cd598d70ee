/*
 * Drives ActionView and PostureView with synthetic NV21 frames pushed through Robolectric's shadow
 * camera once start has opened it. ActionView sends per-frame results through invokeAndKeepAlive,
 * and nothing for an action it does not know. PostureView sends nothing while frames arrive, then
 * one result through invoke once stopped. Page keeps the two callback paths apart so each test can
 * check which one was used.
 */
package com.jalnetia.health.recognition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CameraComponentTest {

    /** Records what the page receives, invoke and invokeAndKeepAlive apart. */
    static class Page implements JSCallback {
        /**
         * Blocking queues let the test wait with poll for answers that arrive after the call that
         * causes them has returned.
         */
        final LinkedBlockingQueue<Object> invoked = new LinkedBlockingQueue<>();
        final LinkedBlockingQueue<Object> kept = new LinkedBlockingQueue<>();

        @Override
        public void invoke(Object data) {
            invoked.add(data);
        }

        @Override
        public void invokeAndKeepAlive(Object data) {
            kept.add(data);
        }
    }

    static final int WIDTH = 320;
    static final int HEIGHT = 240;

    private WXSDKInstance instance;

    @Before
    public void setUp() {
        // A single front camera mounted at 270 degrees is registered before each test, so start
        // has a camera to open.
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        info.orientation = 270;
        ShadowCamera.addCameraInfo(0, info);
        instance = new WXSDKInstance(Robolectric.buildActivity(Activity.class).setup().get());
    }

    /** An NV21 frame, dark with a bright bar from barY on (the figure, upright after rotation). */
    static byte[] frame(int barY) {
        // NV21 holds a full-size luma plane followed by a half-size interleaved chroma plane:
        // 76800 + 38400 = 115200 bytes for 320 by 240.
        byte[] nv21 = new byte[WIDTH * HEIGHT * 3 / 2];
        for (int y = 0; y < HEIGHT; y++) {
            for (int x = 0; x < WIDTH; x++) {
                // Luma is 235 inside the bar, which covers rows barY to barY+39 and columns 21 to
                // 299, and 40 everywhere else.
                nv21[y * WIDTH + x] = (byte) (y >= barY && y < barY + 40 && x > 20 && x < 300 ? 235 : 40);
            }
        }
        // Chroma 128 is neutral, leaving a grey-scale picture.
        for (int i = WIDTH * HEIGHT; i < nv21.length; i++) {
            nv21[i] = (byte) 128;
        }
        return nv21;
    }

    /** Delivers frames as the opened camera would, until the page is answered or time is up. */
    private static Camera feed(CameraComponent<?> view, LinkedBlockingQueue<Object> answers, long millis) throws Exception {
        // The camera field is only set once start has opened the camera, so feed must run after
        // start.
        Camera camera = ReflectionHelpers.getField(view, "camera");
        Camera.Parameters parameters = camera.getParameters();
        parameters.setPreviewSize(WIDTH, HEIGHT);
        camera.setParameters(parameters);
        long end = System.currentTimeMillis() + millis;
        // The bar's top moves by 37 rows modulo 180, giving 20, 57, 94, 131 and so on. It never
        // starts below row 199, so the 40-row bar ends by row 238, inside the 240-row frame. The
        // loop also stops as soon as the watched queue holds an answer.
        for (int i = 0; System.currentTimeMillis() < end && answers.isEmpty(); i++) {
            shadowOf(camera).invokePreviewCallback(frame(20 + (i * 37) % 180));
            Thread.sleep(50);
        }
        return camera;
    }

    @Test
    public void actionViewReportsEveryFrame() throws Exception {
        ActionView view = new ActionView(instance, null, null);
        Page page = new Page();
        view.start("lunge", page);
        Camera camera = feed(view, page.kept, 30000);
        view.stop();
        assertTrue(shadowOf(camera).isReleased());
        Object first = page.kept.poll(1, TimeUnit.SECONDS);
        assertNotNull(first);
        // 34 location values, two for each of 17 points.
        assertEquals(34, JSONObject.parseObject((String) first).getJSONArray("location").size());
        assertTrue(page.invoked.isEmpty());
    }

    @Test
    public void actionViewSendsNothingForAnUnknownAction() throws Exception {
        ActionView view = new ActionView(instance, null, null);
        Page page = new Page();
        view.start("jumping-jack", page);
        feed(view, page.kept, 3000);
        view.stop();
        // An unknown action still opens the camera and takes frames, but no per-frame result
        // arrives even half a second after stop.
        assertNull(page.kept.poll(500, TimeUnit.MILLISECONDS));
    }

    @Test
    public void postureViewSendsOneFinalResultAfterStop() throws Exception {
        PostureView view = new PostureView(instance, null, null);
        Page page = new Page();
        view.start("overhead-squat", page);
        feed(view, page.invoked, 3000);
        assertTrue(page.invoked.isEmpty());
        view.stop();
        // The single result comes only after stop and may take up to 60 seconds; the next poll
        // proves no second one follows.
        assertNotNull(page.invoked.poll(60, TimeUnit.SECONDS));
        assertNull(page.invoked.poll(1, TimeUnit.SECONDS));
        assertTrue(page.kept.isEmpty());
    }
}
