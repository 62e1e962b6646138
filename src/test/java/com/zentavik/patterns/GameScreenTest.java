/*
 * Plays the game screen as a player does, starting from level one of g_essential1. The tests solve
 * the level tap by tap, spend a wrong tap, run out of moves and replay, and let a first start run
 * the tutorial until it is skipped. Each test checks the screen's views together with the game row
 * the DAO stored for the level, and one draws the window to read a pixel.
 */
package com.zentavik.patterns;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.zentavik.db.Game;
import com.zentavik.genius.LevelSpec;
import com.zentavik.level.LevelCodec;
import com.zentavik.level.TileType;
import com.zentavik.patterns.prefs.PrefsHelper;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** The game screen as HomeActivity and LevelSelectorActivity start it, played with taps. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameScreenTest extends GamePlay {

    /** g_essential1 level 1 as the genius button starts it once the tutorial is skipped. */
    MainActivity startEssential1() {
        // Without this the genius intent would open the tutorial, as the first-start test below
        // shows.
        PrefsHelper.setSkipTuto(app, true);
        return start(level("genius", "g_essential1", 1));
    }

    @Test
    public void solvingALevelWinsStoresItsScoreAndTheNextButtonLoadsTheNextLevel() {
        MainActivity game = startEssential1();
        // The goal strip has one child for each entry of the level's goal.
        assertEquals(LevelCodec.parseIntArray(game.level.getGoal()).length, game.goalLayout.getChildCount());
        int taps = solve(game);
        // Waits out the win sequence so the stored row and the next button are final.
        idle(8000);

        Game stored = app.gameDao.getGame("genius", "g_essential1", 1);
        LevelSpec spec = LevelSpec.fromKey("g_essential1");
        assertTrue(stored.getFinished());
        // The stored move count equals the taps that solve counted, since each tap is one move.
        assertEquals(taps, stored.getNb_moves());
        assertEquals(1, stored.getNb_try());
        // First try, no hint: the whole bonus.
        assertEquals(spec.threshold1 + spec.boardWidth, stored.getScore());
        assertEquals(stored.getScore(), stored.getSectionScore());
        assertEquals(View.VISIBLE, game.nextButton.getVisibility());

        game.nextButton.performClick();
        idle(3000);
        assertEquals(2, game.currentGame.getRealLevel());
        // The new board matches level 2's opening pattern, reduced to rotations the same way as
        // the screen's.
        assertArrayEquals(rotations(LevelCodec.parseTileGrid(app.levelDao.getLevel("genius", "g_essential1", 2).getOpeningPattern())),
                rotations(game));
    }

    @Test
    public void aWrongTapTurnsTheTileAndCountsTheMoveButDoesNotWin() {
        MainActivity game = startEssential1();
        int[][] before = rotations(game);
        tap(game, 1, 0);
        int n = TileType.portCounts[game.pieceGrid[1][0].type];
        // One tap turns the tile by one step, wrapping at its port count: with 4 ports, rotation 3
        // goes to 0.
        assertEquals((before[1][0] + 1) % n, game.pieceGrid[1][0].getRotationCount());
        // Each tap spends one move, even one that brings the tile no closer to its target.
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
        // Spends every move on one tile; the tap after that must not turn anything.
        for (int k = 0; k < game.level.getNbMoves(); k++) tap(game, 1, 0);
        int[][] over = rotations(game);
        tap(game, 0, 1);
        assertArrayEquals("the board is frozen", over, rotations(game));
        assertFalse(app.gameDao.getGame("genius", "g_essential1", 1).getFinished());

        // Replay brings back the starting rotations and a full move count, and taps turn tiles
        // again.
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
        // The welcome: its white title stands on a dark background.
        View window = game.getWindow().getDecorView();
        // Draws the whole window into a bitmap and samples the pixel at the title's top-left
        // corner; a luminance under 0.3 counts as dark.
        Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(screen));
        int[] title = new int[2];
        game.packNameText.getLocationInWindow(title);
        assertTrue(Color.luminance(screen.getPixel(title[0], title[1])) < 0.3f);
        // After the welcome the tutorial level loads with its opening pattern.
        idle(3000);
        assertEquals("tuto", game.currentPack);
        assertArrayEquals(rotations(LevelCodec.parseTileGrid(app.levelDao.getLevel("normal", "tuto", 1).getOpeningPattern())),
                rotations(game));
        // The guide points at the centre tile; the others wait their turn.
        assertTrue(game.pieceGrid[1][1].highlighted);
        tap(game, 0, 0);
        assertEquals(1, game.pieceGrid[0][0].getRotationCount());

        // Skipping asks for confirmation; once it is given the screen finishes and the intent it
        // started is run as the genius game.
        game.skipTutoImage.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonOk).performClick();
        assertTrue(game.isFinishing());
        MainActivity genius = start(shadowOf(game).getNextStartedActivity());
        assertEquals("genius", genius.gameMode);
        assertEquals("g_essential1", genius.currentPack);
        assertEquals(1, genius.currentGame.getRealLevel());
        // The help icon has faded in; it opens the goals' explanations.
        assertEquals(View.VISIBLE, genius.tutoIconButton.getVisibility());
        genius.tutoIconButton.performClick();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.tutoExplicationsItems));
    }
}
