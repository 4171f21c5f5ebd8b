/*
 * Creates an account from an email, a nickname and a password typed twice. Two text watchers keep
 * trimmed copies of the password fields in pwd and rePwd, and the register button checks these for
 * presence and equality before anything is sent. A worker thread then posts the form. On an error
 * code of 0 it builds a User from the reply and stores it on the application object, just as a
 * login would. Results reach the UI thread through mHandler, which drives the progress dialog to
 * success or failure. On success it finishes this screen with RESULT_OK, along with the screen
 * held in LoginActivity.loginActivity.
 */
package com.lorvotra.jinghua.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.lorvotra.jinghua.AppException;
import com.lorvotra.jinghua.JinghuaApplication;
import com.lorvotra.jinghua.R;
import com.lorvotra.jinghua.https.AppHttpClient;
import com.lorvotra.jinghua.https.Json2Obj;
import com.lorvotra.jinghua.model.User;
import com.lorvotra.jinghua.utils.BaiduMtj;
import com.lorvotra.jinghua.utils.CustomToast;
import com.lorvotra.jinghua.utils.FileUtils;
import com.lorvotra.jinghua.utils.UmengAgent;
import com.lorvotra.jinghua.widget.CustomProgressDialog;
import com.umeng.socialize.utils.Log;

import java.util.HashMap;
import java.util.Map;

public class RegisterActivity extends Activity implements View.OnClickListener {
	private static final String TAG = "RegisterActivity";
	private ImageView mBack;
	private Button registerBtn;
	private EditText userEmail;
	private EditText userName;
	private EditText userPwd;
	private EditText reUserPwd;
	private Context mContext;
	private JinghuaApplication app;
	/**
	 * Trimmed password texts cached by the text watchers; both stay null until their field is
	 * first edited, which the checks in onClick account for.
	 */
	private String pwd;
	private String rePwd;
	private CustomProgressDialog progressDialog;
	private final static int SHOW_PROGRESS = 1;
	private final static int HIDE_PROGRESS = 2;
	private final static int TOAST_ERROR_MSG = 3;
	/**
	 * Message codes the registration thread sends to mHandler.
	 */
	private final static int EXCEPTION = 4;

	/**
	 * Built on the main thread with the activity, so handleMessage always runs on the UI thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_PROGRESS:
				// A new dialog is made for each attempt, with its submitting, success and failure
				// texts; the later cases act only while it is showing.
				progressDialog = new CustomProgressDialog(mContext, new String[] { "提交中", "注册成功", "注册失败" });
				progressDialog.show();
				break;
			case HIDE_PROGRESS:
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.setSuccessStatus();
					// Shows success for 1000 ms, then dismisses the dialog and finishes both this
					// screen and the login screen, returning RESULT_OK. If the dialog was already
					// closed, the screen stays open.
					postDelayed(new Runnable() {
						public void run() {
							progressDialog.dismiss();
							progressDialog = null;
							LoginActivity.loginActivity.finish();
							RegisterActivity.this.setResult(RESULT_OK);
							RegisterActivity.this.finish();
						}
					}, 1000);
				}
				break;
			case TOAST_ERROR_MSG:
				if (progressDialog != null && progressDialog.isShowing()) {
					// Unlike the login screen, the failure state here carries the error message
					// the worker thread took from the reply.
					progressDialog.setFailedStatucs((String) msg.obj);
					postDelayed(new Runnable() {
						public void run() {
							progressDialog.dismiss();
							progressDialog = null;
						}
					}, 1000);
				}
				break;
			case EXCEPTION:
				AppException e = (AppException) msg.obj;
				e.makeToast(mContext);
				// The toast appears at once, while the showing check runs inside the delayed task,
				// so a dialog that closed in the meantime is left alone.
				postDelayed(new Runnable() {
					public void run() {
						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
							progressDialog = null;
						}
					}
				}, 1000);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		initView();
	}

	private void initView() {
		mContext = this;
		app = (JinghuaApplication) getApplication();
		mBack = (ImageView) findViewById(R.id.btn_back);
		mBack.setOnClickListener(this);
		userEmail = (EditText) findViewById(R.id.user_email);
		userName = (EditText) findViewById(R.id.user_name);
		userPwd = (EditText) findViewById(R.id.user_pwd);
		reUserPwd = (EditText) findViewById(R.id.re_user_pwd);

		userPwd.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Updated on every text change, so pwd matches the trimmed field text once the
				// user has typed.
				pwd = userPwd.getText().toString().trim();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		reUserPwd.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				rePwd = reUserPwd.getText().toString().trim();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		registerBtn = (Button) findViewById(R.id.register_btn);
		registerBtn.setOnClickListener(this);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			onBackPressed();
			break;
		case R.id.register_btn:
			// Checks stop at the first failure and show a toast. For the passwords, a null value
			// fails the second test of each pair, so both are non-null and non-empty before equals
			// is called; "abc" and "abc " count as equal because both were trimmed.
			if (FileUtils.isEmpty(userEmail.getText().toString())) {
				CustomToast.showToast(mContext, "邮箱不能为空");
			} else if (FileUtils.isEmpty(userName.getText().toString())) {
				CustomToast.showToast(mContext, "请输入昵称！");
			} else if ("".equals(pwd) || pwd == null) {
				CustomToast.showToast(mContext, "请输入密码！");
			} else if ("".equals(rePwd) || rePwd == null) {
				CustomToast.showToast(mContext, "请输入密码！");
			} else if (!pwd.equals(rePwd)) {
				Log.e("pwd", "密码不相同");
				CustomToast.showToast(mContext, "密码不一致！");
			} else {
				// Only after every check passes is the dialog shown and the request started on a
				// separate thread.
				mHandler.sendEmptyMessage(SHOW_PROGRESS);
				new Thread() {

					@Override
					public void run() {
						Map<String, Object> transportParams = new HashMap<String, Object>();
						transportParams.put("email", userEmail.getText().toString().trim());
						transportParams.put("username", userName.getText().toString().trim());
						// The password is read again from the field and trimmed here, giving the
						// same text that pwd holds.
						transportParams.put("passwd", userPwd.getText().toString().trim());
						transportParams.put("platform", "android");
						String url = "https://m.api.forum-host.example/suishen/passport/register";
						String res;
						try {
							res = AppHttpClient.http_post(url, transportParams);
							Message msg = Message.obtain();
							// An error code of 0 means the account was created, and the user is
							// signed in with the returned data. Any other code, or a null reply,
							// sends Json2Obj.getErrMsg of the reply to the dialog instead.
							if (res != null && 0 == Json2Obj.getErrCode(res)) {
								// 友盟 发送注册事件
								UmengAgent.onEvent(mContext, "register");
								int uid = Json2Obj.getInt(res, "uid");
								// The token is the uid and the server token joined by '@'; for
								// example, uid 7 and token "xyz" give "7@xyz".
								String token = new StringBuilder(String.valueOf(uid)).append("@")
										.append(Json2Obj.getString(res, "token")).toString();
								String username = Json2Obj.getString(res, "username");
								String avatar = Json2Obj.getString(res, "avatar");
								int renametimes = Json2Obj.getInt(res, "renametimes");
								User userInfo = new User(uid, username, token, avatar, renametimes);
								String errMsg = Json2Obj.getErrMsg(res);
								app.updateUserStatus(userInfo);
								msg.what = HIDE_PROGRESS;
								msg.obj = errMsg;
								mHandler.sendMessage(msg);
							} else {
								msg.what = TOAST_ERROR_MSG;
								String errMsg = Json2Obj.getErrMsg(res);
								msg.obj = errMsg;
								mHandler.sendMessage(msg);
							}
						} catch (AppException e) {
							e.printStackTrace();
							// A request exception clears the user status and passes the exception
							// to the UI thread for its toast.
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
	protected void onResume() {
		super.onResume();
		// Both analytics helpers are told of resume and pause, with TAG passed to the second.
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
