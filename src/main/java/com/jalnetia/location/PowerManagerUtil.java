/*
 * One shared instance reports the device's interactive state through PowerManager.
 */
package com.jalnetia.location;

import android.content.Context;
import android.os.PowerManager;

public class PowerManagerUtil {
    private static final PowerManagerUtil instance = new PowerManagerUtil();

    public static PowerManagerUtil getInstance() {
        return instance;
    }

    public boolean isScreenOn(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // True while the screen is on and ready for input.
        return pm.isInteractive();
    }
}
