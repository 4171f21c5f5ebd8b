/*
 * Shows the user's own page: a header with avatar and name above a two-tab pager of notices and
 * favorites, plus flows to rename the user and to replace the avatar. onCreate builds the pager,
 * initView wires the header and registers mReceiver, and initTmer starts a five-second poll whose
 * result reaches the header through a broadcast to that receiver. The avatar flow is a chain of
 * activity results: camera (request 1) or picker (request 2) leads to a crop (request 0), and the
 * crop's output file is what uploadNewPhoto sends. Network calls run on worker threads and report
 * back through Handlers created on the main thread, and onDestroy unregisters the receiver and
 * cancels the timer.
 */
package com.lorvotra.jinghua.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvotra.jinghua.AppException;
import com.lorvotra.jinghua.AppManager;
import com.lorvotra.jinghua.JinghuaApplication;
import com.lorvotra.jinghua.R;
import com.lorvotra.jinghua.dao.ArticleFavDAO;
import com.lorvotra.jinghua.fragment.BaseListFragment;
import com.lorvotra.jinghua.fragment.FavoriteFragment;
import com.lorvotra.jinghua.fragment.NoticeFragment;
import com.lorvotra.jinghua.https.AppHttpClient;
import com.lorvotra.jinghua.https.Json2Obj;
import com.lorvotra.jinghua.model.Article;
import com.lorvotra.jinghua.model.RoundedImageView;
import com.lorvotra.jinghua.model.User;
import com.lorvotra.jinghua.utils.BaiduMtj;
import com.lorvotra.jinghua.utils.CacheArticleUtil;
import com.lorvotra.jinghua.utils.CustomToast;
import com.lorvotra.jinghua.utils.DevicesUtils;
import com.lorvotra.jinghua.utils.FileUtils;
import com.lorvotra.jinghua.utils.FilesUtil;
import com.lorvotra.jinghua.utils.ImageLoader;
import com.lorvotra.jinghua.utils.ImageUtils;
import com.lorvotra.jinghua.utils.Log;
import com.lorvotra.jinghua.utils.SerializeUtil;
import com.lorvotra.jinghua.utils.SharedPreferencesUtil;
import com.lorvotra.jinghua.utils.SyncFavUtils;
import com.lorvotra.jinghua.utils.UmengAgent;
import com.lorvotra.jinghua.widget.CustomEditText;
import com.lorvotra.jinghua.widget.CustomProgressDialog;
import com.lorvotra.jinghua.widget.LoadingDialog;
import com.lorvotra.jinghua.widget.PagerSlidingTabStrip;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class UserCenterActivity extends ActionBarActivity {
	public static final String TAG = "UserCenterActivity";
	/**
	 * Used as the crop output width and height in pixels and again as both size bounds for the
	 * thumbnail loaded before upload.
	 */
	private static final int CROP = 200;
	/**
	 * Built once when the class loads. Camera shots and crop outputs are both written into this
	 * directory.
	 */
	private static final String FILE_SAVEPATH = Environment.getExternalStorageDirectory().getAbsolutePath()
			+ "/jinghua/Portrait/";
	/**
	 * Set by getCameraTempFile. After the camera returns (request 1), it becomes the source image
	 * handed to the crop.
	 */
	private Uri origUri;
	/**
	 * protraitFile and protraitPath always name the file from the most recent temp-file call.
	 * getUploadTempFile runs after the camera one, so by upload time they point at the crop
	 * output.
	 */
	private File protraitFile;
	private String protraitPath;
	private Bitmap protraitBitmap;
	private Uri cropUri;
	private PopupWindow popup;
	private Button takePicture, album, cancel;
	private LoadingDialog loading;

	/**
	 * Avatar tap: a logged-in user gets the take-photo / album / cancel popup, and a guest is sent
	 * to the login screen.
	 */
	private View.OnClickListener editerClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (app.isLogin()) {
				showMenuPopupWindow();
			} else {
				Intent intent = new Intent(UserCenterActivity.this, LoginActivity.class);
				startActivityForResult(intent, -1);
			}
		}
	};

	private PagerSlidingTabStrip tabs;
	private ViewPager pager;
	private DisplayMetrics dm;
	private NoticeFragment noticeFragment;
	private FavoriteFragment favoriteFragment;

	private RelativeLayout mBack;
	private RelativeLayout mSettings;
	private RoundedImageView userAvatar;
	private TextView userName;
	private Context mContext;
	private JinghuaApplication app;
	private IntentFilter mFilter;
	private ImageLoader mImageLoader;
	private TextView mTextView;
	private ImageView changedUserName;
	private CustomEditText changedUserNameEdit;
	private InputMethodManager imm;
	private ImageView commit;
	private TextView warning;
	private FrameLayout mFrameLayout;
	private ImageView mNewComponent;
	private TextView sum;
	private Timer timer;

	/**
	 * Runs on the main thread for the four actions registered in initView. Each branch updates
	 * header views, so it must only fire after initView has bound them.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("action_logged_states_changed".equals(action)) {
				// The fragment fields are filled by the pager adapter, so both tabs are reloaded
				// whenever login state flips.
				noticeFragment.onRefresh();
				favoriteFragment.intData();
				if (app.isLogin()) {
					userName.setText(app.getUserName());
					// Favorites queried with 0 are copied under the current uid: existing rows are
					// updated and missing ones inserted. Then syncFavActivle runs for the whole
					// set.
					ArrayList<Article> articles = ArticleFavDAO.getInstantce(context).getAllFavArticles(0);
					if (articles.size() > 0) {
						for (Article article : articles) {
							if (ArticleFavDAO.getInstantce(context).getHasArticle(article.id, article.type,
									app.getUid())) {
								ArticleFavDAO.getInstantce(context).updateArticle(article, app.getUid());
							} else {
								ArticleFavDAO.getInstantce(context).saveArticle(article, app.getUid());
							}
						}
					}
					SyncFavUtils.syncFavActivle(mContext, app, false);
					// Same rule as in initView: the rename pencil shows only while neither the
					// server count nor the local "changed_name" flag records an earlier rename.
					if (app.getRenametimes() > 0
							|| SharedPreferencesUtil.getValue(mContext, "changed_name", 0) > 0) {
						if (changedUserName.getVisibility() == View.VISIBLE) {
							changedUserName.setVisibility(View.GONE);
						}
					} else {
						if (changedUserName.getVisibility() == View.GONE) {
							changedUserName.setVisibility(View.VISIBLE);
						}
					}
				} else {
					userName.setText("点击头像登录");
					if (sum.getVisibility() == View.VISIBLE) {
						sum.setVisibility(View.GONE);
					}
					if (changedUserName.getVisibility() == View.VISIBLE) {
						changedUserName.setVisibility(View.GONE);
					}
				}
				// The avatar is reloaded in both states, so logging out also replaces the picture
				// with whatever URL the app now holds.
				mImageLoader.DisplayImage(app.getAvatarUrl(), userAvatar);
				// Logged-in users land on the notices tab (0) and guests on favorites (1),
				// matching onCreate.
				if (app.isLogin()) {
					pager.setCurrentItem(0);
				} else {
					pager.setCurrentItem(1);
				}
			}
			if (action.equals("com.lorvotra.action.FAV_CACHE_SIZE_CHANGE")) {
				Log.v("test", "receive");
				// Recomputes the size of the article cache directory and stores the formatted
				// string on the application object.
				String cacheSize = FilesUtil.formetFileSize(FilesUtil.getSize(CacheArticleUtil.getCacheDirectory()));
				app.setCacheSize(cacheSize);
				Log.e(TAG, cacheSize);
			}
			if ("jinghua.action.NEW_COMPONENT_CHANGED".equals(action)) {
				initShowUpdateVersion();
			}
			if (action.equals("com.lorvotra.action.FAV_CACHE_SIZE_CHANGE")) {
				Log.v("test", "receive");
				String cacheSize = FilesUtil.formetFileSize(FilesUtil.getSize(CacheArticleUtil.getCacheDirectory()));
				app.setCacheSize(cacheSize);
				Log.e(TAG, cacheSize);
			}
			if ("com.lorvotra.jinghua.action.hasnoread.notice".equals(action)) {

			}
			// Sent by the timer poll after it stores a positive count under "support". The count
			// appears only if it was hidden. warning is visible only while the rename editor is
			// open, so the count is kept hidden during editing.
			if ("com.lorvotra.jinghua.action.hassupport".equals(action)) {
				if (sum.getVisibility() == View.GONE) {
					sum.setVisibility(View.VISIBLE);
					sum.setText(String.valueOf(SharedPreferencesUtil.getValue(mContext, "support",
							0)));
				}
				if (warning.getVisibility() == View.VISIBLE) {
					sum.setVisibility(View.GONE);
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters here. dm must be set before setTabsValue converts sizes, and the adapter
		// must be attached before setCurrentItem. initView registers the receiver before initTmer
		// starts polling, so the first broadcast from the poll has a listener.
		super.onCreate(savedInstanceState);
		Log.e(TAG, "onCreater");
		AppManager.getAppManager().addActivity(this);
		setContentView(R.layout.user_center);
		this.app = (JinghuaApplication) getApplication();
		this.mContext = this;
		dm = getResources().getDisplayMetrics();

		pager = (ViewPager) findViewById(R.id.pager);
		tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		pager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));
		tabs.setViewPager(pager);
		if (app.isLogin()) {
			pager.setCurrentItem(0);
		} else {
			pager.setCurrentItem(1);
		}

		setTabsValue();
		initActionBar();
		initView();
		initTmer();
	}

	/**
	 * Creates the timer only once. Each run happens on the Timer's own thread, first at delay 0
	 * and then every 5000 ms. Only a successful response (err code 0) with support > 0 is stored,
	 * so a zero count leaves the previous stored value in place.
	 */
	private void initTmer() {
		if (timer == null) {
			timer = new Timer();
			// polls the account info every 5 seconds for new supports
			timer.schedule(new TimerTask() {

				@Override
				public void run() {
					if (app.isLogin()) {
						Log.e(TAG, "cheack suport 1111");
						try {
							HashMap<String, Object> params = new HashMap<String, Object>();
							String url = "https://m.api.sample-host.example/suishen/passport/info";
							params.put("token", app.getToken());
							String result = AppHttpClient.http_post(url, params);
							if (result != null && Json2Obj.getErrCode(result) == 0) {
								int support = Json2Obj.getInt(result, "support");
								if (support > 0) {
									SharedPreferencesUtil.putValue(mContext, "support", support);
									// The count goes through SharedPreferences plus a broadcast
									// rather than touching views directly, because this thread may
									// not update the UI.
									mContext.sendBroadcast(new Intent("com.lorvotra.jinghua.action.hassupport"));
								}
							}
						} catch (AppException e) {
							Log.e(TAG, "cheack support 222");
							e.printStackTrace();
						}
					}
				}
			}, 0, 5 * 1000);
		}
	}

	/**
	 * Binds the header views, applies the logged-in or guest state, wires the rename and commit
	 * buttons, and finally registers mReceiver. onDestroy depends on that registration when it
	 * unregisters.
	 */
	private void initView() {
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		AppManager.getAppManager().addActivity(this);
		mSettings = (RelativeLayout) findViewById(R.id.right_layout);
		mFrameLayout = (FrameLayout) findViewById(R.id.right_frameLayout);
		mNewComponent = (ImageView) findViewById(R.id.new_flag);
		sum = (TextView) findViewById(R.id.support_sum);
		// Shows or hides the new-component badge from the application flag. The receiver calls it
		// again when that flag changes.
		initShowUpdateVersion();
		// Both the right-hand layout and the frame inside it open SettingsActivity, so a tap
		// anywhere in that corner works.
		mSettings.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Intent intent = new Intent(mContext, SettingsActivity.class);
				startActivity(intent);
			}
		});
		mFrameLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Intent intent = new Intent(mContext, SettingsActivity.class);
				startActivity(intent);
			}
		});

		mBack = (RelativeLayout) findViewById(R.id.left_layout);
		mBack.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				onBackPressed();
			}
		});
		// mTextView and userName are bound to the same view id. The name text therefore shows the
		// user name and, for a guest, also opens login.
		mTextView = (TextView) findViewById(R.id.user_name);
		userAvatar = (RoundedImageView) findViewById(R.id.user_avatar);
		userAvatar.setOnClickListener(editerClickListener);
		userName = (TextView) findViewById(R.id.user_name);
		changedUserName = (ImageView) findViewById(R.id.changed_user_name);
		changedUserNameEdit = (CustomEditText) findViewById(R.id.changed_username_editer);
		warning = (TextView) findViewById(R.id.warning);
		commit = (ImageView) findViewById(R.id.commit);
		mImageLoader = new ImageLoader(mContext);
		if (app.isLogin()) {
			userName.setText(app.getUserName());
			if (app.getRenametimes() > 0
					|| SharedPreferencesUtil.getValue(mContext, "changed_name", 0) > 0) {
				if (changedUserName.getVisibility() == View.VISIBLE) {
					changedUserName.setVisibility(View.GONE);
				}
			} else {
				if (changedUserName.getVisibility() == View.GONE) {
					changedUserName.setVisibility(View.VISIBLE);
				}
			}
		} else {
			// A guest sees the login prompt, and the support count is hidden.
			userName.setText("点击头像登录");
			if (sum.getVisibility() == View.VISIBLE) {
				sum.setVisibility(View.GONE);
			}
		}
		mImageLoader.DisplayImage(app.getAvatarUrl(), userAvatar);
		// Enters edit mode. It hides the name, the pencil and the count, fills the editor with the
		// current name with the caret at the end, shows commit and warning, and toggles the soft
		// keyboard.
		changedUserName.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (sum.getVisibility() == View.VISIBLE) {
					sum.setVisibility(View.GONE);
				}
				userName.setVisibility(View.GONE);
				changedUserName.setVisibility(View.GONE);
				changedUserNameEdit.setVisibility(View.VISIBLE);
				changedUserNameEdit.setText(app.getUserName());
				changedUserNameEdit.setSelection(app.getUserName().length());
				commit.setVisibility(View.VISIBLE);
				warning.setVisibility(View.VISIBLE);
				InputMethodManager inputMethodManager = (InputMethodManager) mContext
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		});

		// Leaves edit mode first, then decides. If the name is unchanged, it restores the pencil,
		// clears both rename markers and shows a toast. Otherwise it calls updateUserName.
		commit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				UmengAgent.onEvent(mContext, "change_name");
				// getCurrentFocus supplies the window token, so the keyboard is hidden before the
				// editor loses focus.
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				changedUserNameEdit.clearFocus();
				userName.setVisibility(View.VISIBLE);
				changedUserName.setVisibility(View.GONE);
				changedUserNameEdit.setVisibility(View.GONE);
				commit.setVisibility(View.GONE);
				warning.setVisibility(View.GONE);
				if (app.getUserName().equals(changedUserNameEdit.getText().toString())) {
					userName.setVisibility(View.VISIBLE);
					changedUserName.setVisibility(View.VISIBLE);
					changedUserNameEdit.setText(app.getUserName());
					changedUserNameEdit.setSelection(app.getUserName().length());
					SharedPreferencesUtil.putValue(UserCenterActivity.this, "changed_name", 0);
					app.setRenametimes(0);
					CustomToast.showToast(mContext, "相同名称");
				} else {
					updateUserName();
				}
				// The support count comes back only if a positive value was stored earlier.
				if (SharedPreferencesUtil.getValue(mContext, "support", 0) > 0) {
					sum.setVisibility(View.VISIBLE);
				} else {
					sum.setVisibility(View.GONE);
				}
			}
		});
		mTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (!app.isLogin()) {
					Intent intent = new Intent(UserCenterActivity.this, LoginActivity.class);
					startActivityForResult(intent, -1);
				}
			}
		});

		// Every action checked in mReceiver must be added here, or its broadcast never reaches the
		// receiver.
		mFilter = new IntentFilter();
		mFilter.addAction("action_logged_states_changed");
		mFilter.addAction("com.lorvotra.jinghua.action.hassupport");
		mFilter.addAction("com.lorvotra.action.FAV_CACHE_SIZE_CHANGE");
		mFilter.addAction("jinghua.action.NEW_COMPONENT_CHANGED");
		registerReceiver(mReceiver, mFilter);

	}

	private void initShowUpdateVersion() {
		if (app.isNewComponentFlag()) {
			mNewComponent.setVisibility(View.VISIBLE);
		} else {
			mNewComponent.setVisibility(View.GONE);
		}
	}

	private void initActionBar() {
		ActionBar actionBar = getSupportActionBar();
		// The layout provides its own header with back and settings areas, so the support action
		// bar is hidden.
		actionBar.hide();
	}

	/**
	 * Sizes are converted with the screen metrics and then truncated to int. For example, at
	 * density 2.0 the 4dp indicator is 8px and the 1dp underline is 2px. 16sp at scaled density
	 * 2.0 gives 32.
	 */
	private void setTabsValue() {
		tabs.setShouldExpand(true);
		tabs.setDividerColor(android.graphics.Color.TRANSPARENT);
		tabs.setUnderlineHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, dm));
		tabs.setIndicatorHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, dm));
		tabs.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, dm));
		tabs.setIndicatorColor(Color.parseColor("#86deba"));
		tabs.setSelectedTextColor(Color.parseColor("#86deba"));
		tabs.setTabBackground(0);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	/**
	 * Shared between rename messages and their delayed runnables. It is set to null after
	 * dismissal so a later rename builds a fresh dialog.
	 */
	private CustomProgressDialog progressDialog;

	/**
	 * The Handler is created on the main thread (this runs from a click), so all its cases may
	 * touch views. Message 0 is queued before the worker starts, so the dialog exists before the
	 * worker's 1 or -1 is handled in queue order.
	 */
	private void updateUserName() {
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Failure: the dialog shows its failed state and is dismissed after 1000 ms. The
				// name and pencil come back, and both rename markers are reset to 0 so the user
				// can try again.
				case -1:
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.setFailedStatus();
						postDelayed(new Runnable() {
							@Override
							public void run() {
								progressDialog.dismiss();
								progressDialog = null;
							}
						}, 1000);
					}
					userName.setVisibility(View.VISIBLE);
					changedUserName.setVisibility(View.VISIBLE);
					changedUserNameEdit.setText(app.getUserName());
					changedUserNameEdit.setSelection(app.getUserName().length());
					SharedPreferencesUtil.putValue(UserCenterActivity.this, "changed_name", 0);
					app.setRenametimes(0);
					break;
				case 0:
					progressDialog = new CustomProgressDialog(mContext, new String[] { "正在修改中 ", "修改成功", "修改失败" });
					progressDialog.show();
					break;
				// Success: the new name is shown, and both rename markers are set to 1 so the
				// pencil stays hidden. The dialog switches to its success state and is dismissed
				// after 1000 ms.
				case 1:
					userName.setVisibility(View.VISIBLE);
					changedUserName.setVisibility(View.GONE);
					userName.setText(changedUserNameEdit.getText().toString());
					app.setUserName(changedUserNameEdit.getText().toString().trim());
					SharedPreferencesUtil.putValue(UserCenterActivity.this, "changed_name", 1);
					app.setRenametimes(1);
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.setSuccessStatus();
						postDelayed(new Runnable() {
							@Override
							public void run() {
								progressDialog.dismiss();
								progressDialog = null;
							}
						}, 1000);
					}
					break;
				}
			};
		};
		handler.sendEmptyMessage(0);
		// Posts the trimmed new name with the session token. On err code 0 it signals success and
		// also writes the name into the serialized "user_info" object through updateUserStatus.
		new Thread() {
			@Override
			public void run() {
				String url = "https://m.api.sample-host.example/suishen/passport/rename";
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("username",changedUserNameEdit.getText().toString().trim());
				params.put("token", app.getToken());
				String result;
				try {
					result = AppHttpClient.http_post(url, params);
					if (result != null) {
						if (result != null && Json2Obj.getErrCode(result) == 0) {
							handler.sendEmptyMessage(1);
							User user = (User) SerializeUtil.get(mContext, "user_info");
							user.name = changedUserNameEdit.getText().toString().trim();
							app.updateUserStatus(user);
						} else {
							handler.sendEmptyMessage(-1);
						}
					}
				} catch (AppException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(-1);
				}
			};
		}.start();
	}

	/**
	 * Each button starts its action before dismissing the popup. The width is the device width
	 * minus 5dp, and the popup is anchored at the bottom centre of root_right.
	 */
	private void showMenuPopupWindow() {
		UmengAgent.onEvent(mContext, "huantouxiang");
		View popview = LayoutInflater.from(this).inflate(R.layout.update_user_avatar_pop, null);
		takePicture = (Button) popview.findViewById(R.id.take_picture_btn);
		takePicture.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActionCamera();
				if (popup != null && popup.isShowing())
					popup.dismiss();
			}
		});
		album = (Button) popview.findViewById(R.id.album_btn);
		album.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startImagePick();
				if (popup != null && popup.isShowing())
					popup.dismiss();
			}
		});
		cancel = (Button) popview.findViewById(R.id.cancel_btn);
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (popup != null && popup.isShowing())
					popup.dismiss();
			}
		});
		int width = DevicesUtils.getDeviceWidth(this) - DevicesUtils.dip2px(this, 5);
		popup = new PopupWindow(popview, width, ViewGroup.LayoutParams.WRAP_CONTENT);
		// A background drawable together with focusable and outside-touchable lets a tap outside
		// the popup dismiss it.
		popup.setBackgroundDrawable(new BitmapDrawable());
		popup.setFocusable(true);
		popup.setOutsideTouchable(true);
		popup.setAnimationStyle(R.style.pop_anim_style);
		popup.showAtLocation(findViewById(R.id.root_right), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); // 设置layout在PopupWindow中显示的位置
	}

	/**
	 * Names the crop's output file. It returns null and leaves the fields untouched unless
	 * external storage is mounted. The extension comes from the source path, resolved first as a
	 * non-standard URI and then through a media query, and "jpg" is used if none is found; for
	 * example, a PNG source gives osc_crop_ followed by a 14-digit stamp and .png.
	 */
	private Uri getUploadTempFile(Uri uri) {
		Uri cropUri = null;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File savedir = new File(FILE_SAVEPATH);
			if (!savedir.exists()) {
				savedir.mkdirs();
			}
			String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new java.util.Date());
			String thePath = ImageUtils.getAbsolutePathFromNoStandardUri(uri);
			if (FileUtils.isEmpty(thePath)) {
				thePath = ImageUtils.getAbsoluteImagePath(this, uri);
			}
			String ext = FileUtils.getFileFormat(thePath);
			ext = FileUtils.isEmpty(ext) ? "jpg" : ext;
			String cropFileName = "osc_crop_" + timeStamp + "." + ext;
			protraitPath = FILE_SAVEPATH + cropFileName;
			protraitFile = new File(protraitPath);
			cropUri = Uri.fromFile(protraitFile);
			this.cropUri = cropUri;
		}
		return cropUri;
	}

	/**
	 * Names the camera output, always as .jpg. The same URI is stored in cropUri and origUri. If
	 * storage is not mounted, it shows a toast and returns null, and that null is then passed as
	 * the camera's output extra.
	 */
	private Uri getCameraTempFile() {
		Uri imgUri = null;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File savedir = new File(FILE_SAVEPATH);
			if (!savedir.exists()) {
				savedir.mkdirs();
			}
			String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new java.util.Date());
			String cropFileName = "osc_camera_" + timeStamp + ".jpg";
			protraitPath = FILE_SAVEPATH + cropFileName;
			protraitFile = new File(protraitPath);
			cropUri = Uri.fromFile(protraitFile);
			this.origUri = this.cropUri;
			imgUri = this.cropUri;
		} else {
			CustomToast.showToast(UserCenterActivity.this, "无法保存上传的头像，请检查SD卡是否挂载");
		}
		return imgUri;
	}

	/**
	 * Opens a chooser for any image type. The picked item comes back as request 2 with its URI in
	 * the result data.
	 */
	private void startImagePick() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/*");
		UserCenterActivity.this.startActivityForResult(Intent.createChooser(intent, "选择图片"),
				2);
	}

	/**
	 * The camera writes to the URI from getCameraTempFile. The result comes back as request 1, and
	 * origUri is read then.
	 */
	private void startActionCamera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, getCameraTempFile());
		UserCenterActivity.this.startActivityForResult(intent, 1);
	}

	/**
	 * Asks for a 1:1 crop scaled to CROP by CROP, written to the file named by getUploadTempFile.
	 * The result comes back as request 0, which starts the upload.
	 */
	private void startActionCrop(Uri data) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(data, "image/*");
		intent.putExtra(MediaStore.EXTRA_OUTPUT, getUploadTempFile(data));
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);// 裁剪框比例
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", CROP);// 输出图片大小
		intent.putExtra("outputY", CROP);
		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true);// 去黑边
		UserCenterActivity.this.startActivityForResult(intent, 0);
	}

	/**
	 * The worker loads a thumbnail from protraitPath, saves it, and uploads it with the token in
	 * the query. On "err" equal to "0" it stores the returned avatar URL on the app and in the
	 * serialized "user_info". The main-thread handler then redraws the avatar on success or shows
	 * a failure toast.
	 */
	private void uploadNewPhoto() {
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if (loading != null)
					loading.dismiss();
				if (msg.what == 1) {
					JSONObject uploadMsg = (JSONObject) msg.obj;
					if (uploadMsg != null && "0".equals(uploadMsg.optString("err"))) {
						mImageLoader.DisplayImage(app.getAvatarUrl(), userAvatar);
					} else {
						CustomToast.showToast(mContext, "上传失败");
					}
				} else if (msg.what == -1 && msg.obj != null) {
					CustomToast.showToast(mContext, "上传失败");
				}
			}
		};
		if (loading != null) {
			loading.setLoadText("正在上传头像···");
			loading.show();
		}
		new Thread() {
			@Override
			public void run() {
				if (!FileUtils.isEmpty(protraitPath) && protraitFile.exists()) {
					protraitBitmap = ImageUtils.loadImgThumbnail(protraitPath, CROP, CROP);
				} else {
					if (loading != null) {
						loading.setLoadText("图像不存在，上传失败·");
						loading.hide();
					}
				}
				if (protraitBitmap != null) {
					Message msg = new Message();
					try {
						FilesUtil.saveMyBitmap(protraitBitmap, protraitPath, String.valueOf(app.getUid()));
						String filename = FileUtils.getFileName(protraitPath);
						JSONObject result = AppHttpClient.uploadFile(
								"https://m.api.sample-host.example/suishen/passport/avatar?token=" + app.getToken(),
								protraitPath, filename);
						// Message 1 carries the JSON result even when "err" is not "0". The
						// handler checks it again to choose between redrawing and the failure
						// toast.
						if (result != null) {
							if (result.getString("err").equals("0")) {
								String url = result.getString("avatar");
								app.setAvatarUrl(url);
								User user = (User) SerializeUtil.get(mContext, "user_info");
								user.avatar = url;
								app.updateUserStatus(user);
								Log.v(TAG, "save user avatar to sdcard succ");
								Log.v(TAG, "upload user avatar succ, " + result.toString());
							}
						}
						msg.what = 1;
						msg.obj = result;
						handler.sendMessage(msg);
					} catch (Exception e) {
						e.printStackTrace();
						if (loading != null) {
							loading.setLoadText("图像不存在，上传失败·");
							loading.hide();
						}
					}
				} else {
					if (loading != null) {
						loading.setLoadText("图像不存在，上传失败·");
						loading.hide();
					}
				}
			}
		}.start();
	}

	/**
	 * Cancelled or failed results are ignored. The codes form the chain 2 (picked) or 1 (camera),
	 * then crop, then 0 (cropped), then upload.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != Activity.RESULT_OK)
			return;
		switch (requestCode) {
		case 2:
			startActionCrop(data.getData());// 选图后裁剪
			break;
		case 1:
			startActionCrop(origUri);// 选图后裁剪
			break;
		case 0:
			uploadNewPhoto();
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.e(TAG, "onResume");
		BaiduMtj.onResume(this);
		UmengAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		BaiduMtj.onPause(this);
		UmengAgent.onPause(this);
	}

	/**
	 * Unregisters the receiver added in initView and cancels the timer so the five-second poll
	 * stops with the activity.
	 */
	@Override
	protected void onDestroy() {
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
		}
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}

	/**
	 * Two fixed pages, with titles indexed by position: 0 is notices and 1 is favorites. getItem
	 * creates each fragment lazily and keeps it in the activity fields that mReceiver calls.
	 */
	public class MyPagerAdapter extends FragmentStatePagerAdapter {

		private final String[] titles = { "消息", "收藏" };

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles[position];
		}

		@Override
		public int getCount() {
			return titles.length;
		}

		@Override
		public Fragment getItem(int position) {

			BaseListFragment fragment = null;
			switch (position) {
			case 0:
				if (noticeFragment == null) {
					noticeFragment = new NoticeFragment();
				}
				fragment = noticeFragment;
				break;
			case 1:
				if (favoriteFragment == null) {
					favoriteFragment = new FavoriteFragment();
				}
				fragment = favoriteFragment;
				break;
			}
			return fragment;
		}

		// After a restart the pager takes back its saved fragments without calling getItem, so
		// the fields are set from whatever fragment the pager shows.
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// With only two pages, any position other than 0 is the favorites fragment.
			Object fragment = super.instantiateItem(container, position);
			if (position == 0) {
				noticeFragment = (NoticeFragment) fragment;
			} else {
				favoriteFragment = (FavoriteFragment) fragment;
			}
			return fragment;
		}

	}

}
