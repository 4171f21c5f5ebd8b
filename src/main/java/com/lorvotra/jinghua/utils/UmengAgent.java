/*
 * Wraps the MobclickAgent analytics calls for session and page tracking, and UmengUpdateAgent for
 * update checks. The onResume and onPause forms that take a context and a name record both page
 * and session, while the one-argument forms record only one of the two. Both update checks store a
 * new_component_cache flag in SharedPreferences and broadcast NEW_COMPONENT_CHANGED when the
 * status is 0 or 1; umengCheckUpdate also shows toasts.
 */
package com.lorvotra.jinghua.utils;

import android.content.Context;
import android.content.Intent;

import com.lorvotra.jinghua.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.util.HashMap;

public class UmengAgent {

	/**
	 * 前后台统计
	 * @param context
	 * @param ActivityName 页面名字，取该页面的类名
	 */
	public static void onResume(Context context, String ActivityName) {
		// The page start is recorded before the session resume, and onPause ends the page before
		// pausing, so the page time falls inside the session.
		MobclickAgent.onPageStart(ActivityName);
		MobclickAgent.onResume(context);
	}
	
	public static void onPause(Context context, String pageName) {
		MobclickAgent.onPageEnd(pageName);
		MobclickAgent.onPause(context);
	}
	
	/**
	 * Activity用
	 */
	public static void onResume(Context context) {
		// Records the session only, with no page name.
		MobclickAgent.onResume(context);
	}
	public static void onPause(Context context) {
		MobclickAgent.onPause(context);
	}

	/**
	 * Fragment用
	 */
	public static void onResume(String pageName) {
		// Records the page only; no session call is made.
		MobclickAgent.onPageStart(pageName);
	}
	public static void onPause(String pageName) {
		MobclickAgent.onPageEnd(pageName);
	}
	
	/*
	 * 统计点击事件
	 */
	public static void onEvent(Context context, String action){
		MobclickAgent.onEvent(context, action);
	}
	/**
	 * eventMap attaches key-value attributes to the event.
	 */
	public static void onEvent(Context context, String action, HashMap<String, String> eventMap) {
		MobclickAgent.onEvent(context, action, eventMap);
	}
	
	/**
	 * 检测更新
	 * @param context
	 * @description 提示检测
	 */
	public static void checkUpdate(final Context context) {
		//检测更新
		UmengUpdateAgent.update(context);
		// The update check is started before the options and listener below are set.
		UmengUpdateAgent.setUpdateOnlyWifi(false);	//是否只在WIFI环境更新
		//取消更新自动弹出框
		UmengUpdateAgent.setUpdateAutoPopup(false);
		// Status 0 sets the flag to true, broadcasts, and shows the update dialog here, because
		// auto-popup is off. Status 1 sets the flag to false and broadcasts. Other statuses are
		// ignored.
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			@Override
			public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
				switch (updateStatus) {
				case 0:	//有更新
					//在更新版本中成功了，那么应该将该标志设置为TRUE，以便显示更新
					SharedPreferencesUtil.putValue(context, "new_component_cache", true);
					//发送广播，清除之前的发现热点“点”
					context.sendBroadcast(new Intent("jinghua.action.NEW_COMPONENT_CHANGED"));
					UmengUpdateAgent.showUpdateDialog(context, updateInfo);
					break;

				case 1:	//没有更新
					//已经是最新版了，那么应该将该标志设置为FALSE，以便显示之前的发现热点
					SharedPreferencesUtil.putValue(context, "new_component_cache", false);
					//发送广播，清除之前的发现热点“点”
					context.sendBroadcast(new Intent("jinghua.action.NEW_COMPONENT_CHANGED"));
					break;
				default:
					break;
				}
			}
		});
	}
	
	
	/**
	 * 检测更新
	 * @param context
	 * @description 提示检测
	 */
	public static void umengCheckUpdate(final Context context) {
		//检测更新
		UmengUpdateAgent.update(context);
		UmengUpdateAgent.setUpdateOnlyWifi(false);	//是否只在WIFI环境更新
		//取消更新自动弹出框
		UmengUpdateAgent.setUpdateAutoPopup(false);
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			@Override
			public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
				switch (updateStatus) {
				case 0:	//有更新
					//在更新版本中成功了，那么应该将该标志设置为TRUE，以便显示更新
					SharedPreferencesUtil.putValue(context, "new_component_cache", true);
					//发送广播，清除之前的发现热点“点”
					context.sendBroadcast(new Intent("jinghua.action.NEW_COMPONENT_CHANGED"));
					// Reads the flag back right after writing it, for the debug log.
					Log.e("debug_tag", "SharedPreferencesUtil::"+SharedPreferencesUtil.getValue(context, "new_component_cache", false));
					UmengUpdateAgent.showUpdateDialog(context, updateInfo);
					break;
				case 1:	//没有更新
					//已经是最新版了，那么应该将该标志设置为FALSE，以便显示之前的发现热点
					SharedPreferencesUtil.putValue(context, "new_component_cache", false);
					//发送广播，清除之前的发现热点“点”
					context.sendBroadcast(new Intent("jinghua.action.NEW_COMPONENT_CHANGED"));
					
					//如果已经是最新版，那么就需要提示用户
					CustomToast.showToast(context, context.getString(R.string.no_update));
					break;
				// Status 3 only shows a not-connected toast; the flag and the broadcast are left
				// unchanged.
				case 3:	//超时
					CustomToast.showToast(context, context.getString(R.string.network_not_connected));
					break;
				default:
					break;
				}
			}
		});
	}
	
	
}
