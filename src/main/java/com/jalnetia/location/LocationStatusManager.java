/*
 * One shared instance owns at most one Wi-Fi lock; both methods are synchronized, so acquiring and
 * releasing cannot interleave.
 */
package com.jalnetia.location;

import android.content.Context;
import android.net.wifi.WifiManager;

/**
 * Holds Wi-Fi awake while locating fails in the background; reset releases it.
 */
public class LocationStatusManager {
    private static final LocationStatusManager instance = new LocationStatusManager();
    private WifiManager.WifiLock wifiLock;

    public static LocationStatusManager getInstance() {
        return instance;
    }

    public synchronized void keepWifiAwake(Context context) {
        // Wi-Fi locks are reference-counted by default, so a second acquire would need a second
        // release; the null check keeps a single acquisition.
        if (wifiLock == null) {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "LocationService");
            wifiLock.acquire();
        }
    }

    public synchronized void resetToInit(Context context) {
        if (wifiLock != null) {
            wifiLock.release();
            // Nulling lets the next keepWifiAwake create a fresh lock.
            wifiLock = null;
        }
    }
}
