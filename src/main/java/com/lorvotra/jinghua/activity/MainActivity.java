/*
 * Runs the home screen. The user picks a board in the drawer; the screen shows that board's saved
 * list at once, then reloads page 1 on a background thread. The result comes back through
 * mHandler, which replaces or extends the adapter, saves a fresh first page and may prefetch its
 * articles. mPosition, mBoardId and mPage are the shared state: load copies the first two when it
 * starts, and the handler checks the position and stores the page it received. A receiver redraws
 * the rows when read, favourite or display state changes, and onDestroy unregisters it.
 */
package com.lorvotra.jinghua.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.baidu.android.pushservice.PushManager;
import com.lorvotra.jinghua.AppException;
import com.lorvotra.jinghua.AppManager;
import com.lorvotra.jinghua.JinghuaApplication;
import com.lorvotra.jinghua.R;
import com.lorvotra.jinghua.adapter.ArticleAdapter;
import com.lorvotra.jinghua.adapter.BoardAdapter;
import com.lorvotra.jinghua.adapter.LeftDrawerListItem;
import com.lorvotra.jinghua.https.AppHttpClient;
import com.lorvotra.jinghua.https.Json2Obj;
import com.lorvotra.jinghua.https.Urls;
import com.lorvotra.jinghua.model.Article;
import com.lorvotra.jinghua.model.Board;
import com.lorvotra.jinghua.service.CheckNoticeService;
import com.lorvotra.jinghua.utils.BaiduMtj;
import com.lorvotra.jinghua.utils.CacheArticleUtil;
import com.lorvotra.jinghua.utils.Download;
import com.lorvotra.jinghua.utils.SerializeUtil;
import com.lorvotra.jinghua.utils.SharedPreferencesUtil;
import com.lorvotra.jinghua.utils.UmengAgent;
import com.lorvotra.jinghua.widget.CustomListView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Home screen. The drawer lists the boards; the first board is the home feed (slides and
 * topics), the others are plain topic lists. Each list is kept offline as
 * "article_list_<board>" (the home feed as "article_list_0", which DownloadArticleService also
 * fills).
 */
public class MainActivity extends ActionBarActivity implements CustomListView.OnRefreshListener,
		CustomListView.OnLoadMoreListener {
	private static final String TAG = "MainActivity";
	/**
	 * what codes for mHandler: LOAD_OK carries the article list in obj, and LOAD_ERROR carries the
	 * AppException.
	 */
	private static final int LOAD_OK = 1;
	private static final int LOAD_ERROR = 2;

	private JinghuaApplication app;
	private DrawerLayout mDrawer;
	private ActionBarDrawerToggle mToggle;
	private ListView mBoardList;
	private BoardAdapter mBoardAdapter;
	private CustomListView mListView;
	private ArticleAdapter mArticleAdapter;
	/** Drawer position of the board shown; 0 is the home feed. */
	private int mPosition = 0;
	/**
	 * Server id of the board at mPosition. It is sent as the id param for boards other than home
	 * and is used in cacheName.
	 */
	private int mBoardId;
	/**
	 * The last page the handler applied; onLoadMore asks for mPage + 1. If page 3 fails, mPage
	 * stays at 2, so the next load more asks for page 3 again.
	 */
	private int mPage = 1;

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// arg2 is the board position the request was made for; answers for another board
			// are dropped.
			if (msg.arg2 != mPosition) {
				return;
			}
			switch (msg.what) {
			case LOAD_OK:
				@SuppressWarnings("unchecked")
				ArrayList<Article> list = (ArrayList<Article>) msg.obj;
				// arg1 is the page number. Page 1 replaces the list, becomes the saved offline
				// copy and may be prefetched. Later pages are only appended and never saved.
				if (msg.arg1 == 1) {
					mArticleAdapter.initData(list);
					SerializeUtil.put(MainActivity.this, list, cacheName());
					preDownload(list);
				} else {
					mArticleAdapter.appendData(list);
				}
				// Set only here on success, because LOAD_ERROR skips this case.
				mPage = msg.arg1;
				break;
			case LOAD_ERROR:
				((AppException) msg.obj).makeToast(MainActivity.this);
				break;
			}
			// Both indicators are stopped whatever the outcome, because this one handler serves
			// both refresh and load more.
			mListView.onRefreshComplete();
			mListView.onLoadMoreComplete();
		}
	};

	/**
	 * Registered in onCreate for three actions. It only redraws, because the list data itself does
	 * not change.
	 */
	private BroadcastReceiver mListChangedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Read titles, favourites and night mode change how rows are drawn.
			mArticleAdapter.notifyDataSetChanged();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		app = (JinghuaApplication) getApplication();
		setContentView(R.layout.main_activity);
		initView();
		initBoards();
		// Must follow initView and initBoards, because selectBoard uses both adapters and the
		// board list.
		selectBoard(0);

		IntentFilter filter = new IntentFilter("com.lorvotra.jinghua.action.history_changed");
		filter.addAction("com.lorvotra.jinghua.action.fav_changed");
		filter.addAction(JinghuaApplication.ACTION_DISPLAY_MODE_CHANGED);
		registerReceiver(mListChangedReceiver, filter);

		// The bind answer starts DeviceRelationsService (BaiduPushMessageReceiver).
		PushManager.startWork(getApplicationContext(), JinghuaApplication.mAppid);
		// The notice check starts only for a logged-in user who has turned notices on.
		if (app.isLogin() && app.isOpenNotice()) {
			startService(new Intent(this, CheckNoticeService.class));
		}
		UmengAgent.checkUpdate(this);
		app.initUserLoginTip();
		// tipLogin is cleared and the current time is stored under spTipLoginTimeKey before
		// LoginActivity starts, so this branch does not open it again while the flag stays false.
		if (app.tipLogin && !app.isLogin()) {
			app.tipLogin = false;
			SharedPreferencesUtil.putValue(this, app.spTipLoginTimeKey, System.currentTimeMillis());
			startActivity(new Intent(this, LoginActivity.class));
		}
	}

	private void initView() {
		mDrawer = (DrawerLayout) findViewById(R.id.main_drawer);
		mToggle = new ActionBarDrawerToggle(this, mDrawer, R.string.main_drawer_open, R.string.main_drawer_close);
		mDrawer.addDrawerListener(mToggle);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		mListView = (CustomListView) findViewById(R.id.main_list);
		mArticleAdapter = new ArticleAdapter(this, mListView);
		mListView.setAdapter(mArticleAdapter);
		mListView.setOnRefreshListener(this);
		mListView.setOnLoadMoreListener(this);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Article article = (Article) parent.getAdapter().getItem(position);
				// Rows with no Article, and the slide row, open nothing.
				if (article == null || article.type == Urls.ARTICEL_TYPE_VIEW_FLOW) {
					return;
				}
				// Files go to FileViewActivity, the special type goes to SpecialActivity and every
				// other type goes to ArticleViewActivity. The Article is passed as the "article"
				// extra.
				Class<?> target = ArticleViewActivity.class;
				if (article.type == Urls.ARTICLE_TYPE_FILE || article.type == 8) {
					target = FileViewActivity.class;
				} else if (article.type == ArticleAdapter.SPECICAL_TYPE) {
					target = SpecialActivity.class;
				}
				Intent intent = new Intent(MainActivity.this, target);
				intent.putExtra("article", article);
				startActivity(intent);
			}
		});

		findViewById(R.id.main_search).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this, SearchActivity.class));
			}
		});
		findViewById(R.id.main_user_center).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this, UserCenterActivity.class));
			}
		});
		findViewById(R.id.main_rund_best).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this, RundBestArticleViewActivity.class));
			}
		});
	}

	@SuppressWarnings("unchecked")
	private void initBoards() {
		// The list saved by updateBoard wins over the one shipped in the assets.
		ArrayList<Board> saved = (ArrayList<Board>) SerializeUtil.get(this, SerializeUtil.BOARD_LIST);
		if (saved != null) {
			app.setBoards(saved);
		}
		// Runs after any saved list is set. The drawer is then built from getBoards with one row
		// per board, in the same order as the positions selectBoard uses.
		app.initBoard();
		app.updateBoard();
		ArrayList<LeftDrawerListItem> items = new ArrayList<LeftDrawerListItem>();
		for (Board board : app.getBoards()) {
			items.add(new LeftDrawerListItem(board.name, getResources().getDrawable(R.drawable.main_board_icon)));
		}
		mBoardList = (ListView) findViewById(R.id.main_board_list);
		mBoardAdapter = new BoardAdapter(this);
		mBoardAdapter.initData(items);
		mBoardList.setAdapter(mBoardAdapter);
		mBoardList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectBoard(position);
				mDrawer.closeDrawer(mBoardList);
			}
		});
	}

	/** Shows the saved copy of the board's list at once, then loads it from the server. */
	@SuppressWarnings("unchecked")
	private void selectBoard(int position) {
		// mPosition changes first, so answers still in flight for the old board fail the arg2
		// check in mHandler.
		mPosition = position;
		Board board = app.getBoards().get(position);
		mBoardId = board.id;
		mBoardAdapter.setCurrentSelected(position);
		mBoardAdapter.notifyDataSetChanged();
		mArticleAdapter.setCurrBoradId(mBoardId);
		getSupportActionBar().setTitle(board.name);
		// An empty list is used when nothing is saved, so the adapter never keeps the rows of the
		// previous board.
		ArrayList<Article> cached = (ArrayList<Article>) SerializeUtil.get(this, cacheName());
		mArticleAdapter.initData(cached != null ? cached : new ArrayList<Article>());
		mListView.setSelection(0);
		onRefresh();
	}

	private String cacheName() {
		// The home feed is always stored under 0. Other boards use their id, so a board with id 12
		// at position 3 gives the prefix followed by 12.
		return SerializeUtil.ARTICLE_LIST_PREFIX + (mPosition == 0 ? 0 : mBoardId);
	}

	private void load(final int page) {
		// Position and board id are copied now, so the request and its arg2 tag describe the board
		// that was selected at call time, even if the user switches boards while it runs.
		final int position = mPosition;
		final int boardId = mBoardId;
		new Thread() {
			@Override
			public void run() {
				// arg1 holds the page and arg2 the position. The message starts as LOAD_OK and
				// becomes LOAD_ERROR only if the request fails, so each load sends exactly one
				// message.
				Message msg = mHandler.obtainMessage(LOAD_OK, page, position);
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("platform", "android");
				params.put("page", page);
				try {
					// The home feed uses its own URL and parser and sends no id. Other boards send
					// id and pass boardId to the parser.
					if (position == 0) {
						msg.obj = Json2Obj.parseJson2HomeImageArticleList(AppHttpClient.http_post(Urls.URL_NEW_INDEX, params));
					} else {
						params.put("id", boardId);
						msg.obj = Json2Obj.parseJson2ArticleList(AppHttpClient.http_post(Urls.URL_ARTICLE_LIST, params), boardId);
					}
				} catch (AppException e) {
					msg.what = LOAD_ERROR;
					msg.obj = e;
				}
				msg.sendToTarget();
			}
		}.start();
	}

	/** Stores the articles of a fresh first page for reading offline. */
	private void preDownload(final ArrayList<Article> list) {
		if (!app.isOfflineDownload()) {
			return;
		}
		// Boards other than home hand the list to Download. The home feed is cached on a plain
		// thread, and any failure there is only printed.
		if (mPosition != 0) {
			new Download(app, list, this, mHandler).download();
			return;
		}
		new Thread() {
			@Override
			public void run() {
				try {
					CacheArticleUtil.cacheArticle(MainActivity.this, app, list);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	@Override
	public void onRefresh() {
		// Shows the refresh header before the request; page 1 then replaces the list in the
		// handler.
		mListView.onRefreshing();
		load(1);
	}

	@Override
	public void onLoadMore() {
		load(mPage + 1);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		mToggle.syncState();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toggle takes the home button to open or close the drawer; other items go to the
		// superclass.
		return mToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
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

	@Override
	protected void onDestroy() {
		// Pairs with registerReceiver in onCreate.
		unregisterReceiver(mListChangedReceiver);
		super.onDestroy();
	}
}
