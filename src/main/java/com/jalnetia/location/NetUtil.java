/*
 * One shared instance answers whether the currently active network uses a cellular or a Wi-Fi
 * transport, through a single capabilities lookup.
 */
package com.jalnetia.location;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

public class NetUtil {
    private static final NetUtil instance = new NetUtil();

    public static NetUtil getInstance() {
        return instance;
    }

    /** The active network is a mobile one. */
    public boolean isMobileAva(Context context) {
        return hasTransport(context, NetworkCapabilities.TRANSPORT_CELLULAR);
    }

    /** The active network is Wi-Fi. */
    public boolean isWifiCon(Context context) {
        return hasTransport(context, NetworkCapabilities.TRANSPORT_WIFI);
    }

    private boolean hasTransport(Context context, int transport) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities capabilities = cm.getNetworkCapabilities(cm.getActiveNetwork());
        // Null capabilities give false; a network carrying both transports answers true for each
        // question.
        return capabilities != null && capabilities.hasTransport(transport);
    }
}
