/*
 * Shows the signed-in user's favorite articles, read from ArticleFavDAO, in a list, and opens
 * ArticleViewActivity with the tapped Article. When the activity is created it sets the adapter,
 * registers a receiver for FAV_CHANGED_ACTION, and then loads data, starting a sync first if the
 * user is logged in. Every load goes through showFavs: a non-empty result goes to the adapter, and
 * an empty one posts NO_FAV to mHandler, which installs the empty view. The receiver is
 * unregistered in onDestroy, which pairs it with its registration in onActivityCreated.
 */
package com.lorvotra.jinghua.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lorvotra.jinghua.R;
import com.lorvotra.jinghua.activity.ArticleViewActivity;
import com.lorvotra.jinghua.adapter.FavArticleAdapter;
import com.lorvotra.jinghua.dao.ArticleFavDAO;
import com.lorvotra.jinghua.model.Article;
import com.lorvotra.jinghua.utils.Log;
import com.lorvotra.jinghua.utils.SyncFavUtils;
import com.lorvotra.jinghua.utils.UmengAgent;

import java.util.ArrayList;

public class FavoriteFragment extends BaseListFragment {
	private ListView mListView;
	public  final static String FAV_CHANGED_ACTION = "com.lorvotra.jinghua.action.fav_changed";
	private static final String tag = "com.lorvotra.jinghua.fragment.FavoriteFragment";
	public final static int NO_FAV = 0 ;
	private FavArticleAdapter favAdapter;
	private ArrayList<Article> favs = new ArrayList<Article>();
	
	

	/**
	 * 当前没有收藏
	 */
	private Handler mHandler = new Handler() {
		// The Handler is created without a Looper argument, so it binds to the thread that builds
		// the fragment, and setEmptyContentView runs there after showFavs has returned.
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case NO_FAV:
				setEmptyContentView();
				break;
			default:
				break;
			}
		}

	};

	/** A toggle or a finished sync changed the table: read it again (a sync here would broadcast again). */
	private BroadcastReceiver mFavChangedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			showFavs();
		}
	};
	
	/**
	 * 无收藏的情况下显示
	 */
	private void setEmptyContentView() {

		int viewId; 
		// Both branches pick the same view id, so night mode does not change which empty view is
		// shown.
		if (app.isNightMode()) {
			viewId = R.id.no_fav_empty_view;
		} else {
			viewId = R.id.no_fav_empty_view;
		}
		
			// The empty view is looked up in the activity's layout, not in this fragment's
			// inflated view.
			mListView.setEmptyView(activity.findViewById(viewId));
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(tag, "onCreate");
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.i(tag,"onActivityCreated");
		// activity加载完毕
		mListView = getListView();
		//获取数据库数据，如果没有数据，则显示空页面。
		
		favAdapter = new FavArticleAdapter(activity);
		mListView.setAdapter(favAdapter);
		// Registered before intData starts the sync, whose end broadcast would otherwise be missed.
		activity.registerReceiver(mFavChangedReceiver, new IntentFilter(FAV_CHANGED_ACTION));
		intData();
			
			// 设置点击事件
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					UmengAgent.onEvent(getActivity(), "fav_item");
					Intent intent = new Intent(getActivity(), ArticleViewActivity.class);
					// The item comes from the adapter at the tapped position and is passed whole
					// as the "article" extra.
					Article article = (Article)parent.getAdapter().getItem(position);
					intent.putExtra("article", article);
					startActivity(intent);
				}
			});
	}
	
	/**
	 * Local rows are shown at once. Changes brought in by the sync arrive later through the
	 * FAV_CHANGED_ACTION receiver, which calls showFavs again.
	 */
	public void intData(){
		if (app.isLogin()) {
			Log.e("favActivity", "同步 对比 收藏");
			SyncFavUtils.syncFavActivle(context,app,true);
		}
		showFavs();
	}

	private void showFavs() {
		favs.clear();
		// Only rows for the current uid are loaded, and the field is replaced by the DAO's
		// returned list.
		favs = ArticleFavDAO.getInstantce(context).getAllFavArticles(app.getUid());
		// With no favorites, the adapter is only notified and not handed the new list, and the
		// empty view is installed later through mHandler.
		if (favs.size() < 1){
			Message msg = Message.obtain();
			msg.what = NO_FAV;
			mHandler.sendMessage(msg);
			favAdapter.notifyDataSetChanged();
		}else {
			favAdapter.initData(favs);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View favView = inflater.inflate(R.layout.favorite_fragment, container,false);
		Log.i(tag,"onCreateView");
		return favView;
	}
	
	@Override
	public void onDestroy() {
		// This runs in onDestroy, so the receiver stays registered while the fragment is paused or
		// stopped and can still reload the list then.
		activity.unregisterReceiver(mFavChangedReceiver);
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		// The analytics page name is a fixed string, the same one reported in onResume.
		UmengAgent.onPause("UserCenterActivity");
	}
	
	@Override
	public void onResume() {
		super.onResume();
		UmengAgent.onResume("UserCenterActivity");
	}
}
