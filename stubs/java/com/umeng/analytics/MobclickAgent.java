package com.umeng.analytics;

import android.content.Context;

import java.util.HashMap;

/** Stand-in for the Umeng analytics SDK's MobclickAgent: no analytics are collected or sent. */
public class MobclickAgent {

    public static void onPageStart(String pageName) {
    }

    public static void onPageEnd(String pageName) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onEvent(Context context, String eventId) {
    }

    public static void onEvent(Context context, String eventId, HashMap<String, String> map) {
    }
}
