/*
 * Base class giving subclasses a protected db field; the constructor stores nothing, so db stays
 * null until a subclass assigns it.
 */
package com.obdelia.com.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * 数据表基类，db 由子类在首次使用时打开
 */
public class BaseDBAccess {

	protected SQLiteDatabase db;

	public BaseDBAccess(Context context) {
	}
}
