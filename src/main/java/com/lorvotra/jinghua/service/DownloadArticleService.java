/*
 * Prefetches one article into the local cache when Wi-Fi is enabled. onHandleIntent reads id and
 * type, and download posts them with pv "3" to the topic endpoint; a nonempty response with err
 * code 0 is parsed into an Article, which keeps the raw JSON and is put at the front of the list
 * serialized under "article_list_0". Failures at each step are only logged.
 */
package com.lorvotra.jinghua.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.IBinder;

import com.lorvotra.jinghua.AppException;
import com.lorvotra.jinghua.https.AppHttpClient;
import com.lorvotra.jinghua.https.Json2Obj;
import com.lorvotra.jinghua.model.Article;
import com.lorvotra.jinghua.utils.Log;
import com.lorvotra.jinghua.utils.NetWorkHelper;
import com.lorvotra.jinghua.utils.SerializeUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 下载热点文章，预加载到本地缓存
 */
public class DownloadArticleService extends IntentService {

	private static final String TAG = "DownloadArticleService";

	public DownloadArticleService() {
		super("download article");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.e(TAG, "onCreate()");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (NetWorkHelper.isWifiDataEnable(getApplicationContext())) {
			// -1 marks a missing extra; only a missing id skips the download, so a missing type is
			// still sent as -1.
			int id = intent.getIntExtra("id", -1);
			int type = intent.getIntExtra("type", -1);
			Log.e(TAG, "onStartCommand id:" + id);
			Log.e(TAG, "onStartCommand type:" + type);
			if (id != -1) {
				download(id, type);
			}
		}
	}

	private void download(int id, int type) {
		Log.e(TAG, "download article id:" + id + ",type:" + type + ",thread:"
				+ Thread.currentThread().getName());
		String json = null;
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("id", id);
		params.put("type", type);
		params.put("pv", "3");
		try {
			json = AppHttpClient.http_post("https://m.api.example/suishen/topic", params);
		} catch (AppException e) {
			e.printStackTrace();
		}
		Log.e(TAG, "download article json:" + json);
		// json is still null here when the request threw an AppException.
		if (json != null && !"".equals(json)) {
			int code = Json2Obj.getErrCode(json);
			if (code == 0) {
				Article article = null;
				try {
					article = Json2Obj.parseJson2Article(json);
				} catch (AppException e) {
					e.printStackTrace();
				}
				if (article != null) {
					article.jsonString = json;
					updateCacheList(article);
				} else {
					Log.e(TAG, "article is null");
				}
			} else {
				Log.e(TAG, "article json code error.");
			}
		}
	}

	/**
	 * Prepends so the newest article comes first; a new list is created when none is cached, and
	 * an article already in the list is added again rather than replaced.
	 */
	private void updateCacheList(Article article) {
		Log.e(TAG, "updateCacheList, article.jsonString:" + article.jsonString);
		// 更新增量文章缓存
		ArrayList<Article> cacheArticle = (ArrayList<Article>) SerializeUtil
				.get(DownloadArticleService.this,
						"article_list_0");
		if (cacheArticle != null) {
			cacheArticle.add(0, article);
			SerializeUtil.put(DownloadArticleService.this, cacheArticle,
					"article_list_0");
		} else {
			ArrayList<Article> cacheArticleNew = new ArrayList<Article>();
			cacheArticleNew.add(0, article);
			SerializeUtil.put(DownloadArticleService.this, cacheArticleNew,
					"article_list_0");
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.e(TAG, "onDestroy()");
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
