/*
 * Associates this device with a push user id on the IntentService worker thread. onHandleIntent
 * reads the userid extra and, when present, calls deviceRelations, which posts the IMEI, version
 * code and user id as bd_uid. On err 0 it stores the returned did and sets
 * "devcies_relataion_status" true, which BaiduPushMessageReceiver checks before starting this
 * service again; any other err or a JSON parse error sets the flag false, and an AppException from
 * the request is only printed, leaving the flag as it was.
 */
package com.lorvotra.jinghua.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.IBinder;

import com.lorvotra.jinghua.AppException;
import com.lorvotra.jinghua.https.AppHttpClient;
import com.lorvotra.jinghua.utils.DevicesUtils;
import com.lorvotra.jinghua.utils.Log;
import com.lorvotra.jinghua.utils.SharedPreferencesUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 将设备与推送用户ID关联
 */
public class DeviceRelationsService extends IntentService {

	private static final String TAG = "DeviceRelationsService";

	public DeviceRelationsService() {
		super("device relation");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.e(TAG, "onCreate()");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String userid = intent.getStringExtra("userid");
		// A missing userid extra ends the request with no network call.
		if(userid != null){
			deviceRelations(userid);
		}
	}

	public void deviceRelations(final String clientId) {
		try {
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("imei", DevicesUtils.getIMEI(getApplicationContext()));
			params.put("cv", DevicesUtils.getVersionCode(this));
			params.put("bd_uid", clientId);
			Log.e(TAG , "bd_uid" + clientId);
			String json = null;
			try {
				json = AppHttpClient.http_post("http://m.api.example/suishen/android/device", params);
				JSONObject jsonObjs = new JSONObject(json);
				if (jsonObjs != null) {
					// 解析得到json，按照errcode来判断是成功还是失败
					if (Integer.parseInt(jsonObjs.getString("err")) == 0) {
						String did = jsonObjs.getString("did");
						Log.e(TAG, "device relation get did:" + did);
						// save did to setting
						SharedPreferencesUtil.putValue(this, "did", did);
						SharedPreferencesUtil.putValue(this, "devcies_relataion_status", true);
						Log.i(TAG, "checkSendfeedback: 关联成功");
						
					}
					else {
						SharedPreferencesUtil.putValue(this, "devcies_relataion_status", false);
						Log.i(TAG, "checkSendfeedback: 关联失败");
					}
				}
			} catch (AppException e) {
				e.printStackTrace();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			SharedPreferencesUtil.putValue(this, "devcies_relataion_status", false);
			Log.i(TAG, "checkSendfeedback: 关联错误");
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.e(TAG, "onDestroy()");
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
