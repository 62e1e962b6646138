/*
 * Stores and reads the player record in the SQLite "user" table through a handle set by open(),
 * which must run before any other call. createUser inserts a row with the given coins and every
 * flag off, getUser returns the first row found, and updateUser writes changes; both write paths
 * re-query the row by ID and map it with cursorToUser.
 */
package com.zentavik.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DaoUser {

	// Database fields
	private SQLiteDatabase database;
	private CreateDB dbHelper;
	private String[] allColumns = { "ID", "COINS", "NB_MOVES_GENIUS",
			"SCORE_GENIUS", "NB_MOVES_RELAX", "SCORE_RELAX", "PRO_VERSION",
			"FACEBOOK_LIKED", "FRIENDS_INVITED", "INVITED_TYPE", "TUTO_DONE",
			"DATE_CREA", "DATE_MAJ", "DATE_MAJ_USER" };

	public DaoUser(Context context) {
		dbHelper = new CreateDB(context);
	}

	private User cursorToUser(Cursor cursor) {
		User user = new User();
		user.setId(cursor.getLong(cursor.getColumnIndex("ID")));
		user.setCoins(cursor.getInt(cursor.getColumnIndex("COINS")));
		user.setScoreGenius(cursor.getInt(cursor.getColumnIndex("SCORE_GENIUS")));
		user.setNbMovesGenius(cursor.getInt(cursor.getColumnIndex("NB_MOVES_GENIUS")));
		user.setScoreRelax(cursor.getInt(cursor.getColumnIndex("SCORE_RELAX")));
		user.setNbMovesRelax(cursor.getInt(cursor.getColumnIndex("NB_MOVES_RELAX")));
		// Flags are stored as integers; only exactly 1 reads as true.
		user.setPro_version(cursor.getInt(cursor.getColumnIndex("PRO_VERSION")) == 1);
		user.setFacebookLiked(cursor.getInt(cursor.getColumnIndex("FACEBOOK_LIKED")) == 1);
		user.setFriendsInvited(cursor.getInt(cursor.getColumnIndex("FRIENDS_INVITED")) == 1);
		user.setInvitedType(cursor.getInt(cursor.getColumnIndex("INVITED_TYPE")));
		user.setTuto_done(cursor.getInt(cursor.getColumnIndex("TUTO_DONE")) == 1);
		user.setDate_maj(cursor.getString(cursor.getColumnIndex("DATE_MAJ")));
		user.setDate_maj_user(cursor.getString(cursor.getColumnIndex("DATE_MAJ_USER")));
		user.setDate_crea(cursor.getString(cursor.getColumnIndex("DATE_CREA")));
		return user;
	}

	public void close() {
		dbHelper.close();
	}

	/**
	 * Booleans put as false are stored by SQLite as 0, which cursorToUser reads back as false; all
	 * three dates share one timestamp.
	 */
	public User createUser(int coins) {
		ContentValues values = new ContentValues();
		values.put("COINS", coins);
		values.put("PRO_VERSION", false);
		values.put("TUTO_DONE", false);
		values.put("FACEBOOK_LIKED", false);
		values.put("FRIENDS_INVITED", false);
		values.put("INVITED_TYPE", 0);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = new Date();
		values.put("DATE_CREA", sdf.format(date));
		values.put("DATE_MAJ", sdf.format(date));
		values.put("DATE_MAJ_USER", sdf.format(date));
		long insertId = database.insert("user", null, values);
		Cursor cursor = database.query("user", allColumns, "ID = " + insertId,
				null, null, null, null);
		cursor.moveToFirst();
		User newUser = cursorToUser(cursor);
		cursor.close();
		return newUser;

	}

	/**
	 * The query has no filter or order, so with several rows the one returned is whichever SQLite
	 * yields first; null when the table is empty.
	 */
	public User getUser() {
		Cursor cursor = database.query("user", allColumns, null, null, null,
				null, null);
		if (cursor.getCount() != 0) {
			cursor.moveToFirst();
			User user = cursorToUser(cursor);
			cursor.close();
			return user;

		} else {
			cursor.close();
			return null;
		}
	}

	public void open() {
		database = dbHelper.getWritableDatabase();
	}

	/**
	 * DATE_MAJ is always refreshed; DATE_MAJ_USER is refreshed only when updateUser is false, so a
	 * true flag leaves that date as it was. The caller's ContentValues gains these keys.
	 */
	public User updateUser(long id, ContentValues values, boolean updateUser) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = new Date();
		values.put("DATE_MAJ", sdf.format(date));
		if (!updateUser) {
			values.put("DATE_MAJ_USER", sdf.format(date));
		}
		database.update("user", values, "ID = " + id, null);
		Cursor cursor = database.query("user", allColumns, "ID = " + id, null,
				null, null, null);
		cursor.moveToFirst();
		User newUser = cursorToUser(cursor);
		cursor.close();
		return newUser;

	}
}
