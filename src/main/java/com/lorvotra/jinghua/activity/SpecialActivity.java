/*
 * Shows a special-topic screen for the Article passed in the intent under "article", filling an
 * ArticleAdapter list from the special endpoint on background AsyncTasks. LoadTask runs from
 * onCreate through onRefresh and from the list's refresh callback. It expects a map from a header
 * Article to its article list, keeps the header in `special` for the share popup, and keeps the
 * share button disabled and dimmed until data arrives. LoadMoreTask asks for page mPageCount + 1
 * and appends the rows. Starting either task cancels the earlier task of the same kind.
 */
package com.lorvotra.jinghua.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvotra.jinghua.AppException;
import com.lorvotra.jinghua.AppManager;
import com.lorvotra.jinghua.R;
import com.lorvotra.jinghua.adapter.ArticleAdapter;
import com.lorvotra.jinghua.https.AppHttpClient;
import com.lorvotra.jinghua.https.Json2Obj;
import com.lorvotra.jinghua.model.Article;
import com.lorvotra.jinghua.utils.BaiduMtj;
import com.lorvotra.jinghua.utils.Log;
import com.lorvotra.jinghua.utils.UmengAgent;
import com.lorvotra.jinghua.widget.CustomListView;
import com.lorvotra.jinghua.widget.CustomPopupWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class SpecialActivity extends Activity implements CustomListView.OnRefreshListener,
		CustomListView.OnLoadMoreListener {
	/**
	 * Written into log lines and passed to the helper calls in onResume and onPause.
	 */
	private static final String TAG = "SpecialActivity";
	private Context mCtx;
	private CustomListView mListView;
	private ArticleAdapter mArticleAdapter;

	private LoadTask mLoadTask;
	private LoadMoreTask mLoadMoreTask;

	private RelativeLayout mIvBack;
	/**
	 * Header article from the latest successful refresh; it stays null until then, and the share
	 * button stays disabled until then.
	 */
	private Article special = null;
	private RelativeLayout shareLayout;
	private TextView title;
	private Article mArticle;
	private ImageView right;
	/**
	 * Last page shown; each successful refresh resets it to 1.
	 */
	private int mPageCount = 1;
	/**
	 * Alpha the share icon had before a refresh dimmed it, restored once the refresh returns data.
	 */
	private float rightA;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mCtx = this;
		AppManager.getAppManager().addActivity(this);
		setContentView(R.layout.article_special);
		initView();
		// Must run after initView, because the task's onPreExecute uses mListView, shareLayout and
		// right, which initView assigns.
		onRefresh();
	}

	public void initView() {
		// The caller must supply an Article here, since its shortTitle is read just below and its
		// id is sent by both tasks.
		mArticle = (Article) getIntent().getSerializableExtra("article");
		mIvBack = (RelativeLayout) findViewById(R.id.left_layout);
		right = (ImageView) findViewById(R.id.right);
		title = (TextView) this.findViewById(R.id.title);
		// Without a shortTitle the layout's own title text stays.
		if (mArticle.shortTitle != null)
			title.setText(mArticle.shortTitle);
		mIvBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		mListView = (CustomListView) findViewById(R.id.listview);
		mArticleAdapter = new ArticleAdapter(mCtx);
		mListView.setAdapter(mArticleAdapter);
		mListView.setOnRefreshListener(this);
		mListView.removeFooterView();
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Article article = (Article) parent
						.getAdapter().getItem(position);
				Intent intent = new Intent(mCtx, ArticleViewActivity.class);
				Log.e(TAG, "onItemClick:" + article.toString() + "json:"
						+ article.jsonString);
				intent.putExtra("article", article);
				startActivity(intent);
			}
		});
		shareLayout = (RelativeLayout) this.findViewById(R.id.right_layout);
		shareLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// A new popup is built on each tap from the current `special`.
				CustomPopupWindow popupWindow = new CustomPopupWindow(
						SpecialActivity.this, special);
				popupWindow.showAtLocation((View) findViewById(R.id.main),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});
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

	private class LoadMoreTask extends
			AsyncTask<Object, Void, ArrayList<Article>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Puts the list into its loading-more state, which onLoadMoreComplete ends in
			// onPostExecute.
			mListView.onLoadingMore();
		}

		@Override
		protected ArrayList<Article> doInBackground(Object... args) {
			ArrayList<Article> articles = null;
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("platform", "android");
			params.put("id", mArticle.id);
			// Asks for the page after the last one shown: after a refresh mPageCount is 1, so page
			// 2 is requested, and success raises it to 2, so the next call asks for 3.
			params.put("page", mPageCount + 1);
			try {
				String url = "http://m.api.news-app.example/suishen/special";
				String jsonstr = AppHttpClient.http_post(url, params);
				if (jsonstr != null) {
					articles = Json2Obj.parseJson2ArticleList(jsonstr);
				}
			} catch (AppException e) {
				e.printStackTrace();
				final AppException e1 = e;
				// doInBackground runs off the UI thread, so the toast is posted to the UI thread.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						e1.makeToast(mCtx);

					}
				});
			}
			return articles;
		}

		@Override
		protected void onPostExecute(ArrayList<Article> result) {
			super.onPostExecute(result);
			// A null result leaves mPageCount unchanged, so the next load-more asks for the same
			// page again.
			if (result != null) {
				mArticleAdapter.appendData(result);
				mPageCount++;
			}
			mListView.onLoadMoreComplete();
		}
	}

	class LoadTask extends
			AsyncTask<Object, Void, HashMap<Article, ArrayList<Article>>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mListView.onRefreshing();
			mListView.setSelection(0);
			// The share button is disabled while the header is being fetched and is re-enabled
			// only when an entry arrives.
			shareLayout.setEnabled(false);

			// View alpha getters and setters need API 11, so older devices skip the dimming.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				if (right.getAlpha() != 0.5f) // not still dimmed by an earlier refresh
					rightA = right.getAlpha();
				right.setAlpha(0.5f);
			}
		}

		@Override
		protected HashMap<Article, ArrayList<Article>> doInBackground(
				Object... args) {
			HashMap<Article, ArrayList<Article>> articles = null;
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("id", mArticle.id);
			params.put("platform", "android");
			try {
				String url = "http://m.api.news-app.example/suishen/special";
				String jsonstr = AppHttpClient.http_post(url, params);
				if (jsonstr != null) {
					// Parses the reply into a map from the special's header article to its list of
					// articles.
					articles = Json2Obj.parseJson2SpecialArticleList(jsonstr);
				}
			} catch (AppException e) {
				e.printStackTrace();
				final AppException e1 = e;
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						e1.makeToast(mCtx);

					}
				});
			}
			return articles;
		}

		@Override
		protected void onPostExecute(
				HashMap<Article, ArrayList<Article>> result) {
			super.onPostExecute(result);
			if (result != null) {

				// Each entry replaces the adapter data through initData; with several entries the
				// last one the HashMap iterates wins, both for `special` and for the rows shown.
				Set<Map.Entry<Article, ArrayList<Article>>> set = result.entrySet();
				Iterator<Map.Entry<Article, ArrayList<Article>>> iterator = set
						.iterator();

				while (iterator.hasNext()) {
					Map.Entry<Article, ArrayList<Article>> mapentry = iterator
							.next();
					System.out.println("key = " + mapentry.getKey()
							+ " and value = " + mapentry.getValue());
					special = mapentry.getKey();
					shareLayout.setEnabled(true);

					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
						right.setAlpha(rightA);

					mArticleAdapter.initData(mapentry.getValue(),
							mapentry.getKey().type);// 分类文章加载
				}
				// Reset so the next load-more requests page 2.
				mPageCount = 1;
				new Thread(new Runnable() {
					@Override
					public void run() {
					}
				}).start();
			}
			// Ends the refresh state even on a null result; in that case the share button stays
			// disabled and dimmed.
			mListView.onRefreshComplete();
		}

	}

	@Override
	public void onLoadMore() {
		// cancel(true) makes AsyncTask call onCancelled instead of onPostExecute, so a stale page
		// cannot be appended after a newer request.
		if (mLoadMoreTask != null)
			mLoadMoreTask.cancel(true);
		mLoadMoreTask = new LoadMoreTask();
		mLoadMoreTask.execute();

	}

	@Override
	public void onRefresh() {
		// Cancelling the earlier refresh keeps a stale response from overwriting the list and
		// `special`.
		if (mLoadTask != null)
			mLoadTask.cancel(true);
		mLoadTask = new LoadTask();
		mLoadTask.execute();

	}

}
