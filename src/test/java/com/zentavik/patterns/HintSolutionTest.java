/*
 * Checks the hint and solution dialogs on the game screen. A hint bought with a coin turns one
 * wrong tile right. With no coins the hint opens the shop, while the ad option gives the hint
 * without coins. The solution costs three coins and leaves only the base score. The last test
 * calls checkRewardedAd directly in each state of the rewarded ad. Progress is measured by
 * wrongTiles, which compares each cell's rotation with the level's sublevel pattern.
 */
package com.zentavik.patterns;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.view.View;
import android.widget.ProgressBar;

import com.google.android.gms.ads.rewarded.RewardedAd;
import com.zentavik.db.Game;
import com.zentavik.level.LevelCodec;
import com.zentavik.patterns.prefs.PrefsHelper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Hints and solutions on the game screen: paid with coins, or with a rewarded ad. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HintSolutionTest extends GamePlay {

    @Before
    public void skipTutorial() {
        // Keeps every test on the genius level rather than the tutorial.
        PrefsHelper.setSkipTuto(app, true);
    }

    /**
     * Sets the coin balance before the level starts, so the dialogs see it from the first tap.
     */
    MainActivity startEssential1(int coins) {
        ContentValues cv = new ContentValues();
        cv.put("COINS", coins);
        app.userDao.updateUser(app.userDao.getUser().getId(), cv, false);
        return start(level("genius", "g_essential1", 1));
    }

    /** The cells whose rotation differs from the level's target. */
    static int wrongTiles(MainActivity game) {
        // A solved board gives 0; a hint that works lowers the count by exactly one.
        int[][] target = rotations(LevelCodec.parseTileGrid(game.level.getSublevelPattern()));
        int[][] seen = rotations(game);
        int wrong = 0;
        for (int r = 0; r < target.length; r++)
            for (int c = 0; c < target[r].length; c++) if (target[r][c] != seen[r][c]) wrong++;
        return wrong;
    }

    void choose(int option) {
        // Presses an option in the dialog that is up, then gives the hint or solution animation
        // 5000 ms to play out.
        ShadowDialog.getLatestDialog().findViewById(option).performClick();
        idle(5000);
    }

    @Test
    public void aHintForACoinTurnsATileToItsTarget() {
        MainActivity game = startEssential1(10);
        int wrong = wrongTiles(game);
        game.hintButton.performClick();
        choose(R.id.layout_use_coins);

        // A hint costs one coin: 10 becomes 9.
        assertEquals(9, app.userDao.getUser().getCoins());
        Game stored = app.gameDao.getGame("genius", "g_essential1", 1);
        assertTrue(stored.getHintRequested() > 0);
        assertNotNull(stored.getHintSeries());
        assertEquals(wrong - 1, wrongTiles(game));
    }

    @Test
    public void withoutCoinsTheHintOpensTheShopAndAnAdGivesItInstead() {
        MainActivity game = startEssential1(0);
        int[][] before = rotations(game);
        game.hintButton.performClick();
        choose(R.id.layout_use_coins);
        // With 0 coins the coin option starts the shop and leaves the board untouched.
        assertEquals(ShopActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
        assertArrayEquals(before, rotations(game));

        int wrong = wrongTiles(game);
        game.hintButton.performClick();
        choose(R.id.layout_ad_hint);
        // The ad option gives the hint with the balance still at 0.
        assertEquals(0, app.userDao.getUser().getCoins());
        assertNotNull(app.gameDao.getGame("genius", "g_essential1", 1).getHintSeries());
        assertEquals(wrong - 1, wrongTiles(game));
        // The game goes on: the tiles turn again.
        tap(game, 0, 0);
        assertNotEquals(rotations(game)[0][0], before[0][0]);
    }

    @Test
    public void aSolutionForThreeCoinsSolvesTheLevelWithoutBonus() {
        MainActivity game = startEssential1(10);
        game.solutionButton.performClick();
        choose(R.id.layout_use_coins);
        idle(10000);

        // A solution costs three coins, 10 becomes 7, and leaves every tile on its target.
        assertEquals(7, app.userDao.getUser().getCoins());
        assertEquals(0, wrongTiles(game));
        Game stored = app.gameDao.getGame("genius", "g_essential1", 1);
        assertTrue(stored.getSolutionRequested());
        assertTrue(stored.getFinished());
        // The score is threshold1 alone, without the boardWidth part a first-try solve without
        // help adds.
        assertEquals(game.packConfig.threshold1, stored.getScore());
        assertEquals(View.VISIBLE, game.nextButton.getVisibility());
    }

    @Test
    public void theAdOptionFollowsTheRewardedAdsState() {
        MainActivity game = startEssential1(10);
        game.hintButton.performClick();
        ProgressBar busy = game.hintDialogView.findViewById(R.id.hint_progress_bar_ad);
        assertEquals(View.GONE, busy.getVisibility());
        // checkRewardedAd returns 1 for a loaded ad, 0 while one is loading, -1 after a failed
        // load and -2 with no ad.
        assertEquals("loaded", 1, game.checkRewardedAd(busy, "hint"));

        game.adManager.rewardedAd = new RewardedAd(game, "unit");
        busy.setVisibility(View.VISIBLE);
        // While loading, the spinner stays on and the requested reward type is kept for when the
        // ad arrives.
        assertEquals("still loading", 0, game.checkRewardedAd(busy, "solution"));
        assertEquals(View.VISIBLE, busy.getVisibility());
        assertEquals("solution", game.adManager.rewardType);

        game.adManager.loadFailed = true;
        // A failed load starts a new one; after 100 ms the ad is loaded and the spinner is hidden.
        assertEquals("failed, so loaded again", -1, game.checkRewardedAd(busy, "hint"));
        idle(100);
        assertTrue(game.adManager.isRewardedLoaded());
        assertEquals(View.GONE, busy.getVisibility());

        game.adManager.rewardedAd = null;
        assertEquals("no ad", -2, game.checkRewardedAd(busy, "hint"));
    }
}
