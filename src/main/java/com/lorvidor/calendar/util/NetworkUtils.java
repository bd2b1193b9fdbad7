/*
 * Classifies the active network through ConnectivityManager.getActiveNetworkInfo, which needs the
 * ACCESS_NETWORK_STATE permission.
 */
package com.lorvidor.calendar.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {
    /** 0 when offline, 1 on Wi-Fi, 2 on any other (mobile) network. */
    public static int getNetworkType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // A network that exists but is not yet connected, for example one still connecting, counts
        // as offline.
        if (info == null || !info.isConnected()) {
            return 0;
        }
        // Any type other than Wi-Fi, such as ethernet, also gives 2.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
    }
}
