/*
 * Every method opens a connection through its own DBHelper and closes it before returning. query
 * reads every name in download_file. checkFileDownload runs that full query on each call, so
 * checking n files reads the table n times.
 */
package com.quamera.ipc.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/** The names of the recordings downloaded to Utils.LOCAL_DATA_PATH. */
public class TableDownloadFileInfoUtil {
	private final DBHelper helper;

	public TableDownloadFileInfoUtil(Context context) {
		helper = new DBHelper(context);
	}

	public ArrayList<String> query() {
		ArrayList<String> names = new ArrayList<String>();
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor c = db.query("download_file", new String[] { "filename" }, null, null, null, null, null);
		while (c.moveToNext()) {
			names.add(c.getString(0));
		}
		c.close();
		db.close();
		return names;
	}

	public boolean checkFileDownload(String filename) {
		return query().contains(filename);
	}

	public void insert(String filename) {
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("filename", filename);
		// With filename as the primary key, CONFLICT_IGNORE turns a repeat insert of the same name
		// into a no-op instead of an error.
		db.insertWithOnConflict("download_file", null, values, SQLiteDatabase.CONFLICT_IGNORE);
		db.close();
	}
}
