/*
 * Drives the game screen through a solved level and checks what comes after it: the grade bonus
 * and the section's score list, the neura-style trial, the pack's end bonus and next-pack button,
 * the daily bonus, interstitial ads, and the rate and get-pro prompts. Each test seeds the user
 * row, game rows or preferences, starts a level through GamePlay's helpers and solves it by taps.
 * It then waits for the screen the game starts for a result and answers it by pressing that
 * screen's button, so the game receives the result as it would on a device.
 */
package com.zentavik.patterns;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.zentavik.genius.LevelSpec;
import com.zentavik.patterns.prefs.PrefsHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

/** What follows a solved level: scores, grades, bonuses, prompts and ads. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AfterLevelTest extends GamePlay {

    /**
     * Every test here starts past the tutorial, so the level named in the intent is the one that
     * loads instead of the tutorial.
     */
    @Before
    public void skipTutorial() {
        PrefsHelper.setSkipTuto(app, true);
    }

    @After
    public void tearDown() {
        // adsBlocked is static, so a test that sets it would otherwise leave every later test
        // without network ads.
        MainActivity.adsBlocked = false;
    }

    /** The app starts at home, which gives remote config its defaults. */
    static void home() {
        Robolectric.buildActivity(HomeActivity.class).setup();
    }

    /**
     * Stores any value as its string form, so numbers and date strings go through the same update
     * path.
     */
    void setUser(String column, Object value) {
        ContentValues cv = new ContentValues();
        cv.put(column, String.valueOf(value));
        app.userDao.updateUser(app.userDao.getUser().getId(), cv, true);
    }

    /**
     * Reads the user row again on each call, so it sees coins the game credited after a result
     * came back.
     */
    int coins() {
        return app.userDao.getUser().getCoins();
    }

    /**
     * The view under the id must be a TextView; any other type throws ClassCastException.
     */
    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void aSectionsEndPaysTheGradeBonusThenListsTheSectionsScoresAndItsLeaderboard() {
        home();
        // The section's first three levels were played before.
        for (int lv = 1; lv <= 3; lv++) {
            // Each earlier level gets a finished game row, then its SCORE column is set to 85.
            ContentValues score = new ContentValues();
            score.put("SCORE", 85);
            app.gameDao.updateGame(app.gameDao.createGame("genius", "g_essential1", lv, 1, 85 * lv).getId(), score);
        }
        MainActivity game = start(level("genius", "g_essential1", 4));
        solve(game);
        // Solving the section's fourth level leads to the grade screen, and the score list must
        // not be up before it is answered.
        ShadowActivity.IntentForResult request = awaitScreen(game, GradeBonusActivity.class);
        assertNull("the scores wait for the grade screen", ShadowDialog.getLatestDialog());
        GradeBonusActivity grade = Robolectric.buildActivity(GradeBonusActivity.class, request.intent).setup().get();
        // The grade screen shows a bonus of 3, and answering it raises the coins by exactly that
        // amount.
        assertEquals("3", text(grade.getWindow().getDecorView(), R.id.in_ic_gradebonus));
        answer(game, request, grade, R.id.gradeButtonOk);
        assertEquals(CheckoutApplication.START_COINS + 3, coins());

        // Answering the grade screen brings up the scores dialog, with four rows: the three seeded
        // levels and the one just solved.
        Dialog scores = ShadowDialog.getLatestDialog();
        ListAdapter rows = ((ListView) scores.findViewById(R.id.scoreListview)).getAdapter();
        assertEquals(4, rows.getCount());
        View first = rows.getView(0, null, null);
        // Each row joins the level label, the score and its extra part; the first seeded row,
        // stored with 85, shows 65 and + 20.
        assertEquals("Level 01 65 + 20", text(first, R.id.textviewLevel) + " " + text(first, R.id.textviewScore) + " " + text(first, R.id.textviewExtraScore));
        assertEquals("+ 30", text(rows.getView(3, null, null), R.id.textviewExtraScore));
        // The section total and the genius mode total both read 350 here.
        assertEquals("Section score: 350", text(scores.getWindow().getDecorView(), R.id.section_score));
        assertEquals("Genius score 350", text(scores.getWindow().getDecorView(), R.id.mode_score_title) + " " + text(scores.getWindow().getDecorView(), R.id.mode_score));

        // With no account signed in, the leaderboard button starts the sign-in screen first.
        scores.findViewById(R.id.classementButton).performClick();
        // Signed out: the leaderboard comes once the player has signed in.
        ShadowActivity.IntentForResult signIn = shadowOf(game).getNextStartedActivityForResult();
        // Hands back a signed-in account as the sign-in screen would; the idle lets the game go on
        // to open the genius leaderboard.
        shadowOf(game).receiveResult(signIn.intent, Activity.RESULT_OK, GoogleSignIn.signedInResult("ed5", "ed@example.com", "Ed", "Ed"));
        idle(1000);
        assertEquals(game.getString(R.string.leaderboard_genius_id),
                shadowOf(game).getNextStartedActivityForResult().intent.getStringExtra(LeaderboardsClient.EXTRA_LEADERBOARD_ID));
        // The section's 350 has also been sent as the player's best score on that leaderboard.
        assertEquals(Long.valueOf(350), Games.getLeaderboardsClient(game, GoogleSignIn.getLastSignedInAccount(game))
                .getBestScore(game.getString(R.string.leaderboard_genius_id)));
    }

    @Test
    public void gradeTwoStartsTheNeuraStyleTrialAndRedrawsThePieces() {
        home();
        // A genius score of 450 puts this solve at grade two.
        setUser("SCORE_GENIUS", 450);
        MainActivity game = start(level("genius", "g_essential1", 4));
        // The pieces start in the normal style, so the later checks show a change.
        assertFalse(game.pieceGrid[0][0].model.alternate);
        solve(game);
        ShadowActivity.IntentForResult request = awaitScreen(game, GradeBonusActivity.class);

        // The trial is switched on before the grade screen is answered, and every piece on the
        // board is redrawn in the alternate style.
        assertTrue(PrefsHelper.isNeurastyleTrial(game));
        assertTrue(PrefsHelper.getNeuralStyle(game));
        for (PatternShapeView[] row : game.pieceGrid)
            for (PatternShapeView piece : row) assertTrue(piece.model.alternate);
        GradeBonusActivity grade = Robolectric.buildActivity(GradeBonusActivity.class, request.intent).setup().get();
        // Grade two shows the neura-style message on the grade screen and credits no coins.
        assertEquals(View.VISIBLE, grade.findViewById(R.id.messageNeuraStyle).getVisibility());
        answer(game, request, grade, R.id.gradeButtonOk);
        assertEquals(CheckoutApplication.START_COINS, coins());
        assertNotNull("then the section's scores", ShadowDialog.getLatestDialog());

        // The drawer's neura-style switch turns the pieces back to the normal style.
        game.runMenuItem("neura_style");
        // The switch's redraw is given 2500 ms before the pieces are checked.
        idle(2500);
        assertFalse(PrefsHelper.getNeuralStyle(game));
        for (PatternShapeView[] row : game.pieceGrid)
            for (PatternShapeView piece : row) assertFalse(piece.model.alternate);
    }

    @Test
    public void thePacksLastLevelPaysItsBonusThenTheNextPackButtonOpensThePacksOrTheEndOfTheGame() {
        // The pack's bonus as remote config gives it.
        FirebaseRemoteConfig.getInstance().setDefaults(Collections.singletonMap("NB_ENDPACK_BONUS_G_ESSENTIAL1", 40));
        // Level 50 ends g_essential1 here, so solving it starts the end-pack bonus screen instead
        // of the grade screen.
        MainActivity game = start(level("genius", "g_essential1", 50));
        solve(game);
        ShadowActivity.IntentForResult request = awaitScreen(game, EndPackBonusActivity.class);
        assertEquals(3, request.requestCode);
        EndPackBonusActivity bonus = Robolectric.buildActivity(EndPackBonusActivity.class, request.intent).setup().get();
        assertEquals("+40 coins", text(bonus.getWindow().getDecorView(), R.id.bonusCoins));
        // The next-pack button stays hidden until the bonus screen is answered.
        assertNotEquals(View.VISIBLE, game.nextPackButton.getVisibility());
        answer(game, request, bonus, R.id.bonusButtonOk);
        assertEquals(CheckoutApplication.START_COINS + 40, coins());
        assertEquals(View.VISIBLE, game.nextPackButton.getVisibility());

        // Drops the screens started earlier, so the next one read is the one the button starts.
        shadowOf(game).clearNextStartedActivities();
        game.nextPackButton.performClick();
        Intent packs = shadowOf(game).getNextStartedActivity();
        assertEquals(PacksActivity.class.getName(), packs.getComponent().getClassName());
        assertEquals("genius", packs.getStringExtra("mode"));
        // Once every other pack is finished as well, the end of the game.
        for (String[] ids : new String[][]{PacksActivity.GENIUS_PACK_IDS, PacksActivity.RELAX_PACK_IDS})
            for (String id : ids) {
                LevelSpec spec = LevelSpec.fromKey(id);
                // A finished row at each pack's limit marks that pack done; g_essential1 is
                // skipped because its last level was just solved.
                if (!id.equals("g_essential1")) app.gameDao.createGame(spec.category, id, spec.limit, 1, 0);
            }
        game.nextPackButton.performClick();
        assertEquals(EndgameActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void onANewDayTheDailyBonusScreenOpensAndItsCoinIsCredited() {
        // A last update date in the past makes this start fall on a new day, so the daily bonus
        // screen opens as the level starts, with no solve needed.
        setUser("DATE_MAJ_USER", "2020-01-01 10:00:00");
        MainActivity game = start(level("genius", "g_essential1", 1));
        ShadowActivity.IntentForResult request = awaitScreen(game, BonusActivity.class);
        assertEquals(7, request.requestCode);
        BonusActivity bonus = Robolectric.buildActivity(BonusActivity.class, request.intent).setup().get();
        assertEquals("Daily bonus +1 coins", text(bonus.getWindow().getDecorView(), R.id.bonusTitle) + " " + text(bonus.getWindow().getDecorView(), R.id.bonusCoins));
        answer(game, request, bonus, R.id.bonusButtonOk);
        assertEquals(CheckoutApplication.START_COINS + 1, coins());
        // The daily bonus flag is off once the bonus has been answered.
        assertFalse(PrefsHelper.isDailyBonus(game));
    }

    /** Solves level 1 with the ad counter one level short of the trigger, then taps next. */
    MainActivity nextLevelAtTheAdCount() {
        home();
        PrefsHelper.addAdCount(app, 5);
        MainActivity game = start(level("genius", "g_essential1", 1));
        solve(game);
        // Waits out the win sequence so the next button is up before it is tapped.
        idle(8000);
        game.nextButton.performClick();
        return game;
    }

    @Test
    public void atTheAdCountAnInterstitialShowsBetweenLevelsThenTheNextLevelLoads() {
        MainActivity game = nextLevelAtTheAdCount();
        // isLoaded turns false once the interstitial is shown, and the board has no tiles while
        // the ad is up.
        assertFalse("the ad is on screen", game.adManager.interstitialAd.isLoaded());
        assertEquals(0, game.gridView.getChildCount());
        idle(3000);
        assertEquals(2, game.currentGame.getRealLevel());
        // The ad count is back to 0 after the ad; it is compared as a floating value with a zero
        // delta.
        assertEquals(0, PrefsHelper.getAdCount(game), 0);
    }

    @Test
    public void withNoNetworkAdTheAppsOwnInterstitialShowsAndItsButtonGoesOn() {
        // With network ads blocked, the same trigger opens InterstitialActivity instead; tearDown
        // puts the flag back.
        MainActivity.adsBlocked = true;
        MainActivity game = nextLevelAtTheAdCount();
        ShadowActivity.IntentForResult request = awaitScreen(game, InterstitialActivity.class);
        answer(game, request, Robolectric.buildActivity(InterstitialActivity.class, request.intent).setup().get(), R.id.interstitialButtonOk);
        idle(3000);
        assertEquals(2, game.currentGame.getRealLevel());
    }

    @Test
    public void afterEnoughGamesTheRatePromptOpensThenTheGetProPrompt() {
        home();
        // A third day's visit, 24 levels played since the prompts were last offered.
        PrefsHelper.incrementVisitCount(app);
        PrefsHelper.incrementVisitCount(app);
        PrefsHelper.setEvaGeniusGameCount(app, 24);
        PrefsHelper.setGetProGeniusGameCount(app, 24);
        MainActivity game = start(level("genius", "g_essential1", 2));
        solve(game);
        // The rate screen comes after this solve; the get-pro screen waits for the next solved
        // level.
        ShadowActivity.IntentForResult rate = awaitScreen(game, EvaluerActivity.class);
        assertEquals(5, rate.requestCode);
        assertEquals("in_game", rate.intent.getStringExtra("mode"));

        // Next level, then a second solve: with the rate prompt already offered, the get-pro
        // screen follows.
        game.nextButton.performClick();
        idle(3000);
        solve(game);
        ShadowActivity.IntentForResult pro = awaitScreen(game, BuyNoAdsActivity.class);
        assertEquals(6, pro.requestCode);
        assertEquals("in_game", pro.intent.getStringExtra("mode"));
    }

    /** The prompt that one more finished level queues: score, rate, pro or none. */
    static String promptAfterALevel(MainActivity game) {
        // Clears the three queued flags and evaluationShown, so each call reports only what this
        // showRatePrompts queues; the answer checks score first, then rate, then pro.
        PrefsHelper.setPrintScore(game, false);
        PrefsHelper.setPrintEvaluation(game, false);
        PrefsHelper.setPrintGetPro(game, false);
        game.evaluationShown = false;
        game.showRatePrompts();
        return PrefsHelper.isPrintScore(game) ? "score" : PrefsHelper.isPrintEvaluation(game) ? "rate"
                : PrefsHelper.isPrintGetPro(game) ? "pro" : "none";
    }

    @Test
    public void ratePromptRules() {
        home();
        MainActivity game = start(level("genius", "g_essential1", 2));
        PrefsHelper.setEvaGeniusGameCount(game, 24);
        // A single visit is not enough, even with 24 counted games.
        assertEquals("one visit only", "none", promptAfterALevel(game));
        PrefsHelper.incrementVisitCount(game);
        PrefsHelper.incrementVisitCount(game);
        // After two more visits the rate prompt is queued and marked as shown.
        assertEquals("rate", promptAfterALevel(game));
        assertTrue(game.evaluationShown);
        assertEquals("the genius weight counts each level", 2f, PrefsHelper.getAdCount(game), 0);

        // With today's evaluation flag set nothing is offered, and five recorded offers block it
        // as well.
        PrefsHelper.setPrintTodayEvaluation(game, true);
        assertEquals("once a day", "none", promptAfterALevel(game));
        PrefsHelper.setPrintTodayEvaluation(game, false);
        for (int k = 0; k < 5; k++) PrefsHelper.incrementEvaPropCount(game);
        assertEquals("five offers at most", "none", promptAfterALevel(game));
        // Get-pro needs its own game count, and a pro user is offered nothing.
        PrefsHelper.setGetProGeniusGameCount(game, 24);
        assertEquals("pro", promptAfterALevel(game));
        game.user.setPro_version(true);
        assertEquals("not to a pro player", "none", promptAfterALevel(game));

        // Each case keeps the state left by the ones before, so here a pro player at a section's
        // end still gets the score prompt; reordering these steps changes what each returns.
        game.sublevel = game.nbSublevel;
        assertEquals("a section's end", "score", promptAfterALevel(game));
        // With levelNumber at the pack's limit, no prompt is queued.
        game.levelNumber = game.packConfig.limit;
        assertEquals("the pack's end has its own screen", "none", promptAfterALevel(game));
        // In normal mode, the tutorial's mode, the genius evaluation count stays where it was.
        game.gameMode = "normal";
        int games = PrefsHelper.getEvaGeniusGameCount(game);
        assertEquals("none", promptAfterALevel(game));
        assertEquals("the tutorial counts nothing", games, PrefsHelper.getEvaGeniusGameCount(game));
    }
}
