/*
 * Shows an HTML page bundled in the app's assets in a WebView, under a title bar whose back image
 * closes the screen.
 */
package com.lorvotra.jinghua.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.lorvotra.jinghua.R;

public class About extends Activity {

	private ImageView mTitleBack;
	private WebView mWebView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		mTitleBack = (ImageView) findViewById(R.id.title_back);
		mWebView = (WebView) findViewById(R.id.webview);
		mWebView.loadUrl("file:///android_asset/about.html");
		mTitleBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}
	

	
}
