/*
 * Opens obdelia.db at schema version 1. On first creation it builds the bookshelf tables named by
 * DBAdapter, the discover table, and the chapter-record and hongbao tables from the create
 * statements those classes hold.
 */
package com.obdelia.com.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 应用数据库：书籍、用户书架关系、更新时间、发现缓存、章节记录、红包口令
 */
public class DBOpenHelper extends SQLiteOpenHelper {

	public DBOpenHelper(Context context) {
		super(context, "obdelia.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// articleid is the primary key of books and uptime, which is what lets
		// DBAdapter.upLasttime use replace() to overwrite a book's time.
		db.execSQL("CREATE TABLE " + DBAdapter.BOOK_TABLE + " (articleid text primary key, title text);");
		db.execSQL("CREATE TABLE " + DBAdapter.GX_TABLE + " (_id integer primary key autoincrement, articleid text, uid text, state integer);");
		db.execSQL("CREATE TABLE " + DBAdapter.UPTIME_TABLE + " (articleid text primary key, lasttime integer);");
		db.execSQL("CREATE TABLE " + DiscoverTable.TABLE + " (key text primary key, json text);");
		db.execSQL(RecodeHistoryTable.DB_RECODE_HISTORY_CREATE);
		db.execSQL(HongbaoCommandTable.DB_GROUP_HONGBAO_CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
