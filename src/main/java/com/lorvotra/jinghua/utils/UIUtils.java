/*
 * Holds shared list-view state codes and helpers that keep an EditText's draft in
 * SharedPreferences under a key the caller chooses. The TextWatcher saves the draft on every
 * change, and showTempEditContent restores it.
 */
package com.lorvotra.jinghua.utils;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public class UIUtils {

	// listview的初始化状态
	public static final int LISTVIEW_ACTION_INIT = 0x01;
	// listview加载更多 或者刷新的状态
	public static final int LISTVIEW_ACTION_REFRESH = 0x02;
	// listview初始往下滚动
	public static final int LISTVIEW_ACTION_SCROLL = 0x03;
	// listview初始化板块切换状态
	public static final int LISTVIEW_ACTION_CHANGE_CATALOG = 0x04;

	// listview底部提示信息
	// 有数据，点击查看更多
	public static final int LISTVIEW_DATA_MORE = 0x01;
	// 正在拉取数据中，正在努力的加载数据中
	public static final int LISTVIEW_DATA_LOADING = 0x02;
	// 已经加载全部数据
	public static final int LISTVIEW_DATA_FULL = 0x03;
	// 没有任何数据
	public static final int LISTVIEW_DATA_EMPTY = 0x04;

	
	/**
	 * 为编辑框设置自动缓存输入的内容
	 * @param context
	 * @param temlKey
	 * @return
	 */
	public static TextWatcher getTextWatcher(final Activity context, final String temlKey) {
		// Each text change stores the full current text, not just the change, so the saved draft
		// is always the latest content; clearing the field stores an empty string.
		return new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				//将编辑框内容保存到SharedPreference中
				SharedPreferencesUtil.putValue(context, temlKey, s.toString());
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		};
	}
	
	/**
	 * 在编辑框中显示缓存的输入内容
	 * @param context
	 * @param editer
	 * @param temlKey
	 */
	public static void showTempEditContent(Activity context, EditText editer, String temlKey) {
		// The empty default means a key that was never saved restores nothing.
		String tempContent = SharedPreferencesUtil.getValue(context, temlKey, "");
		if(!FileUtils.isEmpty(tempContent)){
			editer.setText(tempContent);
			// Moves the cursor to the end of the restored text, so typing continues after it.
			editer.setSelection(tempContent.length());
		}
	}
	
	
	
}
