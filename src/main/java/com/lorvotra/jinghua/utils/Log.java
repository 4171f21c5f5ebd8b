/*
 * Static front for android.util.Log used by the utility classes, with the DEBUG flag read on each
 * call.
 */
package com.lorvotra.jinghua.utils;

import com.lorvotra.jinghua.JinghuaApplication;

/**
 * 日志：v/d/i 只在 DEBUG 时输出，e 总是输出。msg 可以为 null。
 */
public class Log {

    public static void v(String tag, String msg) {
        if (JinghuaApplication.DEBUG) {
            // String.valueOf turns a null tag or message into "null", so callers may pass null.
            android.util.Log.v(String.valueOf(tag), String.valueOf(msg));
        }
    }

    public static void d(String tag, String msg) {
        if (JinghuaApplication.DEBUG) {
            android.util.Log.d(String.valueOf(tag), String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg) {
        if (JinghuaApplication.DEBUG) {
            android.util.Log.i(String.valueOf(tag), String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(String.valueOf(tag), String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable tr) {
        // The throwable is passed through so its stack trace is logged with the message.
        android.util.Log.e(String.valueOf(tag), String.valueOf(msg), tr);
    }
}
