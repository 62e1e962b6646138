package com.zentavik.patterns;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.zentavik.db.Game;
import com.zentavik.genius.LevelSpec;
import com.zentavik.level.LevelCodec;
import com.zentavik.level.TileType;
import com.zentavik.patterns.prefs.PrefsHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowView;

import java.time.Duration;

/** The game screen as HomeActivity and LevelSelectorActivity start it, played with taps. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameScreenTest {

    CheckoutApplication app;

    @Before
    public void setUp() {
        TestHost.setUp();
        // A device draws each frame, and the tiles' view animations run as they are drawn.
        ShadowView.setUseRealDrawTraversals(true);
        app = CheckoutApplication.from(RuntimeEnvironment.getApplication());
    }

    static Intent level(String mode, String pack, int realLevel) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        intent.putExtra("mode", mode);
        intent.putExtra("pack", pack);
        intent.putExtra("realLevel", realLevel);
        return intent;
    }

    static MainActivity start(Intent intent) {
        MainActivity game = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle(3000);
        return game;
    }

    /** g_essential1 level 1 as the genius button starts it once the tutorial is skipped. */
    MainActivity startEssential1() {
        PrefsHelper.setSkipTuto(app, true);
        return start(level("genius", "g_essential1", 1));
    }

    /** Frame by frame, as a display gives them: one long jump would skip the frames between. */
    static void idle(long ms) {
        for (long t = 0; t < ms; t += 16) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
    }

    /** A finger on the cell, then the time its rotation takes. */
    static void tap(MainActivity game, int row, int col) {
        long now = SystemClock.uptimeMillis();
        game.pieceGrid[row][col].dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        idle(400);
    }

    /** The board's rotations as the player sees them. */
    static int[][] rotations(MainActivity game) {
        int[][] seen = new int[game.rowCount][game.columnCount];
        for (int r = 0; r < game.rowCount; r++)
            for (int c = 0; c < game.columnCount; c++) seen[r][c] = game.pieceGrid[r][c].getRotationCount();
        return seen;
    }

    static int[][] rotations(int[][][] board) {
        int[][] seen = new int[board.length][board[0].length];
        for (int r = 0; r < board.length; r++)
            for (int c = 0; c < board[r].length; c++) seen[r][c] = board[r][c][1] % TileType.portCounts[board[r][c][0]];
        return seen;
    }

    @Test
    public void solvingALevelWinsStoresItsScoreAndTheNextButtonLoadsTheNextLevel() {
        MainActivity game = startEssential1();
        int[][][] start = LevelCodec.parseTileGrid(game.level.getOpeningPattern());
        int[][][] target = LevelCodec.parseTileGrid(game.level.getSublevelPattern());
        assertEquals(LevelCodec.parseIntArray(game.level.getGoal()).length, game.goalLayout.getChildCount());
        int taps = 0;
        for (int r = 0; r < start.length; r++) {
            for (int c = 0; c < start[r].length; c++) {
                int n = TileType.portCounts[start[r][c][0]];
                for (int k = (target[r][c][1] - start[r][c][1] + n) % n; k > 0; k--, taps++) tap(game, r, c);
            }
        }
        idle(8000);

        Game stored = app.gameDao.getGame("genius", "g_essential1", 1);
        LevelSpec spec = LevelSpec.fromKey("g_essential1");
        assertTrue(stored.getFinished());
        assertEquals(taps, stored.getNb_moves());
        assertEquals(1, stored.getNb_try());
        // First try, no hint: the whole bonus.
        assertEquals(spec.threshold1 + spec.boardWidth, stored.getScore());
        assertEquals(stored.getScore(), stored.getSectionScore());
        assertEquals(View.VISIBLE, game.nextButton.getVisibility());

        game.nextButton.performClick();
        idle(3000);
        assertEquals(2, game.currentGame.getRealLevel());
        assertArrayEquals(rotations(LevelCodec.parseTileGrid(app.levelDao.getLevel("genius", "g_essential1", 2).getOpeningPattern())),
                rotations(game));
    }

    @Test
    public void aWrongTapTurnsTheTileAndCountsTheMoveButDoesNotWin() {
        MainActivity game = startEssential1();
        int[][] before = rotations(game);
        tap(game, 1, 0);
        int n = TileType.portCounts[game.pieceGrid[1][0].type];
        assertEquals((before[1][0] + 1) % n, game.pieceGrid[1][0].getRotationCount());
        assertEquals(game.level.getNbMoves() - 1, game.movesLeft);
        Game stored = app.gameDao.getGame("genius", "g_essential1", 1);
        assertEquals(1, stored.getNb_moves());
        assertEquals(1, stored.getNb_try());
        idle(3000);
        assertFalse(app.gameDao.getGame("genius", "g_essential1", 1).getFinished());
        assertFalse(game.pendingNextLevel);
    }

    @Test
    public void runningOutOfMovesIsGameOverAndReplayRestoresTheStartBoard() {
        MainActivity game = startEssential1();
        int[][] start = rotations(game);
        for (int k = 0; k < game.level.getNbMoves(); k++) tap(game, 1, 0);
        int[][] over = rotations(game);
        tap(game, 0, 1);
        assertArrayEquals("the board is frozen", over, rotations(game));
        assertFalse(app.gameDao.getGame("genius", "g_essential1", 1).getFinished());

        game.replayButton.performClick();
        idle(2000);
        assertArrayEquals(start, rotations(game));
        assertEquals(game.level.getNbMoves(), game.movesLeft);
        tap(game, 0, 1);
        assertNotEquals("the tiles turn again", start[0][1], game.pieceGrid[0][1].getRotationCount());
    }

    @Test
    public void aFirstStartPlaysTheTutorialAndSkippingItGoesToGenius() {
        // The genius button of a first start.
        MainActivity game = start(level("genius", "g_essential1", 1));
        idle(3000);
        assertEquals("tuto", game.currentPack);
        assertArrayEquals(rotations(LevelCodec.parseTileGrid(app.levelDao.getLevel("normal", "tuto", 1).getOpeningPattern())),
                rotations(game));
        // The guide points at the centre tile; the others wait their turn.
        assertTrue(game.pieceGrid[1][1].highlighted);
        tap(game, 0, 0);
        assertEquals(1, game.pieceGrid[0][0].getRotationCount());

        game.skipTutoImage.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonOk).performClick();
        assertTrue(game.isFinishing());
        MainActivity genius = start(shadowOf(game).getNextStartedActivity());
        assertEquals("genius", genius.gameMode);
        assertEquals("g_essential1", genius.currentPack);
        assertEquals(1, genius.currentGame.getRealLevel());
    }
}
