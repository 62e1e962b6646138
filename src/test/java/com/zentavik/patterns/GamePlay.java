package com.zentavik.patterns;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.zentavik.level.LevelCodec;
import com.zentavik.level.TileType;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowView;

import java.time.Duration;

/**
 * Base of the game screen's tests: the host's part, then the screen driven as a player does,
 * started by intent, played by taps, frame by frame.
 */
@RunWith(RobolectricTestRunner.class)
abstract class GamePlay {

    CheckoutApplication app;

    @Before
    public void setUpHost() {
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

    /** Turns each tile of the current board to its target rotation; returns the taps it took. */
    static int solve(MainActivity game) {
        int[][] target = rotations(LevelCodec.parseTileGrid(game.level.getSublevelPattern()));
        int taps = 0;
        for (int r = 0; r < target.length; r++) {
            for (int c = 0; c < target[r].length; c++) {
                int n = TileType.portCounts[game.pieceGrid[r][c].type];
                for (int k = (target[r][c] - game.pieceGrid[r][c].getRotationCount() + n) % n; k > 0; k--, taps++) tap(game, r, c);
            }
        }
        return taps;
    }

    /** Lets time pass until the game starts the screen for a result; returns that request. */
    static ShadowActivity.IntentForResult awaitScreen(MainActivity game, Class<? extends Activity> screen) {
        for (int t = 0; t < 40; t++) {
            ShadowActivity.IntentForResult request = shadowOf(game).getNextStartedActivityForResult();
            if (request != null && request.intent.getComponent().getClassName().equals(screen.getName())) return request;
            if (request == null) idle(500);
        }
        throw new AssertionError(screen.getSimpleName() + " not started");
    }

    /** The screen's button pressed, and its result handed back to the game as the framework does. */
    static void answer(MainActivity game, ShadowActivity.IntentForResult request, Activity screen, int button) {
        screen.findViewById(button).performClick();
        shadowOf(game).receiveResult(request.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        idle(1000);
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
}
