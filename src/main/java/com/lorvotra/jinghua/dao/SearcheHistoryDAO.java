/*
 * Stores search terms in searche_history_table, one row per text in article_contents with its time
 * in article_time. getSearchHistory finds a term, saveSearcheHistory inserts one, and
 * updateSearchHistory restamps the time of rows with that text. getAllSearchHistories lists every
 * term newest first and deleteAllSearchHistory clears them all.
 */
package com.lorvotra.jinghua.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.lorvotra.jinghua.db.ArticleDBHelper;
import com.lorvotra.jinghua.model.SearchHistory;

import java.util.ArrayList;

public class SearcheHistoryDAO {

    private SQLiteDatabase db;
    private ArticleDBHelper helper;
    private static SearcheHistoryDAO articleDao;
    private static final String TAG = "ArticleDAO";

    private SearcheHistoryDAO(Context context){
        helper  = ArticleDBHelper.getHelper(context);

    }

    public static SearcheHistoryDAO getInstantce(Context context){
        if (articleDao == null) {
            articleDao = new SearcheHistoryDAO(context);
        }
        return articleDao;
    }
    
    public void deleteAllSearchHistory(){
        db = helper.getWritableDatabase();
        db.delete("searche_history_table", null, null);
    }

    public int saveSearcheHistory(SearchHistory ar){
        db = helper.getWritableDatabase();
        ContentValues  values;
        values = new ContentValues();
        String s = ar.str;
        // Only the stored copy is trimmed, while updateSearchHistory and getSearchHistory compare
        // the text as given. For example, "  java " is saved as "java" and is later matched only
        // by "java". A null str throws NullPointerException here.
        s = s.trim();
        values.put("article_contents",s);
        values.put("article_time",ar.date);
        // Returns the row id, or -1 on failure; no check is made for a row with the same text.
        long id = db.insert("searche_history_table", null, values);
        Log.e(TAG, "saveSearchHistory");
        return Integer.parseInt(id+"");
    }

    public void updateSearchHistory(SearchHistory ar){
        if (ar == null) {
        	return;
		}
        db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("article_time",ar.date);
        Log.e(TAG, "updateSearchHistory");
        // Every row with exactly this text gets the new time; no row is inserted when none
        // matches.
        db.update("searche_history_table", values, "article_contents=?",new String[]{ar.str});
    }

    public SearchHistory getSearchHistory(String _str){
        db = helper.getReadableDatabase();
        Cursor cursor = db.query("searche_history_table", null, "article_contents= ?", new String[]{_str}, null, null, null);
        SearchHistory ar = null;
        if(cursor != null && cursor.moveToFirst()){
            ar =  new SearchHistory();
            ar.str = cursor.getString(cursor.getColumnIndex("article_contents"));
            ar.date = cursor.getLong(cursor.getColumnIndex("article_time"));
            Log.e(TAG, "getArticle");
        }
        cursor.close();

        return ar;
    }
    
	public ArrayList<SearchHistory> getAllSearchHistories() {
        db = helper.getReadableDatabase();
        ArrayList<SearchHistory> articles = new ArrayList<SearchHistory>();
        // There is no LIMIT, so the list holds every stored term.
        Cursor cursor = db.query("searche_history_table", null, null, null, null, null, "article_time DESC");
        if(cursor != null){
            while(cursor.moveToNext()){

            	SearchHistory sh = new SearchHistory();
            	sh.str = cursor.getString(cursor.getColumnIndex("article_contents"));
            	sh.date = cursor.getLong(cursor.getColumnIndex("article_time"));
                articles.add(sh);
                Log.e(TAG, "getAllArticles");
            }
        }
        cursor.close();
        
        return articles;
    }
}
