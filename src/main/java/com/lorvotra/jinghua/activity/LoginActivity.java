package com.lorvotra.jinghua.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lorvotra.jinghua.AppManager;
import com.lorvotra.jinghua.JinghuaApplication;
import com.lorvotra.jinghua.R;
import com.lorvotra.jinghua.utils.BaiduMtj;
import com.lorvotra.jinghua.utils.UmengAgent;

/**
 * Asks a logged-out user to sign in with a site account or to register. LorvotraLoginActivity
 * and RegisterActivity finish this screen through loginActivity once the user is logged in.
 */
public class LoginActivity extends Activity implements View.OnClickListener {
	private static final String TAG = "LoginActivity";
	public static LoginActivity loginActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loginActivity = this;
		AppManager.getAppManager().addActivity(this);
		setContentView(R.layout.login_activity);
		findViewById(R.id.login_lorvotra).setOnClickListener(this);
		findViewById(R.id.login_register).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Class<?> target = v.getId() == R.id.login_register ? RegisterActivity.class : LorvotraLoginActivity.class;
		startActivityForResult(new Intent(this, target), 1);
	}

	/**
	 * The sub-screens call finish() directly, so the caller's result is decided here.
	 */
	@Override
	public void finish() {
		setResult(((JinghuaApplication) getApplication()).isLogin() ? RESULT_OK : RESULT_CANCELED);
		super.finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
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
