/*
 * Reads and writes JSON strings keyed by a string in the discover table, on a database handle that
 * the caller opens and owns.
 */
package com.obdelia.com.db;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/** 论坛列表缓存：key → json（表由 DBOpenHelper 建） */
public class DiscoverTable {
	public static final String TABLE = "discover";
	private SQLiteDatabase db;

	public DiscoverTable(Activity act, SQLiteDatabase db) {
		this.db = db;
	}

	public String selectRecord(String key) {
		Cursor c = db.rawQuery("select json from " + TABLE + " where key=?", new String[] { key });
		// Returns null when no row has this key.
		String json = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		return json;
	}

	/** 同 key 已有记录时替换 */
	public void insert(String key, String json) {
		ContentValues cv = new ContentValues();
		cv.put("key", key);
		cv.put("json", json);
		// Because key is the primary key, replace() deletes any existing row with that key and
		// inserts the new one.
		db.replace(TABLE, null, cv);
	}

	public void updateRecord(String key, String json) {
		ContentValues cv = new ContentValues();
		cv.put("json", json);
		// Changes only an existing row; if the key is not there nothing is written, unlike insert,
		// which creates the row.
		db.update(TABLE, cv, "key=?", new String[] { key });
	}
}
