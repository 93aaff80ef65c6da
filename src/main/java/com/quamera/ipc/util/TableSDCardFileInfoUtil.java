/*
 * Stores one device's file list in the sdcard_file table and reads it back, scoped by devid.
 * insert writes a batch of FileItems in one transaction, query rebuilds FileItems from the stored
 * columns, and delete removes one name for one device. Each method opens its own connection and
 * closes it before returning.
 */
package com.quamera.ipc.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.libdoyog.sdk.FileItem;

import java.util.ArrayList;
import java.util.List;

/** Each device's file list as read from its SD card. */
public class TableSDCardFileInfoUtil {
	private final DBHelper helper;

	public TableSDCardFileInfoUtil(Context context) {
		helper = new DBHelper(context);
	}

	public List<FileItem> query(String devId) {
		List<FileItem> list = new ArrayList<FileItem>();
		SQLiteDatabase db = helper.getReadableDatabase();
		// Columns are read back by index, so this projection order must match the getString and
		// getInt indexes below.
		Cursor c = db.query("sdcard_file", new String[] { "filename", "filesize", "full_filename", "filetype" },
				"devid=?", new String[] { devId }, null, null, null);
		while (c.moveToNext()) {
			FileItem item = new FileItem();
			item.filename = c.getString(0);
			// Stored as an INTEGER column and read back as an int.
			item.filesize = c.getInt(1);
			item.full_filename = c.getString(2);
			item.filetype = c.getInt(3);
			list.add(item);
		}
		c.close();
		db.close();
		return list;
	}

	public void insert(FileItem[] items, String devId) {
		SQLiteDatabase db = helper.getWritableDatabase();
		// The whole batch commits together. Rows are added without checking for existing ones, so
		// inserting the same list twice stores every file twice.
		db.beginTransaction();
		for (FileItem item : items) {
			ContentValues values = new ContentValues();
			values.put("devid", devId);
			values.put("filename", item.filename);
			values.put("filesize", item.filesize);
			values.put("full_filename", item.full_filename);
			values.put("filetype", item.filetype);
			db.insert("sdcard_file", null, values);
		}
		db.setTransactionSuccessful();
		// Without this call, endTransaction rolls the batch back.
		db.endTransaction();
		db.close();
	}

	public void delete(String filename, String devId) {
		SQLiteDatabase db = helper.getWritableDatabase();
		// Removes every row with that name on that device, including duplicates.
		db.delete("sdcard_file", "devid=? and filename=?", new String[] { devId, filename });
		db.close();
	}
}
