/*
 * Runs against the application object that Robolectric creates, whose onCreate has already opened
 * every DAO and created the user before each test. The tests check what a fresh install holds,
 * that every stored level agrees with its target, goal and section numbering, how the game DAO
 * finds the level to play and appends hint steps, and when the user DAO stamps its update date.
 */
package com.zentavik.db;

import static org.junit.Assert.*;

import android.content.ContentValues;
import android.database.DatabaseUtils;

import com.google.gson.Gson;
import com.zentavik.genius.GeniusLevels;
import com.zentavik.genius.LevelSpec;
import com.zentavik.graph.RegionLabeler;
import com.zentavik.level.ConnectionTable;
import com.zentavik.level.LevelCodec;
import com.zentavik.level.TileType;
import com.zentavik.patterns.CheckoutApplication;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The database as the application opens it: seeded rows, level data and the DAOs' rules. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    CheckoutApplication app;

    @Before
    public void openApp() {
        app = CheckoutApplication.from(RuntimeEnvironment.getApplication());
    }

    @Test
    public void freshInstallHasOneUserAndAPackInfoRowPerPack() {
        // A second start creates no second user.
        app.gameDao.close();
        app.userDao.close();
        app.packInfoDao.close();
        app.levelDao.close();
        // The DAOs are closed first because onCreate opens new ones; with a user already present
        // it must skip createUser, so the table still holds one row.
        app.onCreate();
        CreateDB db = new CreateDB(app);
        assertEquals(1, DatabaseUtils.queryNumEntries(db.getReadableDatabase(), "user"));
        db.close();
        // The coins come from START_COINS on the first start.
        assertTrue(app.userDao.getUser().getCoins() > 0);
        assertEquals(CreateDB.PACKS.length, app.packInfoDao.getAllPackInfo().size());
        for (String code : CreateDB.PACKS) {
            // Each code in CreateDB.PACKS has its own row, and each starts locked.
            assertEquals(PackStatut.LOCKED.getValue(), app.packInfoDao.getPackInfo(code).getStatut());
        }
    }

    @Test
    public void everyLevelOfEveryPackIsSolvableAndEssentialLevelsAreGeniusLevels() {
        // Filled before any board is labelled below.
        ConnectionTable.getInstance().loadDefault();
        GeniusLevels genius = new GeniusLevels();
        genius.setup();
        Gson gson = new Gson();
        for (String code : CreateDB.PACKS) {
            LevelSpec spec = LevelSpec.fromKey(code);
            int lastSection = 0;
            for (int n = 1; n <= spec.limit; n++) {
                Level level = app.levelDao.getLevel(spec.category, code, n);
                String at = code + " " + n;
                int[][][] target = LevelCodec.parseTileGrid(level.getSublevelPattern());
                int[][][] start = LevelCodec.parseTileGrid(level.getOpeningPattern());
                int[] goal = LevelCodec.parseIntArray(level.getGoal());
                var regions = RegionLabeler.labelRegions(target);
                // The goal lists one size per region of the target board, in the order
                // labelRegions returns them; a goal of [3, 2] needs exactly two regions, of 3 and
                // 2 tiles.
                assertEquals(at, goal.length, regions.size());
                for (int i = 0; i < goal.length; i++) assertEquals(at, goal[i], regions.get(i).getValue().size());
                // Sections: each starts at sublevel 1, ends at nbSublevel, and numbers grow.
                assertEquals(at, level.getSublevel() == 1, level.getSection() > lastSection);
                assertTrue(at, level.getSublevel() <= level.getNbSublevel());
                // The pack's last level must close its section.
                assertTrue(at, n < spec.limit || level.getSublevel() == level.getNbSublevel());
                lastSection = level.getSection();
                // Only this pack is compared with the GeniusLevels tables, which are indexed by
                // level number.
                if (code.equals("g_essential1")) {
                    assertArrayEquals(at, genius.rulesB[n], target);
                    assertArrayEquals(at, genius.rulesA[n], start);
                    assertArrayEquals(at, genius.groupSizes[n], goal);
                    assertEquals(at, genius.groupScores[n], level.getNbMoves());
                }
                if (spec.special) {
                    // No links, and the solution series turns the start board into the target.
                    assertEquals(at, gson.toJson(new int[target.length][target[0].length][]), gson.toJson(LevelCodec.parse3dIntArray(level.getLinks())));
                    for (int[] move : LevelCodec.parse2dIntArray(level.getSolutionSeries())) {
                        int[] cell = start[move[0]][move[1]];
                        // Each move [row, column] turns that tile one step: rotation cell[1] goes
                        // up by one and wraps at the tile type's port count, so rotation 3 of a
                        // 4-port tile becomes 0.
                        cell[1] = (cell[1] + 1) % TileType.portCounts[cell[0]];
                    }
                    assertArrayEquals(at, target, start);
                } else {
                    assertNull(at, level.getSolutionSeries());
                }
            }
            // No level exists beyond the pack's limit.
            assertNull(app.levelDao.getLevel(spec.category, code, spec.limit + 1));
        }
    }

    @Test
    public void levelToPlayAndLastFinishedLevelFollowTheFurthestGame() {
        LevelSpec spec = LevelSpec.fromKey("g_essential2");
        // With no game yet, level 1 is to play and none is finished.
        assertEquals(1, app.gameDao.getLevelToPlay(spec));
        assertEquals(0, app.gameDao.getLastFinishedGameLevel(spec));
        // The fourth argument marks the game finished, as the last-finished level below shows.
        app.gameDao.createGame(spec.category, spec.levelKey, 2, 1, 0);
        Game game = app.gameDao.createGame(spec.category, spec.levelKey, 3, 0, 0);
        // The furthest game, level 3, is unfinished, so it is to play, and level 2 is the last
        // finished.
        assertEquals(3, app.gameDao.getLevelToPlay(spec));
        assertEquals(2, app.gameDao.getLastFinishedGameLevel(spec));
        ContentValues finished = new ContentValues();
        finished.put("FINISHED", 1);
        app.gameDao.updateGame(game.getId(), finished);
        // Once level 3 is finished, the next level, 4, is to play.
        assertEquals(4, app.gameDao.getLevelToPlay(spec));
        assertEquals(3, app.gameDao.getLastFinishedGameLevel(spec));
        app.gameDao.createGame(spec.category, spec.levelKey, spec.limit, 1, 0);
        // A finished last level leaves the level to play at the limit, not one past it.
        assertEquals(spec.limit, app.gameDao.getLevelToPlay(spec));
    }

    @Test
    public void updateSerieAppendsANewHintStepOnce() {
        Game game = app.gameDao.createGame("genius", "g_link1", 1, 0, 0);
        game = app.gameDao.updateSerie(game.getId(), new int[] {1, 2}, null);
        game = app.gameDao.updateSerie(game.getId(), new int[] {0, 1}, LevelCodec.parseRowList(game.getHintSeries()));
        // A step already in the series, here [1,2], is not added again even though it is not the
        // last one.
        game = app.gameDao.updateSerie(game.getId(), new int[] {1, 2}, LevelCodec.parseRowList(game.getHintSeries()));
        assertEquals("[[1,2],[0,1]]", game.getHintSeries());
        // Resetting clears the series to null.
        assertNull(app.gameDao.resetHintSeries(game.getId()).getHintSeries());
    }

    @Test
    public void updateUserStampsTheUserDateOnlyWhenTheFlagIsFalse() {
        User user = app.userDao.getUser();
        ContentValues values = new ContentValues();
        values.put("DATE_MAJ_USER", "2000-01-01 00:00:00");
        values.put("COINS", 7);
        // With true, the given date is stored as is.
        user = app.userDao.updateUser(user.getId(), values, true);
        assertEquals("2000-01-01 00:00:00", user.getDate_maj_user());
        assertEquals(7, user.getCoins());
        // With false and no values, updateUser writes a date of its own.
        user = app.userDao.updateUser(user.getId(), new ContentValues(), false);
        assertNotEquals("2000-01-01 00:00:00", user.getDate_maj_user());
    }
}
