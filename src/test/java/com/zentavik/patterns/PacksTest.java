/*
 * Drives the packs flow the way a player reaches it: each test seeds won levels through the game
 * DAO, opens HomeActivity, taps a mode button and builds PacksActivity from the intent the home
 * screen started. Rows are inflated straight from the adapters and taps go through
 * performItemClick, so checks read row views, the activities' items and the next started intents
 * instead of a drawn screen. Buying goes through BuyPackActivity while the packs screen is paused;
 * the buy result is handed back before resume so the list is rebuilt from the database.
 * TestHost.setUp runs before each test, ahead of reading the application.
 */
package com.zentavik.patterns;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.zentavik.db.PackStatut;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/** A mode's packs list, buying a locked pack and a pack's level grid, from the home screen on. */
@RunWith(RobolectricTestRunner.class)
public class PacksTest {

    /**
     * Application whose DAOs the tests use both to seed progress and to check what the screens
     * wrote.
     */
    CheckoutApplication app;

    @Before
    public void setUp() {
        // Runs before the application is fetched, the same order the launcher run keeps.
        TestHost.setUp();
        app = CheckoutApplication.from(RuntimeEnvironment.getApplication());
    }

    /** Levels 1 to last of a pack won, as the game records them. */
    void win(String mode, String pack, int last) {
        // Writes one game per level through createGame(mode, pack, level, 1, 0); last = 5 records
        // levels 1 to 5, and last = 0 records nothing.
        for (int level = 1; level <= last; level++) {
            app.gameDao.createGame(mode, pack, level, 1, 0);
        }
    }

    /** The app opened from the launcher, then a mode button tapped. */
    static ActivityController<PacksActivity> openPacks(int modeButton) {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Without this, getNextStartedActivity below would return that earlier intent instead of
        // the one the mode button starts.
        shadowOf(home).clearNextStartedActivities(); // the consent screen asked at the first start
        home.findViewById(modeButton).performClick();
        // Built from the started intent, the packs screen receives whatever extras the mode button
        // set; the controller is returned so tests can pause and resume it.
        return Robolectric.buildActivity(PacksActivity.class, shadowOf(home).getNextStartedActivity()).setup();
    }

    static View row(AdapterView<?> list, int position) {
        // A null convertView makes the adapter inflate a fresh row on each call, so the returned
        // row is not one attached to the list; position must be below the adapter's count.
        return list.getAdapter().getView(position, null, list);
    }

    static void tap(AdapterView<?> list, int position) {
        // Position doubles as the item id, and the freshly built row is what the click listener
        // receives as its view.
        list.performItemClick(row(list, position), position, position);
    }

    static String startedClass(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Each call takes one intent off the started queue, so it yields null once no activity is
        // left to report.
        return next == null ? null : next.getComponent().getClassName();
    }

    /**
     * Besides title and score, exactly the given icon among finished, blinking play and lock must
     * be visible and the other two hidden.
     */
    static void assertPackRow(View row, String title, String score, int shownIcon) {
        assertEquals(title, ((TextView) row.findViewById(R.id.textviewPack)).getText().toString());
        assertEquals(score, ((TextView) row.findViewById(R.id.pack_score)).getText().toString());
        for (int icon : new int[] { R.id.icFinishedPack, R.id.icBlinkPlay, R.id.icLock }) {
            assertEquals(icon == shownIcon, row.findViewById(icon).getVisibility() == View.VISIBLE);
        }
    }

    @Test
    public void packsListShowsEachPacksStateAndLeadsHomeOrToTheOtherMode() {
        win("normal", "tuto", 5);
        win("genius", "g_essential1", 3);
        PacksActivity packs = openPacks(R.id.skillModeButton).get();
        ListView list = packs.findViewById(R.id.packListview);

        // One row more than the genius ids: the last row, at position 6, links to the other mode.
        assertEquals(PacksActivity.GENIUS_PACK_IDS.length + 1, list.getCount());
        assertPackRow(row(list, 0), "TUTORIAL", "5/5", R.id.icFinishedPack);
        // Three won levels show as 4/50, and a pack in progress shows the blinking play icon.
        assertPackRow(row(list, 1), "ESSENTIAL 1", "4/50", R.id.icBlinkPlay);
        assertPackRow(row(list, 2), "ESSENTIAL 2", "0/50", R.id.icLock);
        assertEquals("Try Relax mode", ((TextView) row(list, 6).findViewById(R.id.textviewPack)).getText().toString());
        // Scrolled to its end, the list recycles the packs' rows: the last row keeps its own layout.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        list.scrollListBy(list.getHeight());
        // Child index is the adapter position minus the first visible one; a null icPack shows the
        // link row was not given a recycled pack layout.
        assertNull(list.getChildAt(6 - list.getFirstVisiblePosition()).findViewById(R.id.icPack));

        packs.findViewById(R.id.icon_home).performClick();
        assertEquals(HomeActivity.class.getName(), startedClass(packs));
        // Tapping the link row starts PacksActivity for "relax" and finishes this screen rather
        // than stacking a second list.
        tap(list, 6);
        Intent relax = shadowOf(packs).getNextStartedActivity();
        assertEquals(PacksActivity.class.getName(), relax.getComponent().getClassName());
        assertEquals("relax", relax.getStringExtra("mode"));
        assertTrue(packs.isFinishing());
    }

    @Test
    public void lockedPackBoughtWithEnoughCoinsBecomesPlayable() {
        win("normal", "tuto", 5);
        ActivityController<PacksActivity> controller = openPacks(R.id.skillModeButton);
        PacksActivity packs = controller.get();
        ListView list = packs.findViewById(R.id.packListview);
        // Row 2 is the locked ESSENTIAL 2, so the tap opens the buy screen for a result with
        // request code 5.
        tap(list, 2);
        Intent buyIntent = shadowOf(packs).getNextStartedActivity();
        assertEquals(BuyPackActivity.class.getName(), buyIntent.getComponent().getClassName());
        assertEquals("g_essential2", buyIntent.getStringExtra("pack"));
        assertEquals(5, shadowOf(packs).getNextStartedActivityForResult().requestCode);
        // Paused so that receiveResult and resume below replay returning from the buy screen.
        controller.pause();
        BuyPackActivity buy = Robolectric.buildActivity(BuyPackActivity.class, buyIntent).setup().get();
        // No store here: billing is unsupported and buying the pack's product pays nothing.
        buy.findViewById(R.id.buy_pack_purchase).performClick();
        // A full second of idling lets the billing callback post its toast.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(buy.getString(R.string.billing_not_supported), ShadowToast.getTextOfLatestToast());

        // A new player has 10 coins; the pack costs 30 (remote config): off to the shop.
        buy.findViewById(R.id.buy_pack_with_coins).performClick();
        assertEquals(ShopActivity.class.getName(), startedClass(buy));
        // A short balance charges nothing and leaves the pack LOCKED.
        assertEquals(10, app.userDao.getUser().getCoins());
        assertEquals(PackStatut.LOCKED.getValue(), app.packInfoDao.getPackInfo("g_essential2").getStatut());

        ContentValues coins = new ContentValues();
        coins.put("COINS", 45);
        // With 45 coins the 30-coin pack leaves 45 - 30 = 15 and its status turns to COINS.
        app.userDao.updateUser(app.userDao.getUser().getId(), coins, false);
        buy.findViewById(R.id.buy_pack_with_coins).performClick();
        assertEquals(15, app.userDao.getUser().getCoins());
        assertEquals(PackStatut.COINS.getValue(), app.packInfoDao.getPackInfo("g_essential2").getStatut());
        assertTrue(buy.isFinishing());

        // The buy screen's own result code is delivered, then resume reloads the row as playable
        // with 0/50.
        shadowOf(packs).receiveResult(buyIntent, shadowOf(buy).getResultCode(), null);
        controller.resume();
        assertPackRow(row(list, 2), "ESSENTIAL 2", "0/50", R.id.icBlinkPlay);
        tap(list, 2);
        Intent levels = shadowOf(packs).getNextStartedActivity();
        assertEquals(LevelSelectorActivity.class.getName(), levels.getComponent().getClassName());
        assertEquals("g_essential2", levels.getStringExtra("pack"));
    }

    @Test
    public void levelGridOpensTheGameOnUnlockedLevelsOnly() {
        win("normal", "tuto", 5);
        win("genius", "g_essential1", 3);
        PacksActivity packs = openPacks(R.id.skillModeButton).get();
        // Row 1 is ESSENTIAL 1 with levels 1 to 3 won.
        tap((ListView) packs.findViewById(R.id.packListview), 1);
        LevelSelectorActivity selector = Robolectric.buildActivity(LevelSelectorActivity.class,
                shadowOf(packs).getNextStartedActivity()).setup().get();
        GridView grid = selector.findViewById(R.id.gridLevels);

        assertEquals(50, grid.getCount());
        // Position 3 holds level 4, the next to play, whose label is animated; position 4 is
        // locked, with an empty label and the lock shown.
        View current = row(grid, 3);
        assertEquals("4", ((TextView) current.findViewById(R.id.grid_item_label)).getText().toString());
        assertNotNull(current.findViewById(R.id.grid_item_label).getAnimation());
        View locked = row(grid, 4);
        assertEquals("", ((TextView) locked.findViewById(R.id.grid_item_label)).getText().toString());
        assertEquals(View.VISIBLE, locked.findViewById(R.id.level_locked).getVisibility());

        // A locked cell starts nothing; cell 1 starts MainActivity with realLevel 2, the position
        // plus one.
        tap(grid, 4);
        assertNull(shadowOf(selector).getNextStartedActivity());
        tap(grid, 1);
        Intent game = shadowOf(selector).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), game.getComponent().getClassName());
        assertEquals("genius", game.getStringExtra("mode"));
        assertEquals("g_essential1", game.getStringExtra("pack"));
        assertEquals(2, game.getIntExtra("realLevel", 0));
        selector.findViewById(R.id.icon_home).performClick();
        assertEquals(HomeActivity.class.getName(), startedClass(selector));
    }

    @Test
    public void firstLockedPackIsHighlightedOnceEveryUnlockedPackIsFinished() {
        win("normal", "tuto", 5);
        // 49 of 50 levels won: no pack is highlighted yet.
        win("genius", "g_essential1", 49);
        ActivityController<PacksActivity> controller = openPacks(R.id.skillModeButton);
        for (PacksActivity.PackItem item : controller.get().items) {
            assertFalse(item.highlighted);
        }
        app.gameDao.createGame("genius", "g_essential1", 50, 1, 0);
        // Pause then resume rebuilds items, which is why the array is read again afterwards.
        controller.pause().resume();
        PacksActivity.PackItem[] items = controller.get().items;
        assertTrue(items[1].finished);
        // Only the first locked pack after the finished one is highlighted, not the one after it.
        assertTrue(items[2].highlighted);
        assertFalse(items[3].highlighted);
    }

    @Test
    public void packIsLockedOnlyWithoutHintsPurchaseOrProgress() {
        win("normal", "tuto", 5);
        win("relax", "r_karma2", 1);
        ActivityController<PacksActivity> controller = openPacks(R.id.infiniteModeButton);
        PacksActivity packs = controller.get();
        ListView list = packs.findViewById(R.id.packListview);
        // ESSENTIAL-style checks here use the relax list, opened from the infinite mode button.
        assertTrue(packs.items[1].unlocked);   // r_karma1 has hints
        assertTrue(packs.items[2].unlocked);   // r_karma2 has been played
        assertFalse(packs.items[3].unlocked);  // r_evolution1
        tap(list, 3);
        Intent buyIntent = shadowOf(packs).getNextStartedActivity();
        controller.pause();
        BuyPackActivity buy = Robolectric.buildActivity(BuyPackActivity.class, buyIntent).setup().get();
        // What the store's purchase (or its restore) does.
        buy.purchasePack("r_evolution1", PackStatut.ACHAT.getValue());
        shadowOf(packs).receiveResult(buyIntent, Activity.RESULT_OK, null);
        controller.resume();
        assertTrue(packs.items[3].unlocked);
        // The purchase unlocks only r_evolution1; the following pack stays locked.
        assertFalse(packs.items[4].unlocked);
        assertEquals(PackStatut.ACHAT.getValue(), app.packInfoDao.getPackInfo("r_evolution1").getStatut());
    }
}
