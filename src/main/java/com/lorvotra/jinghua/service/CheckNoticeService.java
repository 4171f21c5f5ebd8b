/*
 * Polls the server for unread notice counts while started. onStart replaces any running timer with
 * one that fires at once and then every 15 seconds; each tick runs a fresh CheckNoticeTask, which
 * broadcasts the has-unread action and, when the application holds a token, posts it to the notice
 * endpoint, stores the noread and support counts in shared preferences on err 0 and broadcasts the
 * action again. onDestroy cancels the timer and onLowMemory stops the service. Bound clients get a
 * MyBinder that hands back this service instance.
 */
package com.lorvotra.jinghua.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.IBinder;

import com.lorvotra.jinghua.AppException;
import com.lorvotra.jinghua.JinghuaApplication;
import com.lorvotra.jinghua.https.AppHttpClient;
import com.lorvotra.jinghua.utils.Log;
import com.lorvotra.jinghua.utils.SharedPreferencesUtil;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class CheckNoticeService extends Service {
	private static final String TAG = "CheckNoticeService";
	private JinghuaApplication app;
	private Context mCtx;
	private Timer mTimer;

	private final IBinder binder = new MyBinder();
	MyBinder mybinder = new MyBinder();

	/** 自定义Binder类，返回自定义的Service对象 */
	public class MyBinder extends Binder {
		public CheckNoticeService getService() {
			return CheckNoticeService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		Log.e(TAG, "onBind");
		return binder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Kept for the background task, which writes the counts to shared preferences through it.
		mCtx = this;
		app = (JinghuaApplication) getApplication();
		Log.e(TAG, "onCreate");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mTimer != null) {
			mTimer.cancel();
		}
		Log.e(TAG, "onDestroy");
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		stopSelf();
	}

	@Override
	public void onRebind(Intent intent) {
		super.onRebind(intent);
		Log.e(TAG, "onRebind");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.e(TAG, "onStartCommand-->flags=" + flags + "  startId=" + startId);
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public boolean onUnbind(Intent intent) {
		Log.e(TAG, "onUnbind");
		return super.onUnbind(intent);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// Cancelling the previous timer keeps repeated starts from stacking schedules; starting
		// twice leaves one 15-second poll, not two.
		if (mTimer != null) {
			mTimer.cancel();
		}
		mTimer = new Timer();
		// 每15秒检查一次通知
		mTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				// A new task is created on every tick because an AsyncTask instance can be
				// executed only once.
				new CheckNoticeTask().execute();
			}
		}, 0L, 15000L);
	}

	private class CheckNoticeTask extends AsyncTask<Void, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... arg0) {
			try {
				// Sent before any token check or request, so listeners get it on every tick even
				// when no request is made or the request fails.
				Intent intent2 = new Intent("com.lorvotra.jinghua.action.hasnoread.notice");
				sendBroadcast(intent2);
				try {
					if (app.getToken() != null) {
						HashMap<String, Object> params = new HashMap<String, Object>();
						params.put("token", app.getToken());
						String json = null;
						try {
							json = AppHttpClient.http_post("https://m.api.example/suishen/notice/info", params);
							JSONObject jsonObjs = new JSONObject(json);
							if (jsonObjs != null) {
								// 解析得到json，按照errcode来判断是成功还是失败
								if (Integer.parseInt(jsonObjs.getString("err")) == 0) {
									int noread = jsonObjs.getInt("noread");
									int support = jsonObjs.getInt("support");
									SharedPreferencesUtil.putValue(mCtx, "notice_noread_cnt_key",
											noread);
									SharedPreferencesUtil.putValue(mCtx, "notice_support_cnt_key",
											support);
									// 有回复或有赞，通知消息提示信息
									Intent intent = new Intent("com.lorvotra.jinghua.action.hasnoread.notice");
									sendBroadcast(intent);
									Log.e(TAG, "noread:" + noread + ", support:" + support);
								} else {
									Log.e(TAG, "CheckNoticeService fail ");
								}
							}
						} catch (AppException e) {
							e.printStackTrace();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					Log.i(TAG, "CheckNoticeService err ");
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String res) {
			super.onPostExecute(res);
		}
	}
}
