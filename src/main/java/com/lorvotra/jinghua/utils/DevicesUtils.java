/*
 * Static helpers that read device and package facts from the platform and convert units; a missing
 * package or a denied phone permission gives a fallback value instead of an exception.
 */
package com.lorvotra.jinghua.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;

/**
 * 设备信息与尺寸换算。
 */
public class DevicesUtils {

    private static final String TAG = "DevicesUtils";

    /**
     * Adding 0.5 before the int cast rounds to nearest for positive values: 3dp at density 1.5
     * gives 4.5 + 0.5 = 5px.
     */
    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /** 屏幕宽度（像素） */
    public static int getDeviceWidth(Activity activity) {
        return activity.getResources().getDisplayMetrics().widthPixels;
    }

    public static String getVersionName(Context context) {
        // A failed package lookup yields null here, turned into "" for the name and 0 for the code
        // below.
        PackageInfo info = getPackageInfo(context);
        return info == null ? "" : info.versionName;
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    /** 设备号；读不到IMEI时（无权限或新系统）用ANDROID_ID */
    public static String getIMEI(Context context) {
        String imei = null;
        // getDeviceId can throw SecurityException without the phone-state permission; it is logged
        // and imei stays null.
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                imei = tm.getDeviceId();
            }
        } catch (SecurityException e) {
            Log.e(TAG, "getIMEI: " + e.getMessage());
        }
        // FileUtils.isEmpty also treats a whitespace-only id as missing, so null, blank and denied
        // all fall back to ANDROID_ID.
        if (FileUtils.isEmpty(imei)) {
            imei = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return imei;
    }

    /** 返回按钮：关闭当前界面 */
    public static View.OnClickListener back(final Activity activity) {
        // The listener holds the activity and finishes it on each click.
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        };
    }

    /**
     * Flags 0 asks for basic package info only; a NameNotFoundException is logged and returns
     * null, which both version getters handle.
     */
    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "getPackageInfo: " + e.getMessage());
            return null;
        }
    }
}
