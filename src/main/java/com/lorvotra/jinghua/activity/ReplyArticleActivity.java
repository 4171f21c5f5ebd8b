/*
 * Shows the replies to one article as a chat-style list and lets the signed-in user post a reply
 * to the article or to a single reply. LoadTask fetches the newest replies and appends them,
 * LoadMoreTask fetches older ones and prepends them, and both rebuild the shared data list and
 * hand it to ReplyMsgAdapter. Sending runs on a worker thread that reports through mHandler in a
 * fixed order: first SEND_STARTING adds a local row, then UPLOADSUCCESS or UPLOADFAIL updates or
 * removes it. Only mHandler and the task callbacks change data, so the list is only mutated on the
 * UI thread.
 */
package com.lorvotra.jinghua.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.lorvotra.jinghua.AppException;
import com.lorvotra.jinghua.AppManager;
import com.lorvotra.jinghua.JinghuaApplication;
import com.lorvotra.jinghua.R;
import com.lorvotra.jinghua.face.FaceConversionUtil;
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
import com.lorvotra.jinghua.utils.Log;
import com.lorvotra.jinghua.utils.SerializeUtil;
import com.lorvotra.jinghua.utils.SharedPreferencesUtil;
import com.lorvotra.jinghua.utils.UmengAgent;
import com.lorvotra.jinghua.widget.NoLineClickableSpan;
import com.lorvotra.jinghua.widget.ReplyListView;
import com.lorvotra.jinghua.widget.ResizeLinearLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener for the send button only; every other view gets its own anonymous
 * listener in initView or the adapter.
 */
public class ReplyArticleActivity extends Activity implements OnClickListener{
    public static final String TAG = "ReplyArticleActivity";
    /**
     * Request code used when the send button starts the login screen because no user is signed in.
     */
    public static final int REQUSET = 1;
    /**
     * Codes for mHandler's message.what; the sending threads use SEND_STARTING, UPLOADSUCCESS and
     * UPLOADFAIL, and EXCEPTION expects an AppException in msg.obj.
     */
    private static final int SEND_STARTING = 14;
    private static final int UPLOADFAIL = 13;
    private static final int EXCEPTION = 0;
    private static final int UPLOADSUCCESS = 12;
    private ReplyMsgAdapter mAdapter;
    /**
     * Rows in display order from top to bottom; the adapter holds the same list object, so any
     * code that replaces this reference must call mAdapter.initFeedbackMsg(data) again.
     */
    private List<ArticleReply> data = new ArrayList<ArticleReply>();
    private EditText mEditTextContent;
    private ResizeLinearLayout mRoot;
    private RelativeLayout faceRelativeLayout;
    private Context mContext;
    private InputMethodManager mImm;
    /**
     * True from replyOnClick until the next reset, and only then does the send button post a reply
     * to articleReply instead of to the article.
     */
    private boolean isReply = false;
    private ReplyListView mListView;
    private Article mArticle;
    private LoadTask mLoadTask;
    private ScrollView mScrollView;
    private ProgressBar mProgress;
    private RelativeLayout back,rightLayout;
    private ImageView mBtnSend;
    /**
     * The reply chosen by replyOnClick; sendTOArticleReply reads its author, id and article fields
     * on its worker thread.
     */
    private ArticleReply articleReply;
    private JinghuaApplication app;
    /**
     * Cancelled in onDestroy when set.
     */
    private Timer timer;
    /**
     * Device id read once at creation; the request builders read "did" from preferences again
     * instead of using this copy.
     */
    private String did;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers with the app-wide activity stack so AppManager can track or close this screen.
        AppManager.getAppManager().addActivity(this);
        app = (JinghuaApplication) getApplication();
        // Must run before setContentView, because Android rejects window feature requests once
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.reply_article);
        mScrollView = (ScrollView) findViewById(R.id.scrollContent);
        mScrollView.setVerticalScrollBarEnabled(false);
        mScrollView.setHorizontalScrollBarEnabled(false);
        mProgress = (ProgressBar) findViewById(R.id.progress);
        mImm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        mContext = this;
        did = SharedPreferencesUtil.getValue(this, "did",null);
        Log.e(TAG, "replyArticle get did:"+did);
        // Keeps the soft keyboard closed when the screen opens; it only appears after replyOnClick
        // toggles it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // mHandler is a field initializer, so it already exists when initView registers listeners
        // that post to it.
        initView();
    }

    /**
     * Reads the article from the "article" intent extra, wires every view and listener, then
     * starts the first load through initData; mArticle must be present because every request and
     * reply reads its id and type.
     */
    public void initView() {
        mArticle = (Article) getIntent().getSerializableExtra("article");
        back = (RelativeLayout) findViewById(R.id.left_layout);
        rightLayout = (RelativeLayout) findViewById(R.id.right_layout);
        // The right header button loads older replies once some exist, and otherwise retries the
        // first load under the same preference check as initData.
        rightLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if(data.size() > 0){//加载更多数据
                    Log.e("reply", "加载更多");
                    new LoadMoreTask().execute();
                }else{//加载新数据
                    Log.e("reply", "加载新数据");
                    // Without the "devcies_relataion_status" preference set to true no first load
                    // runs, so the input and send button stay disabled.
                    if(SharedPreferencesUtil.getValue(mContext ,"devcies_relataion_status", false)) {
                        mLoadTask = new LoadTask();
                        mLoadTask.execute();
                    }
                }
            }
        });
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                onBackPressed();
            }
        });
        mListView = (ReplyListView) findViewById(R.id.listview);
        mEditTextContent = (EditText) findViewById(R.id.et_sendmessage);
        // Stays disabled until LoadTask.onPostExecute enables it, so the user cannot type before
        // the first fetch completes.
        mEditTextContent.setEnabled(false);
        mEditTextContent.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Only signed-out users are sent to the login screen; for signed-in users a tap
                // just focuses the field.
                if(!app.isLogin()){
                    Intent intent = new Intent();
                    intent.setClass(mContext, LoginActivity.class);
                    ReplyArticleActivity.this.startActivity(intent);
                }
            }
        });
        faceRelativeLayout = (RelativeLayout) findViewById(R.id.ll_facechoose);
        mRoot = (ResizeLinearLayout) findViewById(R.id.root);
        mRoot.setOnResizeListener(new ResizeLinearLayout.OnResizeListener() {
            
            @Override
            public void OnResize(int w, int h, int oldw, int oldh) {
                // A zero old size means the first layout pass, not a keyboard change, so it is
                // ignored; otherwise h > oldh means the root grew, for example when the keyboard
                // closes.
                if (oldw != 0 && oldh != 0) {
                    if (h > oldh)  {
                        // post() runs the Runnable directly and does not go through handleMessage,
                        // so these resize callbacks do not clear the input or reset isReply.
                        ReplyArticleActivity.this.mHandler.post(new Runnable() {            
                            @Override    
                            public void run() {  
                                if(app.isNightMode()){
                                    mEditTextContent.setHintTextColor(Color.parseColor("#7F7F7F"));
                                }else {
                                    mEditTextContent.setHintTextColor(Color.parseColor("#7F7F7F"));
                                }
                            }});
                    } else {
                        ReplyArticleActivity.this.mHandler.post(new Runnable() {            
                            @Override    
                            public void run() {  
                                if(app.isNightMode()){
                                    mEditTextContent.setHintTextColor(Color.parseColor("#7F7F7F"));
                                }else {
                                    mEditTextContent.setHintTextColor(Color.parseColor("#7F7F7F"));
                                }
                            }});
                    }
                }
            }
        });

        mBtnSend = (ImageView) findViewById(R.id.btn_send);
        mBtnSend.setOnClickListener(this);
        // Disabled for the same reason as the text field and enabled together with it when
        // LoadTask finishes.
        mBtnSend.setEnabled(false);
        mAdapter = new ReplyMsgAdapter(this);
        mListView.setAdapter(mAdapter);
        // Pull-to-refresh on the list also pages backwards through LoadMoreTask rather than
        // fetching newer replies.
        mListView.setOnRefreshListener(new ReplyListView.OnRefreshListener() {
            
            @Override
            public void onRefresh() {
                Log.e("reply", "listView刷新事件");
                new LoadMoreTask().execute();
            }
        });
        // Any touch-down on the list ends reply mode: the draft text is cleared, the keyboard and
        // face panel are hidden, and the hint returns to the default prompt.
        mListView.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mEditTextContent.setText("");
                    mEditTextContent.setHint("点击某条消息即可回复它");
                    isReply = false;
                    mImm.hideSoftInputFromWindow(mEditTextContent.getWindowToken(), 0);
                    if (faceRelativeLayout.getVisibility() == View.VISIBLE) {
                        faceRelativeLayout.setVisibility(View.GONE);
                    }
                    break;
                }
                // Returning false lets the list still handle the same touch for scrolling and
                // refresh.
                return false;
            }
        });
        mListView.removeFooterView();
        // Gives the list the enclosing ScrollView it sits in.
        mListView.setParentScrollView(mScrollView);
        initData();
    }

    /**
     * Starts the first load only when the "devcies_relataion_status" preference is true; otherwise
     * the list stays empty and the input stays disabled.
     */
    public void initData(){
        if(SharedPreferencesUtil.getValue(this ,"devcies_relataion_status", false)) {    
            mLoadTask = new LoadTask();
            mLoadTask.execute();
        }
    }
    
    /**
     * Lowest and highest ids among server replies in data; LoadMoreTask sends minid to ask for
     * older replies and LoadTask sends maxid to ask for newer ones.
     */
    private int minid = 0;
    private int maxid = 0;
    /**
     * Recomputes minid and maxid from the first and last server reply in data, skipping local rows
     * added by sending; for example [id 50, local, id 70] gives minid 50 and maxid 70.
     */
    private void initMinMaxId(){
        if(data == null || data.size() == 0){
            minid = 0;
            maxid = 0;
        }else{
            List<ArticleReply> netData = new ArrayList<ArticleReply>();
            for(int i = 0; i < data.size(); i++){
                ArticleReply reply = data.get(i);
                // Local rows carry the temporary id 88888 or an id set after sending, so they must
                // not move the paging bounds.
                if(!reply.isLocal){
                    netData.add(reply);
                }
            }
            // If every row is local, both bounds keep their previous values instead of dropping to
            // zero.
            if(netData.size() >0){
                minid = netData.get(0).id;
                maxid = netData.get(netData.size() -1).id;
            }
        }
    }

    /**
     * Runs on the UI thread and is the only place sending results touch data and the adapter;
     * whatever the message, it clears the draft and leaves reply mode when it finishes.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            // A failed send removes its optimistic row from the list and shows the server message
            // or the network message stored in sendStatus.
            case UPLOADFAIL:   // 发送失败
                 {
                     ArticleReply uploadFailEntity  = (ArticleReply) msg.obj;
                     uploadFailEntity.sendingStatus = 2;
                     // Works because msg.obj is the same ArticleReply instance that SEND_STARTING
                     // added, so removal by equality finds it.
                     data.remove(uploadFailEntity);
                     mAdapter.notifyDataSetChanged();
                     mListView.setSelection(mListView.getCount() - 1);
                     CustomToast.showToast(mContext, uploadFailEntity.sendStatus);
                 }
                 break;
                 
            // The row stays in place; switching sendingStatus to 1 makes getView hide its progress
            // bar.
            case UPLOADSUCCESS:   //  发送成功
                {
                    ArticleReply uploadSuccessEntity  = (ArticleReply) msg.obj;
                    uploadSuccessEntity.sendingStatus = 1;
                    mAdapter.notifyDataSetChanged();
                    // Re-sets the adapter to data so that it still points at the current list
                    // after a load task has replaced it.
                    mAdapter.initFeedbackMsg(data);
                    mListView.setSelection(mListView.getCount() - 1);
                    CustomToast.showToast(mContext, uploadSuccessEntity.sendStatus);
                }
                break;
                
            // Adds the optimistic row on the right side with sendingStatus 0, which getView shows
            // with a progress bar until a result message arrives.
            case SEND_STARTING:
                 {
                     ArticleReply entity  = (ArticleReply) msg.obj;
                    entity.isLocal = true;
                     entity.isLeftMsg = false;
                     entity.sendingStatus = 0;
                     // data can still be the exact list the adapter holds; calling initFeedbackMsg
                     // covers the case where a load task replaced it.
                     data.add(entity);
                     mAdapter.initFeedbackMsg(data);
                     mAdapter.notifyDataSetChanged();
                     mListView.setSelection(mListView.getCount() - 1);
                 }
                 break;
                
            // Only the exception's own toast is shown; the list is not touched.
            case EXCEPTION:
                ((AppException)msg.obj).makeToast(mContext);
                break;
            default:
                break;
            }
            // Also runs after SEND_STARTING, so the draft is cleared as soon as sending begins,
            // while the worker thread keeps its own copy of the text.
            mEditTextContent.setText("");
            mEditTextContent.setHint("点击某条消息即可回复它");
            isReply = false;
        }
    };
    
    /**
     * Lets the list show the no-replies layout whenever its adapter is empty; it is called when
     * the first load returns nothing.
     */
    private void setEmptyContentView(){
        View defaultEmptyView = this.findViewById(R.id.no_reply_empty_view);
        mListView.setEmptyView(defaultEmptyView);
    }
    
    /**
     * Saves the current list in the background under a key built from the article, such as
     * "artice_reply_list" + 12 + 3 giving "artice_reply_list123".
     */
    private void updatSer(){
        new Thread(new Runnable() {

            @Override
            public void run() {
                SerializeUtil.put(app, data ,"artice_reply_list" + mArticle.id + mArticle.type);
            }
        }).start();
    }
    
    private int page = 1;

    /**
     * Signed-out users are sent to login for a result, and blank text is refused; otherwise the
     * reply target decides which send method runs.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_send:
            if(!app.isLogin()){
                Intent intent = new Intent(mContext, LoginActivity.class);
                ReplyArticleActivity.this.startActivityForResult(intent, REQUSET);
            }else {
                String contString = mEditTextContent.getText().toString();
                // Empty or blank drafts never start a request and only show a toast.
                if(FileUtils.isEmpty(contString)){
                    CustomToast.showToast(this, "评论不能为空");
                }else{
                    // Both conditions are needed: isReply can be true only after replyOnClick,
                    // which also sets articleReply.
                    if(isReply && articleReply != null){
                        Log.e("dev0423", "单个评论");
                        sendTOArticleReply(contString);
                    }else{
                        Log.e("dev0423", "评论文章");
                        sendArticleReply(contString);
                    }
                }
            }
            break;
        default:
            break;
        }

    }
    
    /**
     * Posts a top-level comment on the article from a worker thread, first adding an optimistic
     * row through SEND_STARTING, then reporting UPLOADSUCCESS or UPLOADFAIL with the same entity.
     */
    private void sendArticleReply(final String contentString) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArticleReply entity = new ArticleReply();
                // The optimistic row carries only a date from sf, for example "2000-01-31", and
                // gets the full date-time format from CalendarUtil once the server accepts it.
                entity.postTime = sf.format(Calendar.getInstance().getTime());
                entity.contents = contentString;
                Message start   = Message.obtain();
                entity.super_supported = 0;
                // Temporary id until the server's "postid" replaces it on success; failure paths
                // set it back to the same value.
                entity.id = 88888;
                entity.authorAvatar = app.getAvatarUrl();
                entity.authorName = app.getUserName();
                start.what = SEND_STARTING;
                start.obj  = entity;
                // Sent before the network call so the row appears with a spinner while the request
                // is still running.
                mHandler.sendMessage(start);
                HashMap<String, Object> params = new HashMap<String, Object>();
                params.put("token", app.getToken());
                params.put("id", mArticle.id);
                params.put("type", mArticle.type);
                params.put("content", contentString);
                try {
                    // A parent id of -1 is passed for comments on the article itself, while
                    // sendTOArticleReply passes the parent reply's id.
                    String res = app.pubComment(mContext, app.getToken(), mArticle.id, mArticle.type, -1, contentString);
                    // When the call returns null no result message is sent, so the row keeps its
                    // spinner.
                    if(res != null) {
                        int errCode = Json2Obj.getErrCode(res);
                        if(errCode == 0) {
                            // The server's "postid" becomes the row's id, which Support later
                            // sends as the reply to like.
                            entity.id = Json2Obj.getInt(res, "postid");
                            entity.contents = contentString;
                            entity.postTime = CalendarUtil.YMDHMS_SDF.format(Calendar.getInstance().getTime());
                            entity.super_supported = 0;
                            entity.authorAvatar = app.getAvatarUrl();
                            entity.authorName = app.getUserName();
                            Message msg = Message.obtain();
                            entity.sendStatus = Json2Obj.getErrMsg(res);
                            msg.obj = entity;
                            msg.what = UPLOADSUCCESS;
                            mHandler.sendMessage(msg);
                            Log.e(TAG, "send succ, " + res.toString());
                        } else {
                            // An error code other than 0 is treated as a failed send, and the
                            // server's error message is what the toast shows.
                            Message msg = Message.obtain();
                            entity.id = 88888;
                            entity.sendStatus = Json2Obj.getErrMsg(res);
                            msg.what = UPLOADFAIL;
                            msg.obj = entity;
                            mHandler.sendMessage(msg);
                            Log.e(TAG, "send fail, " + res.toString());
                        }
                    }
                } catch (AppException e) {
                    e.printStackTrace();
                    Message msg = Message.obtain();
                    msg.what = UPLOADFAIL;
                    entity.id = 88888;
                    entity.sendStatus = "网络不给力";
                    msg.obj = entity;
                    mHandler.sendMessage(msg);
                    e.printStackTrace();
                    Log.e(TAG, "send error, " + e.getMessage());
                }
            }
        }).start();
    }

    /**
     * Called from the adapter when a reply's author name or text is tapped; it records the target,
     * shows "回复:" plus the author in the hint and opens the keyboard.
     */
    public void replyOnClick(ArticleReply reply,View view){
        this.articleReply = reply;
        mEditTextContent.setHint("回复:"+reply.authorName);
        isReply = true;
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput closes the keyboard if it is already open, so a second tap without a
        // reset can hide it again.
        imm.toggleSoftInput (0,InputMethodManager.HIDE_NOT_ALWAYS);
    }
    
    /**
     * Same flow as sendArticleReply, but the comment is posted under articleReply with the text
     * prefixed by its author's name.
     */
    public void sendTOArticleReply(final String contString) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArticleReply entity = new ArticleReply();
                entity.postTime = sf.format(Calendar.getInstance().getTime());
                // For an author "Li" and text "hi" both the optimistic row and the posted content
                // become "@Li:hi".
                entity.contents = "@"+articleReply.authorName +":"+contString;
                Message start   = Message.obtain();
                entity.super_supported = 0;
                entity.id = 88888;
                entity.authorAvatar = app.getAvatarUrl();
                entity.authorName = app.getUserName();
                start.what = SEND_STARTING;
                start.obj  = entity;
                mHandler.sendMessage(start);
                HashMap<String, Object> params = new HashMap<String, Object>();
                String res = null;
                params.put("token", app.getToken());
                params.put("id", mArticle.id);
                params.put("type", mArticle.type);
                params.put("content", contString);
                try {
                    // Uses the article id and type stored on the reply, plus its own id as the
                    // parent, rather than mArticle's values.
                    res = app.pubComment(mContext, app.getToken(), articleReply.articleId, articleReply.articleType, articleReply.id, "@"+articleReply.authorName +":"+contString);
                    if(res != null) {
                        int errCode = Json2Obj.getErrCode(res);
                        if(errCode == 0) {
                            entity.id = Json2Obj.getInt(res, "postid");
                            entity.contents = "@"+articleReply.authorName +":"+contString;
                            entity.postTime = CalendarUtil.YMDHMS_SDF.format(Calendar.getInstance().getTime());
                            entity.super_supported = 0;
                            entity.authorAvatar = app.getAvatarUrl();
                            entity.authorName = app.getUserName();
                            entity.sendStatus = Json2Obj.getErrMsg(res);
                            Message msg = Message.obtain();
                            msg.what = UPLOADSUCCESS;
                            msg.obj = entity;
                            mHandler.sendMessage(msg);
                            Log.e(TAG, "upload image succ, " + res.toString());
                        } else {
                            Message msg = Message.obtain();
                            msg.what = UPLOADFAIL;
                            entity.sendStatus = Json2Obj.getErrMsg(res);
                            msg.obj = entity;
                            mHandler.sendMessage(msg);
                            Log.e(TAG, "upload image fail, " + res.toString());
                        }
                    }
                } catch (AppException e) {
                    e.printStackTrace();
                    Message msg = Message.obtain();
                    msg.what = UPLOADFAIL;
                    entity.sendStatus = "网络不给力";
                    msg.obj = entity;
                    mHandler.sendMessage(msg);
                    e.printStackTrace();
                    Log.e(TAG, "upload pm image error, " + e.getMessage());
                }
            }
        }).start();
    }

    /**
     * Date-only format used for the optimistic timestamp of a row that is still sending.
     */
    SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
    
    /**
     * Finds the local row whose text equals content, removes it and sends the text again as a new
     * top-level comment; with no match nothing happens.
     */
    public void resend(String content) {
        ArticleReply target = null;
        for (ArticleReply entity : data) {
            // The loop does not stop at a match, so when several local rows have the same text the
            // last one is chosen.
            if(entity.isLocal && (content != null && (content.equals(entity.contents)))) {
                target = entity;
            }
        }
        if(target != null) {
            // The old row goes first because sendArticleReply adds a fresh optimistic row for the
            // same text.
            data.remove(target);
            sendArticleReply(content);
        }
    }
    
    /**
     * Draws each reply as a left bubble for other users or a right bubble for the current user,
     * and handles avatars, likes, reply taps and link styling for each row.
     */
    public class ReplyMsgAdapter extends BaseAdapter {
        /**
         * Values returned by getItemViewType: 0 for left rows and 1 for right rows.
         */
        class IMsgViewType {
            public static final int IMVT_COM_MSG = 0;
            public static final int IMVT_TO_MSG = 1;
        }
        /**
         * The list being drawn; after initFeedbackMsg it is the activity's own data list, not a
         * copy.
         */
        private List<ArticleReply> coll;
        private LayoutInflater mInflater;
        private Context ctx ;
        public ReplyMsgAdapter(Context context) {
            ctx = context;
            coll = new ArrayList<ArticleReply>();
            Activity act = (Activity) ctx;
            // Also assigns the activity's app field from the context, so ctx must be an Activity
            // whose application is a JinghuaApplication.
            app = (JinghuaApplication) act.getApplication();
            mInflater = LayoutInflater.from(context);
        }

        /**
         * Replaces the backing list by reference and redraws; later changes to the same list
         * appear after notifyDataSetChanged.
         */
        public void initFeedbackMsg(List<ArticleReply> list) {
            coll = list;
            super.notifyDataSetChanged();
        }

        public boolean areAllItemsEnabled() {
            return false;
        }

        /**
         * No row is selectable as a whole, so taps reach only the per-view listeners set in
         * getView.
         */
        public boolean isEnabled(int position) {
            return false;
        }

        public int getCount() {
            return coll.size();
        }

        public Object getItem(int position) {
            return coll.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Keeps recycled views matched to their layout, so a convertView whose tag is ViewLeft is
         * never handed to a right-side row.
         */
        @Override
        public int getItemViewType(int position) {
            ArticleReply entity = coll.get(position);
            return entity.isLeftMsg ? IMsgViewType.IMVT_COM_MSG : IMsgViewType.IMVT_TO_MSG;
        }

        /**
         * Must equal the number of distinct values getItemViewType can return, here 0 and 1.
         */
        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ArticleReply entity = coll.get(position);
            boolean isLeftMsg = entity.isLeftMsg;
            ViewLeft viewleft = null;
            ViewRight viewRight = null;
            // A new view is inflated with its holder stored as the tag; otherwise the holder of a
            // same-type recycled view is reused.
            if (convertView == null) {
                if (isLeftMsg) {
                    convertView = mInflater.inflate(R.layout.reply_msg_left, null, false);
                    viewleft = new ViewLeft();
                    viewleft.name = (TextView) convertView.findViewById(R.id.author_name);
                    viewleft.tvSendTime = (TextView) convertView.findViewById(R.id.tv_sendtime);
                    viewleft.tvContent = (TextView) convertView.findViewById(R.id.tv_chatcontent);
                    viewleft.authorAvatar = (RoundedImageView)convertView.findViewById(R.id.author_avatar);
                    viewleft.supportBtn = (ImageView) convertView.findViewById(R.id.support_btn);
                    viewleft.textView = (TextView)convertView.findViewById(R.id.animation);
                    convertView.setTag(viewleft);
                } else {
                    convertView = mInflater.inflate(R.layout.reply_msg_right, null, false);
                    viewRight = new ViewRight();
                    viewRight.authorAvatar = (RoundedImageView)convertView.findViewById(R.id.author_avatar);
                    viewRight.tvSendTime = (TextView) convertView.findViewById(R.id.tv_sendtime);
                    viewRight.tvContent = (TextView) convertView.findViewById(R.id.tv_chatcontent);
                    viewRight.progressBar = (ProgressBar) convertView.findViewById(R.id.send_feedback_progressbar);
                    viewRight.isSendFailed = (ImageView) convertView.findViewById(R.id.item_is_failed);
                    viewRight.statusMsg = (TextView) convertView.findViewById(R.id.status_msg);
                    convertView.setTag(viewRight);
                }
            } else {
                if (isLeftMsg) {
                    viewleft = (ViewLeft) convertView.getTag();
                } else {
                    viewRight = (ViewRight) convertView.getTag();
                }
            }
            
            if (isLeftMsg) {
                String faceURL = entity.authorAvatar;
                // Default or empty avatar addresses show the app icon without contacting the image
                // loader.
                if(faceURL.endsWith("defavatar.gif") || FileUtils.isEmpty(faceURL)){
                    viewleft.authorAvatar.setImageResource(R.drawable.ic_launcher);
                }else {
                    ImageLoader imageLoader = ImageLoader.getInstance();
                    // Options are rebuilt on every bind; resetViewBeforeLoading clears the
                    // recycled view so an old avatar is not seen while the new one loads.
                    DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageForEmptyUri(R.drawable.ic_launcher) // 设置图片Uri为空或是错误的时候显示的图片
                    .showImageOnFail(R.drawable.ic_launcher)  // 设置图片加载或解码过程中发生错误显示的图片
                    .resetViewBeforeLoading(true)
                    .cacheInMemory(true) // 设置下载的图片是否缓存在内存中
                    .cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
                    .imageScaleType(ImageScaleType.NONE)  //设置图片以如何的编码方式显示
                    .bitmapConfig(Bitmap.Config.ARGB_8888)  //设置图片的解码类型
                    .displayer(new SimpleBitmapDisplayer())
                    .build();
                    imageLoader.displayImage(faceURL, viewleft.authorAvatar, options,new SimpleImageLoadingListener(){

                        @Override
                        public void onLoadingStarted(String imageUri, View view) {

                        }
                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            
                            
                        }
                        @Override
                        public void onLoadingComplete(String imageUri, View view,
                                Bitmap loadedImage) {
                        }
                        
                    });
                    }
                // supported == 1 shows the liked look and disables the button so the same reply
                // cannot be liked twice from this row.
                if(entity.supported==1){
                    viewleft.supportBtn.setImageDrawable(ctx.getResources().getDrawable(R.drawable.reply_support_bg));
                    viewleft.supportBtn.setEnabled(false);
                }else {
                    viewleft.supportBtn.setImageDrawable(ctx.getResources().getDrawable(R.drawable.reply_supported_bg));
                    viewleft.supportBtn.setEnabled(true);
                }
                // Support.onClick reads the reply back from this tag, so it must be set on every
                // bind, including for recycled views.
                viewleft.supportBtn.setTag(entity);
                viewleft.name.setText(entity.authorName);
                // Tapping the author's name or the text starts a reply to this row through
                // replyOnClick.
                viewleft.name.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        ReplyArticleActivity act = (ReplyArticleActivity) ctx;
                        act.replyOnClick(entity, arg0);
                    }
                });
                // postTime can be either server text or a local date from sf; CalendarUtil turns
                // both into display text.
                viewleft.tvSendTime.setText(CalendarUtil.getFavTimeFormat2(entity.postTime));
                // Emoticon codes in the text are converted to image spans before links are added
                // by repUrl.
                SpannableString spannableString = FaceConversionUtil.getInstace().getExpressionString(ctx,entity.contents);
                viewleft.tvContent.setText(spannableString);
                viewleft.tvContent.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        ReplyArticleActivity act = (ReplyArticleActivity) ctx;
                        act.replyOnClick(entity, arg0);
                    }
                });
                // A new Support is made for each bind; its handler is created here on the UI
                // thread, which is where its animation must run.
                viewleft.supportBtn.setOnClickListener(new Support(viewleft.textView));
                // Runs after setText, since it reads the current text and rewraps its link spans.
                repUrl(viewleft.tvContent);
            } else {
                String faceURL = entity.authorAvatar;
                if(faceURL.endsWith("defavatar.gif") || FileUtils.isEmpty(faceURL)){
                    viewRight.authorAvatar.setImageResource(R.drawable.ic_launcher);
                }else {
                    ImageLoader imageLoader = ImageLoader.getInstance();
                    DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageForEmptyUri(R.drawable.ic_launcher) // 设置图片Uri为空或是错误的时候显示的图片
                    .showImageOnFail(R.drawable.ic_launcher)  // 设置图片加载或解码过程中发生错误显示的图片
                    .resetViewBeforeLoading(true)
                    .cacheInMemory(true) // 设置下载的图片是否缓存在内存中
                    .cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
                    .imageScaleType(ImageScaleType.NONE)  //设置图片以如何的编码方式显示
                    .bitmapConfig(Bitmap.Config.ARGB_8888)  //设置图片的解码类型
                    .displayer(new SimpleBitmapDisplayer())
                    .build();
                    imageLoader.displayImage(faceURL, viewRight.authorAvatar, options,new SimpleImageLoadingListener(){

                        @Override
                        public void onLoadingStarted(String imageUri, View view) {

                        }
                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            
                            
                        }
                        @Override
                        public void onLoadingComplete(String imageUri, View view,
                                Bitmap loadedImage) {
                        }
                        
                    });
                    }
                viewRight.tvSendTime.setText(CalendarUtil.getFavTimeFormat2(entity.postTime));
                SpannableString spannableString = FaceConversionUtil.getInstace().getExpressionString(ctx, entity.contents);
                viewRight.tvContent.setText(spannableString);
                repUrl(viewRight.tvContent);
                // Only rows added by this screen's sending use sendingStatus; server rows always
                // show as plain sent messages.
                if (entity.isLocal) {
                    // Status 0 means the request is still in progress, so the spinner shows and
                    // the failure icon stays hidden.
                    if (entity.sendingStatus == 0) {
                        viewRight.tvContent.setVisibility(View.VISIBLE);
                        viewRight.authorAvatar.setVisibility(View.VISIBLE);
                        viewRight.isSendFailed.setVisibility(View.GONE);
                        viewRight.progressBar.setVisibility(View.VISIBLE);
                        viewRight.statusMsg.setVisibility(View.GONE);
                        viewRight.tvContent.setOnClickListener(null);
                    } else if (entity.sendingStatus == 1) {
                        viewRight.tvContent.setVisibility(View.VISIBLE);
                        viewRight.authorAvatar.setVisibility(View.VISIBLE);
                        viewRight.progressBar.setVisibility(View.GONE);
                        viewRight.isSendFailed.setVisibility(View.GONE);
                        viewRight.statusMsg.setVisibility(View.GONE);
                        viewRight.statusMsg.setText(entity.sendStatus);
                        viewRight.tvContent.setOnClickListener(null);
                    } else if (entity.sendingStatus == 2) {
                        viewRight.progressBar.setVisibility(View.GONE);
                        viewRight.isSendFailed.setVisibility(View.GONE);
                        viewRight.statusMsg.setVisibility(View.GONE);
                        viewRight.statusMsg.setText(entity.sendStatus);
                        viewRight.tvContent.setOnClickListener(null);
                        viewRight.tvContent.setVisibility(View.GONE);
                        viewRight.authorAvatar.setVisibility(View.GONE);
                    }
                } else {
                    viewRight.tvContent.setVisibility(View.VISIBLE);
                    viewRight.authorAvatar.setVisibility(View.VISIBLE);
                    viewRight.isSendFailed.setVisibility(View.GONE);
                    viewRight.progressBar.setVisibility(View.GONE);
                    viewRight.statusMsg.setVisibility(View.GONE);
                    viewRight.tvContent.setOnClickListener(null);
                }
            }
            return convertView;
        }
        
        /**
         * Marks web and file addresses in the text as links, then lays a NoLineClickableSpan from
         * ctx over each found link range so links open through that span.
         */
        private void repUrl(TextView tvContent ){
            int flags = 0;
            flags = Pattern.CASE_INSENSITIVE;
            // Case-insensitive match on http, https, ftp or file plus "://"; the last character
            // must not be '.', ',', ';', ':', '!' or '?', so trailing punctuation stays outside
            // the link.
            Pattern p = Pattern.compile("(https?|ftp|file)://[-A-Z0-9+&@#/%?=~_|!:,.;]*[-A-Z0-9+&@#/%=~_|]", flags);
            Linkify.addLinks(tvContent, p, "");
            CharSequence text = tvContent.getText();
            // Starts as a copy of the current text with its spans, so emoticon images from
            // getExpressionString are kept.
            SpannableStringBuilder style=new SpannableStringBuilder(text);
            if(text instanceof Spannable){
                int end=text.length();
                Spannable sp=(Spannable)text;
                URLSpan[] urls=sp.getSpans(0, end, URLSpan.class);
                // Each URLSpan range gets a clickable span with the same start and end; with no
                // links the text is set back unchanged.
                for (URLSpan url : urls ) {
                    NoLineClickableSpan noLinkSpan = new NoLineClickableSpan(ctx, url.getURL());
                    style.setSpan(noLinkSpan, sp.getSpanStart(url),sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                }
                tvContent.setText(style);
            }
            // Needed for any span in the TextView to react to taps.
            tvContent.setMovementMethod(LinkMovementMethod.getInstance());
        }
        
        /**
         * Holder for views of a left row; getView fills only some of these fields.
         */
        class ViewLeft {
            public TextView tvSendTime;
            public TextView tvContent;
            public TextView name;
            public TextView replyNum;
            public TextView support;
            public RoundedImageView authorAvatar;
            public ImageView supportBtn;
            public ImageView supportedBtn;
            public TextView textView;
        }
        
        /**
         * Holder for views of a right row, including the spinner, failure icon and status text
         * used by sendingStatus.
         */
        class ViewRight {
            public TextView tvSendTime;
            public TextView tvContent;
            public RoundedImageView authorAvatar;
            public ProgressBar progressBar;
            public ImageView isSendFailed;
            public TextView statusMsg;
            public TextView name;
        }
    }
    
    /**
     * Loads replies older than minid and adds them at the top of the list, driven by the header
     * button and pull-to-refresh.
     */
    private class LoadMoreTask extends AsyncTask<Object, Void, ArrayList<ArticleReply>> {
        
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Puts the list into its refreshing state; onPostExecute always ends it, whatever the
            // result.
            mListView.onRefreshing();
        }

        @Override
        protected ArrayList<ArticleReply> doInBackground(Object... args) {
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("did", did);
            ArrayList<ArticleReply> commentList = new ArrayList<ArticleReply>();
            // Same request as LoadTask but with "mod" set to "old", the page after the page field,
            // and minid as the bound.
            String newUrl = AppHttpClients._MakeURL("https://m.api.forum.example/suishen/reply", 
                    new HashMap<String, Object>() {
                        {
                            put("pv", 8);
                            put("id", mArticle.id);
                            put("type", mArticle.type);
                            put("token", app.getToken());
                            put("page", page + 1);
                            String bd = SharedPreferencesUtil.getValue(mContext, "did", "");
                            put("did", bd);
                            put("mod","old");
                            put("minid",minid);
                        }
                    });
            try {
                String str = AppHttpClient.http_get(mContext, newUrl);
                if(str != null) {
                    int errCode = Json2Obj.getErrCode(str);
                    if(errCode == 0) {
                        try {
                            // A missing "reply" array or a missing author_avatar throws
                            // JSONException, since getJSONArray and getString are strict while the
                            // opt calls fall back to defaults.
                            JSONArray array = new JSONObject(str).getJSONArray("reply");
                            for( int i = 0; i < array.length(); i++ ) {
                                ArticleReply tmp = new ArticleReply();
                                tmp.articleId = mArticle.id;
                                tmp.articleType = mArticle.type;
                                JSONObject articleObj = (JSONObject) array.opt(i);
                                tmp.authorAvatar = articleObj.getString("author_avatar");
                                tmp.authorId = articleObj.optInt("author_id");
                                tmp.authorName = articleObj.optString("author_name");
                                tmp.cntReply = articleObj.optInt("cnt_reply");
                                tmp.cntSupport = articleObj.optInt("cnt_support");
                                tmp.contents =  articleObj.optString("contents");
                                tmp.id = articleObj.optInt("id");
                                tmp.postTime = articleObj.optString("posttime");
                                tmp.supported = articleObj.optInt("supported");
                                tmp.super_supported = articleObj.optInt("super_supported");
                                // As in LoadTask: the user's own replies on the right, others' on the left.
                                tmp.isLeftMsg = !app.isLogin() || app.getUid() != tmp.authorId;
                                commentList.add(tmp);
                            }
                            return commentList;
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Parse errors return null, so onPostExecute leaves data as it was.
                            return null;
                        }
                    } else {
                        return commentList;
                    }
                }
                // A null body or a non-zero error code gives an empty list, which also leaves data
                // unchanged.
                return commentList;
            } catch (AppException e) {
                e.printStackTrace();
            }
            return null;
        }
        @Override
        protected void onPostExecute(ArrayList<ArticleReply> result) {
            super.onPostExecute(result);
            if(result != null && result.size() > 0) {
                ArrayList<ArticleReply> newData = new ArrayList<ArticleReply>() ;
                // The batch is reversed before being put in front, so for a response [c, b, a] the
                // list becomes [a, b, c] followed by the existing rows.
                Collections.reverse(result);
                newData.addAll(result);
                newData.addAll(data);
                data = newData;
                // minid then moves to the first row of the new batch, so the next request asks for
                // replies older still.
                initMinMaxId();
                mAdapter.initFeedbackMsg(data);
            }
            mListView.onRefreshComplete();
        }
    }

    /**
     * Loads the newest replies after maxid, appends them, and is the step that enables the input
     * and send button.
     */
    private class LoadTask extends AsyncTask<Object, Void, ArrayList<ArticleReply>> {
        
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress bar is hidden again in onPostExecute, whether or not any replies came
            // back.
            mProgress.setVisibility(View.VISIBLE);
        }

        @Override
        protected ArrayList<ArticleReply> doInBackground(Object... args) {
            ArrayList<ArticleReply> commentList = new ArrayList<ArticleReply>();
            String newUrl = AppHttpClients._MakeURL("https://m.api.forum.example/suishen/reply", 
                    new HashMap<String, Object>() {
                        {
                            put("pv", 8);
                            put("id", mArticle.id);
                            put("type", mArticle.type);
                            put("token", app.getToken());
                            put("page", 1);
                            String bd = SharedPreferencesUtil.getValue(mContext, "did", "");
                            put("did", bd);
                            put("mod", "new");
                            // Asks for replies newer than maxid, which is 0 before any server
                            // reply has been loaded.
                            put("maxid", maxid);
                        }
                    });
            try {
                String str = AppHttpClient.http_get(mContext, newUrl);
                if(str != null) {
                    int errCode = Json2Obj.getErrCode(str);
                    if(errCode == 0) {
                        try {
                            JSONArray array = new JSONObject(str).getJSONArray("reply");
                            for( int i = 0; i < array.length(); i++ ) {
                                ArticleReply tmp = new ArticleReply();
                                tmp.articleId = mArticle.id;
                                tmp.articleType = mArticle.type;
                                JSONObject articleObj = (JSONObject) array.opt(i);
                                tmp.authorAvatar = articleObj.getString("author_avatar");
                                tmp.authorId = articleObj.optInt("author_id");
                                tmp.authorName = articleObj.optString("author_name");
                                tmp.cntReply = articleObj.optInt("cnt_reply");
                                tmp.cntSupport = articleObj.optInt("cnt_support");
                                tmp.contents =  articleObj.optString("contents");
                                tmp.id = articleObj.optInt("id");
                                tmp.postTime = articleObj.optString("posttime");
                                tmp.supported = articleObj.optInt("supported");
                                tmp.super_supported = articleObj.optInt("super_supported");
                                Log.e("commentList", tmp.toString());
                                // Signed-out users see every reply on the left; signed-in users
                                // see their own replies, matched by uid, on the right.
                                if(app.isLogin()){
                                    if(app.getUid() == tmp.authorId){
                                        tmp.isLeftMsg = false;
                                    }else {
                                        tmp.isLeftMsg = true;
                                    }
                                }else{
                                    tmp.isLeftMsg = true;
                                }
                                commentList.add(tmp);
                            }
                            return commentList;
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Unlike LoadMoreTask, parse errors return the rows parsed before the
                            // failure instead of null.
                            return commentList;
                        }
                    } else {
                        return commentList;
                    }
                }
            } catch (final AppException e) {
                e.printStackTrace();
                // The toast must run on the UI thread, while doInBackground runs on a worker
                // thread.
                ReplyArticleActivity.this.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        e.makeToast(mContext);
                    }
                });
                
            }
            // A null body or a network failure also ends here with an empty list, so onPostExecute
            // shows the empty view.
            return commentList;
        }
        @Override
        protected void onPostExecute(ArrayList<ArticleReply> result) {
            super.onPostExecute(result);
            if(result != null && result.size() > 0) {
                ArrayList<ArticleReply> newData = new ArrayList<ArticleReply>() ;
                newData.addAll(data);
                // Reversed and appended after existing rows, so for a response [c, b, a] the new
                // rows end the list as a, b, c.
                Collections.reverse(result);
                newData.addAll(result);
                data = newData;
                initMinMaxId();
                mAdapter.initFeedbackMsg(data);
                // Scrolls to the last row so the newest replies are visible.
                mListView.setSelection(data.size()-1);
                
            }
            // An empty result only sets the empty view; the list itself is not changed.
            if(result != null && result.size() == 0){
                setEmptyContentView();
            }
            // Runs for every result, so the user can write even if loading failed.
            mEditTextContent.setEnabled(true);
            mBtnSend.setEnabled(true);
            mProgress.setVisibility(View.GONE);
        }
    }
    
    /**
     * Likes one reply: the row is updated and animated at once, then the request is posted on a
     * worker thread and only its errors are reported back.
     */
    private class Support implements OnClickListener {
        /**
         * Created when Support is built in getView, so it is bound to the UI thread's looper and
         * may touch views.
         */
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    Log.e("dev", "赞000");
                    textView.setVisibility(View.VISIBLE);
                    Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.applaud_animation);  
                    textView.startAnimation(animation);
                    // The "+1" label is shown for 200 ms and then hidden again, on the same
                    // handler.
                    postDelayed(new Runnable() {  
                        public void run() {  
                            textView.setVisibility(View.INVISIBLE);  
                        }  
                    }, 200);
                    // The redraw picks up supported = 1 set on the worker thread and shows the
                    // row's like button as disabled.
                    mAdapter.notifyDataSetChanged();
                }
            }
        };

        private TextView textView ;
        public Support(){
            
        }
        /**
         * textView is the row's animation label; the no-argument constructor leaves it null, so
         * handleMessage would fail on it.
         */
        public Support(TextView textView){
            this.textView = textView;
        }
        @Override
        public void onClick(final View v) {
            Log.e("dev", "赞");
            new Thread() {
                @Override
                public void run() {
                    Message msg = Message.obtain();
                    HashMap<String, Object> params = new HashMap<String, Object>();
                    params.put("pv", 2);
                    params.put("token", app.getToken());
                    params.put("id", mArticle.id);
                    params.put("platform", "android");
                    params.put("type", mArticle.type);
                    // The reply comes from the button's tag set in getView, so the click always
                    // likes the row that was last bound to this button.
                    ArticleReply articleReArticle = (ArticleReply)v.getTag();
                    params.put("postid", articleReArticle.id);
                    String bd = SharedPreferencesUtil.getValue(mContext, "did", "");
                    params.put("did", bd);
                    try {
                        // The count and state change before the request is sent, so the liked look
                        // appears even if the server later refuses.
                        articleReArticle.cntSupport ++;
                        articleReArticle.supported = 1;
                        msg.what = 1;
                        // Triggers the animation and redraw before the network call returns.
                        handler.sendMessage(msg);
                        String res = AppHttpClient.http_post("https://m.api.forum.example/suishen/support/reply", params);
                        if(res != null) {
                            UmengAgent.onEvent(mContext, "support_reply");
                            int errCode = Json2Obj.getErrCode(res);
                            if(errCode == 0) {
                                Log.e("dev", "赞000");
                            } else if(errCode == 2) {
                                Log.e("dev", "已经赞");
                                ReplyArticleActivity.this.runOnUiThread(new Runnable(){

                                    @Override
                                    public void run() {
                                        v.setEnabled(false);
                                        CustomToast.showToast(mContext,  "已经赞过");
                                    }
                                    
                                });
                            }
                        }
                    } catch (final AppException e) {
                        e.printStackTrace();
                        ReplyArticleActivity.this.runOnUiThread(new Runnable(){

                            @Override
                            public void run() {
                                // A network failure enables the button again so the user can
                                // retry, although supported stays 1 on the reply.
                                v.setEnabled(true);
                                CustomToast.showToast(mContext,  "赞失败");
                            }
                            
                        });
                    }
                }
            }.start();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports the screen to both analytics libraries under TAG; onPause ends the same
        // sessions.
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
    public void onBackPressed() {
        // super.onBackPressed finishes the activity before the draft is cleared and reply mode
        // ends.
        super.onBackPressed();
        Log.e("back", "onBackPressed");
        mEditTextContent.setText("");
        mEditTextContent.setHint("点击某条消息即可回复它");
        isReply = false;
    }

    @Override
    protected void onDestroy() {
        // Stops the timer, if one was set, before the activity is destroyed.
        if(timer != null) 
          {  
              timer.cancel();  
              timer = null;  
          } 
        super.onDestroy();
    }
}
