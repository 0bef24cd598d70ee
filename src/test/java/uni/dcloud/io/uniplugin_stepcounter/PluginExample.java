/*
 * Runs every plug-in feature in turn inside Robolectric's simulated Android from one test method,
 * printing whatever each callback receives. run builds an activity and a page instance, takes a
 * photo from photo(), and starts each camera view with a printing page callback. feed then turns
 * the photo into one NV21 frame and pushes it through the shadow camera until a latch reaches zero
 * or time runs out. track grants location permissions, starts the location service by hand and
 * plays GPS fixes by driving the main looper. The temporary directory made in run is shared by the
 * assessment, pulse and SQLite steps, so those steps must run after it exists.
 */
package uni.dcloud.io.uniplugin_stepcounter;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;

import com.alibaba.fastjson.JSONObject;
import com.jalnetia.db.DbHelper;
import com.jalnetia.health.recognition.ActionView;
import com.jalnetia.health.recognition.PostureView;
import com.jalnetia.health.recognition.PulseView;
import com.jalnetia.health.recognition.posture.AssessmentCallback;
import com.jalnetia.health.recognition.posture.StaticAssessment;
import com.jalnetia.location.LocationCallback;
import com.jalnetia.location.LocationService;
import com.jalnetia.location.LocationUtil;
import com.quateza.ImageUtil;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Example host: does the uni-app host's part for every feature of the plug-in and prints what
 * each callback receives. Run by the README's start command; -Dphoto=PATH gives the photo, else
 * it paints a frame.
 */
@RunWith(RobolectricTestRunner.class)
public class PluginExample {

    /** A page callback that prints what it receives. */
    static JSCallback page(String name, CountDownLatch answered) {
        // Both methods count the same latch down, so one callback can release several counts; a
        // latch of 3 waits for three deliveries of either kind.
        return new JSCallback() {
            @Override
            public void invoke(Object data) {
                System.out.println(name + " invoke: " + data);
                answered.countDown();
            }

            @Override
            public void invokeAndKeepAlive(Object data) {
                System.out.println(name + " invokeAndKeepAlive: " + data);
                answered.countDown();
            }
        };
    }

    /**
     * An empty "photo" property, the default, selects the painted frame.
     */
    private Bitmap photo() {
        String path = System.getProperty("photo", "");
        Bitmap bitmap;
        if (!path.isEmpty()) {
            bitmap = BitmapFactory.decodeFile(path);
            // Shrinks so the longer side is at most 640 and never enlarges, since the scale is
            // capped at 1; 1280x960 gives 0.5 and so 640x480.
            float scale = Math.min(1f, 640f / Math.max(bitmap.getWidth(), bitmap.getHeight()));
            // Clearing the low bit makes both sides even, which nv21 needs for its 2x2 chroma
            // blocks; 641 becomes 640.
            bitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * scale) & ~1,
                    (int) (bitmap.getHeight() * scale) & ~1, true);
        } else {
            // 360x640 is already even on both sides.
            bitmap = Bitmap.createBitmap(360, 640, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint();
            // shaded, so that brightness picks out places
            paint.setShader(new LinearGradient(0, 0, 360, 640, Color.BLACK, Color.DKGRAY, Shader.TileMode.CLAMP));
            canvas.drawPaint(paint);
            // One radial shader lights the head circle, the torso and the two leg rectangles, so
            // the figure stands out from the dark background.
            paint.setShader(new RadialGradient(180, 300, 320, Color.WHITE, Color.GRAY, Shader.TileMode.CLAMP));
            canvas.drawCircle(180, 110, 40, paint);
            canvas.drawRect(140, 160, 220, 400, paint);
            canvas.drawRect(140, 400, 170, 600, paint);
            canvas.drawRect(190, 400, 220, 600, paint);
        }
        System.out.println("photo: " + (path.isEmpty() ? "painted frame" : path) + " " + bitmap.getWidth() + "x" + bitmap.getHeight());
        return bitmap;
    }

    /** The photo as the camera delivers it: NV21. */
    private static byte[] nv21(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] argb = new int[width * height];
        bitmap.getPixels(argb, 0, width, 0, 0, width, height);
        // A full-size luma plane followed by half as many bytes of interleaved chroma, one pair
        // per 2x2 block.
        byte[] yuv = new byte[width * height * 3 / 2];
        for (int j = 0; j < height; j++) {
            for (int i = 0; i < width; i++) {
                int c = argb[j * width + i];
                int r = Color.red(c), g = Color.green(c), b = Color.blue(c);
                // Clamped to 0..255 before the cast; values above 127 become negative Java bytes
                // but keep the unsigned sample's bits.
                yuv[j * width + i] = (byte) Math.max(0, Math.min(255, (int) (0.299 * r + 0.587 * g + 0.114 * b)));
                // Only even rows and columns write chroma, so each 2x2 block takes the colour of
                // its top-left pixel.
                if (j % 2 == 0 && i % 2 == 0) {
                    // Chroma rows are width bytes long, and an even i is the start of a pair; in a
                    // 4x2 image, pixel (2,0) maps to 8 + 0 + 2 = 10.
                    int uv = width * height + (j / 2) * width + i;
                    // NV21 stores V before U, so this Cr value goes first and Cb follows at uv +
                    // 1.
                    yuv[uv] = (byte) Math.max(0, Math.min(255, (int) (0.5 * r - 0.419 * g - 0.081 * b + 128)));
                    yuv[uv + 1] = (byte) Math.max(0, Math.min(255, (int) (-0.169 * r - 0.331 * g + 0.5 * b + 128)));
                }
            }
        }
        return yuv;
    }

    /** Plays the camera: delivers frames until the page has its answers or time is up. */
    private static void feed(Object view, Bitmap photo, CountDownLatch answered, long millis) throws Exception {
        // Reads the view's private field named camera by reflection, so feed must run after start
        // has set that field.
        Camera camera = ReflectionHelpers.getField(view, "camera");
        Camera.Parameters parameters = camera.getParameters();
        // The preview size must match the frame so its byte length fits width*height*3/2.
        parameters.setPreviewSize(photo.getWidth(), photo.getHeight());
        camera.setParameters(parameters);
        byte[] frame = nv21(photo);
        long end = System.currentTimeMillis() + millis;
        // Checked before each frame, so a latch that is already at zero sends no frames at all.
        while (answered.getCount() > 0 && System.currentTimeMillis() < end) {
            shadowOf(camera).invokePreviewCallback(frame);
            // The pause gives background threads time to answer before the next frame.
            Thread.sleep(100);
        }
    }

    @Test
    public void run() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WXSDKInstance instance = new WXSDKInstance(activity);
        Bitmap photo = photo();
        // Registers camera id 0 so that a camera can be opened under Robolectric.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());

        System.out.println("== action recognition (lunge)");
        ActionView actionView = new ActionView(instance, null, null);
        // Waits for three deliveries, or at most 30 s of frames.
        CountDownLatch actions = new CountDownLatch(3);
        actionView.start("lunge", page("action", actions));
        feed(actionView, photo, actions, 30000);
        actionView.stop();

        System.out.println("== squat assessment (overhead-squat)");
        PostureView postureView = new PostureView(instance, null, null);
        CountDownLatch posture = new CountDownLatch(1);
        postureView.start("overhead-squat", page("posture", posture));
        // This fresh latch is never counted down, so frames flow for the full 3 s whatever the
        // page receives; the posture latch is then awaited after stop.
        feed(postureView, photo, new CountDownLatch(1), 3000);
        postureView.stop();
        // The result of await is ignored, so a timeout just moves on to the next feature.
        posture.await(60, TimeUnit.SECONDS);

        System.out.println("== front and side posture of the photo");
        File dir = Files.createTempDirectory("assessment").toFile();
        for (String side : new String[]{"front", "side"}) {
            String image = new File(dir, side + ".jpg").getPath();
            // The same photo is written as the image for both the front and the side assessment.
            new ImageUtil().writeBitmap2Local(image, photo);
            CountDownLatch done = new CountDownLatch(1);
            // Each iteration captures its own side and latch, and waits up to 60 s before the next
            // side starts.
            AssessmentCallback callback = (status, drawn) -> {
                System.out.println(side + " assessment: " + status + " image: " + drawn);
                done.countDown();
            };
            if (side.equals("front")) {
                new StaticAssessment().assessmentFront(activity, dir.getPath() + "/models/", image, callback);
            } else {
                new StaticAssessment().assessmentSide(activity, dir.getPath() + "/models/", image, callback);
            }
            done.await(60, TimeUnit.SECONDS);
        }

        System.out.println("== pulse and blood pressure");
        PulseView pulseView = new PulseView(instance, null, null);
        JSONObject options = JSONObject.parseObject("{\"rect\":[100,200,600,700],\"imageWidth\":640,\"imageHeight\":480,"
                + "\"chanelNum\":3,\"faceDetectionNum\":10,\"measurementNum\":300,\"continuousNum\":5,"
                + "\"measurementIntervalTime\":30,\"sex\":1,\"age\":30,\"height\":175,\"weight\":68}");
        // The model paths all point into the temporary directory made above.
        options.put("fdPath", dir.getPath() + "/face_detection.bin");
        options.put("flPath", dir.getPath() + "/face_landmark.bin");
        options.put("pmPath", dir.getPath() + "/pressure_model.bin");
        CountDownLatch pulse = new CountDownLatch(1);
        // Success and error share one latch of 1, so whichever answers first releases the wait.
        pulseView.start(options, page("pulse success", pulse), page("pulse error", pulse));
        pulse.await(10, TimeUnit.SECONDS);
        pulseView.stop();

        System.out.println("== GPS tracking");
        track(activity.getApplication());

        System.out.println("== track smoothing");
        // Points are 3000 ms apart; the third jumps 0.09 degrees of latitude north, about 10 km,
        // and the fourth returns near the start.
        String trackJson = "[[{\"latitude\":48.8566,\"longitude\":2.3522,\"timestamp\":1000,\"milestone\":0},"
                + "{\"latitude\":48.85687,\"longitude\":2.3525,\"timestamp\":4000},"
                + "{\"latitude\":48.9466,\"longitude\":2.3522,\"timestamp\":7000},"
                + "{\"latitude\":48.85714,\"longitude\":2.3524,\"timestamp\":10000,\"milestone\":1}]]";
        System.out.println("track: " + trackJson);
        System.out.println("smoothed: " + LocationUtil.pathOptimize(trackJson));

        System.out.println("== SQLite");
        File db = new File(dir, "sport.db");
        // Creates the database file first so that DbHelper can open it by name and path.
        SQLiteDatabase.openOrCreateDatabase(db, null).close();
        System.out.println("open: " + DbHelper.openDatabase("sport", db.getPath()));
        // All three statements go as one list; the directory is new on each run, so the table
        // starts out empty.
        DbHelper.transActionSql("sport", Arrays.asList(
                "CREATE TABLE IF NOT EXISTS run (day TEXT, km REAL)",
                "INSERT INTO run VALUES ('2026-12-16', 5.2)",
                "INSERT INTO run VALUES ('2026-12-17', 3.4)"));
        // With the two inserted rows this gives a count of 2 and a sum of about 8.6.
        Cursor cursor = DbHelper.selectSql("sport", "SELECT COUNT(*), SUM(km) FROM run");
        // An aggregate query returns exactly one row, and the cursor must be moved onto it before
        // reading.
        cursor.moveToFirst();
        System.out.println("select: " + cursor.getInt(0) + " runs, " + cursor.getDouble(1) + " km");
        cursor.close();
        DbHelper.closeDatabase("sport");
    }

    /** Starts tracking, plays GPS for four fixes 3 s apart (one a jump), then stops it. */
    private void track(Context app) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        LocationUtil.startService(app, new LocationCallback() {
            @Override
            public void success(String result) {
                System.out.println("gps success: " + result);
            }

            @Override
            public void fail(String result) {
                System.out.println("gps fail: " + result);
            }
        });
        // Under Robolectric, startService only records the intent, so the service is built here
        // from that intent, then created and started with start id 1.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        ServiceController<LocationService> service = Robolectric.buildService(LocationService.class, intent).create().startCommand(0, 1);
        // Idles the main looper until the service has registered a GPS listener; this loop has no
        // timeout.
        while (shadowOf(locationManager).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty()) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // The second fix is about 50 m north, the third jumps about 1.5 km, and the fourth returns
        // close to the start.
        double[][] fixes = {{48.8566, 2.3522}, {48.85705, 2.3522}, {48.8700, 2.3522}, {48.8575, 2.3523}};
        long time = System.currentTimeMillis();
        for (double[] fix : fixes) {
            // Moves the looper clock 3 s forward, and time advances by the same amount, so both
            // clocks see the same spacing between fixes.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            time += 3000;
            Location location = new Location(LocationManager.GPS_PROVIDER);
            location.setLatitude(fix[0]);
            location.setLongitude(fix[1]);
            location.setAltitude(35);
            location.setAccuracy(5);
            location.setTime(time);
            // SystemClock follows the idled looper clock here, so elapsed time grows with each
            // idleFor.
            location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            Bundle extras = new Bundle();
            extras.putInt("satellites", 8);
            location.setExtras(extras);
            System.out.println("fix " + fix[0] + "," + fix[1]);
            shadowOf(locationManager).simulateLocation(location);
            // About half a second of idling lets the listener's work reach the main thread before
            // the next fix is sent.
            for (int i = 0; i < 25; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
        }
        LocationUtil.stopService(app);
        // Idling delivers the stop request before the service's state is read.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("stopped by the close broadcast: " + shadowOf(service.get()).isStoppedBySelf());
        // The service is destroyed whether or not it stopped itself.
        service.destroy();
    }
}
