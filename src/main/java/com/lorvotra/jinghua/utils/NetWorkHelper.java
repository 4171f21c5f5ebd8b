/*
 * Reads the active network from ConnectivityManager on each call and reduces it to a yes/no or a
 * type code; a missing service or no active network counts as no network.
 */
package com.lorvotra.jinghua.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态，读自 ConnectivityManager。
 */
public class NetWorkHelper {

    /**
     * Codes returned by getNetworkType, matching the values listed in its comment.
     */
    private static final int NETTYPE_NONE = 0;
    private static final int NETTYPE_WIFI = 1;
    private static final int NETTYPE_CMWAP = 2;
    private static final int NETTYPE_CMNET = 3;

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    /** 是否有可用的网络（正在连接也算） */
    public static boolean isNetworkConnected(Context context) {
        NetworkInfo ni = activeNetwork(context);
        return ni != null && ni.isConnectedOrConnecting();
    }

    /**
     * 当前网络类型
     * @return 0：没有网络 1：WIFI网络 2：WAP网络 3：NET网络
     */
    public static int getNetworkType(Context context) {
        NetworkInfo ni = activeNetwork(context);
        if (ni == null) {
            return NETTYPE_NONE;
        }
        if (ni.getType() == ConnectivityManager.TYPE_WIFI) {
            return NETTYPE_WIFI;
        }
        if (ni.getType() == ConnectivityManager.TYPE_MOBILE) {
            // 移动网络下根据APN区分NET与WAP
            String extraInfo = ni.getExtraInfo();
            if (!FileUtils.isEmpty(extraInfo)) {
                // Lower-cased before comparing, so "CMNET" also gives 3; any other non-blank APN
                // gives 2.
                return "cmnet".equals(extraInfo.toLowerCase()) ? NETTYPE_CMNET : NETTYPE_CMWAP;
            }
        }
        // Reached for other network types and for mobile networks with blank extra info, both
        // reported as 0.
        return NETTYPE_NONE;
    }

    /** 是否连着WIFI */
    public static boolean isWifiDataEnable(Context context) {
        NetworkInfo ni = activeNetwork(context);
        // The active network must be Wi-Fi; a connected mobile network gives false.
        return ni != null && ni.isConnectedOrConnecting() && ni.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
