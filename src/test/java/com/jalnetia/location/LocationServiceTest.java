/*
 * Runs LocationService as the app would, through LocationUtil.startService and a Robolectric
 * service controller. It then feeds the service GPS fixes through the shadow location manager and
 * reads the JSON each fix produces from the callback. A fix reports errorCode, distance in
 * kilometres since the last accepted fix, speed in metres per second, provider and
 * gpsAccuracyStatus. A fix too far from the last one is dropped, and after
 * LocationUtil.stopService no further fix is reported. The looper clock and the field time advance
 * together, 3 s per fix.
 */
package com.jalnetia.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;

import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLocationManager;

import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.LinkedBlockingQueue;

@RunWith(RobolectricTestRunner.class)
public class LocationServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Success and failure answers share one queue, so a test reads whatever arrived, in order.
     */
    private final LinkedBlockingQueue<String> fixes = new LinkedBlockingQueue<>();
    private final LocationCallback callback = new LocationCallback() {
        @Override
        public void success(String result) {
            fixes.add(result);
        }

        @Override
        public void fail(String result) {
            fixes.add(result);
        }
    };
    /**
     * Fix time in milliseconds, moved forward by hand with each fix.
     */
    private long time = 1_700_000_000_000L;

    /** Starts tracking as a caller does, then the service as Android does. */
    private ServiceController<LocationService> startTracking() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ShadowLocationManager locationManager = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        locationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Under Robolectric, startService only records an intent. The test checks that it names
        // LocationService, then builds the service from it: create, then onStartCommand with start
        // id 1.
        LocationUtil.startService(app, callback);
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(LocationService.class.getName(), intent.getComponent().getClassName());
        ServiceController<LocationService> controller = Robolectric.buildService(LocationService.class, intent).create().startCommand(0, 1);
        // Up to 200 tries of 20 ms, about 4 s, for the service to register its GPS listener; a fix
        // simulated before that would reach nobody.
        for (int i = 0; i < 200 && locationManager.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Drops anything reported during start-up, so each test reads only its own fixes.
        fixes.clear();
        return controller;
    }

    /** Sends a GPS fix 3 s after the last one (AMap takes one each 3 s, and only one with satellites and
     * a height, or it counts it as mocked) and returns what reaches the callback, if anything. */
    private JSONObject fix(double latitude, double longitude) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        time += 3000;
        Location location = location(latitude, longitude);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        return answer();
    }

    private Location location(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(5);
        location.setAltitude(35);
        location.setTime(time);
        // Elapsed realtime comes from the Robolectric clock that idleFor has just advanced.
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        Bundle extras = new Bundle();
        extras.putInt("satellites", 8);
        location.setExtras(extras);
        return location;
    }

    private JSONObject answer() throws Exception {
        // Polls up to 150 times at 20 ms, about 3 s, idling the main looper so callbacks posted
        // there run; null means nothing arrived.
        for (int i = 0; i < 150 && fixes.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        String result = fixes.poll();
        return result == null ? null : JSONObject.parseObject(result);
    }

    @Test
    public void fixesReachTheCallbackUntilStopped() throws Exception {
        ServiceController<LocationService> controller = startTracking();
        JSONObject first = fix(48.8566, 2.3522);
        assertEquals(0, first.getIntValue("errorCode"));
        assertEquals(0, first.getDoubleValue("distance"), 1e-9);
        JSONObject second = fix(48.85705, 2.3522);
        // 48.85705 - 48.8566 = 0.00045 degrees of latitude, about 50 m, reported as 0.050 km. Over
        // 3 s that is about 16.7 m/s.
        assertEquals(0.050, second.getDoubleValue("distance"), 0.002);
        assertEquals(50 / 3.0, second.getDoubleValue("speed"), 0.5);
        assertEquals("gps", second.getString("provider"));
        // 50 m back after 3.5 s, not after 3 s
        time += 500;
        // The looper moves 3 s while the fix time moves 3.5 s. The expected 50 / 3.5 ≈ 14.3 m/s
        // shows that speed is taken from the fix timestamps.
        assertEquals(50 / 3.5, fix(48.8566, 2.3522).getDoubleValue("speed"), 0.5);

        LocationUtil.stopService(app);
        shadowOf(Looper.getMainLooper()).idle();
        // stopService leads the service to stop itself, and the next fix then reaches no callback.
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        assertNull(fix(48.8575, 2.3522));
        controller.destroy();
    }

    @Test
    public void zeroFixesAndJumpsAreHandled() throws Exception {
        ServiceController<LocationService> controller = startTracking();
        fix(48.8566, 2.3522);
        // AMap passes no GPS fix at (0,0) on; the service still marks one that reaches it
        time += 3000;
        // The listener is called directly with a (0,0) fix wrapped in an AMapLocation.
        controller.get().locationListener.onLocationChanged(new AMapLocation(location(0, 0)));
        JSONObject zero = answer();
        // The (0,0) fix is flagged with accuracy status -1 and adds no distance.
        assertEquals(-1, zero.getIntValue("gpsAccuracyStatus"));
        // The next fix, 0.009 degrees or about 1 km away in 3 s (about 333 m/s), is the jump that
        // gets dropped.
        assertEquals(0, zero.getDoubleValue("distance"), 1e-9);
        // 1 km in 3 s is dropped
        assertNull(fix(48.8656, 2.3522));
        // the next fix is measured from the last accepted one
        assertEquals(0.050, fix(48.85705, 2.3522).getDoubleValue("distance"), 0.002);
        LocationUtil.stopService(app);
        controller.destroy();
    }

    @Test
    public void isServiceRunningMatchesByClassName() {
        // The running-service list holds LocationService under its full class name, yet the short
        // name finds it, while a name with no running service does not.
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(app, LocationService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(info));
        assertTrue(LocationUtil.isServiceRunning(app, "LocationService"));
        assertFalse(LocationUtil.isServiceRunning(app, "StepService"));
    }
}
