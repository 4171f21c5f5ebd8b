/*
 * Stores per-user favorite and reading-progress records in article_fav of the shared
 * ArticleDBHelper database. Rows are keyed by article_id, article_type and a user id kept in the
 * article_leng column. getInstantce creates one instance on first use and returns it after that.
 * getHasArticle checks whether a row exists by calling getArticle. getAllFavArticles lists one
 * user's rows, joined with article_table to pick up reply counts.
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

public class ArticleFavDAO {
	private static final String TAG="ArticleFavDAO";
	/**
	 * Single shared instance; the context passed to later getInstantce calls is ignored.
	 */
	private static ArticleFavDAO articleDao;
	private ArticleDBHelper helper;
	private SQLiteDatabase db;
	private ArticleFavDAO(Context context) {
		helper=ArticleDBHelper.getHelper(context);
	}
	public static ArticleFavDAO getInstantce(Context context) {
		if (articleDao == null) {
			articleDao = new ArticleFavDAO(context);
		}
		return articleDao;
	}
	
	/**
	 * Inserts without checking for an existing row with the same key; getHasArticle can show
	 * whether updateArticle is needed instead. Returns the new row ID, or -1 on failure.
	 */
	public int saveArticle(Article article,int user_id) {
		ContentValues values = new ContentValues();

		values.put("article_id", article.id);
		values.put("article_type", article.type);
		values.put("article_per", article.percentage);
		values.put("article_leng", user_id);
		values.put("article_title", article.title);
		values.put("article_author", article.author);
		values.put("article_cnt", article.favcnt);
		values.put("article_fav_posttime", article.favtime);
		values.put("article_is_fav", article.isArticleFav);
		values.put("article_fav_time", article.favdate);
		

		db = helper.getWritableDatabase();
		long rows= db.insert("article_fav", null, values);
		Log.e(TAG,"saveArticle");
		return Integer.parseInt(rows+"");
	}
	/**
	 * Overwrites all fields of the row that matches the article's id and type and the given user.
	 * Nothing changes when article is null or no row matches.
	 */
	public void updateArticle(Article article,int user_id)
	{
		if(null!=article)
		{
			db=helper.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("article_id", article.id);
			values.put("article_type", article.type);
			values.put("article_per", article.percentage);
			values.put("article_leng", user_id);
			values.put("article_title", article.title);
			values.put("article_author", article.author);
			values.put("article_cnt", article.favcnt);
			values.put("article_fav_posttime", article.favtime);
			values.put("article_is_fav", article.isArticleFav);
			values.put("article_fav_time", article.favdate);
		
			Log.e(TAG,"updateArticle");
			db.update("article_fav", values, 
					"article_id=? AND article_type=? AND article_leng= ?", 
					new String[]{article.id+"",article.type+"",user_id+""});
		}
	}
	
	public void delete(int article_id,int type,int user_id)
	{
		db=helper.getReadableDatabase();
		db.delete("article_fav", "article_id= ? AND article_type=? AND article_leng= ?",new String[]{article_id+"",type+"",user_id+""});
	}
	/**
	 * Returns null when the user has no row for this article. percentage is read as a double and
	 * favdate as a long, the same types saveArticle stored.
	 */
	public Article getArticle(int article_id,int type,int user_id) {
		Article article = null;
		db = helper.getWritableDatabase();
		Cursor cursor = db.query(
				"article_fav",
				null,
				"article_id= ? AND article_type=? AND article_leng= ?",
				new String[] { article_id + "" , type + "",user_id+""}, null, null, null);

		if (cursor != null && cursor.moveToFirst()) {

			article = new Article();

			article.id = cursor.getInt(cursor
					.getColumnIndex("article_id"));
			article.type = cursor.getInt(cursor
					.getColumnIndex("article_type"));
			article.percentage = cursor.getDouble(cursor
					.getColumnIndex("article_per"));
			article.leng = cursor.getInt(cursor
					.getColumnIndex("article_leng"));
			article.title = cursor.getString(cursor
					.getColumnIndex("article_title"));
			article.author = cursor.getString(cursor
					.getColumnIndex("article_author"));
			article.favcnt = cursor.getInt(cursor
					.getColumnIndex("article_cnt"));
			article.favtime = cursor.getString(cursor
					.getColumnIndex("article_fav_posttime"));
			article.isArticleFav = cursor.getInt(cursor
					.getColumnIndex("article_is_fav"));
			article.favdate = cursor.getLong(cursor
					.getColumnIndex("article_fav_time"));
			Log.e(TAG,"getArticle");
		}
		cursor.close();
		return article;
	}
	public ArrayList<Article> getAllFavArticles(int user_id) {
		db = helper.getReadableDatabase();

		ArrayList<Article> articles = new ArrayList<Article>();
		// The LEFT JOIN keeps favorites that have no article_table row, and for those
		// article_replycnt is NULL. Only rows with article_is_fav equal to 0 that belong to
		// user_id are returned, sorted by article_fav_posttime in descending order.
		String sql= "SELECT fav.*, article.article_replycnt FROM  article_fav fav LEFT JOIN article_table article ON (fav.article_id=article.article_id AND fav.article_type=article.article_type)"
				+ "  WHERE fav.article_is_fav=? AND fav.article_leng=?"
				+ "  ORDER BY fav.article_fav_posttime DESC";
		Cursor cursor = db.rawQuery(sql, new String[]{"0",user_id+""});
		if (cursor != null) {

			while (cursor.moveToNext()) {

				Article article = new Article();

				// fav.* supplies columns such as article_id, and article_table adds only
				// article_replycnt. With no duplicate column names, getColumnIndex always finds
				// the article_fav value.
				article.id = cursor.getInt(cursor
						.getColumnIndex("article_id"));
				article.type = cursor.getInt(cursor
						.getColumnIndex("article_type"));
				article.percentage = cursor.getDouble(cursor
						.getColumnIndex("article_per"));
				article.leng = cursor.getInt(cursor
						.getColumnIndex("article_leng"));
				article.title = cursor.getString(cursor
						.getColumnIndex("article_title"));
				article.author = cursor.getString(cursor
						.getColumnIndex("article_author"));
				article.favcnt = cursor.getInt(cursor
						.getColumnIndex("article_cnt"));
				article.favtime = cursor.getString(cursor
						.getColumnIndex("article_fav_posttime"));
				article.isArticleFav = cursor.getInt(cursor
						.getColumnIndex("article_is_fav"));
				article.favdate = cursor.getLong(cursor
						.getColumnIndex("article_fav_time"));
				article.replycnt=cursor.getInt(cursor.getColumnIndex("article_replycnt"));
				articles.add(article);
				Log.e(TAG,"getAllArticles");
			}
		}
		cursor.close();

		return articles;
	}
	
	/**
	 * True when getArticle finds a row for this article and user, whatever its article_is_fav
	 * value.
	 */
	public boolean getHasArticle(int article_id,int type,int user_id)
	{
		boolean hasAritcle = false;
		Article article =getArticle(article_id,type,user_id);
		if(article!=null)
			hasAritcle = true;
		return hasAritcle;
	}
}
