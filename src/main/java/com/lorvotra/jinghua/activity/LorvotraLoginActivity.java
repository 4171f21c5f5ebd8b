/*
 * Signs a user in with an account name and password. A click on the login button checks both
 * fields, shows a progress dialog and starts a worker thread. That thread posts the credentials,
 * builds a User from the JSON reply and stores it on the application object. The thread never
 * touches the dialog itself: it reports back through mHandler with a message code, and the handler
 * switches the dialog to success or failure, then dismisses it a second later. On success the
 * activity also finishes itself with RESULT_OK and closes the screen held in
 * LoginActivity.loginActivity.
 */
package com.lorvotra.jinghua.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.lorvotra.jinghua.AppException;
import com.lorvotra.jinghua.AppManager;
import com.lorvotra.jinghua.JinghuaApplication;
import com.lorvotra.jinghua.R;
import com.lorvotra.jinghua.https.AppHttpClient;
import com.lorvotra.jinghua.https.Json2Obj;
import com.lorvotra.jinghua.model.User;
import com.lorvotra.jinghua.utils.BaiduMtj;
import com.lorvotra.jinghua.utils.CustomToast;
import com.lorvotra.jinghua.utils.FileUtils;
import com.lorvotra.jinghua.utils.SharedPreferencesUtil;
import com.lorvotra.jinghua.utils.UmengAgent;
import com.lorvotra.jinghua.widget.CustomProgressDialog;

import java.util.HashMap;
import java.util.Map;

public class LorvotraLoginActivity extends Activity implements View.OnClickListener {
	private static final String TAG = "paidailogin";
	/**
	 * Message codes the worker thread sends to mHandler; each value selects one case in
	 * handleMessage.
	 */
	private final static int SHOW_PROGRESS = 1;
	private final static int HIDE_PROGRESS = 2;
	private final static int TOAST_ERROR_MSG = 3;
	private final static int EXCEPTION = 5;
	private Context mCtx;
	private JinghuaApplication app;
	private ImageView mBack;
	private EditText mLoginUsername;
	private EditText mLoginPassword;
	private CustomProgressDialog progressDialog;

	/**
	 * Created on the main thread along with the activity, so every case below runs on the UI
	 * thread even when the message comes from the login thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_PROGRESS:
				// A fresh dialog is made for each attempt, with its in-progress, success and
				// failure texts in that order; the other cases act only while this one is still
				// showing.
				progressDialog = new CustomProgressDialog(LorvotraLoginActivity.this, new String[] { "正在登录", "登录成功",
						"账号密码错误" });
				progressDialog.show();
				break;
			case HIDE_PROGRESS:
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.setSuccessStatus();
					// The success state stays visible for 1000 ms before the dialog closes and
					// both login screens finish. If the dialog was already gone, nothing here runs
					// and this screen stays open.
					postDelayed(new Runnable() {
						public void run() {
							progressDialog.dismiss();
							progressDialog = null;
							LoginActivity.loginActivity.finish();
							LorvotraLoginActivity.this.setResult(RESULT_OK);
							LorvotraLoginActivity.this.finish();
						}
					}, 1000);
				}
				break;
			case TOAST_ERROR_MSG:
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.setFailedStatus();
					postDelayed(new Runnable() {
						public void run() {
							progressDialog.dismiss();
							progressDialog = null;
						}
					}, 1000);
				}
				break;
			case EXCEPTION:
				// The toast is shown at once, and the dialog is closed a second later without
				// switching to its failure state.
				AppException e = (AppException) msg.obj;
				e.makeToast(mCtx);
				if (progressDialog != null && progressDialog.isShowing()) {
					postDelayed(new Runnable() {
						public void run() {
							progressDialog.dismiss();
							progressDialog = null;
						}
					}, 1000);
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lorvotra_login);
		AppManager.getAppManager().addActivity(this);
		initView();
	}

	private void initView() {
		app = (JinghuaApplication) getApplication();
		mCtx = this;
		mBack = (ImageView) findViewById(R.id.btn_back);
		mLoginUsername = (EditText) findViewById(R.id.username);
		mLoginPassword = (EditText) findViewById(R.id.password);
		mBack = (ImageView) findViewById(R.id.btn_back);
		mBack.setOnClickListener(this);
		Button btn = (Button) findViewById(R.id.login);
		btn.setOnClickListener(this);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			onBackPressed();
			break;
		case R.id.login:
			// Checks run in order and stop at the first empty field, showing a toast instead of
			// sending a request.
			if (FileUtils.isEmpty(mLoginUsername.getText().toString())) {
				CustomToast.showToast(mCtx, "用户名不能为空！");
			} else if (FileUtils.isEmpty(mLoginPassword.getText().toString())) {
				CustomToast.showToast(mCtx, "请输入密码！");
			} else if (!app.isLogin()) {
				mHandler.sendEmptyMessage(SHOW_PROGRESS);
				// The network call runs off the UI thread, and its results come back only through
				// mHandler.
				new Thread() {

					@Override
					public void run() {
						Map<String, Object> transportParams = new HashMap<String, Object>();
						transportParams.put("account", mLoginUsername.getText().toString().trim());
						transportParams.put("passwd", mLoginPassword.getText().toString().trim());
						transportParams.put("platform", "android");
						// The stored did preference is sent only when it holds a non-empty value;
						// otherwise the key is left out of the request.
						String did = SharedPreferencesUtil.getValue(LorvotraLoginActivity.this, "did", "");
						if (!"".equals(did)) {
							transportParams.put("did", did);
						}
						String url = "https://m.api.forum-host.example/suishen/passport/login";
						String res;
						try {
							res = AppHttpClient.http_post(url, transportParams);
							// Success needs both a reply and an error code of 0; a null reply or
							// any other code takes the failure path.
							if (res != null && 0 == Json2Obj.getErrCode(res)) {
								// 友盟 发送登录事件
								UmengAgent.onEvent(mCtx, "login_lorvotra");
								int uid = Json2Obj.getInt(res, "uid");
								// The stored token joins the uid and the server token with '@', so
								// uid 42 and token "abc" give "42@abc".
								String token = new StringBuilder(String.valueOf(uid)).append("@")
										.append(Json2Obj.getString(res, "token")).toString();
								String username = Json2Obj.getString(res, "username");
								String avatar = Json2Obj.getString(res, "avatar");
								int renametimes = Json2Obj.getInt(res, "renametimes");
								User userInfo = new User(uid, username, token, avatar, renametimes);
								app.updateUserStatus(userInfo);
								mHandler.sendEmptyMessage(HIDE_PROGRESS);
							} else {
								mHandler.sendEmptyMessage(TOAST_ERROR_MSG);
							}
						} catch (AppException e) {
							e.printStackTrace();
							// A failed request clears any user status before the exception is
							// handed to the UI thread for its toast.
							app.updateUserStatus(null);
							Message msg = Message.obtain();
							msg.what = EXCEPTION;
							msg.obj = e;
							mHandler.sendMessage(msg);
						}
					}

				}.start();

			}
			break;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Resume and pause are both reported to the two analytics helpers, with TAG passed to the
		// second.
		BaiduMtj.onResume(this);
		UmengAgent.onResume(this, TAG);
	}

	@Override
	protected void onPause() {
		super.onPause();
		BaiduMtj.onPause(this);
		UmengAgent.onPause(this, TAG);
	}
}
