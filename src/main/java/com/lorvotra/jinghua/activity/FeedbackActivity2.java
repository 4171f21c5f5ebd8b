/*
 * Shows a web page in a WebView with JavaScript enabled, keeps every link inside that view, and
 * shows a progress bar while a page loads. The web client shows the bar when a page starts and,
 * through mHandler, hides it when the page finishes. The back key steps back through the WebView's
 * history while there is one.
 */
package com.lorvotra.jinghua.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.lorvotra.jinghua.AppManager;
import com.lorvotra.jinghua.R;
import com.lorvotra.jinghua.utils.BaiduMtj;
import com.lorvotra.jinghua.utils.UmengAgent;

@SuppressLint("SetJavaScriptEnabled")
public class FeedbackActivity2 extends Activity {
	private static final String TAG = "FeedbackActivity2";

	private WebView webview;
	private ProgressBar mProgress;

	private static final int LOAD_WEBVIEW_SUCCESS = 0;
	private static final int LOAD_WEBVIEW_ERR = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback2);
		AppManager.getAppManager().addActivity(this);
		webview = (WebView) findViewById(R.id.webview);
		mProgress = (ProgressBar) findViewById(R.id.progress);
		WebSettings settings = webview.getSettings();
		settings.setJavaScriptEnabled(true);
		// The client is set right after this call, before the page finishes loading, so its
		// callbacks still apply to this load.
		webview.loadUrl("https://m.api.service.example/app/faq?platform=android");
		webview.setWebViewClient(new HelloWebViewClient());

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed only when the WebView has history; in every other case the method
		// returns false without handling the key.
		if (keyCode == KeyEvent.KEYCODE_BACK && webview.canGoBack()) {
			webview.goBack();
			return true;
		}
		return false;
	}

	private class HelloWebViewClient extends WebViewClient {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			mProgress.setVisibility(View.VISIBLE);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loading the URL here and returning true keeps navigation in this WebView instead of
			// passing it to another app.
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			Message msg = Message.obtain();
			msg.what = LOAD_WEBVIEW_SUCCESS;
			mHandler.sendMessage(msg);
		}

	}

	private Handler mHandler = new Handler() {
		@TargetApi(Build.VERSION_CODES.HONEYCOMB)
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case LOAD_WEBVIEW_SUCCESS:
				mProgress.setVisibility(View.GONE);
				break;
			case LOAD_WEBVIEW_ERR:
				// Hides the bar only if it is still visible.
				if (mProgress.getVisibility() == View.VISIBLE) {
					mProgress.setVisibility(View.GONE);
				}
				break;
			default:
				break;
			}
		};
	};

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
