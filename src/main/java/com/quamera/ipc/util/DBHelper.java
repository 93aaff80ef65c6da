/*
 * Creates the version 1 schema. sdcard_file holds one row per device file, tagged with devid, with
 * no unique key. download_file holds each downloaded name once, through its primary key. onUpgrade
 * has no body.
 */
package com.quamera.ipc.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** The app's database: each device's stored file list and the downloaded files. */
public class DBHelper extends SQLiteOpenHelper {

	public DBHelper(Context context) {
		super(context, "ipc.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE sdcard_file (devid TEXT, filename TEXT, filesize INTEGER, full_filename TEXT, filetype INTEGER)");
		db.execSQL("CREATE TABLE download_file (filename TEXT PRIMARY KEY)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
