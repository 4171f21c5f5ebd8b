/*
 * Shows one article in a WebView that loads a bundled HTML page, whose script talks to the app
 * through the JSObject bridge. When the page finishes loading, loadformatTopic runs setJsonStr on
 * a worker thread. setJsonStr takes the article JSON from a file cache, the history database or
 * the network, and the worker then posts a message to mHandler so the UI thread can call page
 * functions such as formatTopic and record the article in history. A scroll listener swaps between
 * a floating toolbar and inline buttons, and click listeners handle favourites, sharing, the reply
 * list and posting a comment, whose progress flows through mSendHandler. mArticle is reassigned
 * state that worker threads and the UI thread both read and write.
 */
package com.lorvotra.jinghua.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvotra.jinghua.AppException;
import com.lorvotra.jinghua.AppManager;
import com.lorvotra.jinghua.JinghuaApplication;
import com.lorvotra.jinghua.R;
import com.lorvotra.jinghua.dao.ArticleDAO;
import com.lorvotra.jinghua.dao.ArticleFavDAO;
import com.lorvotra.jinghua.dao.ArticleHistoryDAO;
import com.lorvotra.jinghua.https.AppHttpClient;
import com.lorvotra.jinghua.https.Json2Obj;
import com.lorvotra.jinghua.model.Article;
import com.lorvotra.jinghua.model.ArticleReply;
import com.lorvotra.jinghua.utils.BaiduMtj;
import com.lorvotra.jinghua.utils.CacheArticleUtil;
import com.lorvotra.jinghua.utils.CalendarUtil;
import com.lorvotra.jinghua.utils.CustomToast;
import com.lorvotra.jinghua.utils.FileUtils;
import com.lorvotra.jinghua.utils.FilesUtil;
import com.lorvotra.jinghua.utils.Log;
import com.lorvotra.jinghua.utils.NetWorkHelper;
import com.lorvotra.jinghua.utils.SharedPreferencesUtil;
import com.lorvotra.jinghua.utils.SyncFavUtils;
import com.lorvotra.jinghua.utils.UmengAgent;
import com.lorvotra.jinghua.widget.CuScrollView;
import com.lorvotra.jinghua.widget.CustomPopupWindow;
import com.lorvotra.jinghua.widget.CustomProgressDialog;
import com.lorvotra.jinghua.widget.ObservableWebView;
import com.umeng.analytics.MobclickAgentJSInterface;
import com.umeng.socialize.bean.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMSsoHandler;

import java.io.File;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Implements CuScrollListener so that move() receives scroll positions from mScrollView, which
 * registers this activity in initTitle.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ArticleViewActivity extends ActionBarActivity implements
		CuScrollView.CuScrollListener {
	private static final String TAG = "ArticleViewActivity";
	/**
	 * Message codes for mHandler; SUPPORT, RE_SUPPORT, SUPPORT_ERR and ARTICLE_DELETEING go to the
	 * same handler, so all these values must stay distinct.
	 */
	private static final int LOAD_WEBVIEW_SUCCESS = 0;
	private static final int LOAD_WEBVIEW_ERR = 1;
	private static final int RELOAD_WEBVIEW = 2;
	/**
	 * Alpha given to the back button while the floating toolbar is shown; removeSuspend puts it
	 * back to 1.0.
	 */
	private static final float backAlpha = 0.4F;
	/**
	 * Edit-time value that setJsonStr treats as "no edit recorded": a cached copy carrying exactly
	 * this edittime is never refetched for being out of date.
	 */
	public static final String UPDATE_ED_TITME = "0000-00-00 00:00:00";

	private static final int SUPPORT = 3;
	private static final int RE_SUPPORT = 4;
	private static final int SUPPORT_ERR = 5;
	private static final int FORWARD_VIA_WEIBO = 6;

	/**
	 * Bridge object exposed to page script; Client.onPageFinished and pageReload also call it
	 * directly to start a fetch.
	 */
	private JSObject mJsObj;
	private WebViewClient mClient;
	private ObservableWebView mWeb;
	// 广播通知文章相关评论
	public static final String ARTICLE_Send_REPLY_ACTIVITY_ACTION = "com.lorvotra.jinghua.article_to_reply";
	public static final String ARTICLE_HISTORY_ACTION = "com.lorvotra.jinghua.HistoryActivity";
	private ProgressBar mProgress;
	private Activity mCtx;
	private CustomProgressDialog progressDialog;
	/**
	 * Becomes true once a LOAD_WEBVIEW_SUCCESS message has been handled.
	 */
	private boolean loadStatus = false;

	private ImageView mBtnSend;

	private EditText mEditTextContent;

	/**
	 * Index into fontSizeList, read from shared preferences with default 2 ("L"); it must stay
	 * within 0..2 because LOAD_WEBVIEW_SUCCESS indexes the array with it.
	 */
	private int mFontSize;

	/**
	 * Edit time carried by the article in the launching intent; setJsonStr compares it with a
	 * cached copy's edittime to decide whether to refetch.
	 */
	private String edTime = null;

	private ImageView mHeaderReply;

	private ImageView mHeaderFav;

	private ImageView mHeaderShare;

	private ImageView mHeaderTwoReply;

	private ImageView mHeaderTwoFav;

	private ImageView mHeaderTwoShare;

	private InputMethodManager mImm;

	private CuScrollView mScrollView;

	private LinearLayout mTop;

	/**
	 * Top of the header view mTop, captured in onWindowFocusChanged; move() compares scroll
	 * positions with it to pick a toolbar.
	 */
	private int myScrollViewTop;
	private LinearLayout mainLayout;

	private TextView title;

	private TextView authorName;

	private TextView postTime;
	private TextView favCount;
	private TextView hisCount;
	private ImageView mback;
	private JinghuaApplication app;
	// 广播的action
	public static final String HOSTORY_CHANGED_ACTION = "com.lorvotra.jinghua.action.history_changed";
	
	ActionBar actionBar;

	private FrameLayout mHeaderTwoReplyFrameLayout;

	private LinearLayout mHeaderFavLayout;

	private LinearLayout mHeaderShareLayout;

	private LinearLayout mHeaderReplyLayout;

	private TextView mHeaderFavTextView;

	private TextView mHeaderReplyTextView;

	private TextView mHeaderShareTextView;

	private RelativeLayout faceRelativeLayout;

	/**
	 * Theme size names passed to the page's setThemeSize, chosen by mFontSize.
	 */
	private String[] fontSizeList = { "S", "M", "L" };

	private Article mArticle;

	private TextView mReplyCnt;
	/**
	 * Reply count copied from mArticle in setTitle; the badge text is capped at "99+".
	 */
	private int lvArticleReplyCnt;

	private static final int UPLOADSUCCESS = 12;
	private static final int UPLOADFAIL = 13;
	private static final int SEND_STARTING = 14;
	private static final int ARTICLE_DELETEING = 7;
	private static final int EXCEPTION = 15;
	/**
	 * Album id from the intent article; a nonzero value turns on the edit-time refetch check in
	 * setJsonStr and is sent to TagListActivity.
	 */
	private int tagid;
	/**
	 * Name under which JSObject is added to the WebView, so page script reaches its methods as
	 * android.methodName(...).
	 */
	private static final String INTERFACE_NAME = "android";
	
	/**
	 * History timestamp format with a two-digit year and minute precision, written to
	 * article.historytime on each successful load.
	 */
	public static final SimpleDateFormat historydf = new SimpleDateFormat(
			"yy-MM-dd HH:mm");
	public static final SimpleDateFormat articleReplySf = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs on the
	 * UI thread; worker threads post here to touch views and the WebView.
	 */
	private Handler mHandler = new Handler() {
		@TargetApi(11)
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case ARTICLE_DELETEING:
				// For a deleted article the page has already received the error JSON through
				// mWeb.post, so this only hides the spinner and reveals the layout.
				if (mProgress.getVisibility() == View.VISIBLE) {
					if (mainLayout.getVisibility() == View.INVISIBLE) {
						mainLayout.setVisibility(View.VISIBLE);
					}
					mProgress.setVisibility(View.GONE);
				}
				break;
			case LOAD_WEBVIEW_SUCCESS:
				Article article = (Article) msg.obj;
				setTitle(article);
				// Order matters: formatTopic renders the article body first, then setThemeSize
				// applies the font size and formatTopSupport adds hot replies; toScriptArgument
				// makes each argument a JSON literal or null.
				mWeb.loadUrl("javascript:formatTopic("
						+ toScriptArgument(article.jsonString) + ")");
				mWeb.loadUrl("javascript:setThemeSize('"
						+ fontSizeList[mFontSize] + "')");
				mWeb.loadUrl("javascript:formatTopSupport("
						+ toScriptArgument(article.replyHotString) + ")");
				if (article != null) {
					// Stamps the view time and epoch millis before saving to history, then
					// broadcasts HOSTORY_CHANGED_ACTION so history screens can refresh.
					article.historytime = historydf.format(Calendar
							.getInstance().getTime());
					article.date = System.currentTimeMillis();
					cacheArticle(article);
					Intent intent = new Intent();
					intent.setAction(HOSTORY_CHANGED_ACTION);
					sendBroadcast(intent);
				}
				mProgress.setVisibility(View.GONE);
				loadStatus = true;
				if (mainLayout.getVisibility() == View.INVISIBLE) {
					mainLayout.setVisibility(View.VISIBLE);
				}
				break;
			case LOAD_WEBVIEW_ERR:
				// Asks the page to show its own load-error view, then stops the spinner.
				mWeb.loadUrl("javascript:http1001()");
				if (mProgress.getVisibility() == View.VISIBLE)
					mProgress.setVisibility(View.GONE);

				break;
			case RELOAD_WEBVIEW:
				// Acts only when the spinner is GONE, so repeated reload requests during a load
				// are ignored; reloading the asset page fires onPageFinished, which starts a new
				// fetch.
				if (mProgress.getVisibility() == View.GONE) {
					mWeb.loadUrl((app.isNightMode() ? "file:///android_asset/detail_n.html"
							: "file:///android_asset/detail.html"));
					if (mainLayout.getVisibility() == View.VISIBLE) {
						mainLayout.setVisibility(View.INVISIBLE);
					}
					mProgress.setVisibility(View.VISIBLE);
				}
				break;
			case SUPPORT_ERR:
				CustomToast.showToast(mCtx, "赞失败");
				break;
			case RE_SUPPORT:
				CustomToast.showToast(mCtx, "您已赞过");
				break;

			case SUPPORT:
				// msg.obj is a fresh Article from supportPost carrying only postid, so is_super is
				// its default value.
				Article supportArticle = (Article) msg.obj;
				mWeb.loadUrl("javascript:supportSuccess("
						+ supportArticle.postid + "," + supportArticle.is_super
						+ ")");
				break;

			default:
				break;
			}

		};
	};

	/**
	 * UI-thread handler for the comment send states: SEND_STARTING opens the progress dialog, and
	 * UPLOADSUCCESS or UPLOADFAIL show the server message and close it one second later.
	 */
	private Handler mSendHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case UPLOADSUCCESS:
				ArticleReply successReply = (ArticleReply) msg.obj;
				successReply.sendingStatus = 1;
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.setSuccessStatus(successReply.sendStatus);
					// After a one-second pause to show the success text, the dialog closes and the
					// reply list opens with ARTICLE_Send_REPLY_ACTIVITY_ACTION and the current
					// article.
					postDelayed(new Runnable() {
						@Override
						public void run() {
							progressDialog.dismiss();
							progressDialog = null;
							Intent intent = new Intent(
									ArticleViewActivity.this,
									ArticleReplyActivity.class);
							intent.setAction(ARTICLE_Send_REPLY_ACTIVITY_ACTION);
							intent.putExtra("article", mArticle);
							startActivity(intent);
						}
					}, 1000);
				}
				break;
			case UPLOADFAIL:
				ArticleReply articleReply = (ArticleReply) msg.obj;
				articleReply.sendingStatus = 2;
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.setFailedStatus(articleReply.sendStatus);
					postDelayed(new Runnable() {
						@Override
						public void run() {
							progressDialog.dismiss();
							progressDialog = null;
						}
					}, 1000);
				}
				break;
			case SEND_STARTING:
				// Marks the reply as local, sent by this user and still sending before the dialog
				// appears.
				ArticleReply startingReply = (ArticleReply) msg.obj;
				startingReply.isLocal = true;
				startingReply.isLeftMsg = false;
				startingReply.sendingStatus = 0;
				progressDialog = new CustomProgressDialog(mCtx, "正在努力评论");
				progressDialog.show();
				break;
			case EXCEPTION:
				AppException e = (AppException) msg.obj;
				e.makeToast(mCtx);
				// Dismisses the dialog one second after the error toast, if one is still showing.
				postDelayed(new Runnable() {
					@Override
					public void run() {
						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
							progressDialog = null;
						}
					}
				}, 1000);
				break;

			default:
				break;
			}

			// Runs after every message, SEND_STARTING included, so the input box is cleared as
			// soon as sending begins.
			mEditTextContent.setText("");
			mEditTextContent.setHint("留下你的神评论");
		};
	};

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e(TAG, "onCreate");
		mCtx = this;
		AppManager.getAppManager().addActivity(this);
		app = (JinghuaApplication) getApplication();
		setContentView(R.layout.article_view);

		mImm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		/* init data */
		mArticle = (Article) getIntent().getSerializableExtra("article");
		
		// 文章时间
		edTime = mArticle.editTime;
		// 专辑id
		tagid = mArticle.tagId;
		
		
		// 添加文章到History
		if (mArticle.jsonString != null) {
			Log.e(TAG, "push article");
			// When the passed article already holds JSON with error code 0, it is reparsed into a
			// full Article that keeps the raw JSON; if parsing fails, the intent article stays as
			// it is.
			if (Json2Obj.getErrCode(mArticle.jsonString) == 0) {
				try {
					Article tempArticle;
					try {
						tempArticle = Json2Obj
								.parseJson2Article(mArticle.jsonString);
						tempArticle.jsonString = mArticle.jsonString;
						tempArticle.link = tempArticle.link;
						tempArticle.text = tempArticle.text;
						mArticle = tempArticle;
					} catch (AppException e) {
						e.printStackTrace();
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}

			// Saves to history whenever the intent article carried JSON, whatever its error code.
			cacheArticle(mArticle);
		}
		/* init webview */
		mWeb = (ObservableWebView) findViewById(R.id.webview);
		// On each finger-down in the WebView, clears the comment box, hides the keyboard and
		// closes the emoji panel; returning false lets the WebView still handle the touch.
		mWeb.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View arg0, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					mEditTextContent.setText("");
					mEditTextContent.setHint("留下你的神评论");
					mImm.hideSoftInputFromWindow(
							mEditTextContent.getWindowToken(), 0);
					if (faceRelativeLayout.getVisibility() == View.VISIBLE) {
						faceRelativeLayout.setVisibility(View.GONE);
					}
					break;
				default:
					break;
				}
				return false;
			}
		});
		
		// Binds the views the handlers and touch listener use, including mEditTextContent and
		// faceRelativeLayout, before any page callback or touch can reach them.
		initTitle();

		mProgress = (ProgressBar) findViewById(R.id.progress);

		/* set webview settings */

		mWeb.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		// Cached resources are used when present and the network only when they are not.
		mWeb.getSettings().setLayoutAlgorithm(
				WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		mWeb.getSettings().setJavaScriptEnabled(true);
		mWeb.getSettings().setDomStorageEnabled(true);
		// 设置不加载图片
		mWeb.getSettings().setBlockNetworkImage(true);
		mWeb.getSettings().setLoadsImagesAutomatically(true);
		// The last setBlockNetworkImage call wins, so network images load.
		mWeb.getSettings().setBlockNetworkImage(false);
		mClient = new Client();
		mWeb.setWebViewClient(mClient);
		mJsObj = new JSObject(this);
		// The bridge is added before the first loadUrl so page script can call android.* as soon
		// as it runs.
		mWeb.addJavascriptInterface(mJsObj, INTERFACE_NAME);
		mWeb.requestFocus();
		// Picks the night or day version of the bundled page.
		mWeb.loadUrl((app.isNightMode() ? "file:///android_asset/detail_n.html"
				: "file:///android_asset/detail.html"));
		// Read here, before any LOAD_WEBVIEW_SUCCESS can arrive, since that message only follows
		// onPageFinished, which runs after onCreate returns.
		mFontSize = SharedPreferencesUtil.getValue(mCtx,
				JinghuaApplication.topicFontSize, 2);
		
		initActionBar();
		// Attaches the Umeng analytics script bridge to the same WebView.
		new MobclickAgentJSInterface(this, mWeb);

	}

	/**
	 * Fills the header from the given article, but takes the reply count from mArticle; in
	 * LOAD_WEBVIEW_SUCCESS both are the same object. A count of 150 shows "99+", 42 shows "42",
	 * and 0 leaves the badge text untouched.
	 */
	protected void setTitle(Article article){
		title.setText(article.title);// 标题
		favCount.setText(article.favcnt + "");// 收藏人数
		hisCount.setText(article.hits + "");// 阅读数
		authorName.setText(article.author);// 作者

		// 显示评论数
		lvArticleReplyCnt = mArticle.replycnt;
		if (lvArticleReplyCnt > 0) {
			if (lvArticleReplyCnt > 99) {
				mReplyCnt.setText(99 + "" + "+");
			} else {
				mReplyCnt.setText(lvArticleReplyCnt + "");
			}
		}
		postTime.setText(CalendarUtil.getFormat2(article.posttime));// 发表时间
	};
	/**
	 * 文章相关标题初始化
	 */
	public void initTitle() {
		mainLayout = (LinearLayout) findViewById(R.id.main);
		mScrollView = (CuScrollView) findViewById(R.id.scrollView);
		mTop = (LinearLayout) findViewById(R.id.webview_header);
		mScrollView.setOnCuScrollListener(this);
		mback = (ImageView) findViewById(R.id.back);
		// The back button starts at reduced alpha, matching the state showSuspend sets.
		mback.setAnimation(setAnimation(backAlpha));

		mHeaderTwoReplyFrameLayout = (FrameLayout) findViewById(R.id.reply_layout);

		mHeaderTwoReply = (ImageView) findViewById(R.id.reply);
		mHeaderTwoFav = (ImageView) findViewById(R.id.fav);
		mHeaderTwoShare = (ImageView) findViewById(R.id.share);
		
		mReplyCnt = (TextView) findViewById(R.id.tv_reply_cnt);
			
		mback.setOnClickListener(backOnclicke);
		mHeaderTwoReply.setOnClickListener(replyOnclicke);
		mHeaderTwoFav.setOnClickListener(favOnclicke);
		mHeaderTwoShare.setOnClickListener(shareOnclicke);

		mHeaderReply = (ImageView) findViewById(R.id.header_reply);
		mHeaderFav = (ImageView) findViewById(R.id.header_fav);
		mHeaderShare = (ImageView) findViewById(R.id.header_share);

		mHeaderReply.setOnClickListener(replyOnclicke);
		mHeaderFav.setOnClickListener(favOnclicke);
		mHeaderShare.setOnClickListener(shareOnclicke);

		mHeaderFavLayout = (LinearLayout) findViewById(R.id.header_fav_layout);
		mHeaderReplyLayout = (LinearLayout) findViewById(R.id.header_reply_layout);
		mHeaderShareLayout = (LinearLayout) findViewById(R.id.header_share_layout);

		mHeaderFavTextView = (TextView) findViewById(R.id.fav_text);
		mHeaderReplyTextView = (TextView) findViewById(R.id.reply_text);
		mHeaderShareTextView = (TextView) findViewById(R.id.share_text);

		title = (TextView) findViewById(R.id.article_title);
		favCount = (TextView) findViewById(R.id.article_fav);
		hisCount = (TextView) findViewById(R.id.article_hits);
		authorName = (TextView) findViewById(R.id.article_author_name);
		postTime = (TextView) findViewById(R.id.article_post_time);
		mBtnSend = (ImageView) findViewById(R.id.btn_send);
		mEditTextContent = (EditText) findViewById(R.id.et_sendmessage);
		faceRelativeLayout = (RelativeLayout) findViewById(R.id.ll_facechoose);
		// 发送评论，未登录时先去登录
		mBtnSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// A logged-out user goes to LoginActivity with request code 1, and nothing is
				// sent; a logged-in user sends the text unless FileUtils.isEmpty finds it empty.
				if (!app.isLogin()) {
					Intent intent = new Intent(mCtx, LoginActivity.class);
					startActivityForResult(intent, 1);
				} else {
					if (!FileUtils.isEmpty(mEditTextContent.getText()
							.toString())) {
						sendArticleReply(mEditTextContent.getText().toString());
					} else {
						CustomToast.showToast(ArticleViewActivity.this, "评论不能为空");
					}
				}
			}
		});

	};

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			myScrollViewTop = mTop.getTop();
			Log.e("weicl0423", "mWeb.getTop():" + mWeb.getTop());
		}
	}

	/**
	 * A zero-duration animation from alpha to the same alpha with fillAfter keeps the view drawn
	 * at that alpha until another animation replaces it.
	 */
	public AlphaAnimation setAnimation(float alpha) {
		AlphaAnimation aa = new AlphaAnimation(alpha, alpha);
		aa.setDuration(0);
		aa.setFillAfter(true);
		return aa;
	}

	/**
	 * 悬浮工具栏显示
	 */
	private void showSuspend() {
		mback.setAnimation(setAnimation(backAlpha));
		if (mHeaderFavLayout.getVisibility() == View.GONE) {
			mHeaderFavLayout.setVisibility(View.VISIBLE);
			Animation animation = AnimationUtils.loadAnimation(this, R.anim.article_content_fav);
			mHeaderFavLayout.startAnimation(animation);
			mHeaderFav.setVisibility(View.VISIBLE);
		}
		if (mHeaderFavTextView.getVisibility() == View.GONE) {
			mHeaderFavTextView.setVisibility(View.VISIBLE);
		}
		if (mHeaderReplyLayout.getVisibility() == View.GONE) {
			Animation animation = AnimationUtils.loadAnimation(this, R.anim.article_content_reply);
			mHeaderReplyLayout.startAnimation(animation);
			
			mHeaderReplyLayout.setVisibility(View.VISIBLE);
			mHeaderReply.setVisibility(View.VISIBLE);
		}
		if (mHeaderReplyTextView.getVisibility() == View.GONE) {
			mHeaderReplyTextView.setVisibility(View.VISIBLE);
		}
		if (mHeaderShareLayout.getVisibility() == View.GONE) {
			Animation animation = AnimationUtils.loadAnimation(this, R.anim.article_header_share);
			mHeaderShareLayout.startAnimation(animation);
			
			mHeaderShareLayout.setVisibility(View.VISIBLE);
			mHeaderShare.setVisibility(View.VISIBLE);
		}
		if (mHeaderShareTextView.getVisibility() == View.GONE) {
			mHeaderShareTextView.setVisibility(View.VISIBLE);
		}
		// Inline buttons are made INVISIBLE rather than GONE; removeSuspend restores only views in
		// the INVISIBLE state.
		if (mHeaderTwoReply.getVisibility() == View.VISIBLE){
			mHeaderTwoReply.clearAnimation();
			mHeaderTwoReply.setVisibility(View.INVISIBLE);
		}
		if (mHeaderTwoReplyFrameLayout.getVisibility() == View.VISIBLE){
			mHeaderTwoReplyFrameLayout.clearAnimation();
			mHeaderTwoReplyFrameLayout.setVisibility(View.INVISIBLE);
		}
		if (mHeaderTwoFav.getVisibility() == View.VISIBLE){
			mHeaderTwoFav.clearAnimation();
			mHeaderTwoFav.setVisibility(View.INVISIBLE);
		}
		
		if (mHeaderTwoShare.getVisibility() == View.VISIBLE){
			mHeaderTwoShare.clearAnimation();
			mHeaderTwoShare.setVisibility(View.INVISIBLE);
		}

		// The reply badge hides together with the inline buttons.
		mReplyCnt.setVisibility(View.GONE);
	}

	/**
	 * 悬浮工具栏删除
	 */
	private void removeSuspend() {
		// Full opacity for the back button while the inline buttons are shown.
		mback.setAnimation(setAnimation(1.00f));
		if (mHeaderFavLayout.getVisibility() == View.VISIBLE) {
			mHeaderFav.setVisibility(View.GONE);
			mHeaderFavLayout.setVisibility(View.GONE);
		}
		if (mHeaderFavTextView.getVisibility() == View.VISIBLE) {
			mHeaderFavTextView.clearAnimation();
			mHeaderFavTextView.setVisibility(View.GONE);
		}
		if (mHeaderReplyLayout.getVisibility() == View.VISIBLE) {
			mHeaderReply.setVisibility(View.GONE);
			mHeaderReplyLayout.setVisibility(View.GONE);
		}
		if (mHeaderReplyTextView.getVisibility() == View.VISIBLE) {
			mHeaderReplyTextView.clearAnimation();
			mHeaderReplyTextView.setVisibility(View.GONE);
		}
		if (mHeaderShareLayout.getVisibility() == View.VISIBLE) {
			mHeaderShare.setVisibility(View.GONE);
			mHeaderShareLayout.setVisibility(View.GONE);
		}
		if (mHeaderShareTextView.getVisibility() == View.VISIBLE) {
			mHeaderShareTextView.clearAnimation();
			mHeaderShareTextView.setVisibility(View.GONE);
		}
		if (mHeaderTwoReply.getVisibility() == View.INVISIBLE){
			mHeaderTwoReply.setVisibility(View.VISIBLE);
		}
		
		if (mHeaderTwoReplyFrameLayout.getVisibility() == View.INVISIBLE){
			Animation animation = AnimationUtils.loadAnimation(this, R.anim.article_header_reply);
			mHeaderTwoReplyFrameLayout.startAnimation(animation);
			mHeaderTwoReplyFrameLayout.setVisibility(View.VISIBLE);
		}
		
		if (mHeaderTwoFav.getVisibility() == View.INVISIBLE){
			Animation animation = AnimationUtils.loadAnimation(this, R.anim.article_header_fav);
			mHeaderTwoFav.startAnimation(animation);
			mHeaderTwoFav.setVisibility(View.VISIBLE);
		}
		
		if (mHeaderTwoShare.getVisibility() == View.INVISIBLE){
			Animation animation = AnimationUtils.loadAnimation(this, R.anim.article_header_share);
			mHeaderTwoShare.startAnimation(animation);
			mHeaderTwoShare.setVisibility(View.VISIBLE);
		}
		// The badge returns only when the article has at least one reply.
		if(mArticle.replycnt > 0){
			mReplyCnt.setVisibility(View.VISIBLE);
		}else{
			mReplyCnt.setVisibility(View.GONE);
		}
	}

	/**
	 * 隐藏ActionBar并更新收藏状态
	 */
	public void initActionBar() {
		actionBar = getSupportActionBar();
		actionBar.hide();
		updateFav(mArticle);
	}
	
	/**
	 * Membership relies on Article.equals inside the list returned for the current uid; when the
	 * user has no favourites at all, the icons keep their layout defaults.
	 */
	private void updateFav(Article article){
		ArrayList<Article> favArr = ArticleFavDAO.getInstantce(this)
				.getAllFavArticles(app.getUid());
		if (favArr.size() > 0) {
			if (favArr.contains(article)) {
				mHeaderFav.setImageResource(R.drawable.fav_2);
				mHeaderTwoFav.setImageResource(R.drawable.fav_2);
			} else {
				mHeaderTwoFav.setImageResource(R.drawable.fav_1);
				mHeaderFav.setImageResource(R.drawable.fav_1);
			}
		}
	}
	/**
	 * 获取文章
	 * 
	 * @param url
	 */
	public void setJsonStr(String url) throws AppException {
		File articleFile = CacheArticleUtil.getCacheArticleFile(
				"/sdcard/jinghua/article_cache/", mArticle);
		String json;
		if (articleFile.exists()) {
			json = FilesUtil.readFile(articleFile.getPath());
			// Both checks are plain substring tests on the raw JSON, not parsed fields.
			if (json.contains("edittime")) {
				String editTime;
				try {
					JSONObject obj = new JSONObject(json);
					editTime = obj.getJSONObject("topic").optString("edittime");
					Log.e("weicl0423", "cache editTime:" + editTime);
					Log.e("weicl0423", "ed:" + edTime);
					if(tagid != 0 && !json.contains("tag_id") &&
							(editTime != null && !UPDATE_ED_TITME.equals(editTime) && !"".equals(editTime) && !editTime.equals(edTime))) {
						setNetJsonStr(url);
					} else {
						if (json != null && !"".equals(json)) {
							Log.e("weicl0423 492 ", "json::" + json);
							// Code 0 replaces mArticle with the parsed copy; code 1 marks it
							// deleted; any other code only shows the JSON. The page is updated
							// through mWeb.post because WebView calls must run on its own thread.
							switch (Json2Obj.getErrCode(json)) {
							case 0:
								Article tempArticle;
								tempArticle = Json2Obj.parseJson2Article(json);
								tempArticle.jsonString = json;
								tempArticle.link = tempArticle.link;
								tempArticle.text = tempArticle.text;
								tempArticle.contents = tempArticle.contents;
								mArticle = tempArticle;
								// Hot replies always come from the network and are null when
								// offline.
								mArticle.replyHotString = getReplyHotJsonStr();
								break;
							case 1:
								mArticle.isDel = true;
								mWeb.post(new Runnable() {
									@Override
									public void run() {
										mWeb.loadUrl("javascript:formatTopic("+toScriptArgument(json)+")");;
									}
								});
								break;
							default:
								mWeb.post(new Runnable() {
									@Override
									public void run() {
										mWeb.loadUrl("javascript:formatTopic("+toScriptArgument(json)+")");;
									}
								});
								break;
							}
						} else {
							Log.e(TAG, "网络获取文章");
							setNetJsonStr(url);
						}
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				setNetJsonStr(url);
			}
		} else {
			Article txtArticle;
			// getCacheArticle may already have reassigned mArticle when the stored JSON parses.
			txtArticle = getCacheArticle(mArticle.id, mArticle.type);
			if (txtArticle != null) {
				json = txtArticle.jsonString;
				if (json.contains("edittime")) {
					try {
						JSONObject obj = new JSONObject(json);
						String editTime = obj.getJSONObject("topic").optString(
								"edittime");
						Log.e("weicl0423", "editTime:" + editTime);
						Log.e("weicl0423", "ed:" + edTime);
						if (tagid != 0 && !json.contains("tag_id")
								&&
								(editTime != null && !UPDATE_ED_TITME.equals(editTime) 
										&& !"".equals(editTime) && !editTime.equals(edTime))) {
							setNetJsonStr(url);
						} else {
							if (json != null && !"".equals(json)) {
								Log.e("weicl0423 492 ", "json::" + json);
								switch (Json2Obj.getErrCode(json)) {
								case 0:
									// txtArticle is already the parsed copy with its JSON attached
									// by getCacheArticle.
									mArticle = txtArticle;
									mArticle.replyHotString = getReplyHotJsonStr();
									break;
								case 1:
									mArticle.isDel = true;
									mWeb.post(new Runnable() {
										@Override
										public void run() {
											mWeb.loadUrl("javascript:formatTopic("
													+ toScriptArgument(json) + ")");
										}
									});
									break;
								default:
									mWeb.post(new Runnable() {
										@Override
										public void run() {
											mWeb.loadUrl("javascript:formatTopic("
													+ toScriptArgument(json) + ")");
										}
									});
									break;
								}
							} else {
								Log.e(TAG, "网络获取文章");
								setNetJsonStr(url);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					setNetJsonStr(url);
				}
				Log.e(TAG, "读取缓存文章");
			} else {
				Log.e(TAG, "网络获取文章");
				setNetJsonStr(url);
			}
		}
	}

	/**
	 * Returns null when there is no network; otherwise posts id, type, platform, pv and the user
	 * token and returns the raw response, and AppException from the request propagates to the
	 * caller.
	 */
	public String getReplyHotJsonStr() throws AppException {
		String articleJson = null;
		if (NetWorkHelper.isNetworkConnected(app.getApplicationContext())) {
			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			hashMap.put("id", mArticle.id);
			hashMap.put("type", mArticle.type);
			hashMap.put("platform", "android");
			hashMap.put("pv", 2);
			hashMap.put("token", app.getToken());

			articleJson = AppHttpClient.http_post(
					"https://m.api.news-app.example/suishen/reply/hot", hashMap);;
		}

		return articleJson;
	}
	/**
	 * Online, posts id, type, platform and pv to url. Code 0 replaces mArticle, fetches hot
	 * replies and saves to history; code 1 marks it deleted; other codes only show the JSON and
	 * leave mArticle.jsonString as it was. Offline, it falls back to the history database and
	 * leaves mArticle unchanged if nothing is stored.
	 */
	public void setNetJsonStr(String url) throws AppException {
		if (NetWorkHelper.isNetworkConnected(app.getApplicationContext())) {
			/* get request */
			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			hashMap.put("id", mArticle.id);
			hashMap.put("type", mArticle.type);
			hashMap.put("platform", "android");
			hashMap.put("pv", 2);

			final String articleJson = AppHttpClient
					.http_post(url, hashMap);
			switch (Json2Obj.getErrCode(articleJson)) {
			case 0:
				Article tempArticle;
				tempArticle = Json2Obj.parseJson2Article(articleJson);
				tempArticle.jsonString = articleJson;
				tempArticle.link = tempArticle.link;
				tempArticle.text = tempArticle.text;
				tempArticle.contents = tempArticle.contents;
				mArticle = tempArticle;
				mArticle.replyHotString = getReplyHotJsonStr();
				cacheArticle(mArticle);
				break;
			case 1:
				mArticle.isDel = true;
				Log.i("ccy", "json:" + articleJson);
				mWeb.post(new Runnable() {
					@Override
					public void run() {
						mWeb.loadUrl("javascript:formatTopic("
								+ toScriptArgument(articleJson) + ")");
						;
					}
				});
				break;
			default:
				mWeb.post(new Runnable() {
					@Override
					public void run() {
						mWeb.loadUrl("javascript:formatTopic("
								+ toScriptArgument(articleJson) + ")");
						;
					}
				});
				break;
			}

		} else {

			Article txtArticle;
			txtArticle = getCacheArticle(mArticle.id, mArticle.type);
			if (txtArticle != null) {
				Log.e(TAG, "读取缓存文章");
				mArticle = txtArticle;
				// Connectivity is checked again inside, so this normally stores null on this
				// offline path.
				mArticle.replyHotString = getReplyHotJsonStr();
			}
		}

	}

	/**
	 * Parses and reserialises the text so that only a JSON object or array literal is embedded in
	 * the script; anything else gives null. For example {"a":1} stays {"a":1}, while abc, "x", 42
	 * or malformed text become null.
	 */
	private static String toScriptArgument(String json) {
		if (json == null) {
			return "null";
		}
		try {
			Object value = new JSONTokener(json).nextValue();
			if (value instanceof JSONObject || value instanceof JSONArray) {
				return value.toString();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "null";
	}

	/**
	 * Upserts the article into the history database keyed by id and type; any exception is printed
	 * and dropped so a failing write never interrupts loading.
	 */
	private void cacheArticle(Article article) {
		try {
			Log.e(TAG, "begin cache article");
			Article data = ArticleHistoryDAO.getInstantce(mCtx).getArticle(
					article.id, article.type);
			if (data != null) {
				ArticleHistoryDAO.getInstantce(mCtx).updateArticle(article);
				Log.e(TAG, "cache 001 article");
			} else {
				ArticleHistoryDAO.getInstantce(mCtx).saveArticle(article);
				Log.e(TAG, "cache 002 article");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取缓存文章
	 * 
	 * @param cacheId
	 *            文章ID
	 * @return
	 */
	public Article getCacheArticle(int cacheId, int cacheType) {
		Article tempArticle;
		Article data = ArticleHistoryDAO.getInstantce(mCtx).getArticle(cacheId,
				cacheType);
		if (data != null && data.jsonString != null) {

			if (Json2Obj.getErrCode(data.jsonString) == 0) {
				try {
					tempArticle = Json2Obj.parseJson2Article(data.jsonString);
					mArticle = tempArticle;
					mArticle.jsonString = data.jsonString;
					return mArticle;
				} catch (AppException e) {
					e.printStackTrace();
				}

			}
			return data;
		}
		return null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Starts the analytics page sessions; onPause ends the same sessions.
		BaiduMtj.onResume(this);
		UmengAgent.onResume(this, "ArticleViewActivity");
	}

	@Override
	protected void onPause() {
		super.onPause();
		BaiduMtj.onPause(this);
		UmengAgent.onPause(this, "ArticleViewActivity");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		UMSocialService mController = UMServiceFactory.getUMSocialService(
				getClass().getName(), RequestType.SOCIAL);
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(
				requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	/*
	 * 根据 ScrollView 的滚动位置切换悬浮工具栏
	 */
	@Override
	public void move(int scrollView_height) {
		// With myScrollViewTop at 300, a position of 320 shows the inline buttons and 120 shows
		// the floating toolbar.
		if (scrollView_height >= myScrollViewTop) {
			removeSuspend();
		} else {
			showSuspend();
		}
	}

	/**
	 * webView client
	 * 
	 */
	private class Client extends WebViewClient {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			Log.v(TAG, "onPageStarted");
			mProgress.setVisibility(View.VISIBLE);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			Log.e(TAG, "onPageFinished");
			
			// The fetch is asynchronous, so the ArticleDAO save that follows stores mArticle as it
			// is at this moment, before the fetch replaces it.
			mJsObj.loadformatTopic();
			
			// 缓存文章
			ArticleDAO.getInstantce(mCtx).saveArticle(mArticle);
			

		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Uri uri = Uri.parse(url);
			if ("http".equals(uri.getScheme())
					|| "https".equals(uri.getScheme())) {
				final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
			return true;
		}
	}

	/**
	 * 文章详情中JS与手机交互的接口
	 * 
	 */
	public class JSObject {

		private WebView webView = null;

		public JSObject(ArticleViewActivity articleActivity) {
			webView = (WebView) articleActivity.findViewById(R.id.webview);
		}

		@JavascriptInterface
		public void pageReload() {
			mHandler.sendEmptyMessage(RELOAD_WEBVIEW);
			mJsObj.loadformatTopic();
		}

		@JavascriptInterface
		public void loadformatTopic() {
			new Thread(new Runnable() {
				@Override
				public void run() {
					Message messageOK = Message.obtain();
					try {
						setJsonStr("https://m.api.news-app.example/suishen/topic");
						if(mArticle.isDel) {
							Message msg = Message.obtain();
							msg.what = ARTICLE_DELETEING;
							mHandler.sendMessage(msg);
						}else if (mArticle.jsonString != null) {
							messageOK.what = LOAD_WEBVIEW_SUCCESS;
							messageOK.obj = mArticle;
							mHandler.sendMessage(messageOK);
						} else
							mHandler.sendEmptyMessage(LOAD_WEBVIEW_ERR);
					} catch (AppException e) {
						e.printStackTrace();
						mHandler.sendEmptyMessage(LOAD_WEBVIEW_ERR);
					}
				}
			}).start();
		}

		@JavascriptInterface
		public void gotoTaglist() {
			Intent intent = new Intent(ArticleViewActivity.this,
					TagListActivity.class);
			// tagid comes from the intent article, so it is 0 when the launching article carried
			// none.
			intent.putExtra("tag_id", tagid);
			startActivity(intent);
		}

		// 打开图片
		@JavascriptInterface
		public void photoBrowser(String url) {
			// URL-decodes the link passed by the page, so "a%20b" becomes "a b", before opening it
			// in the image viewer.
			final String _url = URLDecoder.decode(url);
			Log.i("ccy", "url:" + url);
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Intent intent = new Intent(mCtx, ImageViewActivity.class);
					intent.putExtra("url", _url);
					mCtx.startActivity(intent);
				}
			});
		}

		/**
		 * 大图查看
		 * 
		 * @param images
		 * @param position
		 */
		@JavascriptInterface
		public void lookImage(String[] images, int position) {
			Log.e(TAG, "lookImage::" + images.toString() + "position::" + position);
			// Copies the array into an ArrayList so it can travel as an Intent extra; position is
			// passed on unchecked.
			ArrayList<String> imageArr = new ArrayList<String>();
			for (int i = 0; i < images.length; i++) {
				imageArr.add(images[i]);
			}
			Intent imageIntent = new Intent(mCtx, ImagesActivity.class);
			imageIntent.putExtra("position", position);
			imageIntent.putExtra("articleimages", imageArr);
			mCtx.startActivity(imageIntent);
		}

		/**
		 * 进入作者信息
		 * 
		 * @param userId
		 * @param userName
		 */
		@JavascriptInterface
		public void gotoAuthor(String userId, String userName) {
			// The values are copied into finals for the Runnable that starts the author screen on
			// the UI thread.
			final String _id = userId;
			final String _name = userName;
			Log.i("ccy", "url:" + userName + ":" + userId);
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Intent intent = new Intent(mCtx, AuthorInfoActivity.class);
					intent.putExtra("id", _id);
					intent.putExtra("name", _name);
					mCtx.startActivity(intent);
				}
			});
		}

		/**
		 * 得到文章中热门评论
		 * 
		 * @param contents
		 * @param author
		 * @param nums
		 */
		@JavascriptInterface
		public void getSupportInfo(String contents, String author, String nums) {
			Log.i("ccy", "getSupportInfo(), content:" + contents + ", author:"
					+ author + ", nums:" + nums);

			// Stores the page's top hot reply on mArticle, so it travels wherever mArticle is
			// passed next, such as the share popup or reply screen.
			mArticle.support_author = author;
			mArticle.support_content = contents;
			mArticle.support_nums = nums;

		}

		/**
		 * 查看相关文章
		 * 
		 * @param id
		 * @param type
		 */
		@JavascriptInterface
		public void openTopic(int id, int type) {
			// Opens another instance with only id and type set; its onCreate skips the history
			// save because jsonString is null, and with no edit time or album id its fetch skips
			// the edit-time refetch check.
			Intent articleIntent = new Intent(mCtx, ArticleViewActivity.class);
			Article refreshA = new Article();
			refreshA.id = id;
			refreshA.type = type;
			articleIntent.putExtra("article", refreshA);
			startActivity(articleIntent);
		}

		/**
		 * 去评论页面
		 */
		@JavascriptInterface
		public void goToReplyView() {
			Intent intent = new Intent(ArticleViewActivity.this,
					ArticleReplyActivity.class);
			intent.putExtra("article", mArticle);
			startActivity(intent);
		}

		@JavascriptInterface
		public void supportPost(final String post_id) {
			// Posts the support request off the main thread with the token, article, post id and
			// the "did" preference (empty when unset). Code 0 sends SUPPORT with the parsed post
			// id, code 2 sends RE_SUPPORT, and other codes or a null response send nothing.
			Thread th = new Thread() {

				@Override
				public void run() {
					HashMap<String, Object> hashMap = new HashMap<String, Object>();
					hashMap.put("pv", 2);
					hashMap.put("token", app.getToken());
					hashMap.put("id", mArticle.id);
					hashMap.put("platform", "android");
					hashMap.put("type", mArticle.type);
					hashMap.put("postid", post_id);
					String bd = SharedPreferencesUtil.getValue(mCtx, "did", "");
					hashMap.put("did", bd);
					try {
						String articleJson = AppHttpClient.http_post("https://m.api.news-app.example/suishen/support/reply", hashMap);
						if (articleJson != null) {
							UmengAgent.onEvent(ArticleViewActivity.this, "support_reply");
							switch (Json2Obj.getErrCode(articleJson)) {
							case 0:
								Log.e(TAG, "support success");
								Article supported = new Article();
								supported.postid = Integer.parseInt(post_id);
								mHandler.obtainMessage(SUPPORT, supported).sendToTarget();
								break;
							case 2:
								Log.e("weicl", "supported");
								mHandler.sendEmptyMessage(RE_SUPPORT);
								break;
							}
						}
					} catch (AppException e) {
						e.printStackTrace();
						// A request failure reports SUPPORT_ERR, which shows a toast.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								mHandler.sendEmptyMessage(SUPPORT_ERR);
							}
						});
					}
				}
			};
			th.start();
		}
	}

	private View.OnClickListener shareOnclicke = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			// The share popup gets the current mArticle and is anchored at the bottom centre of
			// the main layout.
			CustomPopupWindow window = new CustomPopupWindow(ArticleViewActivity.this, mArticle);
			window.showAtLocation(ArticleViewActivity.this.findViewById(R.id.main),
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		}
	};

	private View.OnClickListener favOnclicke = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			UmengAgent.onEvent(mCtx, "fav_btn");
			// 判断收藏是否存在
			ArticleFavDAO articleFavDAO = ArticleFavDAO.getInstantce(mCtx);
			// The favourites table for the current uid decides the state; any earlier isArticleFav
			// value is overwritten. An article already stored sets 0 and is removed below, one not
			// stored sets -1 and is added.
			boolean hasFavArticle = articleFavDAO.getHasArticle(
					mArticle.id, mArticle.type, app.getUid());
			if (hasFavArticle) {
				mArticle.isArticleFav = 0;
			} else {
				mArticle.isArticleFav = -1;
			}
			if (mArticle != null) {
				switch (mArticle.isArticleFav) {
				case -1:
					mArticle.isArticleFav = 0;
					mArticle.favdate = System.currentTimeMillis();
					mHeaderFav.setImageResource(R.drawable.fav_2);
					mHeaderTwoFav.setImageResource(R.drawable.fav_2);
					mArticle.favtime = CalendarUtil.YMDHMS_SDF.format(Calendar.getInstance()
							.getTime());
					// Logged-in users sync through SyncFavUtils; otherwise the change is queued on
					// the application object. The local table and the history row are updated
					// either way.
					if (app.isLogin()) {
						// 同步收藏
						SyncFavUtils.addFavActivle(app, mArticle);
					} else {
						app.addFavArticle(mArticle);
					}
					// 本地收藏
					ArticleFavDAO.getInstantce(mCtx).saveArticle(mArticle,
							app.getUid());
					// 更新历史文章的收藏状态
					ArticleHistoryDAO.getInstantce(mCtx).updateArticle(
							mArticle);
					CustomToast.showToast(ArticleViewActivity.this,
							R.string.ok_fav);
					break;
				case 0:
					mHeaderFav.setImageResource(R.drawable.fav_1);
					mHeaderTwoFav.setImageResource(R.drawable.fav_1);
					mArticle.isArticleFav = -1;

					if (app.isLogin()) {
						// 同步删除收藏
						SyncFavUtils.delFavAcitlce(app, mArticle);
					} else {
						app.addDelFavArticle(mArticle);
					}
					// 删除收藏文章
					ArticleFavDAO.getInstantce(mCtx).delete(mArticle.id,
							mArticle.type, app.getUid());

					// 更新历史文章的收藏状态
					ArticleHistoryDAO.getInstantce(mCtx).updateArticle(
							mArticle);
					CustomToast.showToast(ArticleViewActivity.this,
							R.string.un_fav);

					break;

				default:
					break;
				}
				// Broadcast after either branch so favourite lists can refresh.
				Intent intent = new Intent();
				intent.setAction("com.lorvotra.jinghua.action.fav_changed");
				sendBroadcast(intent);
			}
		}
	};

	private View.OnClickListener replyOnclicke = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			// Opens the reply list with the current mArticle, which may still be the intent
			// version if the fetch has not finished.
			Intent intent = new Intent(ArticleViewActivity.this,
					ArticleReplyActivity.class);
			intent.putExtra("article", mArticle);
			startActivity(intent);
		}
	};
	
	private View.OnClickListener backOnclicke = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			onBackPressed();
		}
	};

	/**
	 * Sends the comment on a new thread. SEND_STARTING goes first so the dialog opens before the
	 * network call; then UPLOADSUCCESS or UPLOADFAIL carries the same entity with the server
	 * message. A null response sends no further message.
	 */
	private void sendArticleReply(final String contentString) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				ArticleReply entity = new ArticleReply();
				entity.postTime = articleReplySf.format(Calendar
						.getInstance().getTime());
				entity.contents = contentString;
				Message msgStart = Message.obtain();
				entity.super_supported = 0;
				// A fixed id is used until a successful response supplies the server's postid.
				entity.id = 88888;
				entity.authorAvatar = app.getAvatarUrl();
				entity.authorName = app.getUserName();
				msgStart.what = SEND_STARTING;
				msgStart.obj = entity;
				mSendHandler.sendMessage(msgStart);
				HashMap<String, Object> hashMap = new HashMap<String, Object>();
				hashMap.put("token", app.getToken());
				hashMap.put("id", mArticle.id);
				hashMap.put("type", mArticle.type);
				hashMap.put("content", contentString);
					try {
						// The -1 argument is passed as is alongside the token, article id, type
						// and text.
						String res = app.pubComment(
								mCtx,
								app.getToken(), 
								mArticle.id, 
								mArticle.type, 
								-1, 
								contentString);
						if(res != null){
							int errCode = Json2Obj.getErrCode(res);
							if (errCode == 0) {
								entity.id = Json2Obj.getInt(res, "postid");
								entity.contents = contentString;
								entity.postTime = CalendarUtil.YMDHMS_SDF.format(Calendar
										.getInstance().getTime());
								entity.super_supported = 0;
								entity.authorAvatar = app.getAvatarUrl();
								entity.authorName = app.getUserName();
								Message msg = Message.obtain();
								// sendStatus carries the server message that the dialog shows.
								entity.sendStatus = Json2Obj.getErrMsg(res);
								msg.obj = entity;
								msg.what = UPLOADSUCCESS;
								mSendHandler.sendMessage(msg);
								Log.e(TAG, "send succ, " + res.toString());
							} else {
								Message msg = Message.obtain();
								entity.id = 88888;
								entity.sendStatus = Json2Obj.getErrMsg(res);
								msg.what = UPLOADFAIL;
								msg.obj = entity;
								mSendHandler.sendMessage(msg);
								Log.e(TAG, "send fail, " + res.toString());
							}
						}
					} catch (AppException e) {
						e.printStackTrace();
						Message msg = Message.obtain();
						msg.what = UPLOADFAIL;
						entity.id = 88888;
						// A request exception reports a fixed network-failure message to the
						// dialog.
						entity.sendStatus = "网络不给力";
						msg.obj = entity;
						mSendHandler.sendMessage(msg);
						e.printStackTrace();
						Log.e(TAG, "send error, " + e.getMessage());
					}
			}
		}).start();
	}
}
