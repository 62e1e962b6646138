/*
 * Checks the profile screen, Google sign-in through UserActivity's or HomeActivity's sign-in
 * handling, the cloud save in Firebase, leaderboards and sign-out. Each test seeds scores through
 * the user DAO, opens a screen from an Intent, and answers the sign-in request by feeding a result
 * intent back to the activity under request code 9001. idle then advances the main looper frame by
 * frame so posted work and database callbacks complete before assertions. remote reads a Firebase
 * path back through a value listener, so merged and uploaded saves can be checked on both the
 * local DAOs and the remote tree.
 */
package com.zentavik.patterns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesClient;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.zentavik.db.Level;
import com.zentavik.patterns.prefs.PrefsHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/** The profile screen, Google sign-in with the cloud save, leaderboards and sign-out. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /**
     * Application whose DAOs seed scores, games and coins and report what sign-in merges wrote.
     */
    private CheckoutApplication app;

    @Before
    public void setUp() {
        TestHost.setUp();
        app = (CheckoutApplication) RuntimeEnvironment.getApplication();
    }

    @Test
    public void profileFromTheScorePanelShowsGradeScoresAndPendingXp() {
        // 1000 genius plus 700 relax gives 1,700 XP; grade 4 at 2,500 leaves 2,500 - 1,700 = 800
        // to go.
        setScores(1000, 700);
        // The game's last argument, 42, is what the profile shows as pending XP for this pack.
        app.gameDao.createGame("genius", "g_essential1", 3, 0, 42);
        UserActivity profile = open(new Intent(app, UserActivity.class)
                .putExtra("mode", "genius").putExtra("pack", "g_essential1"));

        assertEquals("You have reached grade 3", text(profile.findViewById(R.id.gradeLabel)));
        assertEquals("800 XP to go before grade 4 (2,500 XP)", text(profile.findViewById(R.id.gradeLabelSuivant)));
        assertEquals(20, ((ProgressBar) profile.findViewById(R.id.gradeProgressBar)).getProgress());
        assertEquals("1,700", text(profile.findViewById(R.id.pointsXp)));
        assertEquals("1,000", text(profile.findViewById(R.id.pointsXpGenius)));
        assertEquals("700", text(profile.findViewById(R.id.pointsXpRelax)));
        assertEquals("+42 XP to come", text(profile.findViewById(R.id.pointsXpAVenir)));

        profile.findViewById(R.id.pointsXpAVenir).performClick();
        Level level = app.levelDao.getLevel("genius", "g_essential1", 3);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Expected text counts level 3 plus the sublevels left in it (nbSublevel - sublevel), with
        // the pack label upper-cased.
        assertEquals(profile.getString(R.string.xp_points_a_venir_explication,
                        String.valueOf(3 + level.getNbSublevel() - level.getSublevel()),
                        profile.getString(R.string.g_essential1_label).toUpperCase()),
                text(dialog.findViewById(R.id.textExplication)));
        dialog.findViewById(R.id.buttonOk).performClick();
        assertFalse(dialog.isShowing());

        // The action bar's up item finishes the profile.
        shadowOf(profile).clickMenuItem(android.R.id.home);
        assertTrue(profile.isFinishing());
    }

    @Test
    public void topGradeHasNoNextGradeAndAPackWithoutGameNoPendingXp() {
        // 110,000 XP reaches the top grade: no next-grade label and a full bar; a relax pack with
        // no game hides the pending XP line.
        setScores(60000, 50000);
        UserActivity profile = open(new Intent(app, UserActivity.class)
                .putExtra("mode", "relax").putExtra("pack", "r_karma1"));

        assertEquals("You have reached grade 16", text(profile.findViewById(R.id.gradeLabel)));
        assertEquals(View.INVISIBLE, profile.findViewById(R.id.gradeLabelSuivant).getVisibility());
        assertEquals(100, ((ProgressBar) profile.findViewById(R.id.gradeProgressBar)).getProgress());
        assertEquals(View.INVISIBLE, profile.findViewById(R.id.pointsXpAVenir).getVisibility());

        profile.findViewById(R.id.icon_home).performClick();
        assertEquals(HomeActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
        assertTrue(profile.isFinishing());
    }

    @Test
    public void signInFromTheDrawerMergesTheRemoteSaveAndOpensTheProfile() {
        setScores(1000, 700);
        Map<String, Object> save = new HashMap<>();
        save.put(SaveGame.COINS_KEY, 50);
        save.put(SaveGame.SCORE_GENIUS_KEY, 5000);
        save.put(SaveGame.PRO_VERSION_KEY, true);
        save.put(SaveGame.NEURASTYLE_ACTIVATED_KEY, true);
        save.put(SaveGame.LEVELS_KEY, Collections.singletonMap("g_essential1", 7));
        save.put(SaveGame.INFO_LEVELS_KEY, Collections.singletonMap("g_essential2", 2));
        // Written before the home screen opens so the sign-in below finds an existing cloud save
        // to merge.
        FirebaseDatabase.getInstance().getReference("users/ann1/game").setValue(save);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle();

        ListView drawer = home.findViewById(R.id.drawer_list);
        // The drawer row is found by its key's index in menuKeys; child 0 of the sign-in button is
        // the view that takes the click.
        ViewGroup signInButton = drawer.getChildAt(home.menuKeys.indexOf("sign_in")).findViewById(R.id.sign_in_button);
        signInButton.getChildAt(0).performClick();
        answerSignIn(home, GoogleSignIn.signedInResult("ann1", "ann@example.com", "Ann Bee", "Ann"));

        assertEquals("ann1", FirebaseAuth.getInstance().getCurrentUser().getUid());
        // Remote coins and genius score win, while relax stays at the local 700 because the save
        // has no relax score.
        assertEquals(50, app.userDao.getUser().getCoins());
        assertEquals(5000, app.userDao.getUser().getScoreGenius());
        assertEquals(700, app.userDao.getUser().getScoreRelax());
        assertTrue(app.userDao.getUser().getPro_version());
        // Finished level 7 from the save becomes a local game, and the pack info status 2 is
        // copied as is.
        assertNotNull(app.gameDao.getGame("genius", "g_essential1", 7));
        assertEquals(2, app.packInfoDao.getPackInfo("g_essential2").getStatut());
        assertTrue(PrefsHelper.isNeurastyleActivated(home));
        Map<?, ?> infos = (Map<?, ?>) remote("users/ann1/infos");
        assertEquals("ann@example.com", infos.get("email"));
        assertEquals("Ann", infos.get("first_name"));
        // Once signed in with the pro flag, the drawer is rebuilt without the sign-in and
        // remove-ads entries.
        assertFalse(home.menuKeys.contains("sign_in"));
        assertFalse(home.menuKeys.contains("remove_ads"));

        int profileRow = home.menuKeys.indexOf("profile");
        drawer.performItemClick(drawer.getChildAt(profileRow), profileRow, 0);
        UserActivity profile = open(shadowOf(home).getNextStartedActivity());
        // 5000 genius plus 700 relax gives 5,700, and the grade label is now prefixed with the
        // display name.
        assertEquals("5,700", text(profile.findViewById(R.id.pointsXp)));
        assertEquals("Ann Bee, you have reached grade 5", text(profile.findViewById(R.id.gradeLabel)));
        assertEquals(View.VISIBLE, profile.findViewById(R.id.signed_in).getVisibility());
        assertEquals(View.INVISIBLE, profile.findViewById(R.id.sign_in_button).getVisibility());
    }

    @Test
    public void aFailedSignInShowsItsMessageAndSignsNobodyIn() {
        UserActivity profile = open(new Intent(app, UserActivity.class));
        tapSignInButton(profile);
        // The failure travels inside the answer intent; answerSignIn still delivers it as
        // RESULT_OK.
        answerSignIn(profile, GoogleSignIn.failedResult(CommonStatusCodes.NETWORK_ERROR));

        assertEquals(profile.getString(R.string.signin_other_error), ShadowToast.getTextOfLatestToast());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        // A failed sign-in also turns automatic sign-in off, so it is not retried on its own.
        assertFalse(app.autoSignIn);
        assertEquals(View.VISIBLE, profile.findViewById(R.id.sign_in_button).getVisibility());
    }

    @Test
    public void leaderboardsSignInFirstThenTheAvatarOpensSettingsWhereSigningOutReturnsHome() {
        setScores(1200, 300);
        ActivityController<UserActivity> controller = Robolectric.buildActivity(UserActivity.class,
                new Intent(app, UserActivity.class)).setup();
        UserActivity profile = controller.get();
        // Signed out, the leaderboard button starts sign-in first; the leaderboard opens only
        // after the answer.
        profile.findViewById(R.id.classementGeniusButton).performClick();
        answerSignIn(profile, GoogleSignIn.signedInResult("bo2", "bo@example.com", "Bo", "Bo"));

        Intent leaderboard = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(LeaderboardsClient.ACTION_SHOW_LEADERBOARD, leaderboard.getAction());
        assertEquals(profile.getString(R.string.leaderboard_genius_id), leaderboard.getStringExtra(LeaderboardsClient.EXTRA_LEADERBOARD_ID));
        LeaderboardsClient scores = Games.getLeaderboardsClient(profile, profile.signInFragment.account);
        // Opening the leaderboard submits the local genius score, 1200, as the best score.
        assertEquals(Long.valueOf(1200), scores.getBestScore(profile.getString(R.string.leaderboard_genius_id)));
        // Already signed in, the relax leaderboard opens without another sign-in request.
        profile.findViewById(R.id.classementRelaxButton).performClick();
        idle();
        assertEquals(profile.getString(R.string.leaderboard_relax_id), shadowOf(profile).getNextStartedActivityForResult()
                .intent.getStringExtra(LeaderboardsClient.EXTRA_LEADERBOARD_ID));
        assertEquals(Long.valueOf(300), scores.getBestScore(profile.getString(R.string.leaderboard_relax_id)));

        profile.findViewById(R.id.user_profil_image).performClick();
        idle();
        assertEquals(GamesClient.ACTION_SHOW_SETTINGS, shadowOf(profile).getNextStartedActivityForResult().intent.getAction());
        // The player signs out in the games settings screen, then comes back.
        shadowOf(profile).clearNextStartedActivities();
        // Signing out outside the profile means the screen must notice it on resume.
        GoogleSignIn.getClient(profile, null).signOut();
        controller.pause().resume();
        idle();

        assertEquals(HomeActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
        assertTrue(profile.isFinishing());
        // Sign-out clears the fragment's account, the Firebase user and the connected flag in
        // prefs.
        assertNull(profile.signInFragment.account);
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertFalse(PrefsHelper.hasConnected(profile));
    }

    @Test
    public void aPackBoughtWithCoinsUploadsItsStateAndTheCoins() {
        // Signing in first means the purchase below is uploaded to this player's save.
        signIn("cy3");
        ContentValues coins = new ContentValues();
        coins.put("COINS", 100);
        app.userDao.updateUser(app.userDao.getUser().getId(), coins, false);
        Robolectric.buildActivity(HomeActivity.class).setup();
        BuyPackActivity buyPack = Robolectric.buildActivity(BuyPackActivity.class,
                new Intent(app, BuyPackActivity.class).putExtra("mode", "relax").putExtra("pack", "r_karma2")).setup().get();
        idle();
        buyPack.findViewById(R.id.buy_pack_with_coins).performClick();
        idle();

        // 100 coins minus the pack's 30 leaves 70; Firebase returns whole numbers as Long, hence
        // 70L and 1L.
        assertEquals(70, app.userDao.getUser().getCoins());
        assertEquals(70L, remote("users/cy3/game/coins"));
        assertEquals(1L, remote("users/cy3/game/info_levels/r_karma2"));
        assertNotNull(remote("users/cy3/game/date_maj"));
    }

    @Test
    public void theGamesPauseMergesBothSidesKeepingLocalCoins() {
        // Only a relax score, so score_relax is easy to follow through both uploads.
        setScores(0, 700);
        UserActivity profile = signIn("di4");
        // The first sign-in finds no cloud save: the local one is uploaded.
        assertEquals(700L, remote("users/di4/game/score_relax"));
        Map<String, Object> otherDevice = new HashMap<>();
        otherDevice.put(SaveGame.COINS_KEY, 99);
        otherDevice.put(SaveGame.LEVELS_KEY, Collections.singletonMap("r_karma1", 9));
        // Replaces the whole save with another device's data holding 99 coins and relax level 9.
        FirebaseDatabase.getInstance().getReference("users/di4/game").setValue(otherDevice);

        // MainActivity.onPause makes this call.
        profile.signInFragment.loadRemoteSave(true, true);
        // Lets the merge and upload callbacks run before the checks.
        idle();

        assertNotNull(app.gameDao.getGame("relax", "r_karma1", 9));
        // The remote 99 coins are ignored: local coins stay at START_COINS and are what gets
        // uploaded.
        assertEquals(CheckoutApplication.START_COINS, app.userDao.getUser().getCoins());
        assertEquals(700L, remote("users/di4/game/score_relax"));
        // The merged save is uploaded back, keeping local relax score and adding the remote
        // finished level.
        assertEquals(9L, remote("users/di4/game/finished_levels/r_karma1"));
        assertEquals((long) CheckoutApplication.START_COINS, remote("users/di4/game/coins"));
    }

    private UserActivity signIn(String id) {
        UserActivity profile = open(new Intent(app, UserActivity.class));
        tapSignInButton(profile);
        answerSignIn(profile, GoogleSignIn.signedInResult(id, id + "@example.com", id, id));
        return profile;
    }

    private static void tapSignInButton(UserActivity profile) {
        ((ViewGroup) profile.findViewById(R.id.sign_in_button)).getChildAt(0).performClick();
    }

    /** The host answers the sign-in intent that the activity started, as the device's screen would. */
    private static void answerSignIn(Activity activity, Intent answer) {
        // The request must be a sign-in action under code 9001, and it is consumed from the
        // started queue here.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(GoogleSignInClient.ACTION_SIGN_IN, request.intent.getAction());
        assertEquals(9001, request.requestCode);
        // The same request intent is answered, with the outcome inside answer, then idle lets the
        // sign-in callbacks finish.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, answer);
        idle();
    }

    private UserActivity open(Intent intent) {
        // setup runs the activity to resumed; idle then runs work it posted after layout.
        UserActivity profile = Robolectric.buildActivity(UserActivity.class, intent).setup().get();
        idle();
        return profile;
    }

    private void setScores(int genius, int relax) {
        ContentValues values = new ContentValues();
        values.put("SCORE_GENIUS", genius);
        values.put("SCORE_RELAX", relax);
        // Looks the user up by id, since the DAO updates a row by id.
        app.userDao.updateUser(app.userDao.getUser().getId(), values, true);
    }

    static Object remote(String path) {
        // A one-element array lets the anonymous listener hand the value back to this method.
        final Object[] value = new Object[1];
        FirebaseDatabase.getInstance().getReference(path).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        // The listener fires while the looper idles; a path with no data leaves the result null.
        idle();
        return value[0];
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** A second passes, frame by frame: a message posted behind a layout waits for the next frame. */
    private static void idle() {
        // 60 frames of 16 ms pass 960 ms, one layout frame at a time.
        for (int frame = 0; frame < 60; frame++)
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
    }
}
