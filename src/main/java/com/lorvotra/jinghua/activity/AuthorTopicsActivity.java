/*
 * Lists an author's articles in pages, using the author id from the launching Intent's uid extra.
 * Opening the screen or pulling to refresh runs LoadTask, which sends no page parameter and
 * replaces the adapter's data. Scrolling to the end runs LoadMoreTask, which sends mPageCount and
 * appends the result. mPageCount is set to 2 after a refresh succeeds and rises by one after each
 * successful load-more, so a failed request is retried with the same page. Tapping a row opens
 * that Article in ArticleViewActivity.
 */
package com.lorvotra.jinghua.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.lorvotra.jinghua.AppException;
import com.lorvotra.jinghua.AppManager;
import com.lorvotra.jinghua.JinghuaApplication;
import com.lorvotra.jinghua.R;
import com.lorvotra.jinghua.adapter.ArticleAdapter;
import com.lorvotra.jinghua.https.AppHttpClient;
import com.lorvotra.jinghua.https.Json2Obj;
import com.lorvotra.jinghua.model.Article;
import com.lorvotra.jinghua.utils.BaiduMtj;
import com.lorvotra.jinghua.utils.Log;
import com.lorvotra.jinghua.utils.UmengAgent;
import com.lorvotra.jinghua.widget.CustomListView;

import java.util.ArrayList;
import java.util.HashMap;

public class AuthorTopicsActivity extends Activity implements CustomListView.OnLoadMoreListener,CustomListView.OnRefreshListener {
	private static final String TAG = "AuthorTopicsActivity";
	private JinghuaApplication app;
	
    private Context mCtx;
    private ImageView mIvReturn;
    private String mUid;
    private CustomListView mArticleLv;
    private LoadMoreTask mLoadMoreTask;
    private LoadTask mLoadTask;
    private ArticleAdapter mArticleAdapter;
    /**
     * Next page number for LoadMoreTask. It starts at 1, so a load-more before the first refresh
     * succeeds asks for page 1.
     */
    private int mPageCount = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (JinghuaApplication) getApplication();
		AppManager.getAppManager().addActivity(this);
		mCtx = this;
		setContentView(R.layout.author_topics);
		mUid = getIntent().getStringExtra("uid");
		mIvReturn = (ImageView) findViewById(R.id.ivReturn);
		mIvReturn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		mArticleLv = (CustomListView) findViewById(R.id.article_list);
		mArticleLv.setOnRefreshListener(this);
		mArticleLv.setOnLoadMoreListener(this);
		mArticleAdapter = new ArticleAdapter(this);
		mArticleLv.setAdapter(mArticleAdapter);
		onLoadData();
	}
	
	/**
	 * Also serves as the refresh handler, so every refresh registers both listeners again before
	 * starting a new LoadTask.
	 */
	private void onLoadData() {
		mArticleLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(AuthorTopicsActivity.this, ArticleViewActivity.class);
				Article article = (Article) parent.getAdapter().getItem(position);
				intent.putExtra("article", article);
				startActivity(intent);
			}
		});
		
		mArticleLv.setOnLoadMoreListener(this);
		mLoadTask = new LoadTask();
		mLoadTask.execute();
	}
	
	@Override
	public void onRefresh() {
		onLoadData();
	}


	@Override
	public void onLoadMore() {
		// Cancels a load-more that is still running, so only the newest request appends. A
		// cancelled AsyncTask skips onPostExecute, and cancel(true) also interrupts its worker.
		if (mLoadMoreTask != null) {
			mLoadMoreTask.cancel(true);
		}
		mLoadMoreTask = new LoadMoreTask();
		mLoadMoreTask.execute();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		BaiduMtj.onResume(this);
		UmengAgent.onResume(this,TAG);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		BaiduMtj.onPause(this);
		UmengAgent.onPause(this,TAG);
	}

	private class LoadTask extends AsyncTask<Object, Void, ArrayList<Article>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Shows the refreshing header and scrolls to the top before the request starts.
			mArticleLv.onRefreshing();
			mArticleLv.setSelection(0);
		}

		@Override
		protected ArrayList<Article> doInBackground(Object... args) {
			ArrayList<Article> list;
			HashMap<String, Object> params = new HashMap<String, Object>();
			// Unlike LoadMoreTask, this sends no page key, and its result replaces the list and
			// counts as page 1 (see mPageCount).
			params.put("pv", 2);
			params.put("id", mUid);
			params.put("platform", "android");
			try {
				String url = "http://api.host.example/suishen/author/topics";
				String res = AppHttpClient.http_post(url, params);
				Log.i("dev", "author topics list:" + res);
				list = res == null ? null : Json2Obj.parseJson2ArticleList(res);
			} catch (final AppException e) {
				e.printStackTrace();
				list = null;
				// doInBackground runs off the UI thread, so the toast is posted to the UI thread
				// with runOnUiThread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						e.makeToast(mCtx);
					}
				});
			}
			return list;
		}

		@Override
		protected void onPostExecute(ArrayList<Article> result) {
			super.onPostExecute(result);
			// On failure or a null response the current rows stay in place, and only the refresh
			// indicator is cleared below.
			if (result != null) {
				mArticleAdapter.initData(result);
				new Thread(new Runnable() {
					@Override
					public void run() {
						
					}
				}).start();
				// 刷新后第一页已加载，下一页从第二页开始
				mPageCount = 2;
			}

			mArticleLv.onRefreshComplete();
		}
	}
	
	private class LoadMoreTask extends AsyncTask<Object, Void, ArrayList<Article>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mArticleLv.onLoadingMore();
		}

		@Override
		protected ArrayList<Article> doInBackground(Object... args) {
			ArrayList<Article> list;
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("pv", 2);
			params.put("id", mUid);
			params.put("platform", "android");
			// Read on the worker thread, while mPageCount only changes in onPostExecute on the UI
			// thread after a request finishes.
			params.put("page", mPageCount);
			try {
				String url = "http://api.host.example/suishen/author/topics";
				String res = AppHttpClient.http_post(url, params);
				list = res == null ? null : Json2Obj.parseJson2ArticleList(res);
			} catch (final AppException e) {
				e.printStackTrace();
				list = null;
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						e.makeToast(mCtx);
					}
				});
			}
			return list;
		}

		@Override
		protected void onPostExecute(ArrayList<Article> result) {
			super.onPostExecute(result);
			if (result != null) {
				mArticleAdapter.appendData(result);
				// Advanced only on success. After pages 1 and 2 are shown mPageCount is 3, and a
				// failed page-3 request leaves it at 3 for the next try.
				mPageCount++;
			}
			// Called on success and failure alike, so the footer does not stay in its loading
			// state.
			mArticleLv.onLoadMoreComplete();
		}
	}
}
