/*
 * Starts HomeActivity through Robolectric and checks what it does. It covers titles, music and
 * banner on start, where each mode button and the quick-start button lead, the drawer's items and
 * toggles, sign-in, and the news, other-app and notification dialogs. It ends with the preference
 * rules behind those dialogs. The static controller running is shared by start and leaveAndReturn,
 * so start must run first. Started screens are read from the shadow activity and reduced by target
 * to one string, so explicit and implicit intents are checked the same way.
 */
package com.zentavik.patterns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.games.LeaderboardsClient;
import com.zentavik.db.DaoGame;
import com.zentavik.patterns.prefs.DualMediaPlayer;
import com.zentavik.patterns.prefs.MusicManager;
import com.zentavik.patterns.prefs.PrefsHelper;
import com.zentavik.patterns.prefs.SoundManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/** The home screen's jobs, run from the launcher activity as the app starts it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class HomeActivityTest {

    @Before
    public void setUp() {
        TestHost.setUp();
    }

    /** Lets time pass frame by frame, each frame drawn, as on a device's display. */
    static void pass(Activity activity, long ms) {
        // One 1x1 canvas is reused for every frame, since only the drawing matters, not the
        // pixels.
        Canvas screen = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        for (long t = 0; t < ms; t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            // Drawing the decor view each frame is what moves the home screen's draw-driven
            // animations forward.
            activity.getWindow().getDecorView().draw(screen);
        }
    }

    static ActivityController<HomeActivity> running;

    static HomeActivity start() {
        // Kept in running so later steps can pause, stop or restart this same activity.
        running = Robolectric.buildActivity(HomeActivity.class).setup();
        pass(running.get(), 600);
        return running.get();
    }

    /** The user leaves the home screen and comes back to it. */
    static void leaveAndReturn() {
        // Goes through restart, not a new create, which is when the tests below expect the
        // other-app dialog and the daily permission to be checked again.
        running.pause().stop().restart().start().resume();
    }

    static HomeActivity startWithGame(String mode, String pack, int level, int finished) {
        DaoGame games = CheckoutApplication.from(RuntimeEnvironment.getApplication()).gameDao;
        // The game row exists before the home screen starts, so it sees a saved game.
        games.createGame(mode, pack, level, finished, 0);
        return start();
    }

    static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    static String target(Intent intent) {
        // An explicit intent gives its short class name, such as .MainActivity; an implicit one
        // gives action and data, with null printed when there is no data.
        return intent.getComponent() == null ? intent.getAction() + " " + intent.getData()
                : intent.getComponent().getShortClassName();
    }

    @Test
    public void startShowsTitlesModesMusicAndBanner() {
        HomeActivity home = start();
        // A typeface other than the default shows the title font was applied.
        assertNotEquals(Typeface.DEFAULT, ((TextView) home.findViewById(R.id.homeTitle1)).getTypeface());
        assertEquals(View.VISIBLE, home.findViewById(R.id.skillModeButton).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.infiniteModeButton).getVisibility());
        assertTrue(MusicManager.musicPlayer.isPlaying());
        // A player made to start at once plays with no further call.
        assertTrue(DualMediaPlayer.create(home, R.raw.music, true).isPlaying());
        // play returns -1 when the sound is not played, so any other value means the effect ran.
        assertNotEquals(-1, SoundManager.getInstance().play("select"));
        assertEquals(2, home.remoteConfig.getLong("OTHER_APP_NB_VISITE_MIN"));
        assertTrue(((ViewGroup) home.findViewById(R.id.banner_container)).getChildCount() > 0);
        assertEquals(View.VISIBLE, home.facebookIcon.getVisibility());
        pass(home, 2500);
        // Both title spin counters have moved after 2500 ms of drawn frames.
        assertTrue(home.spinCount2 > 1 && home.spinCount5 > 0);

        // Leaving the home screen for good ends the titles' turns.
        running.pause().stop().destroy();
        // After destroy, the counter must stay put while more frames pass.
        int turns = home.spinCount2;
        pass(home, 2500);
        assertEquals(turns, home.spinCount2);
    }

    @Test
    public void firstGameModesOpenLevelOne() {
        HomeActivity home = start();
        // With no saved game the quick-start button is hidden and each mode button opens level 1
        // of its first pack.
        assertEquals(View.GONE, home.quickStartButton.getVisibility());
        home.skillModeButton.performClick();
        Intent genius = next(home);
        assertEquals(".MainActivity", target(genius));
        assertEquals("genius", genius.getStringExtra("mode"));
        assertEquals("g_essential1", genius.getStringExtra("pack"));
        assertEquals(1, genius.getIntExtra("realLevel", 0));
        home.infiniteModeButton.performClick();
        assertEquals("r_karma1", next(home).getStringExtra("pack"));
        // Builds the game from the same intent to check that it starts.
        Robolectric.buildActivity(MainActivity.class, genius).setup();
    }

    @Test
    public void savedGameModesOpenPacksList() {
        // With any saved game, a mode button opens the pack list for that mode instead of a level.
        HomeActivity home = startWithGame("genius", "g_essential1", 2, 0);
        home.infiniteModeButton.performClick();
        Intent packs = next(home);
        assertEquals(".PacksActivity", target(packs));
        assertEquals("relax", packs.getStringExtra("mode"));
        PacksActivity list = Robolectric.buildActivity(PacksActivity.class, packs).setup().get();
        assertTrue(((ListView) list.findViewById(R.id.packListview)).getCount() > 0);
    }

    @Test
    public void quickStartResumesLastGame() {
        HomeActivity home = startWithGame("relax", "r_karma2", 3, 0);
        home.quickStartButton.performClick();
        Intent resume = next(home);
        assertEquals(".MainActivity", target(resume));
        assertEquals("relax", resume.getStringExtra("mode"));
        assertEquals("r_karma2", resume.getStringExtra("pack"));
    }

    @Test
    public void quickStartAfterTutorialGoesToFirstGeniusPack() {
        // A finished tutorial row sends quick start to the first genius pack.
        HomeActivity home = startWithGame("normal", "tuto", 5, 1);
        home.quickStartButton.performClick();
        assertEquals("g_essential1", next(home).getStringExtra("pack"));
    }

    @Test
    public void drawerOpensAndEachItemRunsItsScreen() {
        HomeActivity home = start();
        home.settingsButton.performClick();
        pass(home, 500);
        assertTrue(home.drawerLayout.isDrawerOpen(Gravity.START));
        Map<String, String> expected = new HashMap<>();
        // Signed out, sign-in, profile and leaderboards all start the sign-in intent, which has no
        // data.
        expected.put("sign_in", GoogleSignInClient.ACTION_SIGN_IN + " null");
        expected.put("profile", GoogleSignInClient.ACTION_SIGN_IN + " null");
        expected.put("leaderboards", GoogleSignInClient.ACTION_SIGN_IN + " null");
        expected.put("shop", ".ShopActivity");
        expected.put("remove_ads", ".BuyNoAdsActivity");
        expected.put("ads_consent", ".ValidatePolicyActivity");
        expected.put("rate", ".EvaluerActivity");
        expected.put("data_policy", "android.intent.action.VIEW " + home.getString(R.string.date_policy_url));
        expected.put("terms", "android.intent.action.VIEW " + home.getString(R.string.terms_of_service_url));
        ListView menu = home.findViewById(R.id.drawer_list);
        // Walks the menu by position; each expected key is removed once matched, so the final
        // check fails if an expected item was missing from the menu.
        for (int i = 0; i < menu.getCount(); i++) {
            String key = home.menuKeys.get(i);
            if (expected.containsKey(key)) {
                menu.performItemClick(null, i, i);
                assertEquals(key, expected.remove(key), target(next(home)));
            }
        }
        assertTrue(expected.isEmpty());
    }

    @Test
    public void drawerTogglesMusicAndSound() {
        HomeActivity home = start();
        ListView menu = home.findViewById(R.id.drawer_list);
        int music = home.menuKeys.indexOf("music");
        // The first click turns music off and shows the no label; the second turns it back on.
        menu.performItemClick(null, music, music);
        assertFalse(PrefsHelper.isMusicEnabled(home));
        assertFalse(MusicManager.musicPlayer.isPlaying());
        assertEquals(home.getString(R.string.no), home.drawerAdapter.getItem(music).value);
        menu.performItemClick(null, music, music);
        assertTrue(MusicManager.musicPlayer.isPlaying());
        int sound = home.menuKeys.indexOf("sound");
        menu.performItemClick(null, sound, sound);
        // With sound effects off, play returns -1.
        assertFalse(PrefsHelper.isSoundEffects(home));
        assertEquals(-1, SoundManager.getInstance().play("select"));
    }

    @Test
    public void signInRebuildsTheMenuAndOpensProfileAndLeaderboards() {
        HomeActivity home = start();
        home.runMenuItem("sign_in");
        Intent signIn = next(home);
        shadowOf(home).receiveResult(signIn, Activity.RESULT_OK,
                GoogleSignIn.signedInResult("42", "ann@example.com", "Ann", "Ann"));
        pass(home, 100);
        // A signed-in account rebuilds the menu without sign_in, and profile and leaderboards open
        // directly.
        assertFalse(home.menuKeys.contains("sign_in"));
        home.runMenuItem("profile");
        assertEquals(".UserActivity", target(next(home)));
        home.leaderboardButton.performClick();
        pass(home, 100);
        assertEquals(LeaderboardsClient.ACTION_SHOW_ALL_LEADERBOARDS, next(home).getAction());
    }

    @Test
    public void iconsOpenRemoveAdsAndFacebookPage() {
        HomeActivity home = start();
        home.removeAdsButton.performClick();
        assertEquals(".BuyNoAdsActivity", target(next(home)));
        home.facebookIcon.performClick();
        assertEquals("android.intent.action.VIEW " + home.getString(R.string.facebook_link), target(next(home)));
    }

    @Test
    public void newsDialogShowsItsValuesAndRecordsItsCode() {
        // A saved game is needed for the news label to show.
        HomeActivity home = startWithGame("genius", "g_essential1", 2, 0);
        assertEquals(View.VISIBLE, home.newsNotifIconLabel.getVisibility());
        home.newsNotifButton.performClick();
        View dialog = ShadowDialog.getLatestDialog().findViewById(R.id.messageOtherapp);
        assertEquals(home.getString(R.string.news_message), ((TextView) dialog).getText().toString());
        // The news code is recorded once the dialog is shown, before its button is pressed.
        assertTrue(PrefsHelper.getNewsCodes(home).contains(home.getString(R.string.news_code)));
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonOk).performClick();
        // Its button opens the news link and finishes the home screen.
        assertEquals("android.intent.action.VIEW " + home.getString(R.string.news_uri), target(next(home)));
        assertTrue(home.isFinishing());
    }

    @Test
    public void otherAppDialogShowsWhenRemoteConfigOffersIt() {
        HomeActivity home = start();
        Map<String, Object> offer = new HashMap<>();
        offer.put("OTHER_APP_ENABLE", true);
        offer.put("OTHER_APP_CODE", "app7");
        offer.put("OTHER_APP_URI", "com.example.other");
        offer.put("OTHER_APP_MESSAGE", "Try our other game");
        offer.put("OTHER_APP_NB_VISITE_MIN", 1);
        offer.put("OTHER_APP_NB_PRINT_MAX", 1);
        home.remoteConfig.setDefaults(offer);
        // An old last date lets the return count as a new day, which grants today's other-app
        // permission.
        PrefsHelper.setHomeLastDate(home, "2000-01-01");
        leaveAndReturn();
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.messageOtherapp);
        assertEquals("Try our other game", message.getText().toString());
        assertTrue(PrefsHelper.getOtherAppCodes(home).contains("app7"));
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonOk).performClick();
        // The package from the offer ends up as a Play Store details link.
        assertEquals("android.intent.action.VIEW https://play.google.com/store/apps/details?id=com.example.other",
                target(next(home)));
    }

    @Test
    public void bonusExtrasAreStoredAndStartTheGame() {
        DaoGame games = CheckoutApplication.from(RuntimeEnvironment.getApplication()).gameDao;
        // The saved game decides where the bonus notification leads: the g_essential2 pack.
        games.createGame("genius", "g_essential2", 4, 0, 0);
        Intent tapped = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)
                .putExtra("fb_notif_type", "bonus_cadeau").putExtra("fb_notif_value", "15");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, tapped).setup().get();
        // The gift bonus and its value, parsed from the string 15, are stored before the game
        // starts.
        assertTrue(PrefsHelper.hasCadeauBonus(home));
        assertEquals(15, PrefsHelper.getCadeauBonusValue(home));
        assertEquals("g_essential2", next(home).getStringExtra("pack"));
    }

    @Test
    public void newAppNotificationOpensItsLinkAndIsRecorded() {
        Intent tapped = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)
                .putExtra("intent_notif_recu", 1).putExtra("intent_notif_type", "newapp")
                .putExtra("intent_notif_value", "https://example.com/app").putExtra("intent_notif_code", "n3");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, tapped).setup().get();
        // The notification's code is recorded and its link is opened.
        assertTrue(PrefsHelper.getNewAppFromNotif(home).contains("n3"));
        assertEquals("android.intent.action.VIEW https://example.com/app", target(next(home)));
    }

    // The rules the jobs rest on.

    @Test
    public void otherAppPermissionIsGivenOnceADayAndNotOnTheInstallDay() {
        HomeActivity home = start();
        // No permission on the install day; an older last date grants it on return, and a cleared
        // flag stays cleared on a same-day return.
        assertFalse(PrefsHelper.isPrintAuthorizedTodayOtherApp(home));
        PrefsHelper.setHomeLastDate(home, "2000-01-01");
        leaveAndReturn();
        assertTrue(PrefsHelper.isPrintAuthorizedTodayOtherApp(home));
        PrefsHelper.setPrintAuthorizedTodayOtherApp(home, false);
        leaveAndReturn();
        assertFalse(PrefsHelper.isPrintAuthorizedTodayOtherApp(home));
    }

    @Test
    public void newsNeedsAGameAndAnUnseenCode() {
        HomeActivity home = start();
        // A new install with no game has no news; a game row makes it due, and a code stored in
        // the other-app list hides it again.
        assertFalse(home.hasNewsToShow());
        home.gameDao.createGame("genius", "g_essential1", 1, 0, 0);
        assertTrue(home.hasNewsToShow());
        PrefsHelper.appendOtherAppCodes(home, home.getString(R.string.news_code));
        assertFalse(home.hasNewsToShow());
    }

    @Test
    public void bonusCountersArePurgedOnlyOnce() {
        HomeActivity home = start();
        PrefsHelper.incrementDailyBonusCount(home);
        PrefsHelper.incrementGiftBonusCount(home);
        // A second start of HomeActivity leaves both counters at 1, so the purge does not run
        // again.
        Robolectric.buildActivity(HomeActivity.class).setup();
        assertEquals(1, PrefsHelper.getDailyBonusCount(home));
        assertEquals(1, PrefsHelper.getGiftBonusCount(home));
    }
}
