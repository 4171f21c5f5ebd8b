/*
 * Creates and upgrades one local SQLite database of article data: a main article table,
 * search-history and cache tables, share and support tables, and separate history and favorites
 * tables, with the column names exposed as public constants for code that reads and writes them.
 * Callers get one shared helper through getHelper. SQLiteOpenHelper then calls onCreate on first
 * open, or onUpgrade when DATABASE_VERSION rises. onUpgrade simply reruns onCreate, and every
 * table is created with IF NOT EXISTS, so only missing tables are added and tables already present
 * keep their existing columns.
 */
package com.lorvotra.jinghua.db;

import android.app.Activity;
import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.lorvotra.jinghua.JinghuaApplication;

public class ArticleDBHelper extends SQLiteOpenHelper {

	/**
	 * SQLiteOpenHelper compares this with the version stored in the file: raising it from 3 to 4
	 * makes the next open call onUpgrade, which adds any newly defined table but does not alter
	 * columns of a table that already exists.
	 */
	private static final int DATABASE_VERSION = 3; // 版本信息，每次表结构改变时，修改此数值。
	private static final String DATABASE_NAME = "article_db";
	public static final String ID = "_id";
	private static final String TAG = "ArticleDBHelper";
	//***********历史列表,文章表*************
	public static final String ARTICLE_ID="article_id";
	public static final String ARTICLE_TYPE="article_type";
	public static final String ARTICLE_PERCENTAGE="article_per";
	public static final String ARTICLE_TITLE="article_title";
	public static final String ARTICLE_JSON_STR="article_json_str";
	public static final String ARTICLE_JSON_REPLY_STR="article_json_reply_str";
	public static final String ARTICLE_TEXT="article_text";
	public static final String ARTICLE_CONTENTS="article_contents";
	
	public static final String ARTICLE_PIC="article_pic";
	public static final String ARTICLE_PIC_W="article_pic_w";
	public static final String ARTICLE_PIC_H="article_pic_h";
	public static final String ARTICLE_LENG="article_leng";
	public static final String ARTICLE_ORIGINAL_PIC="article_original_pic";
	public static final String ARTICLE_AUTHOR="article_author";
	public static final String ARTICLE_FAVCNT="article_cnt";
	public static final String ARTICLE_AVATAR="article_avatar";
	public static final String ARTICLE_POSTTIEM="article_posttime";
	public static final String ARTICLE_DAY="article_day";
	public static final String ARTICLE_BORDID="article_bordid";
	public static final String ARTICLE_LINK="article_link";
	public static final String ARTICLE_HITS="article_hits";
	public static final String ARTICLE_REPLYCNT="article_replycnt";
	public static final String ARTICLE_ISCLOSED="article_isclosed";
	public static final String ARTICLE_UPUSER_ID="article_upuser_id";
	public static final String ARTICLE_DOWN_CNT="article_down_cnt";
	public static final String ARTICLE_FILEEXT="article_fileext";
	public static final String ARTICLE_IS_FAV="article_is_fav";
	public static final String ARTICLE_IS_HISTORY="article_is_history";
	public static final String ARICLE_TIME="article_time";
	/**
	 * Built lazily by getHelper and reused for the rest of the process.
	 */
	private static ArticleDBHelper instance;
	
	private JinghuaApplication app;
	private Context context;
	
	//搜索历史列表,表名
	public static final String SEARCHE_HISTORY_TABLE="searche_history_table";
	
	//缓存table
	public static final String ARTICLE_CACHE_TABLE="cache_article_table";
	
	//历史收藏关键字
	public static final String ARTICLE_HISTORY_AND_FAV_TABLE="article_history_fav_table";
	
	public static final String ARTICLE_TABLE="article_table";
	
	public static final String ARTICLE_HISTORY_TABLE="article_history";
	

	public static final String ARTICLE_FAV_POSTTIEM = "article_fav_posttime";
	public static final String ARTCLE_FAV_TIEM =  "article_fav_time";
	public static final String ARTICLE_HISTORY_POSTTIEM = "article_history_posttime";
	
	
	public static final String ARTICLE_SHARE = "article_share";
	public static final String ARTICLE_SUPPORT = "article_support";
	
	public static final String ARTICLE_FAV_TABLE = "article_fav";
	
	/**
	 * The first argument must be an Activity: the cast below throws ClassCastException for a
	 * Service or application context, while the database itself is opened against the application
	 * context.
	 */
	public ArticleDBHelper(Context context) {
		super(context.getApplicationContext(), DATABASE_NAME, null, DATABASE_VERSION);
		app = (JinghuaApplication) ((Activity) context).getApplication();
		this.context = context.getApplicationContext();
	}
	
	/**
	 * The first caller's application context is kept for the life of the process, not the
	 * Activity; later calls return the same instance and ignore their argument.
	 */
	public static ArticleDBHelper getHelper(Context context) {
		if (null == instance) {
			instance = new ArticleDBHelper(context);
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Builds the main article table. SQLite derives each column's affinity from its declared
		// type: VARCHAR and TEXT give TEXT, INTEGER gives INTEGER, REAL gives REAL.
		StringBuilder builder = new StringBuilder();
		builder.append("CREATE TABLE IF NOT EXISTS "+ARTICLE_TABLE+"(");
		builder.append(ID+" INTEGER PRIMARY KEY AUTOINCREMENT,");
		builder.append(ARTICLE_ID+" INTEGER,");
		builder.append(ARTICLE_TYPE+" INTEGER,");
		builder.append(ARTICLE_PERCENTAGE+" REAL,");
		builder.append(ARTICLE_TITLE+" VARCHAR,");
		builder.append(ARTICLE_TEXT+" TEXT,");
		builder.append(ARTICLE_CONTENTS+" TEXT,");
		
		builder.append(ARTICLE_PIC+" VARCHAR,");
		builder.append(ARTICLE_PIC_W+" INTEGER,");
		builder.append(ARTICLE_PIC_H+" INTEGER,");
		builder.append(ARTICLE_LENG+" INTEGER,");
		builder.append(ARTICLE_ORIGINAL_PIC+" TEXT,");
		builder.append(ARTICLE_AUTHOR+" VARCHAR,");
		builder.append(ARTICLE_FAVCNT+" INTEGER,");
		builder.append(ARTICLE_AVATAR+" TEXT,");
		builder.append(ARTICLE_POSTTIEM+" VARCHAR,");
		builder.append(ARTICLE_DAY+" VARCHAR,");
		builder.append(ARTICLE_BORDID+" VARCHAR,");
		builder.append(ARTICLE_LINK+" VARCHAR,");
		builder.append(ARTICLE_HITS+" TEXT,");
		builder.append(ARTICLE_REPLYCNT+" VARCHAR,");
		builder.append(ARTICLE_ISCLOSED+" VARCHAR,");
		builder.append(ARTICLE_UPUSER_ID+" VARCHAR,");
		builder.append(ARTICLE_DOWN_CNT+" INTEGER,");
		builder.append(ARTICLE_FILEEXT+" TEXT,");
		builder.append(ARTICLE_JSON_STR +"  TEXT,");
		builder.append(ARTICLE_JSON_REPLY_STR + " TEXT,");
		// BOOLEAN and DATETIME contain none of INT, CHAR, TEXT or REAL, so SQLite gives these
		// columns NUMERIC affinity and keeps whatever value is inserted.
		builder.append(ARTICLE_IS_FAV + " BOOLEAN,");
		builder.append(ARTICLE_IS_HISTORY + " BOOLEAN,");
		builder.append(ARICLE_TIME + " DATETIME)");
		
		// Runs with no try block, unlike the helpers below, so a failure here propagates out of
		// onCreate and the open fails.
		db.execSQL(builder.toString());
		
		// The helpers create independent tables that do not reference each other, so their order
		// does not matter. Each one catches its own failures, so a table that failed to create
		// only shows up as an error at its first query.
		createTable(db);
		createCacheArticle(db);
		createArticleShare(db);
		createArticleSupport(db);
		createArticleHistory(db);
		createArticleFav(db);
		
	}
	
	
	/**
	 * Favorites table. ARTICLE_IS_FAV is INTEGER here rather than BOOLEAN, and the LONG time
	 * column gets NUMERIC affinity.
	 */
	private void createArticleFav(SQLiteDatabase db) {
		StringBuilder builder = new StringBuilder();
		builder.append("CREATE TABLE IF NOT EXISTS "+ARTICLE_FAV_TABLE+"(");
		builder.append(ID+" INTEGER PRIMARY KEY AUTOINCREMENT,");
		builder.append(ARTICLE_ID+" INTEGER,");
		builder.append(ARTICLE_TYPE+" INTEGER,");
		builder.append(ARTICLE_PERCENTAGE+" REAL,");
		builder.append(ARTICLE_LENG+" INTEGER,");
		builder.append(ARTICLE_TITLE+" VARCHAR,");
		builder.append(ARTICLE_AUTHOR+" VARCHAR,");
		builder.append(ARTICLE_FAVCNT+" INTEGER,");
		builder.append(ARTICLE_FAV_POSTTIEM+" VARCHAR,");
		builder.append(ARTICLE_HITS+" TEXT,");
		builder.append(ARTICLE_IS_FAV + " INTEGER,");
		builder.append(ARTCLE_FAV_TIEM + " LONG);");
		
		// This begins a transaction nested inside the one SQLiteOpenHelper holds around onCreate
		// and onUpgrade, and success is marked only after execSQL returns.
		db.beginTransaction();
		try{
		db.execSQL(builder.toString());
		db.setTransactionSuccessful();
		} catch (SQLException e) {
			Log.i("err", "create table failed");
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * History table. Besides the list fields, it keeps the article JSON, reply JSON and link, so
	 * an entry carries everything stored for reopening it.
	 */
	private void createArticleHistory(SQLiteDatabase db) {
		try{
			
			db.beginTransaction();
			StringBuilder builder = new StringBuilder();
			builder.append("CREATE TABLE IF NOT EXISTS "+ARTICLE_HISTORY_TABLE+"(");
			builder.append(ID+" INTEGER PRIMARY KEY AUTOINCREMENT,");
			builder.append(ARTICLE_ID+" INTEGER,");
			builder.append(ARTICLE_TYPE+" INTEGER,");
			builder.append(ARTICLE_PERCENTAGE+" REAL,");
			builder.append(ARTICLE_LENG+" INTEGER,");
			builder.append(ARTICLE_TITLE+" VARCHAR,");
			builder.append(ARTICLE_AUTHOR+" VARCHAR,");
			builder.append(ARTICLE_FAVCNT+" INTEGER,");
			builder.append(ARTICLE_POSTTIEM+" VARCHAR,");
			builder.append(ARTICLE_HISTORY_POSTTIEM + " VARCHAR,");
			builder.append(ARTICLE_HITS+" TEXT,");
			builder.append(ARTICLE_JSON_STR +"  TEXT,");
			builder.append(ARTICLE_JSON_REPLY_STR + " TEXT,");
			builder.append(ARTICLE_IS_FAV + " INTEGER,");
			builder.append(ARTICLE_LINK + " VARCHAR,");
			builder.append(ARICLE_TIME + " LONG)");
			
			// Logs the full CREATE statement at error level every time this runs, including on
			// each upgrade.
			Log.e(TAG,builder.toString().toString());
			db.execSQL(builder.toString());
			db.setTransactionSuccessful();
		} catch (SQLException e) {
			Log.i("err", "create table failed");
		} finally {
			db.endTransaction();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.e(TAG, "onUpgrade");

		
		onCreate(db);
	}
	
	/**
	 * Creates the search-history table, which holds a content string and a time per row.
	 */
	public void createTable(SQLiteDatabase db) {
		 
        // Create table SQL query
        String createTableSql = "create table if not exists "
               + SEARCHE_HISTORY_TABLE
               + "(id int primary key,"
               + ARTICLE_CONTENTS + " varchar,"
               + ARICLE_TIME + " long)";
 
        try {
            db.execSQL(createTableSql);
        } catch (SQLException e) {
            Log.i("err", "create table failed");
        }
 
    }
	
	
	/**
	 * Creates the cache table, holding one JSON string per article id and type. It uses no
	 * transaction of its own, and a failure is only logged.
	 */
	public void createCacheArticle(SQLiteDatabase db) {
		String createTableSql = "create table if not exists "
				+ ARTICLE_CACHE_TABLE
				+ "(" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ ARTICLE_ID + " INTEGER,"
				+ ARTICLE_TYPE + " INTEGER,"
				+ ARTICLE_PERCENTAGE + " REAL,"
				+ ARTICLE_JSON_STR + " TEXT)";
		try {
			db.execSQL(createTableSql);
		} catch (SQLException e) {
			Log.i("err", "create table failed");
		}
	}

	public void createArticleShare(SQLiteDatabase db) {
		
		// Column names here are literals rather than class constants, so code reading this table
		// must use the same spellings (oid, otype, share_to and so on).
		String arg =  " (id integer primary key autoincrement, " +
				"title varchar, " +
				"oid integer, " +
				"otype" + " integer, " +
				"author " + "varchar, " +
				"time_share" + " varchar, " +
				"time_publish" + " varchar, " +
				"share_to" + " integer );";
				
		// Create table SQL query
		db.beginTransaction();
		try {
		// "if not exists" keeps an upgrade from failing here: a failed statement inside this nested
		// transaction would roll back the whole upgrade.
		db.execSQL("create table if not exists " +  ARTICLE_SHARE + arg);
		db.setTransactionSuccessful();
		} catch (Exception  e) {
			; // Table may already exists
		} finally {
			db.endTransaction();
		}

	}
	
	
	/**
	 * Same pattern as the share table: the literal column names hold the supporter's id, author,
	 * content and count, plus the time.
	 */
	public void createArticleSupport(SQLiteDatabase db) {
		
		String arg =  " (id integer primary key autoincrement, " +
				"title varchar, " +
				"oid integer, " +
				"otype" + " integer, " +
				"support_id integer, " +
				"support_author " + "varchar, " +
				"support_content" + " text, " +
				"support_nums" + " integer, " +
				"time_support" + " varchar );";
				
		// Create table SQL query
		db.beginTransaction();
		try {
		// Any exception is swallowed, and this level is then closed without being marked
		// successful.
		db.execSQL("create table if not exists " +  ARTICLE_SUPPORT + arg);
		db.setTransactionSuccessful();
		} catch (Exception  e) {
			; // Table may already exists
		} finally {
			db.endTransaction();
		}

	}
	
	
}
