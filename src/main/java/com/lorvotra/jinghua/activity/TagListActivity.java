/*
 * Lists the articles for a tag whose int id arrives as the "tag_id" extra. LoadTask posts that id
 * to the tag endpoint on a worker thread. A non-empty reply replaces lvTagListData and rebinds the
 * adapter, and the reply's size decides whether the list offers load-more. LoadMoreTask's
 * background step returns an empty list, so completing it only raises page and notifies the
 * adapter. Tapping a row stamps tagId onto that article and opens ArticleViewActivity with it.
 */
package com.lorvotra.jinghua.activity;

import android.app.Activity;
import android.app.ProgressDialog;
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
import com.lorvotra.jinghua.utils.UmengAgent;
import com.lorvotra.jinghua.widget.CustomListView1;
import com.lorvotra.jinghua.widget.OnLoadMoreListener;
import com.lorvotra.jinghua.widget.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;

public class TagListActivity extends Activity implements OnRefreshListener,
		OnLoadMoreListener {
	private static final String TAG = "TagListActivity";
	private JinghuaApplication app;
	private Context mContext;

	private CustomListView1 mListView;
	private ArticleAdapter mTagListAdapter;
	LoadMoreTask mLoadMoreTask;
	private ProgressDialog mProgress;
	private ImageView titleBack;
	/**
	 * Backing list handed to the adapter by initData and refilled in place by clear and addAll on
	 * each non-empty refresh.
	 */
	private ArrayList<Article> lvTagListData = new ArrayList<Article>();

	/**
	 * Starts at 1 and rises by one for each non-null load-more result.
	 */
	private int page = 1;
	private int tagId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tag_list);
		AppManager.getAppManager().addActivity(this);

		initView();
		initTagListView();
		onRefresh();

	}

	private void initView() {
		app = (JinghuaApplication) getApplication();
		mContext = this;
		// Falls back to 0 when the intent has no "tag_id".
		tagId = getIntent().getIntExtra("tag_id", 0);
	}

	private void initTagListView() {

		mListView = (CustomListView1) findViewById(R.id.list);
		mTagListAdapter = new ArticleAdapter(mContext);
		mListView.setAdapter(mTagListAdapter);
		mListView.setOnRefreshListener(this);
		mListView.setOnLoadMoreListener(this);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Article article = (Article) parent
						.getAdapter().getItem(position);
				Intent intent = new Intent(TagListActivity.this,ArticleViewActivity.class);
				// The tag id is set before the article is serialized into the intent, so the next
				// screen receives it.
				article.tagId = tagId;
				intent.putExtra("article", article);
				startActivity(intent);
			}
		});

	}

	@Override
	public void onLoadMore() {
		// 取消上一次任务
		if (mLoadMoreTask != null) {
			// cancel(true) makes AsyncTask call onCancelled instead of onPostExecute, so an older
			// task cannot raise page.
			mLoadMoreTask.cancel(true);
		}
		mLoadMoreTask = new LoadMoreTask();
		mLoadMoreTask.execute();

	}

	@Override
	public void onRefresh() {
		// A new refresh starts without cancelling an earlier one; setSelection(0) scrolls the list
		// back to the top.
		new LoadTask().execute();
		mListView.setSelection(0);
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

	/**
	 * 加载更多清单
	 */
	private class LoadMoreTask extends AsyncTask<Void, Void, ArrayList<Article>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected ArrayList<Article> doInBackground(Void... arg0) {
			// Returns an empty non-null list, so the null check in onPostExecute passes and page
			// is raised.
			return new ArrayList<Article>();
		}

		@Override
		protected void onPostExecute(ArrayList<Article> result) {
			super.onPostExecute(result);
			if (result != null) {
				page++;
				mTagListAdapter.notifyDataSetChanged();
			}

		}
	}

	/**
	 * 刷新加载清单
	 */
	private class LoadTask extends AsyncTask<Void, Void, ArrayList<Article>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mListView.onRefreshing(1);
		}

		@Override
		protected ArrayList<Article> doInBackground(Void... arg0) {
			ArrayList<Article> articles = null;
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("id", tagId);
			try {
				String url = "http://m.api.news-app.example/suishen/topics/tag";
				String jsonstr = AppHttpClient.http_post(url, params);
				if (jsonstr != null) {
					// On AppException articles stays null, and onPostExecute then only ends the
					// refresh state.
					articles = Json2Obj.parseJson2ArticleList(jsonstr);
				}
			} catch (AppException e) {
				e.printStackTrace();
				final AppException e1 = e;
				// The toast needs the UI thread, and doInBackground runs on a worker thread.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						e1.makeToast(mContext);

					}
				});

			}
			return articles;
		}

		@Override
		protected void onPostExecute(ArrayList<Article> result) {
			super.onPostExecute(result);
			if (result != null) {
				// An empty reply leaves the previous rows on screen instead of clearing them.
				if (result.size() > 0) {
					lvTagListData.clear();
					lvTagListData.addAll(result);
					mTagListAdapter.initData(lvTagListData);
					mTagListAdapter.notifyDataSetChanged();
				}
				// The size sets load-more: a 12-item reply disables it and a 20-item reply enables
				// it.
				if (result.size() < 20) {
					mListView.setLoadMoreAble(false);
				} else {
					mListView.setLoadMoreAble(true);
				}
				mListView.setResultSize(result.size(), false);
			}
			// Runs whether or not a result arrived, so the refresh state always ends.
			mListView.onRefreshComplete(0);
		}
	}
}
