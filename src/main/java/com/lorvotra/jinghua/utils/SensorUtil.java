/*
 * Turns accelerometer samples into start and end messages on the given Handler, keeping three
 * pieces of state across callbacks: whether a shake is in progress, when the last strong sample
 * came and when the current shake began. The owner calls regeditListener and unRegeditListener in
 * pairs; unregistering mid-shake sends the end message itself, since no further samples will
 * arrive to end it.
 */
package com.lorvotra.jinghua.utils;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;

import com.lorvotra.jinghua.model.SensorMsg;

/**
 * 摇一摇：加速度传感器检测到摇动开始时发 MESSAGE_SENSOR，摇动停下后发
 * MESSAGE_SENSOR_STARTROCK_PLAYOVER。两次开始之间至少隔 MIN_SHAKE_INTERVAL。
 */
public class SensorUtil implements SensorEventListener {

    /** 合加速度超过重力的倍数才算摇动 */
    private static final float SHAKE_G_FORCE = 1.8f;
    /** 静止这么久算摇动结束 */
    private static final long SHAKE_END_DELAY = 600;
    /**
     * Measured from one shake start to the next, in milliseconds.
     */
    private static final long MIN_SHAKE_INTERVAL = 2000;

    private final SensorManager sensorManager;
    private final Handler handler;
    private boolean shaking = false;
    /**
     * Time of the latest sample above the threshold; the end check measures quiet time from here.
     */
    private long lastShakeTime = 0;
    private long shakeStartTime = 0;

    public SensorUtil(Activity activity, Handler handler) {
        this.sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        this.handler = handler;
    }

    /** 开始监听（onResume） */
    public void regeditListener() {
        if (sensorManager != null) {
            Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            if (sensor != null) {
                // Without an accelerometer nothing is registered, so no messages are ever sent.
                sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
            }
        }
    }

    /** 停止监听（onPause）；正在摇时结束这次摇动 */
    public void unRegeditListener() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
        if (shaking) {
            shaking = false;
            handler.sendEmptyMessage(SensorMsg.MESSAGE_SENSOR_STARTROCK_PLAYOVER);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        // Magnitude in multiples of g: a phone at rest reads about 1.0, so a shake needs a total
        // above about 17.7 m/s².
        double gForce = Math.sqrt(x * x + y * y + z * z) / SensorManager.GRAVITY_EARTH;
        long now = System.currentTimeMillis();
        if (gForce > SHAKE_G_FORCE) {
            // Updated on every strong sample, so continued motion keeps an ongoing shake from
            // ending.
            lastShakeTime = now;
            // A new shake needs more than 2000 ms since the previous start: strong samples at 0 ms
            // and 1500 ms give one start message.
            if (!shaking && now - shakeStartTime > MIN_SHAKE_INTERVAL) {
                shaking = true;
                shakeStartTime = now;
                handler.sendEmptyMessage(SensorMsg.MESSAGE_SENSOR);
            }
        } else if (shaking && now - lastShakeTime > SHAKE_END_DELAY) {
            shaking = false;
            handler.sendEmptyMessage(SensorMsg.MESSAGE_SENSOR_STARTROCK_PLAYOVER);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
