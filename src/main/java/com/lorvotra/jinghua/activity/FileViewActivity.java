/*
 * Shows an article in a WebView that loads a bundled HTML page from the assets, with a dark or
 * light variant chosen by the app's night mode. Each time a page finishes loading, the client asks
 * the JSObject bridge to fetch the article JSON on a new thread. The result is posted to mHandler,
 * which on the main thread passes the JSON to the page's formatTopic function, or calls http1001
 * on failure. Page scripts call back through the bridge named "android" to reload or to open
 * images, authors or files. The static page counter is shared by all instances and drives reply
 * paging.
 */
package com.lorvotra.jinghua.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.lorvotra.jinghua.AppException;
import com.lorvotra.jinghua.AppManager;
import com.lorvotra.jinghua.JinghuaApplication;
import com.lorvotra.jinghua.R;
import com.lorvotra.jinghua.https.AppHttpClient;
import com.lorvotra.jinghua.https.Json2Obj;
import com.lorvotra.jinghua.model.Article;
import com.lorvotra.jinghua.utils.BaiduMtj;
import com.lorvotra.jinghua.utils.Log;
import com.lorvotra.jinghua.utils.NetWorkHelper;
import com.lorvotra.jinghua.utils.UmengAgent;

import java.net.URLDecoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文章详情页面
 * 
 */
@SuppressLint("SetJavaScriptEnabled")
public class FileViewActivity extends Activity implements View.OnClickListener{
	
	private static final String TAG = "FileViewActivity";
	private static final int LOAD_WEBVIEW_SUCCESS = 0;
	private static final int LOAD_WEBVIEW_ERR = 1;
	private static final int RELOAD_WEBVIEW = 2;
	
	private JinghuaApplication app;
	private WebView mWeb;//文章详情
	private ProgressBar mProgress;
	/**
	 * Next reply page to request. It is static, so all instances share it; getNetJsonStr advances
	 * it when the server reports more, and onDestroy sets it to 0.
	 */
	static int page = 1;
	
	private ImageView mback;
	
	private Context mCtx;
	
	private static final String INTERFACE_NAME = "android";
	private JSObject mJsObj;
	private WebViewClient mClient;
	/**
	 * Article received under the "article" extra. Its id and type go into every request and cache
	 * key, and a successful background fetch replaces it.
	 */
	private Article mArticle;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mCtx = this;
		AppManager.getAppManager().addActivity(this);
		
		app = (JinghuaApplication)getApplication();
		
		setContentView(R.layout.file_view);
		
		//获取传递过来的数据
		mArticle = (Article)getIntent().getSerializableExtra("article");
		
		mWeb = (WebView)findViewById(R.id.webview);
		if (app.isNightMode()) {
			mWeb.setBackgroundColor(Color.parseColor("#1E1F20"));
		} else {
			mWeb.setBackgroundColor(Color.parseColor("#ffffff"));
		}
		mback = (ImageView)findViewById(R.id.btn_back);
		mback.setOnClickListener(this);
		mProgress = (ProgressBar)findViewById(R.id.progress);
		// Uses cached resources whenever they exist, even stale ones, and goes to the network only
		// otherwise.
		mWeb.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		mWeb.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		mWeb.getSettings().setJavaScriptEnabled(true);   
		mWeb.getSettings().setDomStorageEnabled(true);
		mWeb.getSettings().setBlockNetworkImage(true);
		mWeb.getSettings().setLoadsImagesAutomatically(true);
		mWeb.getSettings().setBlockNetworkImage(false);
		
		// The client and bridge are installed before loadUrl, so the first onPageFinished can
		// start the fetch and the page's scripts can reach "android".
		mClient = new Client();
		mWeb.setWebViewClient(mClient);
		mJsObj = new JSObject(mWeb);
		mWeb.addJavascriptInterface(mJsObj, INTERFACE_NAME);
		mWeb.requestFocus();
		String file = app.isNightMode() ? "file:///android_asset/detail_n.html" : "file:///android_asset/detail.html";
		mWeb.loadUrl(file);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		page = 0;
		Log.e("TAG", "page::" + page);
	}
	
	/**
	 * 从网络获取文章内容
	 * @throws AppException
	 */
	public Article getJsonStr(String url) throws AppException {
		
		return getNetJsonStr(url);
	}
	
	/**
	 * 获取缓存的文章内容
	 */
	public Article getCacheJsonStr(String url) {
		// The key joins id and type; for example id 42 and type 3 give "cache_42_3". The Article
		// built on the next line is replaced by the cast result of readObject.
		String key = "cache_" + mArticle.id + "_" + mArticle.type;
		Article article = new Article();
		article = (Article) app.readObject(key);
		
		return article;
	}
	
	/**
	 * 获取网络的文章内容
	 * @throws AppException
	 */
	public Article getNetJsonStr(String url) throws AppException {
		
		Article article = new Article();
		
		// With no connection, the freshly built Article is returned untouched, so callers must
		// check its fields.
		if (NetWorkHelper.isNetworkConnected(app.getApplicationContext())) {
			HashMap<String, Object> params = new HashMap<String, Object>();
			
			params.put("id", mArticle.id);
			params.put("type", mArticle.type);
			params.put("platform", "android");
			
			String json;
			// Reply requests send the shared page and pv 5. If the response has next == 1 the
			// counter advances, so the next call asks for the following page. A JSON error leaves
			// the counter unchanged, but the raw text is still stored.
			if ("http://m.api.app.example/suishen/reply".equals(url)) {
				params.put("page", page);
				params.put("pv", 5);
				json = AppHttpClient.http_post(url, params);
				
				try {
					JSONObject obj = new JSONObject(json);
					int next = obj.getInt("next");
					if (1 == next) {
						page++;
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				article.jsonReplyString = json;//实时评论
			} else {
				// Any other URL is treated as the article itself: it sends pv 2, and the parsed
				// Article also keeps the raw JSON for the page.
				params.put("pv", 2);
				json = AppHttpClient.http_post(url, params);
				article = Json2Obj.parseJson2Article(json);
				article.jsonString = json;//文章内容
			}
		}
		
		return article;
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.btn_back:
			UmengAgent.onEvent(this, "article_back_id");
			onBackPressed();
			break;
		}
	}
	
	/**
	 * Created on the main thread while the activity is constructed, so messages from the fetch
	 * thread are handled on the UI thread, where the WebView and ProgressBar may be touched.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case LOAD_WEBVIEW_SUCCESS:
				String json = (String)msg.obj;
				mWeb.loadUrl("javascript:formatTopic(JSON.parse(" + toJsStringLiteral(json) + "))");
				mProgress.setVisibility(View.GONE);
				break;
			case LOAD_WEBVIEW_ERR:
				mWeb.loadUrl("javascript:http1001()");
				if(mProgress.getVisibility() == View.VISIBLE) {
					mProgress.setVisibility(View.GONE);
				}
				break;
			// Reloading only while the spinner is hidden keeps a second reload from starting
			// during one already in progress. onPageFinished then fetches the article again.
			case RELOAD_WEBVIEW:
				if(mProgress.getVisibility() == View.GONE) {
					mWeb.loadUrl(app.isNightMode() ? "file:///android_asset/detail_n.html" : "file:///android_asset/detail.html");
					mProgress.setVisibility(View.VISIBLE);
				}
				break;
			}
		}
	};
	
	private static String toJsStringLiteral(String value) {
		return JSONObject.quote(value)
				.replace("%", "\\u0025")
				.replace(String.valueOf((char) 0x2028), "\\u2028")
				.replace(String.valueOf((char) 0x2029), "\\u2029");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		BaiduMtj.onResume(this);
		UmengAgent.onResume(this, "FileViewActivity");
	}

	@Override
	protected void onPause() {
		super.onPause();
		BaiduMtj.onPause(this);
		UmengAgent.onPause(this, "FileViewActivity");
	}
	
	/**
	 * shouldOverrideUrlLoading returns true for every URL, so the WebView never navigates itself.
	 * http and https links go to an external viewer, and other schemes are dropped.
	 */
	private class Client extends WebViewClient {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			Log.v(TAG, "onPageStarted");
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			Log.e(TAG, "onPageFinished");
			
			// Runs after every page load, including reloads, so each load starts a fresh article
			// fetch.
			mJsObj.loadformatTopic();
		}
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			
			Uri uri = Uri.parse(url);
			
			if ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme())) {
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				
				startActivity(it);
			}
			
			return true;
		}
	}
	
	/**
	 * Methods exposed to page JavaScript as "android". They run off the UI thread, which is why
	 * views and activity starts go through mHandler or runOnUiThread.
	 */
	public class JSObject {
		WebView webView;
		
		public JSObject(WebView webview) {
			webView = webview;
		}
		
		/**
		 * 重新加载网页
		 */
		@JavascriptInterface
		public void pageReload() {
			mHandler.sendEmptyMessage(RELOAD_WEBVIEW);
			mJsObj.loadformatTopic();
		}
		
		@JavascriptInterface
		public void loadformatTopic() {

			// Starts a new thread on each call. A null article, a missing jsonString or an
			// AppException is reported as LOAD_WEBVIEW_ERR.
			new Thread(new Runnable() {

				@Override
				public void run() {
					
					Article article;
					try {
						article = getJsonStr("https://m.api.app.example/suishen/topic");
						if(article != null && article.jsonString != null) {
							
							Message msg = Message.obtain();
							msg.what = LOAD_WEBVIEW_SUCCESS;
							msg.obj = article.jsonString;
							// Once mArticle is replaced, later requests use the parsed article's
							// id and type.
							mArticle = article; 
							mHandler.sendMessage(msg);
							
						} else {
							Message msg = Message.obtain();
							msg.what = LOAD_WEBVIEW_ERR;
							mHandler.sendMessage(msg);
						}
					} catch (AppException e) {
						e.printStackTrace();
						mHandler.sendEmptyMessage(LOAD_WEBVIEW_ERR);
					}
				}
			}).start();
		}

		/**
		 * 图片浏览器
		 */
		@JavascriptInterface
		public void photoBrowser(String url) {
			// The page passes a URL-encoded address. It is decoded with the platform default
			// charset before it goes into ImageViewActivity's "url" extra.
			final String _url = URLDecoder.decode(url);
			Log.i("ccy","url:"+url);
			
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					Intent intent = new Intent(mCtx, ImageViewActivity.class);
					intent.putExtra("url", _url);
					mCtx.startActivity(intent);
				}
			});
		}
		
		@JavascriptInterface
		public void gotoAuthor(final String id, final String name) {
			Log.i("ccy","url:"+name+":"+id);
			
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					Intent intent = new Intent(mCtx, AuthorInfoActivity.class);
					intent.putExtra("id", id);
					intent.putExtra("name", name);
					mCtx.startActivity(intent);
				}
			});
		}
		
		@JavascriptInterface
		public void viewFile(final String url) {
			Log.i("ccy","url:"+url);
			UmengAgent.onEvent(FileViewActivity.this, "file_download");
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					Uri content_url = Uri.parse(url);
					intent.setData(content_url);
					mCtx.startActivity(intent);
				}
			});
		}
		
	}
	
}
