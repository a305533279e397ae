/*
 * One SQLite table acting as a queue of server ad JSON keyed by apiID and positionType: each save
 * appends a row, and each read returns the oldest matching row and deletes it within one
 * synchronized call.
 */
package com.weltaria.api.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 服务器返回的广告在本地的存储. 每次读取取出最早的一条并删除它.
 */
public class SqliteHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "dbt_api_ads.db";
	private static final String TABLE = "ad_data";
	private static SqliteHelper instance = null;

	private SqliteHelper(Context ctx) {
		super(ctx, DB_NAME, null, 1);
	}

	public static synchronized SqliteHelper getInstance(Context ctx) {
		if (instance == null) {
			// The application context keeps the shared helper from holding a short-lived Activity.
			instance = new SqliteHelper(ctx.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, apiID INTEGER, positionType TEXT, data TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change drops stored ads instead of migrating them; the version here is 1.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE);
		onCreate(db);
	}

	public synchronized void saveAdData(int apiID, String positionType, String data) {
		ContentValues values = new ContentValues();
		values.put("apiID", apiID);
		values.put("positionType", positionType);
		values.put("data", data);
		getWritableDatabase().insert(TABLE, null, values);
	}

	/** 取出并删除一条广告, 没有时返回 null */
	public synchronized String getAdData(int apiID, String positionType) {
		SQLiteDatabase db = getWritableDatabase();
		// Ordering by the autoincrement _id with limit 1 picks the earliest-saved ad for that
		// apiID and position type.
		Cursor cursor = db.query(TABLE, new String[] { "_id", "data" }, "apiID=? AND positionType=?",
				new String[] { String.valueOf(apiID), positionType }, null, null, "_id", "1");
		try {
			if (!cursor.moveToFirst()) {
				return null;
			}
			// The cursor already holds the row, so deleting it first still lets data be read; both
			// steps run under the instance lock, so two reads through this helper cannot return
			// the same ad.
			db.delete(TABLE, "_id=?", new String[] { cursor.getString(0) });
			return cursor.getString(1);
		} finally {
			cursor.close();
		}
	}
}
