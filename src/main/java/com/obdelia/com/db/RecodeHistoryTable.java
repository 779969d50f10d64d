/*
 * Stores, for each user, book and record type, a comma-separated string of chapter ids in the
 * recodehistory table. open() must be called before any query or write, and close() afterwards.
 * queryRecordHistroy joins the stored strings together. updateRecord and insertRecord both build
 * their values through values(), which strips list brackets and spaces.
 */
package com.obdelia.com.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * 章节记录：某用户某本书已购买（type 1）或已读的章节 id，逗号分隔
 */
public class RecodeHistoryTable {
	public static final String DB_RECODE_HISTORY_TABLE = "recodehistory";
	public static final String DB_RECODE_HISTORY_CREATE = "CREATE TABLE " + DB_RECODE_HISTORY_TABLE
			+ " (_id integer primary key autoincrement, uid text, articleid text, type integer, textids text);";
	private Context context;
	private SQLiteDatabase db;

	public RecodeHistoryTable(Context context) {
		this.context = context;
	}

	public void open() {
		db = new DBOpenHelper(context).getWritableDatabase();
	}

	public void close() {
		db.close();
	}

	/** 该用户该书的章节 id，逗号分隔；没有记录时为 "" */
	public String queryRecordHistroy(String uid, String aid) {
		StringBuilder ids = new StringBuilder();
		// Filters only by user and book, so rows of every type are merged into one result.
		Cursor cursor = db.rawQuery("SELECT textids FROM " + DB_RECODE_HISTORY_TABLE + " WHERE uid = ? AND articleid = ?", new String[]{uid, aid});
		while (cursor.moveToNext()) {
			// A comma goes between rows, so rows "1,2" and "5" give "1,2,5".
			if (ids.length() > 0) {
				ids.append(",");
			}
			ids.append(cursor.getString(0));
		}
		cursor.close();
		return ids.toString();
	}

	public int updateRecord(String uid, String aid, int type, String textids) {
		// Returns the number of rows changed; 0 means no row exists yet for this user, book and
		// type, which insertRecord can add.
		return db.update(DB_RECODE_HISTORY_TABLE, values(uid, aid, type, textids), "uid = ? AND articleid = ? AND type = ?",
				new String[]{uid, aid, String.valueOf(type)});
	}

	public void insertRecord(String uid, String aid, int type, String textids) {
		db.insert(DB_RECODE_HISTORY_TABLE, null, values(uid, aid, type, textids));
	}

	// 列表的 toString()（"[1, 2]"）存为 "1,2"
	private ContentValues values(String uid, String aid, int type, String textids) {
		ContentValues values = new ContentValues();
		values.put("uid", uid);
		values.put("articleid", aid);
		values.put("type", type);
		// textids must not be null, since replaceAll is called on it directly.
		values.put("textids", textids.replaceAll("[\\[\\] ]", ""));
		return values;
	}
}
