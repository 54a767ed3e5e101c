/*
 * Classifies the device's active network using ConnectivityManager. getConnectionType reads the
 * raw type, with Integer.MIN_VALUE as a sentinel when there is no connectivity service or no
 * active network. isConnected accepts only seven listed types, and getConnectionName maps the same
 * seven to display names. Each call makes a fresh reading.
 */
package com.valmeza.android.storepulse.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

    /**
     * Returns the active network's type constant, or the MIN_VALUE sentinel, which matches none of
     * the type constants listed below.
     */
    private static int getConnectionType(Context context) {
        int result = Integer.MIN_VALUE;
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            if (activeNetwork != null) {
                result = activeNetwork.getType();
            }
        }
        return result;
    }

    /**
     * Keeps the type only if it is one of the seven listed; anything else, including the sentinel,
     * becomes MIN_VALUE. A Wi-Fi network keeps TYPE_WIFI, while no active network stays MIN_VALUE.
     */
    private static int getValidConnectionType(Context context) {
        int connectionType = getConnectionType(context);
        switch (connectionType) {
            case ConnectivityManager.TYPE_MOBILE:
            case ConnectivityManager.TYPE_WIFI:
            case ConnectivityManager.TYPE_ETHERNET:
            case ConnectivityManager.TYPE_VPN:
            case ConnectivityManager.TYPE_MOBILE_DUN:
            case ConnectivityManager.TYPE_WIMAX:
            case ConnectivityManager.TYPE_BLUETOOTH:
                break;
            default:
                connectionType = Integer.MIN_VALUE;
                break;
        }
        return connectionType;
    }

    public static String getConnectionName(Context context) {
        String result;
        // Uses the raw type directly, so both the sentinel and any unlisted type give "UNKNOWN";
        // no network and an unrecognised one look the same here.
        switch (getConnectionType(context)) {
            case ConnectivityManager.TYPE_MOBILE:
                result = "MOBILE";
                break;
            case ConnectivityManager.TYPE_WIFI:
                result = "WIFI";
                break;
            case ConnectivityManager.TYPE_ETHERNET:
                result = "ETHERNET";
                break;
            case ConnectivityManager.TYPE_VPN:
                result = "VPN";
                break;
            case ConnectivityManager.TYPE_MOBILE_DUN:
                result = "MOBILE DUN";
                break;
            case ConnectivityManager.TYPE_WIMAX:
                result = "WIMAX";
                break;
            case ConnectivityManager.TYPE_BLUETOOTH:
                result = "BLUETOOTH";
                break;
            default:
                result = "UNKNOWN";
                break;
        }
        return result;
    }

    /**
     * True only when an active network exists and its type is one of the seven accepted ones.
     */
    static boolean isConnected(Context context) {
        return getValidConnectionType(context) != Integer.MIN_VALUE;
    }
}
