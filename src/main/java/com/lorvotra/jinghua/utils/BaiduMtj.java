/*
 * Thin static wrappers that forward a page's resume and pause to StatService, so screens call them
 * from their own onResume and onPause.
 */
package com.lorvotra.jinghua.utils;

import android.content.Context;

import com.baidu.mobstat.StatService;

/**
 * 百度移动统计：页面的开始与结束。
 */
public class BaiduMtj {

    public static void onResume(Context context) {
        StatService.onResume(context);
    }

    public static void onPause(Context context) {
        StatService.onPause(context);
    }
}
