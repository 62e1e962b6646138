/*
 * Reads and updates rows of the SQLite "pack_info" table, each holding a CODE and an integer
 * STATUT, through a handle that open() must obtain before any query. Rows are mapped to PackInfo
 * by cursorToPackInfo and looked up by CODE.
 */
package com.zentavik.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;
import java.util.Map;

public class DaoPackInfo {

	// Database fields
	private SQLiteDatabase database;
	private CreateDB dbHelper;
	private String[] allColumns = { "ID", "CODE", "STATUT" };

	public DaoPackInfo(Context context) {
		dbHelper = new CreateDB(context);
	}

	private PackInfo cursorToPackInfo(Cursor cursor) {
		PackInfo packInfo = new PackInfo();
		packInfo.setId(cursor.getLong(cursor.getColumnIndex("ID")));
		packInfo.setCode(cursor.getString(cursor.getColumnIndex("CODE")));
		packInfo.setStatut(cursor.getInt(cursor.getColumnIndex("STATUT")));

		return packInfo;
	}

	public void close() {
		dbHelper.close();
	}

	/**
	 * Builds a map keyed by CODE; if two rows share a code, the row read later replaces the
	 * earlier one. An empty table yields an empty map.
	 */
	public Map<String, PackInfo> getAllPackInfo() {
		Cursor cursor = database.query("pack_info", allColumns, null, null,
				null, null, null);
		Map<String, PackInfo> packInfos = new HashMap<String, PackInfo>();
		if (cursor.moveToFirst()) {
			while (cursor.isAfterLast() == false) {
				PackInfo p = cursorToPackInfo(cursor);
				packInfos.put(p.getCode(), p);
				cursor.moveToNext();
			}
		}
		// make sure to close the cursor
		cursor.close();
		return packInfos;
	}

	public PackInfo getPackInfo(String code) {
		Cursor cursor = database.query("pack_info", allColumns, "CODE= ?",
				new String[] { code }, null, null, null);
		if (cursor.getCount() != 0) {
			cursor.moveToFirst();
			PackInfo packInfo = cursorToPackInfo(cursor);
			cursor.close();
			return packInfo;

		} else {
			cursor.close();
			return null;
		}
	}

	public void open() {
		database = dbHelper.getWritableDatabase();
	}

	/**
	 * Updates every row with this code, then returns the first matching row re-read from the
	 * table; a row with the code is expected to exist.
	 */
	public PackInfo updatePackInfo(String code, ContentValues values) {

		database.update("pack_info", values, "CODE = ?", new String[] { code });
		Cursor cursor = database.query("pack_info", allColumns, "CODE = ?",
				new String[] { code }, null, null, null);
		cursor.moveToFirst();
		PackInfo newPackInfo = cursorToPackInfo(cursor);
		cursor.close();
		return newPackInfo;

	}
}
