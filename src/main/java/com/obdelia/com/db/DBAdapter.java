/*
 * Reads and writes three bookshelf tables. books holds each book's id and title, bookuser records
 * which user has which book in insertion order, and uptime holds the last known update time per
 * book. open() must be called before any query or insert and close() afterwards, as MainActivity
 * does around queryBookTitles; every method uses the db field that open() sets.
 */
package com.obdelia.com.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obdelia.com.beans.BFBook;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 书架数据：书籍表、用户与书的关系表、书籍更新时间表
 */
public class DBAdapter {

	public static final String BOOK_TABLE = "books";
	public static final String GX_TABLE = "bookuser";
	public static final String UPTIME_TABLE = "uptime";

	private Context context;
	private SQLiteDatabase db;

	public DBAdapter(Context context) {
		this.context = context;
	}

	public void open() {
		// Each call creates a new helper; the first open on a device runs DBOpenHelper.onCreate,
		// which builds the tables.
		db = new DBOpenHelper(context).getWritableDatabase();
	}

	public void close() {
		db.close();
	}

	public SQLiteDatabase getDB() {
		return db;
	}

	private boolean exists(String sql, String... args) {
		// True when the query returns at least one row.
		Cursor c = db.rawQuery(sql, args);
		boolean found = c.moveToFirst();
		c.close();
		return found;
	}

	/** 书籍是否已存在 */
	public boolean exitBookBF(String articleid) {
		return exists("SELECT 1 FROM " + BOOK_TABLE + " WHERE articleid = ?", articleid);
	}

	/** 用户书架上是否已有这本书 */
	public boolean exitBookGx(String articleid, String uid) {
		return exists("SELECT 1 FROM " + GX_TABLE + " WHERE articleid = ? AND uid = ?", articleid, uid);
	}

	public void insertBook(BFBook book) {
		ContentValues values = new ContentValues();
		values.put("articleid", book.getArticleid());
		values.put("title", book.getTitle());
		// articleid is the primary key, so inserting an existing id makes insert() return -1
		// instead of throwing, and the old title stays; exitBookBF can check beforehand.
		db.insert(BOOK_TABLE, null, values);
	}

	public void insertGx(String articleid, String uid, int state) {
		ContentValues values = new ContentValues();
		values.put("articleid", articleid);
		values.put("uid", uid);
		values.put("state", state);
		// bookuser has no uniqueness on articleid plus uid, so inserting the same pair twice makes
		// two rows and the title appears twice in queryBookTitles; exitBookGx reports whether the
		// pair already exists.
		db.insert(GX_TABLE, null, values);
	}

	/** 用户书架上的书名 */
	public List<String> queryBookTitles(String uid) {
		List<String> titles = new ArrayList<String>();
		// Titles come back in the order the books were added to this user's shelf, following the
		// autoincrement _id; a shelf row whose book is missing from books is dropped by the inner
		// join.
		Cursor c = db.rawQuery("SELECT b.title FROM " + BOOK_TABLE + " b JOIN " + GX_TABLE + " g ON b.articleid = g.articleid WHERE g.uid = ? ORDER BY g._id", new String[]{uid});
		while (c.moveToNext()) {
			titles.add(c.getString(0));
		}
		c.close();
		return titles;
	}

	/** 书架上的书及已知的最后更新时间（未知为 0） */
	public HashMap<String, Long> queryBookToUp() {
		HashMap<String, Long> map = new HashMap<String, Long>();
		// Covers every stored book, not only one user's; the left join keeps books that have no
		// uptime row, and their null lasttime reads as 0 through getLong.
		Cursor c = db.rawQuery("SELECT b.articleid, u.lasttime FROM " + BOOK_TABLE + " b LEFT JOIN " + UPTIME_TABLE + " u ON b.articleid = u.articleid", null);
		while (c.moveToNext()) {
			map.put(c.getString(0), c.getLong(1));
		}
		c.close();
		return map;
	}

	public long getupLasttime(String articleid) {
		Cursor c = db.rawQuery("SELECT lasttime FROM " + UPTIME_TABLE + " WHERE articleid = ?", new String[]{articleid});
		// Returns 0 when the book has no uptime row.
		long time = c.moveToFirst() ? c.getLong(0) : 0;
		c.close();
		return time;
	}

	public void upLasttime(String articleid, long time) {
		ContentValues values = new ContentValues();
		values.put("articleid", articleid);
		values.put("lasttime", time);
		// replace() inserts or overwrites the row keyed by articleid, so repeated calls keep a
		// single time per book.
		db.replace(UPTIME_TABLE, null, values);
	}
}
