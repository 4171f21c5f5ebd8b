/*
 * Caches the JSON text of an article in cache_article_table, keyed by article_id and article_type.
 * saveCacheArticle inserts a row, updateCacheArticle rewrites the row with the same pair, and
 * getCacheArticle returns the first matching row as an Article with only id, type, percentage and
 * jsonString filled. All three take their database from the helper obtained in the private
 * constructor.
 */
package com.lorvotra.jinghua.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.lorvotra.jinghua.db.ArticleDBHelper;
import com.lorvotra.jinghua.model.Article;

public class CacheArticleDAO {

    private SQLiteDatabase db;
    private ArticleDBHelper helper;
    private static CacheArticleDAO articleDao;
    private static final String TAG = "ArticleDAO";

    private CacheArticleDAO(Context context){
        helper  = ArticleDBHelper.getHelper(context);

    }

    public static CacheArticleDAO getInstantce(Context context){
        if (articleDao == null) {
            articleDao = new CacheArticleDAO(context);
        }
        return articleDao;
    }

    /**
     * Writes only id, type and JSON text, without checking for an existing row, and returns the
     * new row id or -1 on failure.
     */
    public int saveCacheArticle(Article ar){
        ContentValues  values;
        values = new ContentValues();
        values.put("article_id", ar.id);
        values.put("article_type", ar.type);
        values.put("article_json_str", ar.jsonString);
        db = helper.getWritableDatabase();
        long id = db.insert("cache_article_table", null, values);
        Log.e(TAG, "saveArticle");
        return Integer.parseInt(id+"");
    }

    public void updateCacheArticle(Article ar){
        if(ar == null){
        	return ;
        }
        db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("article_id", ar.id);
        values.put("article_type", ar.type);
        values.put("article_json_str", ar.jsonString);
        Log.e(TAG, "updateArticle");
        // Changes nothing, and inserts nothing, when no row has this id and type.
        db.update("cache_article_table", values, "article_id=? AND article_type=?",new String[]{ar.id+"",ar.type+""});
    }

    public Article getCacheArticle(int article_id,int type){
        db = helper.getReadableDatabase();
        Cursor cursor = db.query("cache_article_table", null, "article_id= ? AND article_type=?", new String[]{(article_id+""),type+""}, null, null, null);
        Article article = null;
        // Returns null when no row matches; the Article fields not read below are left as a new
        // Article has them.
        if(cursor != null && cursor.moveToFirst()){
            article = new Article();

            article.id = cursor.getInt(cursor.getColumnIndex("article_id"));
            article.type = cursor.getInt(cursor.getColumnIndex("article_type"));
            article.percentage = cursor.getDouble(cursor.getColumnIndex("article_per"));

            article.jsonString = cursor.getString(cursor.getColumnIndex("article_json_str"));

            Log.e(TAG, "getArticle");
        }
        cursor.close();
        return article;
    }
}
