/*
 * Reads and writes the system screen-brightness mode and level through Settings.System, and sets a
 * per-window brightness override on an Activity. Each of the four settings methods reads the
 * static mCtx, which only the constructor assigns, so an instance must be created before any
 * static call. Until then those calls fail inside their try blocks, and the two getters fall back
 * to their defaults. Failures in those methods are logged, not thrown.
 */
package com.lorvotra.jinghua.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.provider.Settings;
import android.view.WindowManager;

public class BrightnessUtil {
    private final static String TAG = BrightnessUtil.class.getSimpleName();
    /**
     * Shared by all instances, and each new instance overwrites it, so the last context passed in
     * is the one every method uses.
     */
    private static Context mCtx;
    public static final int MIN_BRIGHTNESS = 0;
    public static final int MAX_BRIGHTNESS = 255;

    public BrightnessUtil(Context ctx) {
        mCtx = ctx;
    }

    /**
     * 获得当前屏幕的亮度模式
     * Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL  手动调节模式
     * (int) Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC  自动调节
     */
    public static int getBrightnessMode() {
        // Manual mode is returned when the setting can't be read.
        int curBrightnessMode = Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL;
        try {
            curBrightnessMode = Settings.System.getInt(mCtx.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE);
        } catch (Exception e) {
            Log.e(TAG, "获得当前屏幕的亮度模式失败：", e);
        }
        return curBrightnessMode;
    }

    /**
     * 设置当前屏幕的亮度模式
     * Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL  手动调节模式
     * (int) Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC  自动调节
     *
     */
    public void setBrightnessMode(int brightnessMode) {
        try {
            // Writing system settings needs the WRITE_SETTINGS permission; a refusal is caught and
            // logged, and the mode stays unchanged.
            Settings.System.putInt(mCtx.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, brightnessMode);
        } catch (Exception e) {
            Log.e(TAG, "设置当前屏幕的亮度模式失败：", e);
        }
    }

    /**
     * @return 获得当前系统的亮度值
     */
    public static int getSysScreenBrightness() {
        // Falls back to full brightness (255, on the same 0–255 scale as MIN_BRIGHTNESS and
        // MAX_BRIGHTNESS) when the read fails.
        int curBrightnessValue = MAX_BRIGHTNESS;
        try {
            curBrightnessValue = android.provider.Settings.System.getInt(mCtx.getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS);
        } catch (Exception e) {
            Log.e(TAG, "获得当前系统的亮度值失败：", e);
        }
        return curBrightnessValue;
    }

    /**
     * 设置当前系统的亮度值
     */
    public static void setSysScreenBrightness(int brightness) {
        try {
            ContentResolver resolver = mCtx.getContentResolver();
            Uri uri = android.provider.Settings.System.getUriFor("screen_brightness");
            android.provider.Settings.System.putInt(resolver, "screen_brightness", brightness);
            // Notifies observers of the screen_brightness URI so that listeners see the new value.
            resolver.notifyChange(uri, null);
        } catch (Exception e) {
            Log.e(TAG, "设置当前系统的亮度值失败：", e);
        }
    }

    /**
     * 设置窗口的亮度值
     *
     */
    public static void setActScreenBrightness(Activity act, int brightness) {
        WindowManager.LayoutParams lp = act.getWindow().getAttributes();
        // Maps the 0–255 scale to the window's 0.0–1.0 scale, so 128 gives about 0.502. A negative
        // input gives a negative fraction, which the window treats as no override.
        lp.screenBrightness = brightness / 255.0f;
        act.getWindow().setAttributes(lp);
    }

    /**
     * 恢复亮度值
     * <p/>
     * 设置当前屏幕的亮度模式，系统亮度值，窗口亮度值(-255为使用系统亮度值)
     */
    private void recoverBrightnessSetting(Activity act, int curBrightnessMode, int sysBrightnessValue) {
        setBrightnessMode(curBrightnessMode);
        setSysScreenBrightness(sysBrightnessValue);
        // -255 becomes -1.0f, so the window drops its own override and follows the system
        // brightness that was just restored.
        setActScreenBrightness(act, -255);
    }
}
