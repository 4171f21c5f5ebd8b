/*
 * Caches article JSON on external storage. cacheArticle works out which articles lack a cached
 * file, fetches each one from the topic endpoint, writes it under a per-article folder and
 * broadcasts ACTION_FAV_CACHE_SIZE_CHANGE so that listeners can refresh the cache size.
 * createSavePath, createArticleFileName and getCacheArticleFile build the same id_type layout, so
 * the existence check finds the files the writer produces. cleanArticleCache deletes the whole
 * folder and sends the same broadcast.
 */
package com.lorvotra.jinghua.utils;

import android.content.Context;
import android.content.Intent;

import com.lorvotra.jinghua.AppException;
import com.lorvotra.jinghua.JinghuaApplication;
import com.lorvotra.jinghua.https.AppHttpClient;
import com.lorvotra.jinghua.https.Urls;
import com.lorvotra.jinghua.model.Article;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;

/**
 * 文章缓存
 *
 */
public class CacheArticleUtil {
    public static final String TAG = "CacheFavUtil";
    /**
     * Each article lives under this root at id_type/id_type_.txt, so id 42 with type 3 maps to
     * 42_3/42_3_.txt.
     */
    public static final String CACHE_ARTICLE_PATH = "/sdcard/jinghua/article_cache/";
    public static final String ACTION_FAV_CACHE_SIZE_CHANGE = "com.lorvotra.action.FAV_CACHE_SIZE_CHANGE";


    /** 获取缓存的文件夹 */
    public static File getCacheDirectory() {
        File f = new File(CACHE_ARTICLE_PATH);
        if (!f.exists()) {
            // The mkdirs result is not checked. If creation fails, the returned File still doesn't
            // exist, and the callers then skip writing.
            f.mkdirs();
        }
        return f;
    }

    public static void cacheArticle(Context context, JinghuaApplication app,ArrayList<Article> homeMsges) throws JSONException, AppException {
        // Collects the articles still to fetch. It is filled completely before any network call
        // starts.
        ArrayList<Article> tmparticle = new ArrayList<Article>();
        Log.e("cachelog","homeMsges:"+(homeMsges == null ? 0 : homeMsges.size()));
        if (homeMsges != null && homeMsges.size() > 0) {
            for (Article article : homeMsges) {
                Log.e("cachelog","article:  "+article.toString());
                // 999 类型含多个 slides，逐个加入下载列表
                if (article.type == Urls.ARTICEL_TYPE_VIEW_FLOW) {
                    // Slides are queued without checking whether their own files are already
                    // cached.
                    for (int i = 0; i < article.slides.size(); i++) {
                        Article temp = new Article();
                        temp.id = article.slides.get(i).id;
                        temp.type = article.slides.get(i).type;
                        tmparticle.add(temp);
                    }
                }
                File file = CacheArticleUtil.getCacheArticleFile(CacheArticleUtil.CACHE_ARTICLE_PATH, article);
                // A cached article is skipped. A missing view-flow article is not queued either,
                // because only its slides are fetched.
                if (!file.exists()){
                    // 999 类型本身不下载
                    if(article.type != Urls.ARTICEL_TYPE_VIEW_FLOW) {
                        Log.e("cachelog","article:  "+article.toString()+"不存在");
                        tmparticle.add(article);
                    }
                }else {
                    Log.e("cachelog","article:  "+article.toString()+"已存在");
                    continue;
                }
            }

            for (final Article msgItem : tmparticle) {
                Log.e("cachelog","下载的个数:  "+tmparticle.size());
                // Checked before every item, so switching offline download off stops the remaining
                // fetches. Having no network only skips the current item.
                if (!app.isOfflineDownload()) {
                    break;
                }
                if (NetWorkHelper.isNetworkConnected(app.getApplicationContext())) {
                    HashMap<String, Object> params = new HashMap<String, Object>();
                    params.put("id", msgItem.id);
                    params.put("type", msgItem.type);
                    params.put("platform", "android");
                    params.put("pv", 2);
                    try {
                        // Waits two seconds before each request, so a long list takes at least two
                        // seconds per item.
                        Thread.sleep(2000);
                        Log.e("cachelog","延迟http_post : https://m.api.app.example/suishen/topic,params:"+params);
                        // An AppException from the request is not caught here. It leaves the
                        // method, so the cleanup and the final broadcast below are skipped.
                        String articleJson = AppHttpClient.http_post("https://m.api.app.example/suishen/topic", params);
                        if (getCacheDirectory().exists()) {
                            if (articleJson!=null) {
                                FilesUtil.writeFileToSD(articleJson, createSavePath(msgItem), createArticleFileName(msgItem));
                            }
                            // Sent after each item, even when the response was null and nothing
                            // was written.
                            context.sendBroadcast(new Intent(ACTION_FAV_CACHE_SIZE_CHANGE));
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }


            // Runs only for a non-empty list. A null or empty list returns without any broadcast.
            FilesUtil.cleanCache(context);
            context.sendBroadcast(new Intent(ACTION_FAV_CACHE_SIZE_CHANGE));
        }


    }

    public static String createSavePath(Article msg){
        return CacheArticleUtil.CACHE_ARTICLE_PATH + msg.id + "_" + msg.type + "/";
    }

    public static String createArticleFileName(Article msg){
        // Must match the file name in getCacheArticleFile; otherwise cached articles are never
        // found and get fetched again.
        return msg.id + "_" + msg.type + "_" + ".txt";
    }

    public static void cleanArticleCache(Context context) {
        File files = new File(CacheArticleUtil.CACHE_ARTICLE_PATH);
        if (files.exists()) {
            FilesUtil.deleteFile(files);
            Log.i(TAG, "cleanArticleCache:" + CacheArticleUtil.CACHE_ARTICLE_PATH);
        }
        // Sent even when the folder did not exist.
        context.sendBroadcast(new Intent(ACTION_FAV_CACHE_SIZE_CHANGE));
    }

    public static File getCacheArticleFile(String cacheArticlePath, Article msg) {
        File savePath = new File(cacheArticlePath + msg.id + "_" + msg.type + "/");
        File f = new File(savePath, msg.id + "_" + msg.type + "_" + ".txt");
        return f;
    }

}
