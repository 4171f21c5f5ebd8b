/*
 * Defines the broadcast action names for user login and logout and a receiver that matches an
 * incoming intent against them; both branches are empty, so a matching intent has no effect.
 */
package com.lorvotra.jinghua.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 用户登录信息变化的广播接收者
 */
public class UserStateChangeReceiver extends BroadcastReceiver {

	public final static String USER_STATE_LOGIN = "com.lorvotra.user.state.login";// 用户登录
	public final static String USER_STATE_LOGOUT = "com.lorvotra.user.state.logout";// 用户登出
	public static final String TAG = UserStateChangeReceiver.class.getSimpleName();

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(USER_STATE_LOGIN)) {
		} else if (intent.getAction().equals(USER_STATE_LOGOUT)) {
		}
	}

}
