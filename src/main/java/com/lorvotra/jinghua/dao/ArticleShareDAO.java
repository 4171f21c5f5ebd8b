/*
 * Records shared articles in the article_share table, keyed by the pair of oid and otype. addShare
 * is the entry point for a share: it looks the pair up with getShare, then either inserts a new
 * row through insertShare or refreshes only the share time through updateShare. getAllShare lists
 * the latest rows and deleteShare empties the table. All methods take their database from the
 * helper obtained once in the private constructor.
 */
package com.lorvotra.jinghua.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.lorvotra.jinghua.db.ArticleDBHelper;
import com.lorvotra.jinghua.model.Article;
import com.lorvotra.jinghua.utils.CalendarUtil;

import java.util.ArrayList;
import java.util.Date;

public class ArticleShareDAO {

    private SQLiteDatabase db;
    private ArticleDBHelper helper;
    private static ArticleShareDAO mDao;
    private static final String TAG = "ArticleShareDAO";

    private ArticleShareDAO(Context context){
        helper  = ArticleDBHelper.getHelper(context);
    }

    public static ArticleShareDAO getInstantce(Context context){
        if (mDao == null) {
            mDao = new ArticleShareDAO(context);
        }
        return mDao;
    }

	/**
	 * Fills only id and type, which is enough for addShare to test whether the pair already has a
	 * row.
	 */
	public Article getShare(int oid, int otype) {
		db = helper.getReadableDatabase();
		Cursor cursor = db.query("article_share",
                null,
                "oid= ? AND otype=?",
                new String[] { oid + "", otype + "" },
                null,
                null, null);
		Article share = null;
		if (cursor != null && cursor.moveToFirst()) {
			share = new Article();
			share.id = cursor.getInt(cursor.getColumnIndex("oid"));
			share.type = cursor.getInt(cursor.getColumnIndex("otype"));
			Log.i(TAG, "get share one");
		}
		cursor.close();
		return share;
    }

	/**
	 * 获取分享页全部内容
	 */
	public ArrayList<Article> getAllShare() {
		db = helper.getReadableDatabase();
		ArrayList<Article> articles = new ArrayList<Article>();
		// Returns the newest 50 rows by the id column. Because updateShare leaves id unchanged,
		// re-sharing an article refreshes its time_share but does not move it up this list.
		Cursor cursor = db.query("article_share",
                null, null, null, null,
                null, "id DESC", "50");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				Article share = new Article();
				share.id = cursor.getInt(cursor.getColumnIndex("oid"));
				share.type = cursor.getInt(cursor.getColumnIndex("otype"));
				share.share_to = cursor.getInt(cursor.getColumnIndex("share_to"));
				share.title = cursor.getString(cursor.getColumnIndex("title"));
				share.author = cursor.getString(cursor.getColumnIndex("author"));
				share.time_share = cursor.getString(cursor.getColumnIndex("time_share"));

				articles.add(share);
				Log.i(TAG, "get share list");
			}
		}
		cursor.close();
		return articles;
    }

    /**
     * 分享
     */
	public int addShare(Article ar) {
		Article share = new Article();
		share = getShare(ar.id, ar.type);
		// The two branches return different things. A first share of id 12, type 3 returns the new
		// row id from insertShare. A second share of the same pair returns 1, the count of rows
		// updated, and keeps the stored title, author and share_to.
		if (share != null) {
			return updateShare(ar.id, ar);// update
		} else {
			return insertShare(ar);// insert
		}
	}

    /**
     * time_share is stamped with the current time formatted by CalendarUtil.YMDHMS_SDF, and
     * time_publish copies the article's posttime. The row id is narrowed to int as in the other
     * inserts, giving -1 on failure.
     */
    public int insertShare(Article ar){

        ContentValues  values;
        values = new ContentValues();
        values.put("title", ar.title);
        values.put("oid", ar.id);
        values.put("otype", ar.type);
        values.put("author",ar.author);
		values.put("time_share", CalendarUtil.YMDHMS_SDF.format(new Date()));
		values.put("time_publish", ar.posttime);
		values.put("share_to", ar.share_to);

        
        db = helper.getWritableDatabase();
        long id = db.insert("article_share", null, values);
        Log.i(TAG, "insert Share");
		return Integer.parseInt(id + "");
    }

	/**
	 * Only refreshes time_share on the row of this article (oid is the given id, otype is ar.type).
	 * Returns the number of rows changed, or 0 when ar is null.
	 */
	public int updateShare(int id, Article ar) {
		int res = 0;
		if (ar != null) {
			db = helper.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("time_share", CalendarUtil.YMDHMS_SDF.format(new Date()));
			Log.i(TAG, "update share");
			res = db.update("article_share", values, "oid=? AND otype=?", new String[] { id + "", ar.type + "" });
		}
		return res;
    }

    /**
     * 清空分享表全部数据
     */
    public void deleteShare(){
        db = helper.getWritableDatabase();
        db.delete("article_share", null, null);
    }
}
