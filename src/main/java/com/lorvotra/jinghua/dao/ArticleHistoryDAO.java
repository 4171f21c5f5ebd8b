/*
 * Stores and reads records of articles the user has viewed in the article_history table, each
 * identified by the pair of article_id and article_type. A caller gets the shared instance through
 * getInstantce, which builds it around the helper from ArticleDBHelper.getHelper on first use.
 * Every method then asks that helper for a database and keeps it in the db field. saveArticle
 * inserts a full row, updateArticle rewrites the row with the same id and type, getArticle reads
 * one back, and getHistoryAllArticles lists recent entries joined with article_table to add a
 * reply count.
 */
package com.lorvotra.jinghua.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.lorvotra.jinghua.db.ArticleDBHelper;
import com.lorvotra.jinghua.model.Article;

import java.util.ArrayList;

public class ArticleHistoryDAO {

    /**
     * Reassigned at the start of every read or write, so no method relies on a value left by an
     * earlier call.
     */
    private SQLiteDatabase db;
    private ArticleDBHelper helper;
    private static ArticleHistoryDAO articleDao;
    private static final String TAG = "ArticleHistoryDAO";

    private ArticleHistoryDAO(Context context){
        helper  = ArticleDBHelper.getHelper(context);

    }

    /**
     * The context is used only on the first call; later calls return the existing instance
     * whatever context they pass.
     */
    public static ArticleHistoryDAO getInstantce(Context context){
        if (articleDao == null) {
            articleDao = new ArticleHistoryDAO(context);
        }
        return articleDao;
    }


	/**
	 * 浏览历史
	 */
	public static ArticleHistoryDAO getArticleDao() {
		// Returns null until getInstantce has run or setArticleDao has supplied an instance.
		return articleDao;
	}



	/**
	 * Replaces the instance that getInstantce and getArticleDao hand out; passing null makes the
	 * next getInstantce call build a new one.
	 */
	public static void setArticleDao(ArticleHistoryDAO articleDao) {
		ArticleHistoryDAO.articleDao = articleDao;
	}



	/**
	 * Inserts without looking for an existing row with the same id and type, so the caller decides
	 * between this and updateArticle, for instance from getArticle returning null. Returns the new
	 * row id, or -1 when SQLite rejects the insert; the long is narrowed through a string, so an
	 * id above Integer.MAX_VALUE would throw NumberFormatException.
	 */
	public int saveArticle(Article ar){
        ContentValues  values;
        values = new ContentValues();
        values.put("article_id", ar.id);
        values.put("article_type", ar.type);
        values.put("article_per", ar.percentage);
        values.put("article_leng", ar.leng);
        values.put("article_title", ar.title);
        values.put("article_author",ar.author);
        values.put("article_cnt", ar.favcnt);
        values.put("article_hits", ar.hits);
        values.put("article_posttime", ar.posttime);
        values.put("article_history_posttime", ar.historytime);
        values.put("article_json_str", ar.jsonString);
        values.put("article_json_reply_str", ar.jsonReplyString);
        values.put("article_is_fav", ar.isArticleFav);
        values.put("article_link",ar.mlink);
        values.put("article_time", ar.date);
        db = helper.getWritableDatabase();
        long insert = db.insert("article_history", null, values);
        Log.e(TAG, "saveArticle");
        return Integer.parseInt(insert+"");
    }

    public void updateArticle(Article ar){
        if(ar == null){
        	return ;
        }
        db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("article_id", ar.id);
        values.put("article_type", ar.type);
        values.put("article_per", ar.percentage);
        values.put("article_leng", ar.leng);
        values.put("article_title", ar.title);
        values.put("article_author",ar.author);
        values.put("article_cnt", ar.favcnt);
        values.put("article_hits", ar.hits);
        values.put("article_posttime", ar.posttime);
        values.put("article_history_posttime", ar.historytime);
        values.put("article_json_str", ar.jsonString);
        values.put("article_json_reply_str", ar.jsonReplyString);
        values.put("article_is_fav", ar.isArticleFav);
        values.put("article_link",ar.mlink);
        values.put("article_time", ar.date);
        Log.e(TAG, "updateArticle");
        // Writes every column, including id and type, onto rows matching the same id and type;
        // when no row matches, nothing is changed and no row is inserted.
        db.update("article_history", values, "article_id=? AND article_type=?",new String[]{ar.id+"",ar.type+""});
    }

    public Article getArticle(int article_id,int type){
        db = helper.getReadableDatabase();
        Cursor cursor = db.query("article_history", null, "article_id= ? AND article_type= ?", new String[]{(article_id + ""),type+""}, null, null, null);
        Article article = null;
        // Only the first matching row is read; when none matches, null is returned.
        if(cursor != null && cursor.moveToFirst()){
            article = new Article();

            article.id = cursor.getInt(cursor.getColumnIndex("article_id"));
            article.type = cursor.getInt(cursor.getColumnIndex("article_type"));
            article.percentage = cursor.getDouble(cursor.getColumnIndex("article_per"));
            article.leng = cursor.getInt(cursor.getColumnIndex("article_leng"));
            article.title = cursor.getString(cursor.getColumnIndex("article_title"));
            article.author = cursor.getString(cursor.getColumnIndex("article_author"));
            article.favcnt = cursor.getInt(cursor.getColumnIndex("article_cnt"));
            article.hits = cursor.getInt(cursor.getColumnIndex("article_hits"));
            article.posttime = cursor.getString(cursor.getColumnIndex("article_posttime"));
            article.historytime = cursor.getString(cursor.getColumnIndex("article_history_posttime"));
            article.jsonString = cursor.getString(cursor.getColumnIndex("article_json_str"));
            article.jsonReplyString = cursor.getString(cursor.getColumnIndex("article_json_reply_str"));
            article.isArticleFav = cursor.getInt(cursor.getColumnIndex("article_is_fav"));
            article.mlink = cursor.getString(cursor.getColumnIndex("article_link"));

            article.date = cursor.getLong(cursor.getColumnIndex("article_time"));

            Log.e(TAG, "getArticle");

        }
        cursor.close();

        return article;
    }

	public ArrayList<Article> getHistoryAllArticles(){
		db = helper.getReadableDatabase();
		ArrayList<Article> articles = new ArrayList<Article>();
		// The LEFT JOIN keeps history rows that have no counterpart in article_table, and for
		// those rows article_replycnt is null. Only article_replycnt is taken from the joined
		// table, so every other column name resolves to the history table alone.
		String sql = "SELECT history.*, article.article_replycnt"
	    +" FROM  article_history history"
		+" LEFT JOIN article_table article"
		+" ON (history.article_id=article.article_id AND history.article_type=article.article_type)"
		+"  ORDER BY history.article_time DESC"
		+" LIMIT 60";
		Cursor cursor = db.rawQuery(sql, null);

		if(cursor != null){
			while(cursor.moveToNext()){
				Article article = new Article();

				article.id = cursor.getInt(cursor.getColumnIndex("article_id"));
				article.type = cursor.getInt(cursor.getColumnIndex("article_type"));
				article.percentage = cursor.getDouble(cursor.getColumnIndex("article_per"));
				article.leng = cursor.getInt(cursor.getColumnIndex("article_leng"));
				article.title = cursor.getString(cursor.getColumnIndex("article_title"));
				article.author = cursor.getString(cursor.getColumnIndex("article_author"));
				article.favcnt = cursor.getInt(cursor.getColumnIndex("article_cnt"));
				article.replycnt = cursor.getInt(cursor.getColumnIndex("article_replycnt"));
				article.hits = cursor.getInt(cursor.getColumnIndex("article_hits"));
				article.posttime = cursor.getString(cursor.getColumnIndex("article_posttime"));
				article.historytime = cursor.getString(cursor.getColumnIndex("article_history_posttime"));
				article.jsonReplyString = cursor.getString(cursor.getColumnIndex("article_json_reply_str"));
				article.jsonString = cursor.getString(cursor.getColumnIndex("article_json_str"));
				article.isArticleFav = cursor.getInt(cursor.getColumnIndex("article_is_fav"));
                article.mlink = cursor.getString(cursor.getColumnIndex("article_link"));

                article.date = cursor.getLong(cursor.getColumnIndex("article_time"));
                // LIMIT 60 is applied in SQL before this filter, so fewer than 60 rows can come
                // back. With 50 rows of which 5 have article_time 0, the descending order puts
                // those 5 last and 45 are returned; with 70 rows of which 10 are 0, the top 60 are
                // all positive and 60 are returned.
                if (article.date>0) {
                    articles.add(article);
                }
                Log.e(TAG, "getAllArticles");
            }
		}
		cursor.close();
		return articles;
    }
}
