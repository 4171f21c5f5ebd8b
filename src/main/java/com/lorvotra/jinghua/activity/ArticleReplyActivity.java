/*
 * Shows the comment list for one article taken from the launching intent, and lets the user post
 * either a comment on the article or a reply to a comment they tap. LoadTask fetches the first
 * page and splits it into a hot section and a newest section, each led by a placeholder header
 * entry. LoadMoreTask appends later pages to lvCommentData, the list CommentAdapter reads. A post
 * runs on a worker thread, which sends a Message to handler. On success, handler inserts the new
 * reply at the top of the newest section. isSubReply and mArticleReply choose which post path send
 * takes, and reInitbottom resets them; root resize events track whether the keyboard is open.
 */
package com.lorvotra.jinghua.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.Html;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvotra.jinghua.AppException;
import com.lorvotra.jinghua.AppManager;
import com.lorvotra.jinghua.JinghuaApplication;
import com.lorvotra.jinghua.R;
import com.lorvotra.jinghua.face.FaceConversionUtil;
import com.lorvotra.jinghua.face.FaceRelativeLayout;
import com.lorvotra.jinghua.https.AppHttpClient;
import com.lorvotra.jinghua.https.AppHttpClients;
import com.lorvotra.jinghua.https.Json2Obj;
import com.lorvotra.jinghua.model.Article;
import com.lorvotra.jinghua.model.ArticleReply;
import com.lorvotra.jinghua.model.RoundedImageView;
import com.lorvotra.jinghua.utils.BaiduMtj;
import com.lorvotra.jinghua.utils.CalendarUtil;
import com.lorvotra.jinghua.utils.CustomToast;
import com.lorvotra.jinghua.utils.FileUtils;
import com.lorvotra.jinghua.utils.ImageLoader;
import com.lorvotra.jinghua.utils.Log;
import com.lorvotra.jinghua.utils.SharedPreferencesUtil;
import com.lorvotra.jinghua.utils.UIUtils;
import com.lorvotra.jinghua.utils.UmengAgent;
import com.lorvotra.jinghua.widget.CustomListView1;
import com.lorvotra.jinghua.widget.ExpandableTextView;
import com.lorvotra.jinghua.widget.OnLoadMoreListener;
import com.lorvotra.jinghua.widget.OnRefreshListener;
import com.lorvotra.jinghua.widget.ResizeLinearLayout;
import com.lorvotra.jinghua.widget.ResizeLinearLayout.OnResizeListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArticleReplyActivity extends Activity implements OnRefreshListener,
		OnLoadMoreListener, OnItemClickListener, OnClickListener {
	/**
	 * Request code for LoginActivity; onActivityResult retries send when a login with this code
	 * returns RESULT_OK.
	 */
	public static final int REQUSET = 1;
	public static int pageIndex = 1;

	private InputMethodManager imm;

	private String action;
	/**
	 * Preferences key for the editor draft: the text watcher saves under it, showTempEditContent
	 * restores from it, and a successful post removes it.
	 */
	private String tempCommentKey = "temp_comment";
	private CustomListView1 mLvComment;
	private EditText mFootEditer;
	private ImageView mFootPubcomment;
	private ImageView titleBack;
	private JinghuaApplication app;
	private Context mContext;
	private CommentAdapter mArticleReplyAdapter;
	public boolean isSubReply = false; // 是否是回复某条评论的评论
	private ResizeLinearLayout mRoot;
	private ArticleReply mArticleReply;
	private ProgressDialog mProgress;
	private Article mArticle;
	/**
	 * Backing list of CommentAdapter, in the order: hot header, hot comments, newest header,
	 * newest comments, then any rows appended by LoadMoreTask.
	 */
	private ArrayList<ArticleReply> lvCommentData = new ArrayList<ArticleReply>();
	private String replyContent;
	PopupWindow popup;
	public boolean mIsKeyboardOpened = false;
	/**
	 * Height of the root layout the first time it shrank after a resize; 0 until then, and later
	 * shrinks are compared against it.
	 */
	private int mMenuOpenedHeight;
	private RelativeLayout faceRelativeLayout;
	private FaceRelativeLayout faceLayout;
	/**
	 * True only when the intent action is the notice action; both load tasks then add a minid
	 * parameter of the article's postid plus one.
	 */
	private boolean isFromNotice = false;
	
	/**
	 * Built in a field initializer, so it runs on the main thread; both post threads deliver here,
	 * with what 0 meaning success and msg.obj holding the locally built reply.
	 */
	final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (mProgress != null) {
				mProgress.dismiss();
			}
			if (msg.what == 0) { // 评论成功
				mFootEditer.clearFocus();
				mFootEditer.setText("");
				// Index 0 of a non-empty newArrayList is the newest-section header, so inserting
				// at 1 puts the reply first under it: [tag, a, b] becomes [tag, reply, a, b].
				if (newArrayList.size() > 0) {
					newArrayList.add(1, (ArticleReply) msg.obj);
				} else {
					// With no newest section yet, a header placeholder is created first so the
					// reply still sits under a tag row.
					ArticleReply newReply = new ArticleReply();
					newReply.super_supported = CommentAdapter.NEW_REPLY_TAG;
					newArrayList.add(0, newReply);
					newArrayList.add(1, (ArticleReply) msg.obj);
				}
				// Rebuilding from both section lists keeps the hot section ahead of the newest one
				// in what the adapter shows.
				lvCommentData.clear();
				lvCommentData.addAll(hotArrayList);
				lvCommentData.addAll(newArrayList);
				mArticleReplyAdapter.notifyDataSetChanged();
				SharedPreferencesUtil.removeValue(mContext, tempCommentKey);
				CustomToast.showToast(mContext,
						((ArticleReply) msg.obj).sendStatus);
			} else {
				// msg.obj is null only when sendToArticle got a null response, since it sends its
				// message with what -1 and no object.
				if (msg.obj != null) {
					CustomToast.showToast(mContext,
							((ArticleReply) msg.obj).sendStatus);
				} else {
					CustomToast.showToast(mContext, "发送失败");
				}
			}
			// Runs after success and after failure, so the reply target and hint are reset either
			// way.
			reInitbottom();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initData must run before onRefresh, because LoadTask reads mArticle; initCommentView
		// must run before it too, because onPreExecute uses mLvComment.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.article_reply_activity);
		AppManager.getAppManager().addActivity(this);
		initView();
		initData();
		initCommentView();
		onRefresh();
	}

	private void initView() {
		app = (JinghuaApplication) this.getApplication();
		mContext = this;
		mRoot = (ResizeLinearLayout) findViewById(R.id.root);
		titleBack = (ImageView) findViewById(R.id.title_back);
		titleBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {//用户点击标题返回图标
				onBackPressed();
			}
		});
		imm = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		mFootPubcomment = (ImageView) findViewById(R.id.btn_send);
		mFootPubcomment.setOnClickListener(this);
		mFootEditer = (EditText) findViewById(R.id.et_sendmessage);
		// Focusing the editor hides the emoji panel if it is open, otherwise shows the emoji
		// button, then raises the keyboard; losing focus hides the keyboard.
		mFootEditer.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					if (faceRelativeLayout.getVisibility() == View.VISIBLE) {
						faceRelativeLayout.setVisibility(View.GONE);
						faceLayout.hideFacebtnView();
					} else {
						faceLayout.showFacebtnView();
					}
					imm.showSoftInput(v, 0);
				} else {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
		});
		// The watcher stores each edit under tempCommentKey, and the next call puts any saved
		// draft back into the editor.
		mFootEditer.addTextChangedListener(UIUtils.getTextWatcher(this,
				tempCommentKey));
		UIUtils.showTempEditContent(this, mFootEditer, tempCommentKey);
		faceRelativeLayout = (RelativeLayout) findViewById(R.id.ll_facechoose);
		mRoot.setOnResizeListener(new OnResizeListener() {
			@Override
			public void OnResize(final int w, final int h, final int oldw,
					final int oldh) {
				// A zero old size means this is the first layout pass, not a keyboard change, so
				// it is ignored.
				if (oldw == 0 || oldh == 0) {
					return;
				}
				// The root grows when the keyboard closes and shrinks when it opens; both branches
				// post the hint colour, and the opening branch also refocuses the editor.
				if (h > oldh) {
					// 键盘隐藏
					new Handler().post(new Runnable() {
						@Override
						public void run() {
							mFootEditer.setHintTextColor(Color
									.parseColor("#cccccc"));
						}
					});
				} else {
					// 键盘打开
					new Handler().post(new Runnable() {
						@Override
						public void run() {
							mFootEditer.setHintTextColor(Color
									.parseColor("#cccccc"));
							mFootEditer.requestFocus();
							mFootEditer.setFocusable(true);
						}
					});
				}
				// Waits 200 ms so the layout has settled before the keyboard state and hint are
				// decided.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						// Only the first shrink is recorded, so a later height at or below that
						// value still counts as keyboard open.
						if (h < oldh && oldh > 0
								&& mMenuOpenedHeight == 0) {
							mMenuOpenedHeight = h;
						}
						if (h < oldh) {
							mIsKeyboardOpened = true;
						}
						// An open emoji panel counts as an open keyboard, so the reply hint is
						// kept while picking emoji.
						if (faceRelativeLayout.getVisibility() == View.VISIBLE) {
							mIsKeyboardOpened = true;
						} else if (h <= mMenuOpenedHeight
								&& mMenuOpenedHeight != 0) {
							mIsKeyboardOpened = true;
						}
						if (mIsKeyboardOpened) {
							// While the keyboard is up and a comment was tapped, the hint names
							// that comment's author; in every other case the bottom bar is reset.
							if (mArticleReply != null && isSubReply) {
								mFootEditer.setHint("回复:"
										+ mArticleReply.authorName);
							} else {
								reInitbottom();
							}
						} else {
							reInitbottom();
						}
					}
				}, 200);
			}
		});
	}

	/**
	 * Hides the keyboard, drops focus from the editor and the list, then resets the reply target.
	 */
	private void hideEditor(View v) {
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		mFootEditer.clearFocus();
		mLvComment.clearFocus();
		reInitbottom();
	}

	/**
	 * Posts replyContent as a comment on the article itself, passing -1 as the parent comment id
	 * where sendToArticleReply passes the tapped comment's id.
	 */
	private void sendToArticle() {

		new Thread() {
			public void run() {
				Message msg = new Message();
				msg.what = -1; // 没有返回时按评论失败处理
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("token", app.getToken());
				params.put("id", mArticle.id);
				params.put("type", mArticle.type);
				params.put("content", replyContent);
				try {
					String res = app.pubComment(mContext, app.getToken(),
							mArticle.id, mArticle.type, -1, replyContent);
					// Builds the reply locally from the current user, the current time and the
					// post id the server returns, so handler can show it without reloading the
					// list.
					if (res != null) {
						int errCode = Json2Obj.getErrCode(res);
						ArticleReply reply = new ArticleReply();
						if (errCode == 0) { // 评论成功
							reply.id = Json2Obj.getInt(res, "postid");
							reply.articleId = mArticle.id;
							reply.articleType = mArticle.type;
							reply.sendStatus = Json2Obj.getErrMsg(res);
							reply.contents = replyContent;
							reply.postTime = CalendarUtil.YMDHMS_SDF
									.format(Calendar.getInstance().getTime());
							// super_supported 0 makes the adapter draw the entry as an ordinary
							// newest-section comment.
							reply.super_supported = 0;
							reply.authorAvatar = app.getAvatarUrl();
							reply.authorName = app.getUserName();
							msg.what = errCode;
							msg.obj = reply;//评论成功
						} else { // 评论失败
							msg.what = errCode;
							String errMsg = Json2Obj.getErrMsg(res);
							reply.sendStatus = errMsg;
							msg.obj = reply;
						}
					}
					handler.sendMessage(msg);
				} catch (final AppException e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (mProgress != null) {
								mProgress.dismiss();
							}
							e.makeToast(mContext);
						}
					});
				}
			}
		}.start();
	}

	/**
	 * Posts replyContent as a reply to mArticleReply, using that comment's article id, type and id
	 * rather than mArticle's.
	 */
	public void sendToArticleReply() {

		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("token", app.getToken());
				params.put("id", mArticle.id);
				params.put("type", mArticle.type);
				params.put("content", replyContent);
				try {
					String res = app.pubComment(mContext, app.getToken(),
							mArticleReply.articleId,
							mArticleReply.articleType, mArticleReply.id,
							replyContent);
					if (res != null) {
						int errCode = Json2Obj.getErrCode(res);
						ArticleReply entity = new ArticleReply();
						if (errCode == 0) {
							entity.authorAvatar = app.getAvatarUrl();
							entity.authorName = app.getUserName();
							entity.id = Json2Obj.getInt(res, "postid");
							entity.articleId = mArticleReply.articleId;
							entity.articleType = mArticleReply.articleType;
							entity.contents = replyContent;
							// Quotes the parent comment as "//@name:contents", the same form
							// LoadTask builds from reply_username and reply_contents, so the new
							// row renders like loaded ones.
							entity.replyContents = "//@"
									+ mArticleReply.authorName + ":"
									+ mArticleReply.contents;
							entity.postTime = CalendarUtil.YMDHMS_SDF
									.format(Calendar.getInstance().getTime());
							entity.super_supported = 0;
							entity.authorAvatar = app.getAvatarUrl();
							entity.authorName = app.getUserName();
							entity.sendStatus = Json2Obj.getErrMsg(res);
							msg.obj = entity;
							msg.what = errCode;
							Log.e("reply", "upload image succ, "
									+ res.toString());
						} else {
							entity.sendStatus = Json2Obj.getErrMsg(res);
							msg.obj = entity;
							msg.what = errCode;
							Log.e("reply", "upload image fail, "
									+ res.toString());
						}
						// Sent only when the response is non-null; a null response sends no
						// message at all.
						handler.sendMessage(msg);
					}
				} catch (final AppException e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							if (mProgress != null) {
								mProgress.dismiss();
							}
							e.makeToast(mContext);
						}
					});
					Log.e("reply", "upload pm image error, " + e.getMessage());
				}
			}
		}).start();

	}

	private void reInitbottom() {
		if (isSubReply) { // 只清掉回复某条评论的草稿，评论文章的草稿留着
			mFootEditer.setText("");
		}
		// The hint change is delayed the same 200 ms as the resize callback's own hint update.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mFootEditer.setHint("点击某条消息即可回复它");
			}
		}, 200);
		// Cleared after the text check above, so the next send goes to the article unless another
		// comment is tapped.
		isSubReply = false;
	}

	public void initReplyToReplybottom() {
		if (mArticleReply != null) {
			mFootEditer.setHint("回复:" + mArticleReply.authorName);
		}

	}

	/**
	 * The super_supported value of each entry picks its row type: 0 is a newest comment, 1 a hot
	 * comment, and 2 and 3 are the newest and hot section headers.
	 */
	class CommentAdapter extends BaseAdapter {
		WeakReference<Activity> weak;
		private ImageLoader imageLoader;
		/**
		 * Keeps each row's expanded or collapsed state by position, so recycled views show the
		 * state the user left.
		 */
		private final SparseBooleanArray mCollapsedStatus;
		private static final int NEW_REPLY = 0;
		private static final int HOT_REPLY = 1;
		private static final int NEW_REPLY_TAG = 2;
		private static final int HOT_REPLY_TAG = 3;

		public CommentAdapter(Context context) {
			imageLoader = new ImageLoader(context);
			mCollapsedStatus = new SparseBooleanArray();
			weak = new WeakReference<Activity>((Activity) context);
		}

		@Override
		public boolean isEnabled(int position) {
			// Header rows return false so the list treats them as not clickable; a null entry
			// stays enabled.
			ArticleReply notice = (ArticleReply) getItem(position);
			return notice == null ? true
					: (notice.super_supported == NEW_REPLY_TAG || notice.super_supported == HOT_REPLY_TAG) ? false
							: true;
		}

		@Override
		public int getViewTypeCount() {
			// Matches the four type constants 0 to 3, so the list recycles views only within one
			// type.
			return 4;
		}

		@Override
		public int getItemViewType(int position) {
			ArticleReply notice = (ArticleReply) getItem(position);
			int type = notice.super_supported;
			int viewType = -1;
			switch (type) {
			case 0:
				viewType = NEW_REPLY; // 最新评论
				break;
			case 1:
				viewType = HOT_REPLY; // 最热评论
				break;
			case 2:
				viewType = NEW_REPLY_TAG; // 最新评论标签
				break;
			case 3:
				viewType = HOT_REPLY_TAG; // 最热评论标签
				break;
			}
			return viewType;
		}

		@Override
		public int getCount() {
			return lvCommentData.size();
		}

		@Override
		public Object getItem(int position) {
			return lvCommentData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final ArticleReply articleReply = (ArticleReply) getItem(position);
			ViewHolder holder = null;
			int type = getItemViewType(position);
			// Inflates the layout for the row type and keeps a ViewHolder in the view tag; a
			// recycled view comes back for the same type, so its holder already has the right
			// fields set.
			if (convertView == null) {
				switch (type) {
				case NEW_REPLY:
				case HOT_REPLY:
					holder = new ViewHolder();
					convertView = LayoutInflater.from(mContext).inflate(
							R.layout.article_reply_item, null);
					holder.expandableTextView = (ExpandableTextView) convertView
							.findViewById(R.id.expand_text_view);
					holder.contents = (TextView) convertView
							.findViewById(R.id.expandable_text);
					holder.supportLayout = (LinearLayout) convertView
							.findViewById(R.id.support_layout);
					holder.name = (TextView) convertView.findViewById(R.id.name);
					holder.avatar = (RoundedImageView) convertView
							.findViewById(R.id.author_avatar);
					holder.supportCnt = (TextView) convertView
							.findViewById(R.id.support_num);
					holder.postTime = (TextView) convertView
							.findViewById(R.id.post_time);
					holder.supportBtn = (ImageView) convertView
							.findViewById(R.id.support_btn);
					holder.addOne = (TextView) convertView
							.findViewById(R.id.animation);
					break;
				case NEW_REPLY_TAG:
				case HOT_REPLY_TAG:
					holder = new ViewHolder();
					convertView = LayoutInflater.from(mContext).inflate(
							R.layout.article_reply_item_tag, null);
					holder.tag = (ImageView) convertView.findViewById(R.id.tag);
					break;
				default:
					break;
				}
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			switch (type) {
			case NEW_REPLY:
			case HOT_REPLY:
				holder.postTime.setText(CalendarUtil
						.getFavTimeFormat2(articleReply.postTime));
				// When the comment quotes another, the body is HTML: the own text in a darker
				// colour, a line break, then the quote in a lighter one. Both parts are
				// HTML-escaped and run through emoji conversion before Html.fromHtml, and emoji
				// conversion runs again on the result.
				if (!FileUtils.isEmpty(articleReply.replyContents)) {
					holder.expandableTextView.setTag(articleReply);
					holder.expandableTextView
							.setText(
									FaceConversionUtil
											.getInstace()
											.getExpressionString(
													mContext,
													Html.fromHtml(
													
															"<font color=\"#4b4b4b\">"
																	+ FaceConversionUtil
																			.getInstace()
																			.getExpressionString(
																					mContext,
																					TextUtils.htmlEncode(articleReply.contents))
																	+ "</font><br/><font color=\"#7b7b7b\">"
																	+ FaceConversionUtil
																			.getInstace()
																			.getExpressionString(
																					mContext,
																					TextUtils.htmlEncode(articleReply.replyContents))
																	+ "</font>")),
									mCollapsedStatus, position);
				} else {
					holder.expandableTextView.setText(FaceConversionUtil
                            .getInstace().getExpressionString(mContext,
                                    articleReply.contents));
				}

				holder.name.setText(articleReply.authorName);
				// A zero count is hidden but still set as text, so a recycled row never shows a
				// stale number.
				if (articleReply.cntSupport > 0) {
					holder.supportCnt.setVisibility(View.VISIBLE);
				} else {
					holder.supportCnt.setVisibility(View.INVISIBLE);
				}
				holder.supportCnt.setText(articleReply.cntSupport + "");
				// supported == 1 means the user has already liked this comment, and picks the
				// filled icon.
				if (articleReply.supported == 1) {
					holder.supportBtn.setImageDrawable(getResources()
							.getDrawable(R.drawable.supported_bg));
				} else {
					holder.supportBtn.setImageDrawable(getResources()
							.getDrawable(R.drawable.support_bg));
				}
				// Support reads the comment back from this tag in onClick; the holder's addOne
				// view is the "+1" label it animates.
				holder.supportLayout.setTag(articleReply);
				holder.supportLayout.setOnClickListener(new Support(
						holder.addOne));

				final String avatar = articleReply.authorAvatar;
				holder.avatar.setTag(articleReply);
				imageLoader.DisplayImage(avatar, holder.avatar);
				holder.contents.setTag(articleReply);
				// Tapping the text makes this comment the reply target. If the emoji panel is open
				// it only hides the emoji button; otherwise it focuses the editor and raises the
				// keyboard, and the resize callback then shows the reply hint.
				holder.contents.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// 回复评论
						mArticleReply = articleReply;
						isSubReply = true;
						if (faceRelativeLayout.getVisibility() == View.VISIBLE) {
							faceLayout.hideFacebtnView();
						} else {
							faceLayout.showFacebtnView();
							mFootEditer.requestFocus();
							showInput(mFootEditer);
						}

					}
				});
				// Long press copies only the comment's own text, not the quoted part.
				holder.contents.setOnLongClickListener(new OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						copyToClipboard(ArticleReplyActivity.this,
								articleReply.contents);
						CustomToast.showToast(mContext,
								R.string.copy_to_clipboard);
						return true;
					}
				});
				break;
			// Header rows only swap the tag image for their section.
			case NEW_REPLY_TAG:
				holder.tag.setImageDrawable(getResources().getDrawable(
						R.drawable.new_reply_tag_bg));
				break;
			case HOT_REPLY_TAG:
				holder.tag.setImageDrawable(getResources().getDrawable(
						R.drawable.hot_reply_tag_bg));
				break;
			default:
				break;
			}

			return convertView;
		}

		/**
		 * Opens the author popup for the comment stored in the clicked view's tag.
		 */
		private OnClickListener faceClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				ArticleReply comment = (ArticleReply) v.getTag();
				showMenuPopupWindow(v, comment);
			}
		};

		/**
		 * One holder type serves both layouts: comment rows fill every field except tag, and
		 * header rows fill only tag.
		 */
		class ViewHolder {
			private RoundedImageView avatar;
			private TextView name;
			private TextView postTime;
			private TextView contents;
			private ExpandableTextView expandableTextView;
			private LinearLayout supportLayout;
			public TextView zReplyNum;
			private ImageView supportBtn;
			private ImageView tag;
			private TextView supportCnt;
			private TextView addOne;
			private TextView replyNum;
		}

		/**
		 * Shows the author's name and avatar in a popup 80 px tall, placed 60 px to the right of
		 * the tapped view's top-left corner in window coordinates.
		 */
		private void showMenuPopupWindow(View view, ArticleReply comment) {
			View popview = LayoutInflater.from(mContext).inflate(
					R.layout.reply_user_avatar_info_pop, null);
			TextView userName = (TextView) popview.findViewById(R.id.user_name);
			RoundedImageView authorAvatar = (RoundedImageView) popview
					.findViewById(R.id.author_avatar);
			userName.setText(comment.authorName);
			String faceURL = comment.authorAvatar;
			imageLoader.DisplayImage(faceURL, authorAvatar);
			popup = new PopupWindow(popview, ViewGroup.LayoutParams.WRAP_CONTENT,
					80);
			// The background drawable, together with focusable and outside-touchable, lets a tap
			// outside the popup dismiss it.
			popup.setBackgroundDrawable(new BitmapDrawable());
			popup.setFocusable(true);
			popup.setOutsideTouchable(true);
			int[] location = new int[2];
			view.getLocationInWindow(location);
			int x = location[0] + 60;
			int y = location[1];
			popup.showAtLocation(view, Gravity.TOP | Gravity.LEFT, x, y);
		}
	}

	/**
	 * Click listener for a comment's like area; textView is the "+1" label animated on a new like.
	 */
	private class Support implements OnClickListener {
		private TextView textView;

		public Support() {

		}

		public Support(TextView textView) {
			this.textView = textView;
		}

		@Override
		public void onClick(final View v) {
			new Thread() {

				// The comment comes from the clicked view's tag, so the listener only works on
				// views whose tag getView set to an ArticleReply.
				public void run() {
					Message msg = Message.obtain();
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("pv", 2);
					params.put("token", app.getToken());
					params.put("id", mArticle.id);
					params.put("platform", "android");
					params.put("type", mArticle.type);
					ArticleReply articleReArticle = (ArticleReply) v.getTag();
					params.put("postid", articleReArticle.id);
					String bd = SharedPreferencesUtil.getValue(mContext, "did",
							"");
					params.put("did", bd);
					try {
						// A comment not yet liked gets its count and liked flag changed in memory
						// before the request, so the list updates without waiting for the server;
						// what 1 sends the already-liked toast instead.
						if (articleReArticle.supported == 1) {
							msg.what = 1;
						} else {
							articleReArticle.cntSupport++;
							articleReArticle.supported = 1;
							msg.what = 0;
						}
						// The UI message goes out before the network call, so the animation plays
						// even if the request later fails.
						handler.sendMessage(msg);
						String res = AppHttpClient.http_post(
								"https://m.api.example/suishen/support/reply",
								params);
						if (res != null) {
							Json2Obj.getErrCode(res);
						}
					} catch (final AppException e) {
						e.printStackTrace();
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								v.setEnabled(true);
								CustomToast.showToast(mContext, "赞失败");
							}
						});

					}
				}
			}.start();
		}

		/**
		 * Created in the field initializer while getView runs on the main thread; what 0 shows the
		 * "+1" label for 200 ms and refreshes the list so the new count and icon appear.
		 */
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 0) {
					textView.setVisibility(View.VISIBLE);
					Animation animation = AnimationUtils.loadAnimation(
							mContext, R.anim.applaud_animation);
					textView.startAnimation(animation);
					this.postDelayed(new Runnable() {
						@Override
						public void run() {
							textView.setVisibility(View.INVISIBLE);
						}
					}, 200);
					mArticleReplyAdapter.notifyDataSetChanged();
				} else {
					CustomToast.showToast(mContext, "已经赞过");
				}

			};
		};
	}

	private void showInput(View view) {
		imm.showSoftInput(view, 0);
	}

	private void hideInput(View view) {
		if (imm.isActive(view)) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * Uses the text-only clipboard manager, which replaces any current clip with content.
	 */
	private void copyToClipboard(Activity act, String content) {
		ClipboardManager clipboard = (ClipboardManager) act
				.getSystemService(act.CLIPBOARD_SERVICE);
		clipboard.setText(content);
	}

	/**
	 * The activity itself receives pull-to-refresh, load-more and row clicks from the list.
	 */
	private void initCommentView() {
		mLvComment = (CustomListView1) findViewById(R.id.article_reply_list);
		faceLayout = (FaceRelativeLayout) findViewById(R.id.faceRelativeLayout);
		mArticleReplyAdapter = new CommentAdapter(this);
		mLvComment.setAdapter(mArticleReplyAdapter);
		mLvComment.setOnRefreshListener(this);
		mLvComment.setOnLoadMoreListener(this);
		mLvComment.setOnItemClickListener(this);

	}

	private void initData() {
		Intent intent = getIntent();
		action = intent.getAction();
		if ("com.lorvotra.jinghua.NoticeActivty".equals(action)) {
			isFromNotice = true;
		} else {
			isFromNotice = false;
		}
		// Every load and post path reads this article's id and type.
		mArticle = (Article) intent.getSerializableExtra("article");
	}

	/**
	 * Number of pages shown: onRefresh resets it to 1, and LoadMoreTask asks for page + 1, then
	 * increments it when it gets a non-null result.
	 */
	private int page = 1;

	@Override
	public void onRefresh() {
		page = 1;
		new LoadTask().execute();
	}

	@Override
	protected void onResume() {
		super.onResume();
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
	 * Section lists for the first page; LoadTask fills them, and handler reuses them when
	 * inserting a newly posted comment.
	 */
	private ArrayList<ArticleReply> hotArrayList = new ArrayList<ArticleReply>();
	private ArrayList<ArticleReply> newArrayList = new ArrayList<ArticleReply>();
	private boolean isLoadException = false;

	/**
	 * Loads page 1 and rebuilds the two sections. onPreExecute disables the send button and editor
	 * until onPostExecute, so no post runs while the section lists are being cleared and refilled.
	 */
	private class LoadTask extends AsyncTask<Void, Void, ArrayList<ArticleReply>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isLoadException = false;
			mLvComment.onRefreshing(3);
			mLvComment.setSelection(0);
			mFootPubcomment.setEnabled(false);
			mFootEditer.setEnabled(false);
		}

		@Override
		protected ArrayList<ArticleReply> doInBackground(Void... arg0) {
			ArrayList<ArticleReply> commentList = new ArrayList<ArticleReply>();
			String newUrl = AppHttpClients._MakeURL(
					"https://m.api.example/suishen/reply",
					new HashMap<String, Object>() {
						{
							put("pv", 10);
							put("id", mArticle.id);
							put("type", mArticle.type);
							put("platform", "android");
							put("token", app.getToken());
							// Always page 1, independent of page; later pages come from
							// LoadMoreTask.
							put("page", 1);
							if (isFromNotice) {
								put("minid", mArticle.postid + 1);
							}
							String bd = SharedPreferencesUtil.getValue(mContext, "did", "");
							put("did", bd);
						}
					});
			try {
				String str = AppHttpClient.http_get(mContext, newUrl);
				if (str != null) {
					int errCode = Json2Obj.getErrCode(str);
					if (errCode == 0) {
						// Cleared only after a successful error code, so a failed request leaves
						// the lists from the last load.
						hotArrayList.clear();
						newArrayList.clear();
						try {
							JSONObject jsonObject = new JSONObject(str);
							JSONArray array = jsonObject.getJSONArray("reply");
							for (int i = 0; i < array.length(); i++) {
								ArticleReply tmp = new ArticleReply();
								tmp.articleId = mArticle.id;
								tmp.articleType = mArticle.type;
								JSONObject articleObj = (JSONObject) array
										.opt(i);
								// Unlike the opt calls, getString throws when author_avatar is
								// absent, which jumps to the catch and leaves commentList empty.
								tmp.authorAvatar = articleObj.getString("author_avatar");
								tmp.authorId = articleObj.optInt("author_id");
								tmp.authorName = articleObj.optString("author_name");
								tmp.cntReply = articleObj.optInt("cnt_reply");
								tmp.cntSupport = articleObj.optInt("cnt_support");
								tmp.contents = articleObj.optString("contents");
								tmp.id = articleObj.optInt("id");
								tmp.postTime = articleObj.optString("posttime");
								tmp.supported = articleObj.optInt("supported");
								String replyTmp = articleObj.optString("reply_contents");
								tmp.replyUsername = articleObj
										.optString("reply_username");
								if (!FileUtils.isEmpty(replyTmp)) {
									tmp.replyContents = "//@"
											+ tmp.replyUsername + ":" + replyTmp;
								}
								tmp.super_supported = articleObj.optInt("super_supported");
								Log.e("commentList", tmp.toString());
								// super_supported 1 sends an entry to the hot section; every other
								// value goes to the newest section.
								if (tmp.super_supported == 1) {
									hotArrayList.add(tmp);
								} else {
									newArrayList.add(tmp);
								}
							}
							// A header is added only to a non-empty section. With 2 hot and 3
							// newest comments the result is [hotTag, h1, h2, newTag, n1, n2, n3],
							// 7 entries.
							if (hotArrayList.size() == 0) {
								hotArrayList.clear();
							} else {	
								ArticleReply hot = new ArticleReply();
								hot.super_supported = CommentAdapter.HOT_REPLY_TAG;
								hotArrayList.add(0, hot);	
							}
							if (newArrayList.size() == 0) {
								newArrayList.clear();
							} else {
								ArticleReply newReply = new ArticleReply();
								newReply.super_supported = CommentAdapter.NEW_REPLY_TAG;
								newArrayList.add(0, newReply);
							}
							commentList.addAll(hotArrayList);
							commentList.addAll(newArrayList);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			} catch (AppException e) {
				e.printStackTrace();
				isLoadException = true;
			}
			// Never null: on any failure an empty list is returned, and isLoadException records
			// network errors.
			return commentList;
		}

		@Override
		protected void onPostExecute(ArrayList<ArticleReply> result) {
			super.onPostExecute(result);
			if (result != null) {
				// An empty result leaves the current rows in place rather than clearing the list.
				if (result.size() > 0) {
					lvCommentData.clear();
					lvCommentData.addAll(result);
					mArticleReplyAdapter.notifyDataSetChanged();
				}
				// The count includes header rows; in the 7-entry example above it is under 20, so
				// load-more is turned off.
				if (result.size() < 20) {
					mLvComment.setLoadMoreAble(false);
				} else {
					mLvComment.setLoadMoreAble(true);
				}
				mLvComment.setResultSize(result.size(), false);
			}
			mFootPubcomment.setEnabled(true);
			mFootEditer.setEnabled(true);
			// Tells the list whether the refresh ended in a network error.
			mLvComment.onRefreshComplete(3, isLoadException);
		}

	}

	LoadMoreTask mLoadMoreTask;

	@Override
	public void onLoadMore() {
		// Cancelling the previous task means its onPostExecute does not run, so only the newest
		// request appends rows.
		if (mLoadMoreTask != null) {
			mLoadMoreTask.cancel(true);
		}
		mLoadMoreTask = new LoadMoreTask();
		mLoadMoreTask.execute();
	}

	/**
	 * Fetches the next page and appends its entries to lvCommentData as they come, without headers
	 * or section splitting; hot entries here are drawn as hot rows wherever they land.
	 */
	private class LoadMoreTask extends AsyncTask<Void, Void, ArrayList<ArticleReply>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected ArrayList<ArticleReply> doInBackground(Void... arg0) {
			ArrayList<ArticleReply> commentList = new ArrayList<ArticleReply>();
			String newUrl = AppHttpClients._MakeURL(
					"https://m.api.example/suishen/reply",
					new HashMap<String, Object>() {
						{
							put("pv", 10);
							put("id", mArticle.id);
							put("type", mArticle.type);
							put("token", app.getToken());
							put("platform", "android");
							put("page", page + 1);
							if (isFromNotice) {
								put("minid", mArticle.postid + 1);
							}
							String bd = SharedPreferencesUtil.getValue(mContext, "did", "");
							put("did", bd);
						}
					});
			try {
				String str = AppHttpClient.http_get(mContext, newUrl);
				if (str != null) {
					int errCode = Json2Obj.getErrCode(str);
					if (errCode == 0) {
						try {
							JSONObject jsonObject = new JSONObject(str);
							JSONArray array = jsonObject.getJSONArray("reply");
							for (int i = 0; i < array.length(); i++) {
								ArticleReply tmp = new ArticleReply();
								tmp.articleId = mArticle.id;
								tmp.articleType = mArticle.type;
								JSONObject articleObj = (JSONObject) array
										.opt(i);
								tmp.authorAvatar = articleObj.getString("author_avatar");
								tmp.authorId = articleObj.optInt("author_id");
								tmp.authorName = articleObj.optString("author_name");
								tmp.cntReply = articleObj.optInt("cnt_reply");
								tmp.cntSupport = articleObj.optInt("cnt_support");
								tmp.contents = articleObj.optString("contents");
								tmp.id = articleObj.optInt("id");
								tmp.postTime = articleObj.optString("posttime");
								tmp.supported = articleObj.optInt("supported");
								String replyTmp = articleObj.optString("reply_contents");
								tmp.replyUsername = articleObj
										.optString("reply_username");
								if (!FileUtils.isEmpty(replyTmp)) {
									tmp.replyContents = "//@"
											+ tmp.replyUsername + ":" + replyTmp;
								}
								tmp.super_supported = articleObj.optInt("super_supported");
								commentList.add(tmp);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							// Returning null on a parse or network error makes onPostExecute skip
							// the append and leave page unchanged.
							commentList = null;
						}
					}
				}
			} catch (AppException e) {
				e.printStackTrace();
				commentList = null;
			}
			return commentList;
		}

		@Override
		protected void onPostExecute(ArrayList<ArticleReply> result) {
			super.onPostExecute(result);
			if (result != null) {
				// Below 20 entries the page is taken as the last one; an empty page also turns
				// load-more off.
				if (result.size() > 0) {
					lvCommentData.addAll(result);
					if (result.size() < 20) {
						mLvComment.setLoadMoreAble(false);
					} else {
						mLvComment.setLoadMoreAble(true);
					}
				} else {
					mLvComment.setLoadMoreAble(false);
				}
				// Advances even when the page came back empty, as long as the result was not null.
				page++;
				mArticleReplyAdapter.notifyDataSetChanged();
				mLvComment.setResultSize(result.size(), true);
			}
		}
	}

	/**
	 * Toggles the soft keyboard after 200 ms; toggleSoftInput flips the current state instead of
	 * always showing it.
	 */
	private void showKeyBoard() {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
						0);
			}
		}, 200);
	}

	/**
	 * Uses the same toggle as showKeyBoard, so it closes the keyboard only when it is open.
	 */
	public void hideKeyBoard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
	}

	/**
	 * Row taps do nothing here; replying starts from the contents view's own click listener set in
	 * getView.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	/**
	 * Closes the emoji panel if it is open, otherwise shows the emoji button, then hides the
	 * keyboard and resets the reply target.
	 */
	public void onListViewTouchHideKeyBoard() {
		Log.e("devlog", "ListView关闭输入法");
		if (faceRelativeLayout.getVisibility() == View.VISIBLE) {
			faceRelativeLayout.setVisibility(View.GONE);
			faceLayout.hideFacebtnView();
		} else {
			faceLayout.showFacebtnView();
		}
		hideEditor(mFootEditer);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches the activity itself does not consume are forwarded to the comment list.
		return mLvComment.onTouchEvent(event);
	}

	public void isShowKeyBoardClose() {
		Log.e("devlog", "关闭输入法");
		// Hides the keyboard only while the resize callback has marked it open.
		if (mIsKeyboardOpened) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(mFootEditer.getWindowToken(), 0);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.e("tag", " relpy onActivityResult");
		// After a login returns, the text still in the editor is sent with the reply target chosen
		// before login.
		if (requestCode == REQUSET && resultCode == RESULT_OK) {
			send();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View arg0) {
		// The send button is the only view registered with this listener.
		switch (arg0.getId()) {
		case R.id.btn_send:
			send();
			break;
		}
	}

	/**
	 * Without login it starts LoginActivity for a result; otherwise it reads the editor text into
	 * replyContent on the UI thread before a post thread uses it.
	 */
	private void send() {
		if (!app.isLogin()) {
			Intent intent = new Intent(mContext, LoginActivity.class);
			startActivityForResult(intent, REQUSET);
		} else {
			UmengAgent.onEvent(mContext,"login_reply");
			replyContent = mFootEditer.getText().toString();
			if (FileUtils.isEmpty(replyContent)) {
				CustomToast.showToast(mContext, "评论不能为空");
			} else if (isSubReply && mArticleReply != null) { // 单个评论
				Log.e("devlog", "单个评论");
				sendToArticleReply();
			} else { // 评论文章
				Log.e("devlog", "评论文章");
				sendToArticle();
			}

		}

	}

}
