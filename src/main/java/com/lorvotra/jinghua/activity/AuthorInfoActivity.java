/*
 * Shows an author's profile (name, read and favourite counts, signature and avatar) and up to four
 * rows of their topics, using the id and name passed in the launching Intent. loadAuthorInfo hides
 * the content, shows a progress bar and fetches the profile on a background thread through
 * getAuthorInfo. On success it fills the views on the UI thread and stores the topic list in
 * mTopics, which TopicsAdapter reads directly. The outcome reaches mHandler as LOAD_AUTHOR_SUCCESS
 * or LOAD_AUTHOR_ERR, which switches between content, progress and an error view, and tapping the
 * error view posts RELOAD_AUTHOR to fetch again. Tapping a topic opens it in ArticleViewActivity,
 * and tapping the fourth row opens AuthorTopicsActivity with the full list.
 */
package com.lorvotra.jinghua.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.lorvotra.jinghua.AppException;
import com.lorvotra.jinghua.AppManager;
import com.lorvotra.jinghua.JinghuaApplication;
import com.lorvotra.jinghua.R;
import com.lorvotra.jinghua.https.AppHttpClient;
import com.lorvotra.jinghua.model.Article;
import com.lorvotra.jinghua.model.Author;
import com.lorvotra.jinghua.utils.BaiduMtj;
import com.lorvotra.jinghua.utils.DevicesUtils;
import com.lorvotra.jinghua.utils.Log;
import com.lorvotra.jinghua.utils.NetWorkHelper;
import com.lorvotra.jinghua.utils.UmengAgent;
import com.lorvotra.jinghua.widget.AuthorTopicsListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class AuthorInfoActivity extends Activity
		implements View.OnClickListener {
	private static final String TAG = "AuthorInfoActivity";
	
	/**
	 * Codes for mHandler messages: the load finished, the load failed, or a reload was requested
	 * from the error view.
	 */
	private static final int LOAD_AUTHOR_SUCCESS = 0;
	private static final int LOAD_AUTHOR_ERR = 1;
	private static final int RELOAD_AUTHOR = 2;
	
	private Context mCtx;

	private LayoutInflater mInflater;
	/**
	 * Topics shown by TopicsAdapter. It starts empty, so the adapter reports zero rows until
	 * loadAuthorInfo replaces it with the fetched author's list.
	 */
	private ArrayList<Author.AuthorTopics> mTopics = new ArrayList<Author.AuthorTopics>();
	
	private ImageView mIvBack;
	private TopicsAdapter mAdapter;
	private Author mAuthor;
	private String mUid;
	private String mName;
	private ImageView mAuthorAvatar;
	private ImageView mDefaultAvatar;
	private TextView mAuthorName;
	private TextView mAuthorSignure;
	private TextView mAuthorReadCnt;
	private TextView mAuthorFavCnt;
	private AuthorTopicsListView mList;
	private RelativeLayout mAuthorDo;
	private TextView mTvWrite;
	private RelativeLayout mAuthorInfo;
	private RelativeLayout mAuthorTopics;
	private ProgressBar mProgress;
	private RelativeLayout mLoadError;
	private DisplayImageOptions optionsAuthor;
	private ImageLoader imageLoader;
	private ScrollView mSvAuthorInfo;
	private LinearLayout mLlBoxInfo;
	private View mIvLine2;
	private JinghuaApplication app;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mCtx = this;
		AppManager.getAppManager().addActivity(this);
		app = (JinghuaApplication) getApplication();
		setContentView(R.layout.author_info);
		// Both extras are passed unchanged as the id and authorname request parameters, and
		// getStringExtra yields null for either one the caller left out.
		mUid = getIntent().getStringExtra("id");
		mName = getIntent().getStringExtra("name");
		// initView must run before loadAuthorInfo, which at once changes the visibility of
		// mSvAuthorInfo and mProgress.
		initView();
		loadAuthorInfo(mUid,mName);
		// The adapter is attached while the fetch is still running on another thread, and mTopics
		// only changes later on the UI thread, so the list first shows zero rows.
		mAdapter = new TopicsAdapter(mCtx);
		mList.setAdapter(mAdapter);
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Row index 3 exists only when the author has more than three topics (see
				// getCount), and it links to the full list instead of to a topic.
				if (position == 3) {
					Intent intent = new Intent(AuthorInfoActivity.this, AuthorTopicsActivity.class);	
					intent.putExtra("uid", mUid);
					startActivity(intent);
					
				} else {
					Intent intent = new Intent(AuthorInfoActivity.this, ArticleViewActivity.class);
					Author.AuthorTopics topic = (Author.AuthorTopics) parent.getAdapter().getItem(position);
					// Only id and type are copied from the topic, so ArticleViewActivity receives
					// an Article with its other fields unset here.
					Article article = new Article();
					article.id=topic.id;
					article.type=topic.type;
					intent.putExtra("article", article);
					startActivity(intent);
				}
			}
		});
	}

	public void initView() {
		mIvBack = (ImageView) findViewById(R.id.ivBack);
		mIvBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		mAuthorAvatar = (ImageView) findViewById(R.id.ivAuthorAvatar);
		mDefaultAvatar = (ImageView) findViewById(R.id.ivDefaultAvatar);
		mAuthorName = (TextView) findViewById(R.id.tvAuthorName);
		mAuthorReadCnt = (TextView) findViewById(R.id.tvReadCnt);
		mAuthorFavCnt = (TextView) findViewById(R.id.tvFavCnt);
		mAuthorSignure = (TextView) findViewById(R.id.tvAuthorSignure);
		mList = (AuthorTopicsListView) findViewById(R.id.lvTopics);
		mAuthorDo = (RelativeLayout) findViewById(R.id.rlAuthorDo);
		mAuthorDo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				UmengAgent.onEvent(mCtx, "author_post");
				Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.wandoujia.com/apps/com.lorvotra"));
				startActivity(it);
			}
		});
		mTvWrite = (TextView) findViewById(R.id.tvWrite);
		// Grey in night mode and green otherwise, the same pair used for the title of the topic
		// list's more row.
		mTvWrite.setTextColor(app.isNightMode()?Color.parseColor("#7f7f7f"):Color.parseColor("#45a252"));
		mAuthorInfo = (RelativeLayout) findViewById(R.id.rlAuthorInfo);
		mAuthorTopics = (RelativeLayout) findViewById(R.id.rlAuthorTopics);
		mProgress = (ProgressBar) findViewById(R.id.progress);
		mProgress.setVisibility(View.VISIBLE);
		mLoadError = (RelativeLayout) findViewById(R.id.rlLoadError);
		mLoadError.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The RELOAD_AUTHOR case hides this error view and starts a new fetch.
				mHandler.sendEmptyMessage(RELOAD_AUTHOR);
			}
		});
		mSvAuthorInfo = (ScrollView) findViewById(R.id.svAuthorInfo);
		mLlBoxInfo = (LinearLayout) findViewById(R.id.llBoxInfo);
		mIvLine2 = findViewById(R.id.tvLine2);
	}
	
	/**
	 * Created as a field while the activity is built on the main thread, so messages sent from the
	 * loader thread are handled on the UI thread, where views may be touched.
	 */
	private Handler mHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOAD_AUTHOR_SUCCESS:
				Log.i("dev", "success");
				mProgress.setVisibility(View.GONE);
				mLoadError.setVisibility(View.GONE);
				mSvAuthorInfo.setVisibility(View.VISIBLE);
				// The list sits inside a ScrollView, so it is resized to its full content height
				// once data has loaded. The ScrollView was gone until now, so the resize waits for
				// the layout pass that gives the list its width.
				mList.post(new Runnable() {
					@Override
					public void run() {
						setListViewHeightBasedOnChildren(mList);
					}
				});
				break;
			case LOAD_AUTHOR_ERR:
				Log.i("dev", "error");
				mSvAuthorInfo.setVisibility(View.GONE);
				mProgress.setVisibility(View.GONE);
				mLoadError.setVisibility(View.VISIBLE);
				break;
			// This is the last case, so it needs no break. loadAuthorInfo shows the progress bar
			// again.
			case RELOAD_AUTHOR:
				mLoadError.setVisibility(View.GONE);
				loadAuthorInfo(mUid,mName);
			}
		}
	};

	
	/**
	 * 重新计算ListView的高度，解决ScrollView和ListView两个View都有滚动的效果，在嵌套使用时起冲突的问题
	 * 
	 * @param listView
	 */
public static void setListViewHeightBasedOnChildren(AuthorTopicsListView listView) {  
        ListAdapter listAdapter = listView.getAdapter();   
        if (listAdapter == null) {  
            // pre-condition  
            return;  
        }  
    
        int totalHeight = 0;  
        // Rows are measured no wider than the list, so wrapped text gets the right height. Their
        // height is UNSPECIFIED, so each row reports its full size.
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(  
                listView.getWidth(), View.MeasureSpec.AT_MOST);  
        View listItem = null;  
        for (int i = 0; i < listAdapter.getCount(); i++) {  
            // The previous row view is passed back as convertView, so the adapter reuses one view
            // to measure every row instead of inflating one per row.
            listItem = listAdapter.getView(i, listItem, listView);  
            // Only the first, newly created view is given layout params, because later passes
            // reuse the same view and keep them.
            if (i == 0) {  
                listItem.setLayoutParams(new ViewGroup.LayoutParams(  
                        widthMeasureSpec, ViewGroup.LayoutParams.WRAP_CONTENT));  
            }  
    
            listItem.measure(widthMeasureSpec, View.MeasureSpec.UNSPECIFIED);  
            totalHeight += listItem.getMeasuredHeight();  
        }  
    
        ViewGroup.LayoutParams params = listView.getLayoutParams();  
        // Rows plus the gaps between them: 4 rows of 60px with 1px dividers give 240 + 3 = 243.
        // With no rows, the total is 0.
        params.height = totalHeight   
                + (listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));  
        // listView.getDividerHeight()获取子项间分隔符占用的高度  
        // params.height最后得到整个ListView完整显示需要的高度  
        listView.setLayoutParams(params);  
        listView.requestLayout();
	}
   
	

	@Override
	public void onClick(View v) {
		
	}
	
	/**
	 * Must be called on the UI thread, since it changes view visibility before starting the
	 * thread. The thread writes mAuthor and then hands every view update to the UI thread.
	 */
	public void loadAuthorInfo(final String id, final String name) {
		mSvAuthorInfo.setVisibility(View.GONE);
		mProgress.setVisibility(View.VISIBLE);
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					mAuthor = getAuthorInfo("http://api.host.example/suishen/author",id, name);
					// getAuthorInfo returns an Author whose id stays 0 when there is no network or
					// no response was parsed, so id 0 counts as failure just like null.
					if (mAuthor == null || mAuthor.id == 0) {
						mHandler.sendEmptyMessage(LOAD_AUTHOR_ERR);
					} else {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								mAuthorName.setText(mAuthor.name);
								mAuthorReadCnt.setText(String.valueOf(mAuthor.readcnt));
								mAuthorFavCnt.setText(String.valueOf(mAuthor.favcnt));
								mAuthorSignure.setText(mAuthor.signure);
								
								// Hides the signature line when the server sent an empty
								// signature; optString gives an empty string, not null, for a
								// missing key.
								if (mAuthor.signure.length() > 0) {
									mAuthorSignure.setVisibility(View.VISIBLE);
								} else {
									mAuthorSignure.setVisibility(View.GONE);
								}

								imageLoader = ImageLoader.getInstance();
								// The corner radius is half of 60dp in pixels, so an avatar drawn
								// in a 60dp square comes out as a circle.
								optionsAuthor = new DisplayImageOptions.Builder() // 設置圖片顯示相關參數
										.showStubImage(R.drawable.look_long_image_btn) // 設置图片下载期间显示的图片
										.resetViewBeforeLoading(true)
										.cacheInMemory(true)
										.cacheOnDisc(true)
										.imageScaleType(ImageScaleType.EXACTLY)
										.bitmapConfig(Bitmap.Config.ARGB_8888)
										.displayer(new RoundedBitmapDisplayer(DevicesUtils.dip2px(mCtx,60)/2))
										.build();
						        // 加载图片
						         imageLoader.displayImage(mAuthor.avatar, mAuthorAvatar, optionsAuthor);
						         
						         // 隐藏默认头像
						         mDefaultAvatar.setVisibility(View.GONE);
						         
						        // 判断是否为夜间模式
								if (app.isNightMode()) {
									// setAlpha(int) takes 0 to 255, so 50 dims the avatar in night
									// mode to about a fifth of full opacity.
									mAuthorAvatar.setAlpha(50);
								}
						             
						         // A negative id still counts as a loaded author, since only 0 is
						         // rejected above, but it hides the stats box and its separator
						         // line.
						         if(mAuthor.id<0){
						        	 mIvLine2.setVisibility(View.GONE);
						        	 mLlBoxInfo.setVisibility(View.GONE);
						         }else{
						        	 mIvLine2.setVisibility(View.VISIBLE);
						        	 mLlBoxInfo.setVisibility(View.VISIBLE); 
						         }
						         // TopicsAdapter reads mTopics directly, so replacing the
						         // reference here gives the list its rows. The success message is
						         // sent afterwards, so the height pass in the handler measures the
						         // new rows.
						         mTopics = mAuthor.topics;
						         mHandler.sendEmptyMessage(LOAD_AUTHOR_SUCCESS);
							}
						});
					}
				} catch (AppException e) {
					e.printStackTrace();
					// An AppException from the HTTP call lands here on the background thread, and
					// the handler carries the error to the UI thread.
					mHandler.sendEmptyMessage(LOAD_AUTHOR_ERR);
				}
			}
		}).start();
	}
	
	/**
	 * 读取作者信息
	 * @throws AppException
	 */
	public Author getAuthorInfo(String url,String id,String name) throws AppException {
		// Starts as an empty Author, which is returned unchanged when there is no network or the
		// URL is not the author endpoint.
		Author author = new Author();
		
		if (NetWorkHelper.isNetworkConnected(app.getApplicationContext())) {
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("id", id);
			params.put("authorname", name);
			// Only this endpoint has a parser, so any other URL skips the request entirely.
			if ("http://api.host.example/suishen/author".equals(url)) {
				String authorJson = AppHttpClient.http_post(url, params);
				try {
					JSONObject obj = new JSONObject(authorJson);
					JSONObject authorObj = obj.getJSONObject("author");
					JSONArray topicsObj = obj.getJSONArray("topics");
					author.id = authorObj.optInt("id");
					author.key = authorObj.optString("key");
					author.name = authorObj.optString("username");
					author.homepage = authorObj.optString("homepage");
					author.signure = authorObj.optString("signure");
					author.avatar = authorObj.optString("avatar");
					author.favcnt = authorObj.optInt("favcnt");
					author.readcnt = authorObj.optInt("readcnt");
					// Each element of topics is read as an object, and id, type and title default
					// to 0, 0 and an empty string when absent.
					for (int i = 0; i < topicsObj.length(); i++) {
						Author.AuthorTopics topic = author.new AuthorTopics();
						JSONObject t = (JSONObject) topicsObj.opt(i);
						topic.id = t.optInt("id");
						topic.type = t.optInt("type");
						topic.title = t.optString("title");
						author.topics.add(topic);
					}
					// topiccnt is read from the top level of the response, not from the author
					// object. It is the total shown on the more row.
					author.topiccnt = obj.optInt("topiccnt");
					return author;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return author;
	}
	

	/**
	 * As an inner class it reads the activity's mTopics, mAuthor and app directly, and its
	 * constructor also sets the activity's mInflater used by getView.
	 */
	class TopicsAdapter extends BaseAdapter {


		public TopicsAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// At most four rows are shown: three topics plus a more row. For example, 7 topics
			// give 4 rows, 2 topics give 2 rows, and an empty list gives 0.
			int nums = mTopics.size();
			if (nums > 3) {
				nums = 4;
			}
			return nums;
		}

		@Override
		public Object getItem(int position) {
			return mTopics.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		/**
		 * Returns 2 for a title longer than 15 characters and 1 otherwise, so a 20-character title
		 * gives 2.
		 */
		public int getItemHeight(int p) {
			Author.AuthorTopics topic = mTopics.get(p);
			return (topic.title.length() > 15) ? 2 : 1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Fetched before the position check, so row 3 also reads mTopics.get(3), which exists
			// whenever getCount returned 4.
			Author.AuthorTopics topic = (Author.AuthorTopics) getItem(position);
			TopicsViewHolder holder = null;
			// A recycled row keeps its TopicsViewHolder in the tag, so findViewById runs only when
			// a row is first inflated.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.author_topic_item, null, false);
				holder = new TopicsViewHolder();
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.nums = (TextView) convertView.findViewById(R.id.nums);
				holder.rightEnter = (ImageView) convertView.findViewById(R.id.ivRightEnter);
				convertView.setTag(holder);
			} else {
				holder = (TopicsViewHolder) convertView.getTag();
			}
			// Both branches set text, visibility and colour, because a recycled view may come from
			// the other kind of row.
			if (position == 3) {
				holder.title.setText("查看更多");
				// Shows the author's total topic count from topiccnt, not the number of topics
				// loaded.
				holder.nums.setText(String.valueOf(mAuthor.topiccnt));
				holder.nums.setVisibility(View.VISIBLE);
				holder.rightEnter.setVisibility(View.VISIBLE);
				holder.title.setTextColor(app.isNightMode()?Color.parseColor("#7F7F7F"):Color.parseColor("#45a252"));
			} else {
				holder.title.setText(topic.title);
				holder.nums.setVisibility(View.GONE);
				holder.rightEnter.setVisibility(View.GONE);
				holder.title.setTextColor(app.isNightMode()?Color.parseColor("#7F7F7F"):Color.parseColor("#000000"));
			}
			return convertView;
		}
		
	}
	
	private class TopicsViewHolder {
		TextView title;
		TextView nums;
		ImageView rightEnter;
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Starts page tracking in both analytics helpers, and onPause ends it, passing the same
		// TAG to the Umeng helper.
		BaiduMtj.onResume(this);
		UmengAgent.onResume(this,TAG);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		BaiduMtj.onPause(this);
		UmengAgent.onPause(this,TAG);
	}
}
