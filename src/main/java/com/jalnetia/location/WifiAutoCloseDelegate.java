package com.jalnetia.location;

import android.content.Context;

/**
 * A fix that fails with the screen off and no Wi-Fi connection keeps Wi-Fi awake until the next
 * successful fix.
 */
public class WifiAutoCloseDelegate implements IWifiAutoCloseDelegate {

    @Override
    public boolean isUseful(Context context) {
        return context.getSystemService(Context.WIFI_SERVICE) != null;
    }

    @Override
    public void initOnServiceStarted(Context context) {
        LocationStatusManager.getInstance().resetToInit(context);
    }

    @Override
    public void onLocateSuccess(Context context, boolean isScreenOn, boolean isMobileAva) {
        LocationStatusManager.getInstance().resetToInit(context);
    }

    @Override
    public void onLocateFail(Context context, int errorCode, boolean isScreenOn, boolean isWifiCon) {
        if (!isScreenOn && !isWifiCon) {
            LocationStatusManager.getInstance().keepWifiAwake(context);
        }
    }
}
