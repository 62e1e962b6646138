/*
 * Reads rows of the level table that CreateDB fills when the database is first made, and turns
 * each one into a Level. open() must run before getLevel, because the database field is only set
 * there. getLevel looks a row up by mode, pack and real level, and cursorToLevel copies its
 * columns into a Level. close() closes the shared helper.
 */
package com.zentavik.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class DaoLevel {

	// Database fields
	private SQLiteDatabase database;
	private CreateDB dbHelper;
	/**
	 * cursorToLevel finds each column by name through getColumnIndex, so every name read there
	 * must also be listed here, or the lookup returns -1 for it.
	 */
	private String[] allColumns = { "ID", "MODE", "PACK", "REAL_LEVEL",
			"SECTION", "SUBLEVEL", "NB_SUBLEVEL", "OPENING_PATTERN",
			"SUBLEVEL_PATTERN", "SECTION_PATTERN", "SOLUTION_SERIES", "LINKS",
			"GOAL", "NB_MOVES" };

	public DaoLevel(Context context) {
		dbHelper = new CreateDB(context);
	}

	private Level cursorToLevel(Cursor cursor) {
		Level level = new Level();
		level.setId(cursor.getLong(cursor.getColumnIndex("ID")));
		level.setMode(cursor.getString(cursor.getColumnIndex("MODE")));
		level.setPack(cursor.getString(cursor.getColumnIndex("PACK")));
		level.setRealLevel(cursor.getInt(cursor.getColumnIndex("REAL_LEVEL")));
		level.setSection(cursor.getInt(cursor.getColumnIndex("SECTION")));
		level.setSublevel(cursor.getInt(cursor.getColumnIndex("SUBLEVEL")));
		level.setNbSublevel(cursor.getInt(cursor.getColumnIndex("NB_SUBLEVEL")));
		level.setOpeningPattern(cursor.getString(cursor.getColumnIndex("OPENING_PATTERN")));
		level.setSublevelPattern(cursor.getString(cursor.getColumnIndex("SUBLEVEL_PATTERN")));
		level.setSectionPattern(cursor.getString(cursor.getColumnIndex("SECTION_PATTERN")));
		level.setSolutionSeries(cursor.getString(cursor.getColumnIndex("SOLUTION_SERIES")));
		level.setLinks(cursor.getString(cursor.getColumnIndex("LINKS")));
		level.setGoal(cursor.getString(cursor.getColumnIndex("GOAL")));
		level.setNbMoves(cursor.getInt(cursor.getColumnIndex("NB_MOVES")));
		return level;
	}

	public void close() {
		dbHelper.close();
	}

	/**
	 * The level realLevel (1-based) of a pack, or null when the pack has no such level.
	 */
	public Level getLevel(String mode, String pack, int realLevel) {
		// If open() has not been called yet, database is still null and this query throws
		// NullPointerException.
		Cursor cursor = database.query("level", allColumns,
				"MODE= ? AND PACK= ? AND REAL_LEVEL= ?",
				new String[] { mode, pack, String.valueOf(realLevel) }, null,
				null, null);
		Level level = null;
		// The UNIQUE (MODE, PACK, REAL_LEVEL) constraint in CreateDB means at most one row can
		// match, so only the first row is read.
		if (cursor.moveToFirst()) {
			level = cursorToLevel(cursor);
		}
		cursor.close();
		return level;
	}

	public void open() {
		// On the first call, SQLiteOpenHelper runs CreateDB.onCreate, which makes the tables and
		// inserts every level before this returns.
		database = dbHelper.getWritableDatabase();
	}
}
