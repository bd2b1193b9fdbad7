/*
 * True when NetworkUtils reports any connected network, whether Wi-Fi or another type.
 */
package com.lorvidor.calendar.util;

import android.content.Context;

public class ConnectionUtils {
    public static boolean isConnected(Context context) {
        return NetworkUtils.getNetworkType(context) != 0;
    }
}
