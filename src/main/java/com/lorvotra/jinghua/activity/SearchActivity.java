/*
 * Provides a search screen. While the query box is empty it shows saved past queries under a row
 * of popular-keyword buttons; once text is typed it hides that list and starts a search on every
 * text change. A LoadTask fetches page 1, and a page of 20 or more results turns on a footer and
 * scroll listener so onLoadMore can fetch later pages through a LoadMoreTask, with mPageIndex
 * holding the last page shown. A successful search records the query in the history store. Popular
 * keywords are fetched on a background thread and handed to the main thread through mHandler.
 */
package com.lorvotra.jinghua.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorvotra.jinghua.AppException;
import com.lorvotra.jinghua.AppManager;
import com.lorvotra.jinghua.JinghuaApplication;
import com.lorvotra.jinghua.R;
import com.lorvotra.jinghua.adapter.ArticleAdapter;
import com.lorvotra.jinghua.dao.SearcheHistoryDAO;
import com.lorvotra.jinghua.https.AppHttpClient;
import com.lorvotra.jinghua.https.Json2Obj;
import com.lorvotra.jinghua.model.Article;
import com.lorvotra.jinghua.model.SearchHistory;
import com.lorvotra.jinghua.utils.BaiduMtj;
import com.lorvotra.jinghua.utils.CustomToast;
import com.lorvotra.jinghua.utils.Log;
import com.lorvotra.jinghua.utils.UmengAgent;
import com.lorvotra.jinghua.widget.CustomEditText;
import com.lorvotra.jinghua.widget.CustomListView;
import com.lorvotra.jinghua.widget.PopularKeywordsView;

import java.util.ArrayList;
import java.util.HashMap;

public class SearchActivity extends Activity implements
		AdapterView.OnItemClickListener, AbsListView.OnScrollListener {

	private static final String TAG = "SearchActivity";

	private ImageButton mSearchBtn;

	private CustomEditText mSearchEditer;

	private CustomListView mSearchList;

	/**
	 * Last page loaded into mSearchAdapter. onRefresh and each LoadTask result reset it to 1, and
	 * each non-empty LoadMoreTask result adds one; onLoadMore requests mPageIndex + 1.
	 */
	private int mPageIndex = 1;

	private ArticleAdapter mSearchAdapter;

	private View mSearchfooter;

	/**
	 * The current page-1 task, kept so onRefresh can cancel it before starting another.
	 */
	private LoadTask mLoadTask;

	/**
	 * The current next-page task, kept so onRefresh and onLoadMore can cancel it.
	 */
	LoadMoreTask mLoadMoreTask;

	private Context mCtx;

	private LinearLayout mProgress;

	private InputMethodManager imm;

	/**
	 * Query sent by both tasks and saved to history. The text watcher updates it on every change,
	 * and the search button re-reads it from the editor.
	 */
	private String mCurSearchContent = "";
	private JinghuaApplication app;

	private ImageView mTitleBack;

	private ListView mHistoryListView;

	/**
	 * The very list instance given to mSearchHistoryAdapter, so clearing or refilling it and then
	 * calling notifyDataSetChanged updates the screen; reassigning the field would break that
	 * link.
	 */
	private ArrayList<SearchHistory> his = new ArrayList<SearchHistory>();

	private SearchHistoryAdapter mSearchHistoryAdapter;

	/**
	 * Replaced wholesale by each message mHandler receives, then rendered by refresh.
	 */
	private ArrayList<String> mHottags = new ArrayList<String>();

	private View mHistoryHead;

	private View mHistoryFooter;

	private PopularKeywordsView mKeywordsView;

	/**
	 * True when onScroll last saw every item on screen; onScrollStateChanged then skips loading
	 * more.
	 */
	private boolean mVisibleFlag;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}

	/**
	 * Order matters here: setContentView must run before any findViewById, header and footer views
	 * are added before setAdapter as older ListView versions require, and mSearchHistoryAdapter
	 * must exist before setSearchHistory calls notifyDataSetChanged on it.
	 */
	private void initView() {

		mCtx = this;

		AppManager.getAppManager().addActivity(this);

		app = (JinghuaApplication) getApplication();

		setContentView(R.layout.search);

		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		mSearchBtn = (ImageButton) findViewById(R.id.search_btn);
		mSearchEditer = (CustomEditText) findViewById(R.id.search_editer);
		mTitleBack = (ImageView) findViewById(R.id.title_back);

		mTitleBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		mSearchBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// isEmpty treats whitespace-only text as empty, so "  " shows the prompt toast
				// instead of searching.
				mCurSearchContent = mSearchEditer.getText().toString();
				if (isEmpty(mCurSearchContent)) {
					CustomToast.showToast(mCtx, "请输入关键字");
				} else {
					onRefresh();
				}

				// 隐藏输入法
				imm.hideSoftInputFromWindow(v.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		});

		mHistoryListView = (ListView) findViewById(R.id.search_history);

		mSearchfooter = getLayoutInflater().inflate(R.layout.search_footer,
				null);

		mHistoryHead = getLayoutInflater().inflate(
				R.layout.popular_keywords_view, null, false);
		mHistoryFooter = getLayoutInflater().inflate(
				R.layout.search_history_footer, null);

		mKeywordsView = (PopularKeywordsView) mHistoryHead
				.findViewById(R.id.key_words_view);
		mHistoryListView.addHeaderView(mHistoryHead);

		mHistoryListView.addFooterView(mHistoryFooter);
		// Clearing wipes both the shared list and the stored history, then drops the footer
		// because nothing is left to clear.
		mHistoryFooter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				his.clear();
				SearcheHistoryDAO.getInstantce(mCtx).deleteAllSearchHistory();
				// The count check stops removeFooterView from running when the footer is already
				// gone.
				if (mHistoryFooter != null
						&& mHistoryListView.getFooterViewsCount() != 0) {
					mHistoryListView.removeFooterView(mHistoryFooter);
				}
				mSearchHistoryAdapter.notifyDataSetChanged();
			}
		});
		mHistoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Positions include the keyword header, and the header and footer rows yield a
				// null item from the list's wrapping adapter, so the null check ignores taps on
				// them.
				SearchHistory his = (SearchHistory) parent.getAdapter()
						.getItem(position);
				if (his != null) {
					// Inserting text fires textWatcher, which hides the history and starts a
					// search.
					insertText(mSearchEditer, his.str);
				}
			}
		});
		mSearchHistoryAdapter = new SearchHistoryAdapter(this, his);
		mHistoryListView.setAdapter(mSearchHistoryAdapter);
		if (mHistoryListView.getVisibility() == View.GONE)
			mHistoryListView.setVisibility(View.VISIBLE);
		// Fills the shared list from the store; this needs mSearchHistoryAdapter to be set first.
		setSearchHistory();

		mSearchList = (CustomListView) findViewById(R.id.search_listview);
		mProgress = (LinearLayout) findViewById(R.id.progress);

		mSearchAdapter = new ArticleAdapter(this);
		mSearchList.setAdapter(mSearchAdapter);

		mSearchList.setOnItemClickListener(this);
		
		// Tapping the results footer is a second way to fetch the next page besides scrolling to
		// the end.
		mSearchfooter.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				onLoadMore();
			}
		});
		
		mSearchEditer.addTextChangedListener(textWatcher);

		initSearchTop();
	}

	private void initSearchTop() {
		// The popular-keyword request runs on a plain thread so the network call stays off the
		// main thread.
		new Thread(runnable).start();
	}

	/**
	 * Copies every stored entry into the shared list. When there are none it removes the
	 * clear-history footer; it never adds the footer back, which the text watcher does when the
	 * history list is shown again.
	 */
	private void setSearchHistory() {
		his.clear();
		SearcheHistoryDAO searchDAO = SearcheHistoryDAO.getInstantce(mCtx);
		ArrayList<SearchHistory> searchHis = searchDAO.getAllSearchHistories();
		for (int i = 0; i < searchHis.size(); i++) {
			his.add(searchHis.get(i));
		}
		if (his.size() <= 0) {
			if (mHistoryFooter != null
					&& mHistoryListView.getFooterViewsCount() != 0) {
				mHistoryListView.removeFooterView(mHistoryFooter);
			}
		}
		mSearchHistoryAdapter.notifyDataSetChanged();
	}

	/**
	 * Rebuilds the keyword buttons from mHottags. It can run twice per fetch, once for cached tags
	 * and once for fresh ones, so removeAllViews first keeps buttons from piling up. With no tags
	 * the keyword view gets a fixed height of 200 pixels.
	 */
	protected void refresh() {
		if (mHottags.size() > 0) {
			mKeywordsView.removeAllViews();
			Log.e(TAG, "mHottags !=null");

			for (int i = 0; i < mHottags.size(); i++) {
				// Declared final so the click listener can read the button's own text.
				final Button textView = new Button(this);
				textView.setText(mHottags.get(i));
				textView.setTextColor(app.isNightMode() ? getResources()
						.getColor(R.color.search_pop_stroke_color_night)
						: getResources().getColor(
								R.color.search_pop_stroke_color));
				textView.setBackgroundResource((app.isNightMode() ? R.drawable.search_pop_bg_night
						: R.drawable.search_pop_bg));

				textView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						String text = textView.getText().toString();
						if (text != null) {
							insertText(mSearchEditer, text);
						}
					}
				});
				mKeywordsView.addView(textView);
			}
		} else {
			Log.e(TAG, "mHottags ==null");
			mKeywordsView
					.setLayoutParams(new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT, 200));
		}
	}

	/**
	 * Runs off the main thread. It first posts the hot tags cached in the application object, then
	 * fetches fresh ones and posts again. The tags travel in the message, so mHottags and the UI
	 * are only touched on the main thread, through mHandler or runOnUiThread.
	 */
	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			try {
				ArrayList<String> tags = app.getSearchTop();
				if (tags != null) {
					mHandler.sendMessage(mHandler.obtainMessage(0, tags));
				}
				String path = "http://m.api.example-app.example/suishen/hottags";
				// http_get may throw AppException; if cached tags were already posted, they stay
				// on screen.
				String json = AppHttpClient.http_get(mCtx, path);
				tags = Json2Obj.parseJson2Arr(json);
				if (tags != null) {
					// Stores the fresh tags in the application object so the next opening of this
					// screen can show them at once.
					app.setSearchTop(tags);
					mHandler.sendMessage(mHandler.obtainMessage(0, tags));
				}
			} catch (final AppException e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						e.makeToast(mCtx);
					}
				});
			}
		}
	};

	/**
	 * Built during activity construction on the main thread, so handleMessage runs there. The
	 * message code is not checked, so every message is treated as a tag list.
	 */
	private Handler mHandler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			mHottags = (ArrayList<String>) msg.obj;
			refresh();
		};
	};

	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			mCurSearchContent = s.toString();

			// The clear icon is shown only while the editor is focused and holds text.
			if (mSearchEditer.hasFoucs) {
				mSearchEditer.setClearIconVisible(s.length() > 0);
			}
			// Non-empty text swaps the history list for the results list and searches at once.
			// Unlike the button path, whitespace-only text counts as non-empty here.
			if (s.length() > 0 && !s.toString().equals("")) {
				if (mHistoryListView.getVisibility() == View.VISIBLE) {
					mHistoryListView.setVisibility(View.GONE);
				}
				if (mSearchList.getVisibility() == View.GONE) {
					mSearchList.setVisibility(View.VISIBLE);
				}

				mSearchBtn.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.search_btn_bg_s));
				mSearchList.setAdapter(mSearchAdapter);
				onRefresh();
			} else {
				// The history list is rebuilt only when it was hidden. Removing the footer before
				// adding it again leaves exactly one copy, added before setAdapter;
				// setSearchHistory may still remove it when the store is empty.
				if (mHistoryListView.getVisibility() == View.GONE) {
					mHistoryListView.setVisibility(View.VISIBLE);
					if (mHistoryFooter != null
							&& mHistoryListView.getFooterViewsCount() != 0) {
						mHistoryListView.removeFooterView(mHistoryFooter);
					}
					mHistoryListView.addFooterView(mHistoryFooter);
					mHistoryListView.setAdapter(mSearchHistoryAdapter);
					setSearchHistory();
					if (mSearchHistoryAdapter != null) {
						mSearchHistoryAdapter.notifyDataSetChanged();
					}
				}
				if (mSearchList.getVisibility() == View.VISIBLE) {

					mSearchList.setVisibility(View.GONE);
				}
				// Clears any no-results text and results footer left from the last search.
				removeEmptyView();
				mSearchBtn.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.search_btn_bg_n));
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	private int getEditTextCursorIndex(CustomEditText mEditText) {
		return mEditText.getSelectionStart();
	}

	private void insertText(CustomEditText mEditText, String mText) {
		// Inserts at the cursor without replacing anything: with "abc" and the cursor at 2,
		// inserting "x" gives "abxc".
		mEditText.getText().insert(getEditTextCursorIndex(mEditText), mText);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Opens the tapped result, passing the Article under the "article" extra.
		Intent intent = new Intent(this, ArticleViewActivity.class);
		Article topic = (Article) parent.getAdapter().getItem(position);
		intent.putExtra("article", topic);
		startActivity(intent);
	}

	/**
	 * Every touch-down hides the soft keyboard; calling super afterwards lets the event reach the
	 * views as usual.
	 */
	public boolean dispatchTouchEvent(android.view.MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}

		}
		return super.dispatchTouchEvent(ev);

	};

	/**
	 * Forwards resume and pause to the two helpers, tagged with TAG.
	 */
	protected void onResume() {
		super.onResume();
		BaiduMtj.onResume(this);
		UmengAgent.onResume(this, TAG);
	}

	protected void onPause() {
		super.onPause();
		BaiduMtj.onPause(this);
		UmengAgent.onPause(this, TAG);
	}

	class LoadTask extends AsyncTask<Void, Void, ArrayList<Article>> {

		private HashMap<String, Object> mParams;

		private String mUrl;

		public LoadTask(String url, HashMap<String, Object> params) {

			this.mUrl = url;
			this.mParams = params;
		}

		/**
		 * Clears the previous no-results view and footer and scrolls back to the top before the
		 * new first page arrives.
		 */
		protected void onPreExecute() {
			super.onPreExecute();
			removeEmptyView();
			mProgress.setVisibility(View.GONE);
			mSearchList.setSelection(0);
		};

		@Override
		protected ArrayList<Article> doInBackground(Void... params) {
			ArrayList<Article> results = null;
			try {
				// On AppException the error is toasted on the UI thread and the task returns null,
				// so onPostExecute leaves the current results in place.
				String response = AppHttpClient.http_post(mUrl, mParams);
				if (response != null) {
					results = Json2Obj.parseJson2SearchArticle(response);
				}
			} catch (final AppException e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						e.makeToast(mCtx);
					}
				});
			}
			return results;
		}

		@Override
		protected void onPostExecute(ArrayList<Article> result) {
			super.onPostExecute(result);

			mProgress.setVisibility(View.GONE);

			if (result != null) {
				// 搜索string不为空并且不为null，则保存
				if (!"".equals(mCurSearchContent)) {
					Log.e("SearchDebug", "mCurSearchContent!=null:::"
							+ mCurSearchContent);
					SearchHistory search = SearcheHistoryDAO.getInstantce(mCtx)
							.getSearchHistory(mCurSearchContent);
					// An existing entry for the same query only gets a new timestamp, so no
					// duplicate is stored.
					if (search != null) {
						search.str = mCurSearchContent;
						search.date = System.currentTimeMillis();
						SearcheHistoryDAO.getInstantce(mCtx)
								.updateSearchHistory(search);
					} else {
						SearchHistory his = new SearchHistory();
						his.str = mSearchEditer.getText().toString();
						his.date = System.currentTimeMillis();
						SearcheHistoryDAO.getInstantce(mCtx)
								.saveSearcheHistory(his);
					}
				} else {
					Log.e("SearchDebug", "mCurSearchContent=======null:::"
							+ mCurSearchContent);
				}

				if (result.size() == 0) {
					setEmptyContentView();
				}

				mSearchList.setVisibility(View.VISIBLE);

				// A page of 20 is treated as full. Fewer, such as 12 results, means there is no
				// next page, so the footer and scroll listener are removed; a full page adds the
				// footer once and resets the adapter after it.
				if (result.size() < 20) {

					if (mSearchfooter != null) {
						if (mSearchList.getFooterViewsCount() != 0)
							mSearchList.removeFooterView(mSearchfooter);
					}
					mSearchList.setOnScrollListener(null);
				} else {
					if (mSearchfooter != null) {
						if (mSearchList.getFooterViewsCount() == 0)
							mSearchList.addFooterView(mSearchfooter);
					}
					
					mSearchList.setAdapter(mSearchAdapter);
					mSearchfooter.setVisibility(View.VISIBLE);
					mSearchList.setOnScrollListener(SearchActivity.this);
				}
				// A whitespace-only query shows no empty view even when nothing matched.
				if (isEmpty(mCurSearchContent)) {
					removeEmptyView();
				}
				// Loads page 1 through initData, unlike the appendData call in LoadMoreTask.
				mSearchAdapter.initData(result);
				mPageIndex = 1;
				mSearchAdapter.notifyDataSetChanged();
			}
		}

	}

	/**
	 * Hides the progress view and results footer, then detaches the empty view so the list will
	 * not show it again until setEmptyContentView sets a new one.
	 */
	private void removeEmptyView() {
		mProgress.setVisibility(View.GONE);
		if (mSearchfooter != null) {
			if (mSearchList.getFooterViewsCount() != 0)
				mSearchList.removeFooterView(mSearchfooter);
		}
		View emptyView = mSearchList.getEmptyView();
		if (emptyView != null) {

			emptyView.setVisibility(View.GONE);
			mSearchList.setEmptyView(null);
		}
	}

	class LoadMoreTask extends
			AsyncTask<Void, Void, ArrayList<Article>> {

		private HashMap<String, Object> mParams;

		private String mUrl;

		public LoadMoreTask(String url, HashMap<String, Object> params) {

			this.mUrl = url;
			this.mParams = params;
		}

		/**
		 * Shows the spinner and loading text in the footer. onPostExecute restores it, whatever the
		 * result, or onRefresh when it cancels the task.
		 */
		protected void onPreExecute() {
			super.onPreExecute();

			updateFooterView(true);
		};

		@Override
		protected ArrayList<Article> doInBackground(Void... params) {
			ArrayList<Article> results = null;
			try {
				String response = AppHttpClient.http_post(mUrl, mParams);
				if (response != null) {
					results = Json2Obj.parseJson2SearchArticle(response);;
				}
			} catch (final AppException e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						e.makeToast(mCtx);
					}
				});
			}
			return results;
		}

		@Override
		protected void onPostExecute(ArrayList<Article> result) {
			super.onPostExecute(result);

			// The footer is restored before the result is checked, so it leaves the loading state
			// even when the request failed.
			updateFooterView(false);

			if (result != null) {
				// An empty page means the end was reached, so the footer and scroll listener are
				// removed.
				if (result.size() == 0) {
					if (mSearchfooter != null) {
						if (mSearchList.getFooterViewsCount() != 0)
							mSearchList.removeFooterView(mSearchfooter);
					}
					mSearchList.setOnScrollListener(null);
				} else {
					mSearchAdapter.appendData(result);
					// A short page, such as 7 items, is still appended, but it ends paging.
					if (result.size() < 20) {
						if (mSearchfooter != null) {
							if (mSearchList.getFooterViewsCount() != 0)
								mSearchList.removeFooterView(mSearchfooter);
						}
						mSearchList.setOnScrollListener(null);
					}
					// Advances only on a non-empty page; after page 1 and a full page 2,
					// mPageIndex is 2 and the next request asks for page 3.
					mPageIndex += 1;
					mSearchAdapter.notifyDataSetChanged();
				}

			}
		}

	}

	/**
	 * Starts a fresh search for mCurSearchContent from the first page. Any earlier LoadTask or
	 * LoadMoreTask is cancelled first, so an older reply cannot replace or join the newer results;
	 * a cancelled LoadMoreTask never reaches onPostExecute, so its footer is restored here.
	 */
	public void onRefresh() {
		if (mLoadTask != null) {
			mLoadTask.cancel(true);
		}
		if (mLoadMoreTask != null) {
			mLoadMoreTask.cancel(true);
			updateFooterView(false);
		}
		mPageIndex = 1;
		HashMap<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("key", mCurSearchContent);
		parameters.put("page", String.valueOf(this.mPageIndex));

		mLoadTask = new LoadTask("http://m.api.example-app.example/suishen/search", parameters);
		mLoadTask.execute();
	}

	protected void onLoadMore() {
		// Cancelling the earlier request means its onPostExecute never runs, so only the latest
		// page is appended.
		if (mLoadMoreTask != null) {
			mLoadMoreTask.cancel(true);
		}
		HashMap<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("key", mCurSearchContent);
		// 加载下一页
		parameters.put("page", String.valueOf(this.mPageIndex + 1));

		mLoadMoreTask = new LoadMoreTask("http://m.api.example-app.example/suishen/search", parameters);
		mLoadMoreTask.execute();
	}

	/**
	 * Returns true for null, "" or text made only of spaces, tabs, CR and LF; other characters
	 * count as content, e.g. " \t" gives true and " a" gives false.
	 */
	public static boolean isEmpty(String input) {
		if (input == null || "".equals(input))
			return true;

		for (int i = 0; i < input.length(); i++) {
			char c = input.charAt(i);
			if (c != ' ' && c != '\t' && c != '\r' && c != '\n') {
				return false;
			}
		}
		return true;
	}

	/**
	 * Builds the no-results message with the query HTML-escaped so markup typed into the box is
	 * shown as text; colours follow night mode. The list shows this view while its adapter is
	 * empty.
	 */
	private void setEmptyContentView() {
		TextView tv = (TextView) findViewById(R.id.no_fav_empty_view);

		if (app.isNightMode())
			tv.setText(Html
					.fromHtml("<font color=\"#7F7F7F\">找不到与“</font><font color=\"#393939\">"
							+ TextUtils.htmlEncode(mCurSearchContent)
							+ "</font><font color=\"#7F7F7F\">”相关的结果</font>"));
		else
			tv.setText(Html
					.fromHtml("<font color=\"#000000\">找不到与“</font><font color=\"#45a252\">"
							+ TextUtils.htmlEncode(mCurSearchContent)
							+ "</font><font color=\"#000000\">”相关的结果</font>"));

		mSearchList.setEmptyView(tv);

	}

	/**
	 * true shows the spinner and the loading text; false hides the spinner and restores the
	 * load-more prompt.
	 */
	void updateFooterView(boolean isLoadMore) {
		ProgressBar progressBar = (ProgressBar) (mSearchfooter
				.findViewById(R.id.load_more_progress));
		TextView textView = (TextView) (mSearchfooter
				.findViewById(R.id.footer_message));
		if (isLoadMore) {
			progressBar.setVisibility(View.VISIBLE);
			textView.setText(R.string.load_more_ing);
		} else {
			progressBar.setVisibility(View.GONE);
			textView.setText(R.string.load_more);
		}
	}

	/**
	 * Reads the activity's shared history list directly, so it reflects whatever that list holds
	 * when notified.
	 */
	public class SearchHistoryAdapter extends BaseAdapter {

		private ArrayList<SearchHistory> historys;
		private Context c;

		public SearchHistoryAdapter(Context cont, ArrayList<SearchHistory> his) {
			this.c = cont;
			this.historys = his;

		}

		private class ViewHolder {
			private TextView title;
		}

		@Override
		public int getCount() {
			return historys.size();
		}

		@Override
		public Object getItem(int position) {
			return historys.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Reuses convertView, keeping the title view in a ViewHolder tag to avoid repeated
			// lookups.
			SearchHistory his = historys.get(position);
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(c).inflate(
						R.layout.search_history_item, parent, false);
				holder = new ViewHolder();
				holder.title = (TextView) convertView.findViewById(R.id.text);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.title.setText(his.str);
			return convertView;
		}
	}

	/**
	 * If, say, all 5 rows fit on screen, visible equals total and the flag is true, which blocks
	 * loading more.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// 所有项都可见
		 mVisibleFlag = visibleItemCount == totalItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 通过监听 滚动到了listView的最底部 ，然后 加载数据
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1) {
			if(!mVisibleFlag){
			onLoadMore();
			}
		} 
	}
}
