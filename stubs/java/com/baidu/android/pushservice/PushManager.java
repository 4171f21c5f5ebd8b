package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Baidu push SDK. The push server is not rebuilt: startWork answers, as the
 * server does after binding, with the RECEIVE broadcast (method "bind") sent to this app's
 * receiver, carrying this device's push user id (made once and kept in a prefs file).
 */
public class PushManager {

    public static final String ACTION_RECEIVE = "com.baidu.android.pushservice.action.RECEIVE";

    public static void startWork(Context context, String apiKey) {
        Intent intent = new Intent(ACTION_RECEIVE);
        intent.setPackage(context.getPackageName());
        intent.putExtra("method", "bind");
        JSONObject content = new JSONObject();
        try {
            content.put("request_id", UUID.randomUUID().toString());
            if (apiKey == null || apiKey.length() == 0) {
                intent.putExtra("error_msg", 30607); // not bound: no api key
            } else {
                JSONObject params = new JSONObject();
                params.put("user_id", userId(context));
                content.put("response_params", params);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        intent.putExtra("content", content.toString().getBytes());
        context.sendBroadcast(intent);
    }

    private static String userId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("pushservice", Context.MODE_PRIVATE);
        String id = prefs.getString("user_id", null);
        if (id == null) {
            id = Long.toString(UUID.randomUUID().getMostSignificantBits() & Long.MAX_VALUE);
            prefs.edit().putString("user_id", id).commit();
        }
        return id;
    }
}
