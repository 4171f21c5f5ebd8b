/*
 * Handles broadcasts from the push service by action. A message action carries a JSON payload;
 * when both its article id and type are nonzero, DownloadArticleService is started to prefetch
 * that article. A receive action carries the result of a bind call; the user_id in its content
 * goes to DeviceRelationsService unless the stored "devcies_relataion_status" flag is already
 * true. A notification click opens a screen picked by its p_push_type extra. deviceRelations does
 * the same device association as DeviceRelationsService on a new thread, using the context kept by
 * the latest onReceive.
 */
package com.lorvotra.jinghua.receiver;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lorvotra.jinghua.AppException;
import com.lorvotra.jinghua.activity.ArticleViewActivity;
import com.lorvotra.jinghua.activity.FeedbackTabActivity;
import com.lorvotra.jinghua.activity.MainActivity;
import com.lorvotra.jinghua.activity.UserCenterActivity;
import com.lorvotra.jinghua.https.AppHttpClient;
import com.lorvotra.jinghua.model.Article;
import com.lorvotra.jinghua.service.DeviceRelationsService;
import com.lorvotra.jinghua.service.DownloadArticleService;
import com.lorvotra.jinghua.utils.DevicesUtils;
import com.lorvotra.jinghua.utils.Log;
import com.lorvotra.jinghua.utils.SharedPreferencesUtil;
import com.lorvotra.jinghua.utils.UmengAgent;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class BaiduPushMessageReceiver extends BroadcastReceiver {
	// 用于接收系统消息以及处理绑定数据
	
	public static final String TAG = "baidupush";
	public static final String FEEDBACK_ACTION = "com.lorvotra.feedback.action";
	public static final String MAIN_ACTION = "com.lorvotra.main.action";
	AlertDialog.Builder builder;
	/**
	 * Set on each onReceive; deviceRelations reads it from its own thread, so it is null until
	 * this instance has received a broadcast.
	 */
	private Context context;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d(TAG, ">>> Receive intent: \r\n" + intent);
		this.context = context;
		if (intent.getAction().equals(
				"com.baidu.android.pushservice.action.MESSAGE")) {
			Log.i(TAG, "ACTION_MESSAGE");
			String message = intent.getExtras().getString("message_string");
			String customContentString = intent.getStringExtra("extra_extra_custom_content");
			Log.i(TAG, "EXTRA_EXTRA = " + customContentString);
			Log.i(TAG, "onMessage: " + message);
			if (message != null) {
				// Both stay 0 when the message is not valid JSON, and optInt also gives 0 for a
				// missing or non-numeric key; 0 in either one skips the download. Example:
				// {"p_push_article_id":12,"p_push_article_type":3} starts the service with id 12
				// and type 3, while a payload with only the id starts nothing.
				int id = 0;
				int type = 0;
				try {
					JSONObject jsonObj = new JSONObject(message);
					id = jsonObj.optInt("p_push_article_id");
					type = jsonObj.optInt("p_push_article_type");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Log.i(TAG, "onMessage parse json, id:" + id + ",type:" + type);
				if (id != 0 && type != 0) {
					// 执行服务去下载文章详情
					Intent downloadArticleServiceIntent = new Intent(context,
							DownloadArticleService.class);
					downloadArticleServiceIntent.putExtra("id", id);
					downloadArticleServiceIntent.putExtra("type", type);
					context.startService(downloadArticleServiceIntent);
				}
			}
		} else if (intent.getAction().equals(
				"com.baidu.android.pushservice.action.RECEIVE")) {
			Log.i(TAG, "ACTION_RECEIVE");
			// 处理绑定等方法的返回数据
			// 获取方法
			final String method = intent.getStringExtra("method");
			// 方法返回错误码
			final int errorCode = intent.getIntExtra("error_msg", 0);
			// Content stays empty when the byte array extra is missing; parsing the empty string
			// below then throws JSONException, so no association starts and only the error is
			// logged. The bytes are decoded with the platform default charset.
			String content = "";
			if (intent.getByteArrayExtra("content") != null) {
				// 返回内容
				content = new String(
						intent.getByteArrayExtra("content"));
			}

			Log.d(TAG, "onMessage: method : " + method);
			Log.d(TAG, "onMessage: result : " + errorCode);
			Log.d(TAG, "onMessage: content : " + content);
			Intent responseIntent = new Intent("bccsclient.action.RESPONSE");
			responseIntent.putExtra("method", method);
			responseIntent.putExtra("errcode", errorCode);
			responseIntent.putExtra("content", content);
			
			// 解析绑定返回的user_id，设备未关联时启动关联服务
			try {
				JSONObject jsonContent = new JSONObject(content);
				JSONObject params = jsonContent
						.getJSONObject("response_params");
			    String userid = params.getString("user_id");
			    // The flag defaults to false, so the association service starts on every bind
			    // result until a successful association stores true.
			    if(!SharedPreferencesUtil.getValue(context, "devcies_relataion_status", false)){
			    	Intent deviceRelationsServiceIntent = new Intent(context,
							DeviceRelationsService.class);
			    	deviceRelationsServiceIntent.putExtra("userid", userid);
			    	context.startService(deviceRelationsServiceIntent);
				}
			} catch (JSONException e) {
				Log.e("PushDemoActivity", "Parse bind json infos error: " + e);
			}

		} else if (intent.getAction().equals(
				"com.baidu.android.pushservice.action.notification.CLICK")) {
			// The analytics event is recorded for every click, before the push type is examined.
			UmengAgent.onEvent(context, "push_id");
			Log.i(TAG,
							"ACTION_RECEIVER_NOTIFICATION_CLICK");

					Log.i(TAG,
							"intent=" + intent.toUri(0));

					// 自定义内容的key和 value
					String customContentString = intent
							.getStringExtra("extra_extra_custom_content");

					Log.i(TAG,
							"EXTRA_EXTRA = " + customContentString);
					
					Log.i(TAG, "p_push_type:" + intent.getStringExtra("p_push_type"));
					String pushId=intent.getStringExtra("p_push_id");
					String type = intent.getStringExtra("p_push_type");
					// The type extra is compared as a string; "4" is tested on its own, then "3",
					// "11" or "12", and "2" form one chain, so at most one screen opens, and a
					// missing or other type opens nothing.
					if("4".equals(type)){
						UmengAgent.onEvent(context, "check_notice_push");
						Intent mintent = new Intent();
						// FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a
						// receiver context, not from an activity.
						mintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						mintent.setAction(MAIN_ACTION);
						mintent.setClass(context, UserCenterActivity.class); 
						context.startActivity(mintent);
					}
					if("3".equals(type)){
						Intent mintent = new Intent();
						mintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						mintent.setAction(MAIN_ACTION);
						if(type != null){
							String article_id = intent.getStringExtra("p_push_article_id");
							String article_type = intent.getStringExtra("p_push_article_type");
							Article article = new Article();
							// Both article extras must be decimal strings; a missing or
							// non-numeric value makes Integer.valueOf throw NumberFormatException,
							// which this method does not catch.
							article.id =Integer.valueOf(article_id);
							article.type = Integer.valueOf(article_type);
							mintent.setClass(context, ArticleViewActivity.class); 
							// Only id and type are set on the Article handed to
							// ArticleViewActivity under the key article.
							mintent.putExtra("article", article);
							context.startActivity(mintent); 
						}
					}
					else if("11".equals(type) || "12".equals(type) ){
						Intent mintent = new Intent();
						mintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						mintent.setAction(FEEDBACK_ACTION);
						if(type != null){
							mintent.setClass(context, FeedbackTabActivity.class); 
							context.startActivity(mintent); 
						}
					}
					else if("2".equals(type)){
						Intent mintent = new Intent();
						mintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						mintent.setAction(MAIN_ACTION);
						if(type != null){
							mintent.setClass(context, MainActivity.class); 
							context.startActivity(mintent); 
						}
					}
		}
	}
	/**
	 * Posts the IMEI, version code and clientId as bd_uid, then on err 0 stores the returned did
	 * and sets the relation flag true; any other err value or a JSON parse error sets it false,
	 * while an AppException from the request is only printed and leaves the flag unchanged.
	 */
	public void deviceRelations( final String clientId ) {
		new Thread(){
		public void run() {
	     	try {
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("imei", DevicesUtils.getIMEI(context));
				params.put("cv", DevicesUtils.getVersionCode(context));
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
							SharedPreferencesUtil.putValue(context, "did", did);
							SharedPreferencesUtil.putValue(context, "devcies_relataion_status", true);
							Log.i(TAG, "checkSendfeedback: 关联成功");
							
						}
						else {
							SharedPreferencesUtil.putValue(context, "devcies_relataion_status", false);
							Log.i(TAG, "checkSendfeedback: 关联失败");
						}
					}
				} catch (AppException e) {
					e.printStackTrace();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				SharedPreferencesUtil.putValue(context, "devcies_relataion_status", false);
				Log.i(TAG, "checkSendfeedback: 关联错误");
			}
		}
	}.start();
		
		
	}
}
