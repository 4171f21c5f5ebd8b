package com.umeng.socialize.utils;

/** Stand-in for the Umeng socialize SDK's log helper: writes to android.util.Log. */
public class Log {

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, msg);
    }
}
