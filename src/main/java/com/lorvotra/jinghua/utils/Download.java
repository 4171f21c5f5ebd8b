/*
 * Downloads a list of articles into the article cache on a background thread. download starts a
 * MyThread only when the list is non-null. Before its loop, the thread checks once that the device
 * is on Wi‑Fi and offline download is enabled. It then fetches each article from the topic
 * endpoint one second apart and writes the JSON with CacheArticleUtil's path helpers, broadcasting
 * the cache-size change after each item.
 */
package com.lorvotra.jinghua.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.lorvotra.jinghua.AppException;
import com.lorvotra.jinghua.JinghuaApplication;
import com.lorvotra.jinghua.https.AppHttpClient;
import com.lorvotra.jinghua.model.Article;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class Download {
	public static final  String TAG = "Download";
	private JinghuaApplication app;
	private Handler mHandler;
	private Context context;
	private ArrayList<Article> infos = null;
	public Download(JinghuaApplication app,ArrayList<Article> infos,Context context,Handler mHandler) {
		this.app = app;
		this.infos = infos;
		Log.e(TAG,"infos size:"+(infos == null ? 0 : infos.size()));
		this.mHandler = mHandler;
		this.context = context;
	}
	
	
	
	 public void download(){
		 if(infos != null){
			MyThread mt = new MyThread(infos);
			mt.start();
		 }
	 }
	 
	 public class MyThread extends Thread{
		private ArrayList<Article> articles;
		public MyThread(ArrayList<Article> articles){
			this.articles = articles;
		}
	
		 int index = 0;
		 @Override
		 public void run(){
			 String articleJson =null;
			 // Checked only once, so changing networks or turning offline download off mid-run
			 // does not stop the loop.
			 if(NetWorkHelper.getNetworkType(context) == JinghuaApplication.NETTYPE_WIFI && app.isOfflineDownload()){
				 Log.e(TAG,"run");
				 for(int i=0;i<articles.size();i++){
					// Reset for each item, so a failed request cannot write the previous article's
					// JSON.
					articleJson = null;
					Article msgItem = articles.get(i);
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("id", msgItem.id);
					params.put("type", msgItem.type);
					params.put("platform", "android");
					params.put("pv", 2);
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
					 try {
						// A failed request is logged and leaves articleJson null, and the loop
						// goes on to the next article.
						articleJson = AppHttpClient.http_post("https://m.api.app.example/suishen/topic",params);
					} catch (AppException e) {
						e.printStackTrace();
					}
					File f = CacheArticleUtil.getCacheDirectory();
					 if (f.exists()) {
							 if (articleJson!=null) {
								 FilesUtil.writeFileToSD(articleJson, CacheArticleUtil.createSavePath(msgItem), CacheArticleUtil.createArticleFileName(msgItem));
							 }
							 // Sent for each article while the cache folder exists, even when
							 // nothing was written. There is no check for an existing file, so
							 // articles already cached are fetched and written again.
							 context.sendBroadcast(new Intent(CacheArticleUtil.ACTION_FAV_CACHE_SIZE_CHANGE));
						 }
				 }
				
			 }
		  }	 
	  }
}
