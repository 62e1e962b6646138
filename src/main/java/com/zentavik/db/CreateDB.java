package com.zentavik.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.zentavik.genius.GeniusLevels;
import com.zentavik.genius.LevelSpec;
import com.zentavik.genius.TutorialLevel;
import com.zentavik.level.LevelCodec;

import java.util.ArrayList;
import java.util.List;

/**
 * The game's database: the tables game, user, pack_info and level. On creation it adds a
 * pack_info row per pack and the level rows of every pack (see insertLevels); the user row is made
 * by the application on its first start.
 */
public class CreateDB extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "patterns.db";
	private static final int DATABASE_VERSION = 1;

	/** Every pack key that LevelSpec.fromKey knows. */
	public static final String[] PACKS = { "g_essential1", "g_essential2",
			"g_link1", "g_link2", "r_karma1", "r_karma2", "r_evolution1",
			"r_evolution2", "g_megalink1", "g_megalink2", "r_niagara1",
			"r_niagara2", "tuto" };

	public CreateDB(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE game (ID INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "REAL_LEVEL INTEGER, FINISHED INTEGER, HINT_REQUESTED INTEGER, "
				+ "HINT_SERIES TEXT, SOLUTION_REQUESTED INTEGER, MODE TEXT, PACK TEXT, "
				+ "DATE_CREA TEXT, DATE_MAJ TEXT, NB_MOVES INTEGER, NB_TRY INTEGER, "
				+ "SCORE INTEGER, SECTION_SCORE INTEGER)");
		db.execSQL("CREATE TABLE user (ID INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "COINS INTEGER, NB_MOVES_GENIUS INTEGER DEFAULT 0, "
				+ "SCORE_GENIUS INTEGER DEFAULT 0, NB_MOVES_RELAX INTEGER DEFAULT 0, "
				+ "SCORE_RELAX INTEGER DEFAULT 0, PRO_VERSION INTEGER, "
				+ "FACEBOOK_LIKED INTEGER, FRIENDS_INVITED INTEGER, INVITED_TYPE INTEGER, "
				+ "TUTO_DONE INTEGER, DATE_CREA TEXT, DATE_MAJ TEXT, DATE_MAJ_USER TEXT)");
		db.execSQL("CREATE TABLE pack_info (ID INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "CODE TEXT UNIQUE, STATUT INTEGER)");
		db.execSQL("CREATE TABLE level (ID INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "MODE TEXT, PACK TEXT, REAL_LEVEL INTEGER, SECTION INTEGER, "
				+ "SUBLEVEL INTEGER, NB_SUBLEVEL INTEGER, OPENING_PATTERN TEXT, "
				+ "SUBLEVEL_PATTERN TEXT, SECTION_PATTERN TEXT, SOLUTION_SERIES TEXT, "
				+ "LINKS TEXT, GOAL TEXT, NB_MOVES INTEGER, UNIQUE (MODE, PACK, REAL_LEVEL))");
		for (String code : PACKS) {
			ContentValues values = new ContentValues();
			values.put("CODE", code);
			values.put("STATUT", PackStatut.LOCKED.getValue());
			db.insert("pack_info", null, values);
		}
		insertLevels(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * g_essential1 comes from GeniusLevels and tuto 1-4 from TutorialLevel. Every other level is a
	 * placeholder: level n of a pack repeats g_essential1 level ((n - 1) % 50) + 1 with its
	 * section layout, the section numbers growing by 12 at each repeat, and a section cut short
	 * by the pack's limit ends at that limit. Link packs (special) get a links grid with no
	 * links and the solution series of the moves from start to target.
	 */
	private void insertLevels(SQLiteDatabase db) {
		GeniusLevels genius = new GeniusLevels();
		genius.setup();
		TutorialLevel tuto = new TutorialLevel();
		tuto.setup();
		int sections = genius.groups.length - 1;
		Gson gson = new Gson();
		for (String code : PACKS) {
			LevelSpec spec = LevelSpec.fromKey(code);
			for (int n = 1; n <= spec.limit; n++) {
				LevelSpec source = genius;
				int m = (n - 1) % genius.limit + 1;
				if (code.equals("tuto") && tuto.rulesB[n] != null) {
					source = tuto;
					m = n;
				}
				int sublevel = source.positionOf(m);
				int[][][] start = source.rulesA[m];
				int[][][] target = source.rulesB[m];
				ContentValues values = new ContentValues();
				values.put("MODE", spec.category);
				values.put("PACK", code);
				values.put("REAL_LEVEL", n);
				values.put("SECTION", source.groupIndex[m] + (n - 1) / genius.limit * sections);
				values.put("SUBLEVEL", sublevel);
				values.put("NB_SUBLEVEL", Math.min(source.groupSize(m), spec.limit - n + sublevel));
				values.put("OPENING_PATTERN", gson.toJson(LevelCodec.toStringGrid(start)));
				values.put("SUBLEVEL_PATTERN", gson.toJson(LevelCodec.toStringGrid(target)));
				values.put("GOAL", gson.toJson(source.groupSizes[m]));
				values.put("NB_MOVES", source.groupScores[m]);
				if (spec.special) {
					List<int[]> moves = new ArrayList<>();
					for (int i = 0; i < start.length; i++)
						for (int j = 0; j < start[i].length; j++)
							for (int k = LevelCodec.wrappedDistance(start[i][j][0], start[i][j][1], target[i][j][1]); k > 0; k--)
								moves.add(new int[] { i, j });
					values.put("LINKS", gson.toJson(new int[start.length][start[0].length][]));
					values.put("SOLUTION_SERIES", LevelCodec.toJson(moves));
				}
				db.insert("level", null, values);
			}
		}
	}
}
