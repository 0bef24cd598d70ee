package com.jalnetia.location;

import android.content.Context;

/**
 * Keeps locating while the system turns Wi-Fi off with the screen.
 */
public interface IWifiAutoCloseDelegate {

    /** Whether this device has Wi-Fi to look after. */
    boolean isUseful(Context context);

    void initOnServiceStarted(Context context);

    void onLocateSuccess(Context context, boolean isScreenOn, boolean isMobileAva);

    void onLocateFail(Context context, int errorCode, boolean isScreenOn, boolean isWifiCon);
}
