package com.jalnetia.location;

import android.util.Log;

/**
 * Log of the GPS track decisions.
 */
public class GpsLog {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
