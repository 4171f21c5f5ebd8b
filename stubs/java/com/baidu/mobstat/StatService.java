package com.baidu.mobstat;

import android.content.Context;

/** Stand-in for the Baidu MobStat SDK: no statistics are collected or sent. */
public class StatService {

    public static void setDebugOn(boolean debugOn) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
