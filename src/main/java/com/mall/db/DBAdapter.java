/*
 * Keeps a local SQLite file with one table of name, pinyin and group pinyin strings. open must run
 * before insert or getAll, because those use the db field without fetching it. update and drop get
 * the writable database themselves. A version change drops and recreates the table, so its rows
 * are lost.
 */
package com.mall.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 缓存在本地的项目数据库
 */
public class DBAdapter {

	private static final String DATABASE_NAME = "staff.db";
	private static final String DATABASE_PINYIN_SEARCH_TABLE = "UserPinYin";// 搜索用的表
	
	/**
	 * Raising this makes onUpgrade drop and rebuild the table on existing installs.
	 */
	private static final int DATABASE_VERSION = 2;

	/**
	 * There is no key or unique constraint, so the same name can be inserted more than once.
	 */
	private static final String DATABASE_CREATE = "create table "
			+ DATABASE_PINYIN_SEARCH_TABLE
			+ " (name VARCHAR(80), pinyin VARCHAR(80), groupPinyin VARCHAR(80));";

	private final Context context;

	private SQLiteDatabase db;
	private DatabaseHelper DBHelper;

	public DBAdapter(Context ctx) {
		this.context = ctx;
		DBHelper = new DatabaseHelper(context);
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {
		public DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(DATABASE_CREATE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL("DROP TABLE IF EXISTS " + DATABASE_PINYIN_SEARCH_TABLE);
			onCreate(db);
		}
	}

	public SQLiteDatabase open() throws SQLException {
		db = DBHelper.getWritableDatabase();
		return db;
	}

	/**
	 * Empties the table by recreating it; it also sets db, so insert works after it.
	 */
	public void drop() {
		db = DBHelper.getWritableDatabase();
		db.execSQL("DROP TABLE IF EXISTS " + DATABASE_PINYIN_SEARCH_TABLE);// 删除老的表
		db.execSQL(DATABASE_CREATE);// 创建新的表
	}

	public void close() {
		DBHelper.close();
	}

	/**
	 * SQLiteDatabase.insert returns the new row id, or -1 on error. It needs db already set by
	 * open, drop or update.
	 */
	public long insert(String name, String pinyin, String group) {
		ContentValues initialValues = new ContentValues();
		initialValues.put("name", name);
		initialValues.put("pinyin", pinyin);
		initialValues.put("groupPinyin", group);
		long result = db.insert(DATABASE_PINYIN_SEARCH_TABLE, null,
				initialValues);
		return result;
	}

	public boolean update(String name, String pinyin, String group) {
		db = DBHelper.getWritableDatabase();
		ContentValues initialValues = new ContentValues();
		initialValues.put("name", name);
		initialValues.put("pinyin", pinyin);
		initialValues.put("groupPinyin", group);
		// Only the rows of this name change. It returns true if at least one row changed.
		int result = db
				.update(DATABASE_PINYIN_SEARCH_TABLE, initialValues, "name=?",
						new String[] { name });
		return (result > 0);
	}

	/**
	 * Returns every column of every row; the caller owns the cursor and must close it.
	 */
	public Cursor getAll() {
		Cursor cur = db.query(DATABASE_PINYIN_SEARCH_TABLE, null, null, null,
				null, null, null);
		return cur;
	}
	

}
