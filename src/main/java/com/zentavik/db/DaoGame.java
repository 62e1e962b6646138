/*
 * Reads and writes rows of the SQLite "game" table through a handle that open() obtains from a
 * CreateDB helper, so open() must run before any query and close() releases it. Every read maps a
 * row to a Game through cursorToGame. Inserts and updates stamp DATE_MAJ with the current time,
 * then re-query the row by ID so callers get the stored values back. The level helpers build on
 * getGame, which finds the highest REAL_LEVEL row for a mode and pack, to work out which level to
 * resume.
 */
package com.zentavik.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zentavik.level.LevelCodec;
import com.zentavik.genius.LevelSpec;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DaoGame {

	// Database fields
	private SQLiteDatabase database;
	private CreateDB dbHelper;
	/**
	 * Projection used by every query here; it must contain each column cursorToGame reads, since
	 * getColumnIndex returns -1 for an absent column.
	 */
	private String[] allColumns = { "ID", "REAL_LEVEL", "FINISHED",
			"HINT_REQUESTED", "HINT_SERIES", "SOLUTION_REQUESTED", "MODE",
			"PACK", "DATE_CREA", "DATE_MAJ", "NB_MOVES", "NB_TRY", "SCORE",
			"SECTION_SCORE" };

	public DaoGame(Context context) {
		dbHelper = new CreateDB(context);
	}

	private Game cursorToGame(Cursor cursor) {
		Game game = new Game();
		game.setId(cursor.getLong(cursor.getColumnIndex("ID")));
		game.setRealLevel(cursor.getInt(cursor.getColumnIndex("REAL_LEVEL")));
		game.setNb_moves(cursor.getInt(cursor.getColumnIndex("NB_MOVES")));
		game.setNb_try(cursor.getInt(cursor.getColumnIndex("NB_TRY")));
		game.setScore(cursor.getInt(cursor.getColumnIndex("SCORE")));
		game.setSectionScore(cursor.getInt(cursor
				.getColumnIndex("SECTION_SCORE")));
		game.setFinished(cursor.getInt(cursor.getColumnIndex("FINISHED")) == 1);
		game.setHintRequested(cursor.getInt(cursor
				.getColumnIndex("HINT_REQUESTED")));
		game.setHintSeries(cursor.getString(cursor
				.getColumnIndex("HINT_SERIES")));
		game.setSolutionRequested(cursor.getInt(cursor
				.getColumnIndex("SOLUTION_REQUESTED")) == 1);
		game.setMode(cursor.getString(cursor.getColumnIndex("MODE")));
		game.setPack(cursor.getString(cursor.getColumnIndex("PACK")));
		game.setDateMaj(cursor.getString(cursor.getColumnIndex("DATE_MAJ")));
		game.setDateCrea(cursor.getString(cursor.getColumnIndex("DATE_CREA")));
		return game;
	}

	public void close() {
		dbHelper.close();
	}

	public Game createGame(String mode, String pack, int realLevel,
			int finished, int sectionScore) {
		ContentValues values = new ContentValues();
		values.put("REAL_LEVEL", realLevel);
		values.put("MODE", mode);
		values.put("PACK", pack);
		values.put("FINISHED", finished);
		values.put("HINT_REQUESTED", 0);
		values.put("SOLUTION_REQUESTED", 0);
		values.put("SCORE", 0);
		values.put("SECTION_SCORE", sectionScore);
		values.put("NB_MOVES", 0);
		values.put("NB_TRY", 0);

		// Both dates come from one Date, so a new row starts with DATE_CREA equal to DATE_MAJ;
		// HINT_SERIES is not set and keeps its column default.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = new Date();
		values.put("DATE_MAJ", sdf.format(date));
		values.put("DATE_CREA", sdf.format(date));
		long insertId = database.insert("game", null, values);
		Cursor cursor = database.query("game", allColumns, "ID = " + insertId,
				null, null, null, null);
		cursor.moveToFirst();
		Game newGame = cursorToGame(cursor);
		cursor.close();
		return newGame;

	}

	/**
	 * Returns the most recently updated game outside the "tuto" pack, or null. In SQL, PACK != ?
	 * is never true when PACK is NULL, so rows without a pack are skipped too.
	 */
	public Game getAnyGameButTuto() {
		Game game = null;
		Cursor cursor = database.query("game", allColumns,
				"PACK!= ?", new String[] { "tuto" },
				null, null, "DATE_MAJ DESC");
		if (cursor.getCount() != 0) {
			cursor.moveToFirst();
			game = cursorToGame(cursor);
			cursor.close();
		} else {
			cursor.close();
			return null;
		}
		return game;
	}

	/**
	 * The most specific argument picks the filter: realLevel above zero matches that exact level,
	 * otherwise a non-null pack or else a non-null mode selects the highest REAL_LEVEL, and with
	 * neither the latest DATE_MAJ wins. Only the first row is mapped; null when nothing matches.
	 */
	public Game getGame(String mode, String pack, int realLevel) {

		Game game = null;
		Cursor cursor = null;
		if (realLevel > 0) {
			cursor = database.query("game", allColumns, "MODE= ?"
					+ " AND PACK= ?" + " AND REAL_LEVEL= " + realLevel,
					new String[] { mode, pack }, null, null,
					"REAL_LEVEL DESC");
		} else if (pack != null) {
			cursor = database.query("game", allColumns, "MODE= ?"
					+ " AND PACK= ?", new String[] { mode, pack }, null, null,
					"REAL_LEVEL DESC");

		} else if (mode != null) {
			cursor = database.query("game", allColumns, "MODE= ?",
					new String[] { mode }, null, null, "REAL_LEVEL DESC");
		} else {
			cursor = database.query("game", allColumns, null, null, null, null,
					"DATE_MAJ DESC");
		}
		if (cursor.getCount() != 0) {
			cursor.moveToFirst();
			game = cursorToGame(cursor);
			cursor.close();
		} else {
			cursor.close();
			return null;
		}
		return game;
	}

	public int getLastFinishedGameLevel(LevelSpec spec) {
		Game game = this.getGame(spec.category, spec.levelKey, 0);

		return getLastFinishedGameLevel(game);
	}

	/**
	 * Without a game returns 0. A finished game moves one level on, capped at spec.limit: finished
	 * level 5 with limit 10 gives 6, finished level 10 gives 10; an unfinished game stays on its
	 * own level.
	 */
	public int getLastGameLevelToPlay(LevelSpec spec) {
		Game game = this.getGame(spec.category, spec.levelKey, 0);
		int lastGameLevel = 0;
		if (game != null) {
		    lastGameLevel = game.getRealLevel();
		    if (game.getFinished()) {
			lastGameLevel = Math.min( lastGameLevel + 1, spec.limit );
		    }
		}

		return lastGameLevel;
	}



	/**
	 * Same rule as getLastGameLevelToPlay but the floor is 1: no game, or a stored level of 0,
	 * both yield 1 instead of 0.
	 */
	public int getLevelToPlay(LevelSpec spec) {
		Game game = this.getGame(spec.category, spec.levelKey, 0);
		int level = 1;
		if (game != null) {

			level = game.getRealLevel();
			if (level == 0) {
				return 1;
			} else if (game.getFinished()) {
				level = Math.min(level + 1, spec.limit);
			}
		}
		return level;

	}

    public void open() {

		database = dbHelper.getWritableDatabase();
	}

    public Game resetHintSeries(Long id) {

	ContentValues values = new ContentValues();
	values.putNull("HINT_SERIES");

	return updateGame(id, values);

	}

	// update game
	public Game updateGame(long id, ContentValues values) {

		// Adds DATE_MAJ to the caller's ContentValues before the update, then re-reads the row by
		// ID; a row with this id is expected to exist for moveToFirst to land on it.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = new Date();
		values.put("DATE_MAJ", sdf.format(date));
		database.update("game", values, "ID = " + id, null);
		Cursor cursor = database.query("game", allColumns, "ID = " + id, null,
				null, null, null);
		cursor.moveToFirst();
		Game newGame = cursorToGame(cursor);
		cursor.close();
		return newGame;

	}


    /**
     * Update the hint series, using a cell serie. The cell serie is added to the list, unless a
     * serie with the same first two cells is already in it.
     *
     * @param id - the game id
     * @param cellSerie - the cell serie
     * @param hintSeries - the list of all hint series
     * @return the updated game
     */
    public Game updateSerie(Long id, int[] cellSerie, List<int[]> hintSeries) {

	// Copies the existing series in order and appends cellSerie at the end only if no entry shares
	// its first two cells; cellSerie and each stored series need at least two elements. The whole
	// list is re-encoded with LevelCodec.toJson and written through updateGame.
	List<int[]> allSeries = new ArrayList<>();
	boolean current = false;
	if (hintSeries != null) {
	    for (int[] s : hintSeries) {
		allSeries.add(s);
		if (s[0] == cellSerie[0] && s[1] == cellSerie[1]) {
		    // This one was already here.
		    current = true;
		}
	    }
	}
	if (!current) {
	    allSeries.add(cellSerie);
	}


	ContentValues values = new ContentValues();
	values.put("HINT_SERIES", LevelCodec.toJson(allSeries));

	return updateGame(id, values);

	}

    /**
     * Stored level if finished, otherwise one less floored at 0: unfinished level 3 gives 2,
     * unfinished level 0 gives 0, and a null game gives 0.
     */
    public int getLastFinishedGameLevel(Game game){
	int lastFinishedLevel = 0;
	if (game != null) {
	    lastFinishedLevel = game.getRealLevel();
	    if (!game.getFinished()) {
		lastFinishedLevel = Math.max(0, lastFinishedLevel - 1);
	    }
	}

	return lastFinishedLevel;
    }

}
