/*
 * Reads and writes cached articles in article_table of the shared ArticleDBHelper database, and
 * each row is identified by the pair article_id and article_type. getInstantce creates one
 * instance on first use and returns it after that. Every method fetches the database from the
 * helper again rather than keeping it open. saveArticle acts as an upsert: it looks the pair up
 * with getArticle, then either updates the counters of the existing row or inserts a full one.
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

public class ArticleDAO {
	private static final String TAG = "ArticleDAO";
	/**
	 * Created on the first call; later calls ignore their context argument and return this same
	 * object.
	 */
	private static ArticleDAO articleDao;
	/**
	 * ArticleFavDAO gets its helper from the same ArticleDBHelper.getHelper call, so both classes
	 * use one database.
	 */
	private ArticleDBHelper helper;
	private SQLiteDatabase db;

	private ArticleDAO(Context context) {
		helper = ArticleDBHelper.getHelper(context);
	}

	public static ArticleDAO getInstantce(Context context) {
		if (articleDao == null) {
			articleDao = new ArticleDAO(context);
		}
		return articleDao;
	}

	/**
	 * Writes every column, including the JSON string. The row ID that insert returns, or -1 on
	 * failure, is not used here.
	 */
	public synchronized void insArticle(Article article) {
		Log.e("devlog  45 ", "save::" + article.toString());
		ContentValues values = new ContentValues();
		values.put("article_id", article.id);
		values.put("article_type", article.type);
		values.put("article_bordid", article.boardid);
		values.put("article_title", article.title);
		values.put("article_author", article.author);
		values.put("article_posttime", article.posttime);
		values.put("article_cnt", article.favcnt);
		values.put("article_replycnt", article.replycnt);
		values.put("article_hits", article.hits);
		values.put("article_json_str", article.jsonString);

		db = helper.getWritableDatabase();
		db.insert("article_table", null, values);
		Log.e(TAG, "saveArticle");
	}
	public void updateHistoryArticle(Article article)
	{
		
	}
	/**
	 * Deletes by the (article_id, article_type) pair and returns the number of rows removed, or 0
	 * when none matched.
	 */
	public int deleteArticle(int article_id, int type) {
		db = helper.getWritableDatabase();
		int result = db.delete("article_table",
				"article_id=? AND +article_type=?",
				new String[] { article_id + "", type + "" });
		return result;
	}
	/**
	 * Clears all of searche_history_table, which lives in the same helper database.
	 */
	public void deleteAllSearchHistory(){
		db=helper.getWritableDatabase();
		db.delete("searche_history_table", null, null);
	}
	public int deleteArticle(Article article) {
		if (null != article) {
			deleteArticle(article.id, article.type);
		}
		return -1;
	}

	/**
	 * Rewrites only the key, the board and the reply, fav and hit counters. Title, author, post
	 * time and JSON keep their stored values.
	 */
	public void updateArticle(com.lorvotra.jinghua.model.Article article) {
		if (null != article) {
			db = helper.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("article_id", article.id);
			values.put("article_type", article.type);
			values.put("article_bordid", article.boardid);
			values.put("article_replycnt", article.replycnt);
			values.put("article_cnt", article.favcnt);
			values.put("article_hits", article.hits);

			Log.e(TAG, "updateArticle");
			db.update(
					"article_table",
					values,
					"article_id=? AND article_type=?",
					new String[] { article.id + "", article.type + "" });
		}
	}

	/**
	 * Inserts a row that holds only the key and the JSON. It returns SQLite's new row ID, or -1 if
	 * the insert failed, converted to an int through a string.
	 */
	public int saveArticleJsonString(Article article) {
		ContentValues values = new ContentValues();
		values.put("article_id", article.id);
		values.put("article_type", article.type);
		values.put("article_json_str", article.jsonString);
		

		db = helper.getWritableDatabase();
		long rows = db.insert("article_table", null, values);
		Log.e(TAG, "saveArticle");
		return Integer.parseInt(rows + "");
	}

	public void updateArticleJsonString(Article article) {
		if (null != article) {
			db = helper.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("article_id", article.id);
			values.put("article_type", article.type);
			values.put("article_json_str", article.jsonString);

			Log.e(TAG, "updateArticle");
			db.update(
					"article_table",
					values,
					"article_id=? AND article_type=?",
					new String[] { article.id + "", article.type + "" });
		}
	}

	/**
	 * 获取article_table的数据: id, type, boardid 和 Json_String
	 */
	public Article getArticle(int article_id, int type) {
		// Returns null when no row matches. Only the first match is read, and the title and
		// counters stay at their Article defaults.
		Article article = null;

		db = helper.getWritableDatabase();
		Cursor cursor = db.query(
				"article_table",
				null,
				"article_id= ? AND article_type=?",
				new String[] { article_id + "", type + "" }, null, null, null);

		if (cursor != null && cursor.moveToFirst()) {

			article = new Article();
			article.id = cursor.getInt(cursor
					.getColumnIndex("article_id"));
			article.type = cursor.getInt(cursor
					.getColumnIndex("article_type"));
			article.boardid = cursor.getString(cursor
					.getColumnIndex("article_bordid"));
			article.jsonString = cursor.getString(cursor
					.getColumnIndex("article_json_str"));
			Log.e(TAG, "getArticle");
		}
		cursor.close();
		return article;
	}

	/**
	 * @return true if a row matches (article_id, article_type)
	 */
	public synchronized boolean isHasArticle(int article_id, int type) {
		// hasOrNot stays -1 unless the query finds a row, in which case it takes that row's first
		// column. A query exception also leaves it at -1, so any failure reads as false.
		boolean ishas = false;
		int hasOrNot = -1;
		SQLiteDatabase db = helper.getWritableDatabase();
		Cursor cursor = null;
		try {
			cursor =db.query(
					"article_table",
					null,
					"article_id= ? AND article_type=?",
					new String[] { article_id + "", type + "" }, null, null, null);
			if(cursor.moveToFirst()){
				hasOrNot = cursor.getInt(0);
			}
			
			
		} catch (Exception e) {
			hasOrNot = -1;
			e.printStackTrace();
		} finally {
			// The database is the helper's shared one, still in use elsewhere, so it stays open.
			if (cursor != null)
				cursor.close();
		}
		ishas = hasOrNot != -1;
		return ishas;
	}

	/**
	 * 获取指定boardid的文章
	 */
	public ArrayList<Article> getAllArticles(int boradid) {
		// The int board id is bound as text and compared with article_bordid, so board 7 matches
		// rows whose stored board id is 7.
		db = helper.getReadableDatabase();
		Log.e("devlog", "boradid:" + boradid);
		ArrayList<Article> articles = new ArrayList<Article>();
		Cursor cursor = db.query("article_table", null,
				"article_bordid= ?",
				new String[] { boradid + "" }, null, null, null,
				null);
		if (cursor != null) {

			// moveToNext starts before the first row, so every match is visited. An empty result
			// gives an empty list, not null.
			while (cursor.moveToNext()) {

				Article article = new Article();
				article.id = cursor.getInt(cursor
						.getColumnIndex("article_id"));
				article.type = cursor.getInt(cursor
						.getColumnIndex("article_type"));
				article.boardid = cursor.getString(cursor
						.getColumnIndex("article_bordid"));
				article.author = cursor.getString(cursor
						.getColumnIndex("article_author"));
				article.title = cursor.getString(cursor
						.getColumnIndex("article_title"));
				article.jsonString = cursor

				.getString(cursor
						.getColumnIndex("article_json_str"));
				article.favcnt = cursor
						.getInt(cursor
								.getColumnIndex("article_cnt"));

				article.hits = cursor
						.getInt(cursor.getColumnIndex("article_hits"));
				article.posttime = cursor.getString(cursor
						.getColumnIndex("article_posttime"));
				Log.e("devlog", "article:" + article.toString());
				articles.add(article);

				Log.e(TAG, "getAllArticles");
			}
		}
		cursor.close();
		return articles;
	}

	/**
	 * A null article is ignored. For id 5 and type 2, an existing (5, 2) row has its counters
	 * updated through updateArticle; otherwise insArticle writes the whole article.
	 */
	public void saveArticle(Article article) {
		if (null != article) {
			Article recArticle = getArticle(article.id, article.type);
			if (null != recArticle) {
				updateArticle(article);
			} else {
				insArticle(article);
			}
		}

	}
}
