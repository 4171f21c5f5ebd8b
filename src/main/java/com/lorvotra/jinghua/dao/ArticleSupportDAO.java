/*
 * Keeps the articles or replies the user has liked in article_support, one row per pair of
 * support_id and otype; oid holds the article id but is not part of the key. addSupport checks the
 * pair with getSupport, then calls insertSupport for a new pair or updateSupport for a known one,
 * which only restamps time_support. getAllSupport returns the latest 50 rows for display and
 * deleteSupport removes them all.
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

public class ArticleSupportDAO {

    private SQLiteDatabase db;
    private ArticleDBHelper helper;
    private static ArticleSupportDAO mDao;
    private static final String TAG = "ArticleSupportDAO";

    private ArticleSupportDAO(Context context){
        helper  = ArticleDBHelper.getHelper(context);
    }

    public static ArticleSupportDAO getInstantce(Context context){
        if (mDao == null) {
            mDao = new ArticleSupportDAO(context);
        }
        return mDao;
    }

    /**
     * support_id + "" turns a null support_id into the text "null", so such a call matches only
     * rows that store that text.
     */
    public Article getSupport(String support_id, int otype){
        db = helper.getReadableDatabase();
        Cursor cursor = db.query("article_support", null, "support_id= ? AND otype=?", new String[]{support_id + "", otype + ""}, null, null, null);
        Article support = null;
        if (cursor != null && cursor.moveToFirst()) {
            support = new Article();
            support.id = cursor.getInt(cursor.getColumnIndex("oid"));
            support.type = cursor.getInt(cursor.getColumnIndex("otype"));
            support.support_id = cursor.getString(cursor.getColumnIndex("support_id"));
            Log.i(TAG, "get support one");
        }
        cursor.close();
        return support;
    }

    /**
     * 获取点赞页全部内容
     */
    public ArrayList<Article> getAllSupport() {
        db = helper.getReadableDatabase();
        ArrayList<Article> articles = new ArrayList<Article>();
        // Ordered by the id column, so a like refreshed through updateSupport keeps its old place
        // in the list even though its time_support is newer.
        Cursor cursor = db.query("article_support",null,null,null,null,null,"id DESC","50");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                Article ar = new Article();
                ar.id = cursor.getInt(cursor.getColumnIndex("oid"));
                ar.type = cursor.getInt(cursor.getColumnIndex("otype"));

                ar.title = cursor.getString(cursor.getColumnIndex("title"));

                ar.support_id = cursor.getString(cursor.getColumnIndex("support_id"));
                ar.support_author = cursor.getString(cursor.getColumnIndex("support_author"));
                ar.support_content = cursor.getString(cursor.getColumnIndex("support_content"));
                ar.support_nums = cursor.getString(cursor.getColumnIndex("support_nums"));
                ar.time_support = cursor.getString(cursor.getColumnIndex("time_support"));

                articles.add(ar);
                Log.i(TAG, "get support list");
            }
        }
        cursor.close();
        return articles;
    }
    public int addSupport(Article support) {
        Article get_support = new Article();
        get_support = getSupport(support.support_id, support.type);
        // Two likes with the same support_id but different otype values are stored as separate
        // rows. An existing pair returns 1 (rows updated) and keeps its stored title, author,
        // content and support_nums; a new pair returns the inserted row id.
        if (get_support != null) {
            return updateSupport(support.support_id, support);// update
        } else {
            return insertSupport(support);// insert
        }
    }
    /**
     * Stores support_nums as given, as a string, and stamps time_support with the current time in
     * the CalendarUtil.YMDHMS_SDF format. Returns the row id, or -1 when the insert fails.
     */
    public int insertSupport(Article ar){

        ContentValues values;
        values = new ContentValues();
        values.put("title", ar.title);
        values.put("oid", ar.id);
        values.put("otype", ar.type);
        values.put("support_id", ar.support_id);
        values.put("support_author", ar.support_author);
        values.put("support_content", ar.support_content);
        values.put("support_nums", ar.support_nums);
        values.put("time_support", CalendarUtil.YMDHMS_SDF.format(new Date()));

        db = helper.getWritableDatabase();
        long id = db.insert("article_support", null, values);
        Log.i(TAG, "insert Support");
        return Integer.parseInt(id + "");
    }

    /**
     * Only time_support is written, on the row matching (support_id, ar.type). Returns the number
     * of rows changed, or 0 when ar is null.
     */
    public int updateSupport(String support_id, Article ar) {
        int res = 0;
        if (ar != null) {
            db = helper.getWritableDatabase();
            ContentValues  values = new ContentValues();
            values.put("time_support", CalendarUtil.YMDHMS_SDF.format(new Date()));
            Log.i(TAG, "update Support");
            // The key takes support_id from the argument but otype from ar, so both must describe
            // the same like.
            res = db.update("article_support", values, "support_id=? AND otype=?", new String[] { support_id + "", ar.type + "" });
        }
        return res;
    }

    /**
     * 清空表全部数据
     */
    public int deleteSupport(){
        db = helper.getWritableDatabase();
        return  db.delete("article_support", null, null);
    }

}
