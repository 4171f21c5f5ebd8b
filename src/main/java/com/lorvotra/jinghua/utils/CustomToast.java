/*
 * Shows short messages through one shared Toast. showToast builds a centred custom view from
 * R.layout.app_toast once and reuses it, changing only the text and duration. toastMessage logs
 * the message and replaces the shared Toast with a standard one on the UI thread. Because
 * toastMessage clears mTv, the next showToast rebuilds the custom view rather than writing into a
 * Toast that has none.
 */
package com.lorvotra.jinghua.utils;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvotra.jinghua.R;

public class CustomToast {
	private static final String TAG = "CustomToast";
	private static Toast mToast = null;
	private static Toast mNigthToast = null;
	private static TextView mTv = null;
	private static TextView mTv2 = null;

	/**
	 * 使用自定义布局显示提示，复用同一个 Toast
	 *
	 * @param context
	 * @param text
	 * @param duration
	 */

	public static void showToast(Context context, CharSequence text,
								 int duration) {
		// The first caller's context creates the Toast and its view, and later calls keep them.
		// showToast doesn't switch threads, so it must be called from a thread with a Looper,
		// normally the UI thread.
		if (mToast == null || mTv == null) {
			mToast = new Toast(context);
			View view = LayoutInflater.from(context).inflate(
					R.layout.app_toast, null);
			mTv = (TextView) view.findViewById(R.id.text);
			mToast.setView(view);
			mToast.setGravity(Gravity.CENTER, 0, 0);
		}
		mTv.setText(text);
		mToast.setDuration(duration);
		mToast.show();
	}


	public static void showToast(Context context, int resId, int duration) {
		showToast(context, context.getResources().getText(resId), duration);
	}

	/**
	 * 显示时间较短的提示
	 *
	 * @param context
	 * @param text
	 */

	public static void showToast(Context context, CharSequence text) {
		showToast(context, text, Toast.LENGTH_SHORT);
	}

	public static void showToast(Context context, int resId) {
		showToast(context, context.getResources().getText(resId), Toast.LENGTH_SHORT);
	}

	/**
	 * 记录日志并显示时间较短的提示
	 *
	 * @param activity
	 * @param msg
	 * @param type 日志级别："w"、"e"，其他为 debug
	 */
	public static final void toastMessage(final Activity activity, final String msg, final String type) {
		// Any type other than "w" or "e", including the null passed by the two-argument overload,
		// logs at debug level.
		if("w".equals(type)){
			android.util.Log.w("jinghua",msg);
		}
		else if("e".equals(type)){
			android.util.Log.e("jinghua",msg);
		}
		else
		android.util.Log.d("jinghua",msg);



		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mToast != null) {
					// Cancels any toast still showing, so the new message replaces it instead of
					// waiting behind it.
					mToast.cancel();
					mToast = null;
				}
				mTv = null;
				mToast = Toast.makeText(activity, msg, Toast.LENGTH_SHORT);
				mToast.show();
			}
		});
	}

	/**
	 * 记录日志并显示时间较短的提示
	 *
	 * @param activity
	 * @param msg
	 */
	public static final void toastMessage(final Activity activity, final String msg) {
		toastMessage(activity, msg, null);
	}

}
