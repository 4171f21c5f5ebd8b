/*
 * Shows one randomly recommended article each time the user shakes the phone or taps the go
 * button. Either trigger leads to playRockStart, which starts the rock animation, vibrates, resets
 * the panel and calls JSObject.loadRandBest. loadRandBest fetches an article on a new thread:
 * setNetJsonStr parses the response into mArticle and caches it. The thread then posts a result
 * code to mHandler, which fills in the title, avatar and go button on the main thread. mArticle,
 * the static next counter and the static isSensorSuccess flag are shared between that thread, the
 * handler and the JavaScript bridge.
 */
package com.lorvotra.jinghua.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lorvotra.jinghua.AppException;
import com.lorvotra.jinghua.AppManager;
import com.lorvotra.jinghua.JinghuaApplication;
import com.lorvotra.jinghua.R;
import com.lorvotra.jinghua.dao.ArticleHistoryDAO;
import com.lorvotra.jinghua.https.AppHttpClient;
import com.lorvotra.jinghua.https.Json2Obj;
import com.lorvotra.jinghua.model.Article;
import com.lorvotra.jinghua.model.SensorMsg;
import com.lorvotra.jinghua.utils.BaiduMtj;
import com.lorvotra.jinghua.utils.Log;
import com.lorvotra.jinghua.utils.NetWorkHelper;
import com.lorvotra.jinghua.utils.SensorUtil;
import com.lorvotra.jinghua.utils.UmengAgent;
import com.umeng.socialize.bean.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMSsoHandler;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint("SetJavaScriptEnabled")
public class RundBestArticleViewActivity extends ActionBarActivity {
	private static final String TAG = "ArticleViewActivity";

	/**
	 * Message codes dispatched by the single switch in mHandler, so they must stay distinct from
	 * each other and from the SensorMsg codes handled there.
	 */
	private static final int LOAD_WEBVIEW_ERR = 1 ;
	private static final int LOAD_WEBVIEW_SUCCESS = 0 ;
	private static final int FORWARD_VIA_WEIBO = 6 ;
	private static final int RELOAD_WEBVIEW = 2 ;
	/**
	 * Cleared when a shake starts and set when SensorUtil reports the shake has finished playing;
	 * being static, it is shared by every instance of this activity.
	 */
	public static boolean isSensorSuccess = false ;
	private static final int SUPPORT = 3 ;
	private static final int SUPPORT_ERR = 5 ;
	private static final int RE_SUPPORT = 4 ;
	
	/**
	 * Set to true on a successful load and not set back to false anywhere in this class.
	 */
	private boolean loadStatus = false ;  //false为正在加载，true加载完成
	
	/**
	 * True only when the last fetch threw AppException; cleared after any fetch that completes
	 * without throwing.
	 */
	private boolean isLoadErr = false ;  
	private final static int ARTICLE_DELETEING = 7 ;  

	private Activity mCtx ;  

	private SensorUtil sensorUtil ;
	
	private JinghuaApplication app;   
	
	/**
	 * Starts as the intent extra, then is replaced on the worker thread by each fetch; the handler
	 * and the article box click listener read it on the main thread.
	 */
	private Article mArticle ;  
	
	private TextView mTvTip;
	private ImageView mIvRock;
	private ImageView mIvGo;

	ActionBar actionBar;
	
	private RelativeLayout mRlBoxTop;
	private RelativeLayout mRlBoxArticle;
	private ImageView mIvArticleAvatar;
	private TextView mTvArticleTitle;
	private ProgressBar mProgress;

	private MediaPlayer mMpStart;
	
	private JSObject mJsObj ; 

    //传递文章参数时候，下一篇的参数值
	static int next = 0;
	
	
	/**
	 * Created during field initialisation on the main thread, so messages from the fetch thread
	 * and from SensorUtil are handled on the UI thread and may touch views.
	 */
	private Handler mHandler = new Handler() {

	    @Override  
	    @TargetApi(Build.VERSION_CODES.HONEYCOMB)  
	    public void handleMessage(Message msg) {  
	      switch (msg.what) {  
	       // Shows the action bar, hides the spinner, re-enables go, fills the title and avatar
	       // from mArticle and stops the rocking animation.
	       case LOAD_WEBVIEW_SUCCESS:{

	    	    Article obj = (Article) msg.obj ;
	    	    
	    	    loadStatus = true ;

	    		actionBar.show();
	    		mProgress.setVisibility(View.GONE);
	    		mTvTip.setText(R.string.rund_best_after);

				mIvGo.setImageResource(R.drawable.rund_best_go);
				mIvGo.setClickable(true);

				mTvArticleTitle.setText(mArticle.title);

				ImageLoader.getInstance().displayImage(mArticle.avatar, mIvArticleAvatar);

				mRlBoxArticle.setVisibility(View.VISIBLE);
				
				rockAnim(false);
	  
	        break;}
	       // Hides the article box and restores the prompt text, re-enabling go so the user can
	       // try again.
	       case LOAD_WEBVIEW_ERR:{
	    	   
	    	   mRlBoxArticle.setVisibility(View.GONE);
	    		mTvTip.setText(R.string.rund_best_before);
	    		mProgress.setVisibility(View.GONE);
	    		mIvGo.setImageResource(R.drawable.rund_best_go);
	    		mIvGo.setClickable(true);
	   
	        break;
	       }
	       // Puts the panel into its loading state: placeholder avatar, empty title and a visible
	       // spinner.
	       case RELOAD_WEBVIEW:{
	        
	        mRlBoxArticle.setVisibility(View.GONE);
    		mTvTip.setText(R.string.rund_best_before);

			// The go button stays disabled until LOAD_WEBVIEW_SUCCESS or LOAD_WEBVIEW_ERR re-enables it.
			mIvGo.setImageResource(R.drawable.rund_best_go_disable);
			mIvGo.setClickable(false);
			
			mIvArticleAvatar.setImageResource(R.drawable.default_avatar);
			mTvArticleTitle.setText("");
			
			mProgress.setVisibility(View.VISIBLE);
			
	        break;
	       }
	       // 摇一摇开始（由SensorUtil发送）
	       case SensorMsg.MESSAGE_SENSOR:{
	    	   
	    	   // A shake runs the same path as tapping go, but without the extra RELOAD_WEBVIEW
	    	   // message the click listener sends.
	    	   isSensorSuccess = false ;
	    	   
	    	   playRockStart();
	    	   
	     	  	break;
	       }
	       // 摇一摇结束（由SensorUtil发送）
	       case SensorMsg.MESSAGE_SENSOR_STARTROCK_PLAYOVER:{
	    	   
	    	   isSensorSuccess = true ;

	    	   playRockOver();
	    	   
	     	  break;
	       }
	       
	       // Sent when the server reports the article as deleted; the box is hidden but go is left
	       // as it was.
	       case ARTICLE_DELETEING: {
	    	   
	    	   mTvTip.setText(R.string.rund_best_before);
	    	   mRlBoxArticle.setVisibility(View.GONE);
	    	   
	    	   break;
	       } 
	       
	      } 
	    };
	
	};
	
	/** 
	   * 客户端点击条目时处理连接跳转事件 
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
	     // Every finished page load starts another random fetch.
	     mJsObj.loadRandBest();
	    }  
	    @Override  
	    public boolean shouldOverrideUrlLoading(WebView view, String url) {  
	     Uri url_charset = Uri.parse(url);  
	     if ("http".equals(url_charset.getScheme())|| "https".equals(url_charset.getScheme())) {  
	    	 
	      Intent i = new Intent(Intent.ACTION_VIEW, url_charset);  
	      startActivity(i);  
	     }  
	     return true;  
	    }  
	  } 
	  
		@Override
		@SuppressLint("SetJavaScriptEnabled")
		protected void onCreate(Bundle savedInstanceState) {  
		  super.onCreate(savedInstanceState);  
		  Log.e(TAG, "onCreate");
    	  // mCtx is used as the Context by the click listeners and the JavaScript callbacks.
    	  mCtx = this;
    	  //初始化Application的值
    	  AppManager.getAppManager().addActivity(this);
    	  app = (JinghuaApplication) getApplication();

		  setContentView(R.layout.rund_best_article);

		  // May be null if the extra is absent; loadRandBest checks mArticle for null before
		  // reading it.
		  mArticle = (Article) getIntent().getSerializableExtra("article");
		  
		  // Must come after setContentView, because the JSObject constructor looks up the webview
		  // in the inflated layout.
		  mJsObj = new JSObject(this);
		  
		  initActionBar();
		  
			mTvTip = (TextView) findViewById(R.id.tvTip);
			mIvRock = (ImageView) findViewById(R.id.ivRock);
			mIvGo = (ImageView) findViewById(R.id.ivGo);
			mIvGo.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
			    	  // RELOAD_WEBVIEW is sent here and again inside playRockStart; both copies
			    	  // only reset the same views.
			    	  mHandler.sendEmptyMessage(RELOAD_WEBVIEW);
			    	  
			    	  isSensorSuccess = false;
			    	  
			    	  playRockStart();
					
				}
			});
			mRlBoxTop = (RelativeLayout) findViewById(R.id.rlBoxTop);

			mRlBoxArticle = (RelativeLayout) findViewById(R.id.rlBoxArticle);
			mRlBoxArticle.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					Intent intent = new Intent(mCtx, ArticleViewActivity.class);
					intent.putExtra("article", mArticle);
					startActivity(intent);
					
				}
			});
			
			mIvArticleAvatar = (ImageView) findViewById(R.id.ivArticleAvatar);
			mTvArticleTitle = (TextView)findViewById(R.id.tvArticleTitle);
			mProgress = (ProgressBar) findViewById(R.id.progress);
	        
	        // Created after all the views are bound, since the messages it posts to mHandler
	        // update those views.
	        sensorUtil = new SensorUtil(this, mHandler);
	        
	}  

	/**
	 * 初始化Action Bar
	 */
	public void initActionBar() {
		// Replaces the title with a custom layout whose title area acts as a back button.
		actionBar = getSupportActionBar();
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayUseLogoEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		
		// Inflating against a throwaway LinearLayout with attachToRoot false resolves the layout
		// params without attaching the view.
		View view = LayoutInflater.from(this).inflate(R.layout.rund_best_article_title, new LinearLayout(this), false);
		actionBar.setCustomView(view);
		
		Drawable act_bg = getResources().getDrawable(R.drawable.title_bg);
		actionBar.setBackgroundDrawable(act_bg);
		
		RelativeLayout backLayout = (RelativeLayout) actionBar.getCustomView().findViewById(R.id.title);
        backLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				 
				onBackPressed();
				
			}
		});
        
	}
	

	/**
	 * Only logs and passes the call to setNetJsonStr; it runs on the fetch thread.
	 */
	public void setJsonStr(String url) throws AppException {
		Log.e(TAG, "网络获取文章");
	    setNetJsonStr(url);
	}
	

	/**
	 * Makes a blocking GET, so it must run off the main thread. The address comes from next rather
	 * than url; for example, next = 3 gives the same path ending in ?next=3.
	 */
	public void setNetJsonStr(String url)  throws AppException {

	  if (NetWorkHelper.isNetworkConnected(app.getApplicationContext())) {   
 
		   HashMap<String, String> map = new HashMap<String, String>();
		   String jsonStr = AppHttpClient.http_get(mCtx,"http://m.api.app.example/suishen/best/one?next="+next);
		   // Any other error code, or no network at all, leaves an empty mArticle with no
		   // jsonString, so loadRandBest reports a failure rather than the previous article.
		   switch (Json2Obj.getErrCode(jsonStr)){
		   	// The raw JSON is kept in jsonString because loadRandBest treats a non-null jsonString
		   	// as the sign of a successful load.
		   	case 0:
		   		Article article = Json2Obj.parseJson2Article(jsonStr);
		   		article.jsonString = jsonStr;
		   		article.link = article.link;
		   		article.text = article.text;
		   		article.contents = article.contents;
		   		mArticle = article;
		   		
		   		cacheArticle(mArticle);
		   		break;
		   	// Marks the current mArticle as deleted instead of replacing it, so loadRandBest sends
		   	// ARTICLE_DELETEING.
		   	case 1:
		   		mArticle.isDel = true;
		   		break;
		   	default:
		   		mArticle = new Article();
		   		break;
		   }

	  } else {
		  mArticle = new Article();
	  }
	 
	}
	
	/**
	 * Updates the history row when one with the same id and type already exists, and inserts one
	 * otherwise. Exceptions are printed and swallowed, so a storage failure never stops the
	 * success message.
	 */
	private void cacheArticle(Article article) {
		try {
			Log.e(TAG, "begin cache article");
			Article historyArticle = ArticleHistoryDAO.getInstantce(mCtx).getArticle(article.id, article.type);
			if (historyArticle != null){
				ArticleHistoryDAO.getInstantce(mCtx).updateArticle(article);
				Log.e(TAG, "cache 001 article");
			}
			else {
				ArticleHistoryDAO.getInstantce(mCtx).saveArticle(article);
				Log.e(TAG, "cache 002 article");
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	

	// 系统方法
	

	@Override
	protected void onResume() {
		super.onResume();
		BaiduMtj.onResume(this);
		UmengAgent.onResume(this,TAG);
		
		// Listening for shakes happens only while the activity is resumed; onPause removes the
		// listener again.
		if (sensorUtil != null) {
			sensorUtil.regeditListener();
		}
		
	}
	@Override
	protected void onPause() {
		super.onPause();
		BaiduMtj.onPause(this);
		UmengAgent.onPause(this,TAG);
		
		if (sensorUtil != null) {
			sensorUtil.unRegeditListener();
		}
		
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Resetting the static counter makes the next instance start again from next = 0.
		RundBestArticleViewActivity.next = 0;

	}


	/**
	 * 处理社交SSO授权回调
	 */
	@Override  
	protected void onActivityResult(int requestCode, int resultCode, Intent data) { 
		
        //根据requestCode获取对应的SsoHandler
        UMSocialService mController = UMServiceFactory.getUMSocialService(this.getClass().getName(), RequestType.SOCIAL);
        // Returns null when requestCode does not belong to a social SSO request, and the result is
        // then ignored.
        UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode) ;
        if(ssoHandler != null){
           ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
        
	} 
	
	
	/**
	 * 振动器摇晃等待
	 */
	private void playRockStart() {
		
		// RELOAD_WEBVIEW is queued before the fetch thread starts, so the handler always applies
		// the loading state before that fetch's result message. Any exception in this block is
		// swallowed.
		try {

			rockAnim(true);
			addVibrator(200);
			
			mHandler.sendEmptyMessage(RELOAD_WEBVIEW);
		
			mJsObj.loadRandBest();
			
		} catch (Exception e) {
			
		}

	}
	
	/**
	 * 振动器震动结束
	 */
	private void playRockOver() {

	}
	
	
	/**
	 * 增加震动效果
	 * 
	 * @param milliseconds
	 *            震动时间
	 */
	private void addVibrator(long milliseconds) {
		try {
			// A missing vibrator service or other failure is printed and ignored, so the shake
			// flow continues without vibration.
			Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
	        vibrator.vibrate(milliseconds);
	    		
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

	public void rockAnim(boolean b) {
		
		// The animation is reloaded on every call: true starts rocking, false clears it, and
		// setFillAfter keeps the final frame while it runs.
		Animation shakeAnim = AnimationUtils.loadAnimation(mCtx, R.anim.rund_best_article_rock);
		shakeAnim.setFillAfter(true);
		if (b) {
			mIvRock.startAnimation(shakeAnim);
		} else {
			mIvRock.clearAnimation();	//停止摆动
		}
	}
	

	
	/**
	 * 处理js回调Java事件
	 */
	public class JSObject {  
		
	  /**
	   * The page's WebView, found once in the constructor.
	   */
	  private WebView webView = null;  
	  

	  public JSObject(RundBestArticleViewActivity activity) {  
	   webView = (WebView) activity.findViewById(R.id.webview);  
	  }  

	  /** 
	   * pageReload刷新页到主线程中处理 
	   */ 
	  @JavascriptInterface  
	  public void pageReload() {  
		 // Called from page JavaScript; it resets the panel and advances next so the following
		 // fetch asks for the next item, but it does not fetch on its own.
		 mHandler.sendEmptyMessage(RELOAD_WEBVIEW);
		  next++;
	  } 
	  
	  /**
	   * 随机推荐(一键)
	   */
	  @JavascriptInterface
	  public void loadRandBest() {
		  
			// Each call starts its own thread, which writes mArticle before posting exactly one
			// result message.
			new Thread(new Runnable() {
				@Override
				public void run() {

             		try {
             			
             			setJsonStr("http://m.api.app.example/suishen/topic");
						// The deleted flag is checked first and a present jsonString second. For
						// example, no network gives a fresh Article with a null jsonString, which
						// leads to LOAD_WEBVIEW_ERR.
						if (mArticle != null && mArticle.isDel){
							Message msg = Message.obtain();
							msg.what = ARTICLE_DELETEING;
							mHandler.sendMessage(msg);
						}
						else if (mArticle != null && mArticle.jsonString != null) {
							Message msg = Message.obtain();
							msg.what = LOAD_WEBVIEW_SUCCESS;
							msg.obj = mArticle;
							mHandler.sendMessage(msg);
						}else {
							Message msg = Message.obtain();
							msg.what = LOAD_WEBVIEW_ERR;
							mHandler.sendMessage(msg);
						}
						
						isLoadErr = false;
            			
					} catch (AppException e) {
						e.printStackTrace();
						// A thrown AppException also yields LOAD_WEBVIEW_ERR, so go is re-enabled
						// either way.
						isLoadErr = true;
						Message msg = Message.obtain();
						msg.what = LOAD_WEBVIEW_ERR;
						mHandler.sendMessage(msg);
					}

				}
			}).start();
		  
	  }
	  

	  
	  /** 
	   * 查看点击的图片 ,url是解码过，编码URL地址
	   */  
	  @JavascriptInterface  
	  public void photoBrowser(String url) {  
	   // The page passes an encoded URL, which is decoded before being handed to the image viewer.
	   final String _url = URLDecoder.decode(url);  
	   Log.i("ccy", "url:" + url);  
	   // JavaScript bridge methods run on a background thread, so starting the activity is posted
	   // to the UI thread.
	   runOnUiThread(new Runnable() {  
	    @Override  
	    public void run() {  
	    	Intent intent = new Intent(mCtx,ImageViewActivity.class);
	    	intent.putExtra("url", _url);
	     	mCtx.startActivity(intent);
	    }  

	   });  
	  
	  }  
	  
	  /**
	   * 查看图片
	   * @param arr
	   * @param position
	   */
	  @JavascriptInterface
	  public void lookImage(String[] arr,int position) {
		  Log.e(TAG, "lookImage::"+arr.toString()+"position::"+position);
		  ArrayList<String> arrayList = new ArrayList<String>();
		  // The array is copied into an ArrayList so it can be passed as a Serializable intent
		  // extra together with the start position.
		  for(int i=0 ;i < arr.length; i++){
			  
			  arrayList.add(arr[i]);
		  }
		  Intent intent = new Intent(mCtx,ImagesActivity.class);
		  intent.putExtra("position",position );
		  intent.putExtra("articleimages", arrayList);
		  mCtx.startActivity(intent);
		  
	  }
	  /**
	   *点击某个作者,跳转到作者个人页
	   */
	  @JavascriptInterface
	  public void gotoAuthor(final String id, final String name) {
			Log.i("ccy", "url:" + name + ":"  + id);
			// The author id and name are passed unchanged to the author page on the UI thread.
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
	  
	}

}
