/*
 * Opens the coin shop and the no-ads screen the way a player does, through drawer items, the
 * remove-ads icon or the game's coin counter. It checks coins in the local user record through
 * app.userDao and, once signed in, in the cloud through ProfileTest.remote. Every test starts from
 * a fresh home built in setUp, and openShop also keeps the shop's controller so that a test can
 * pause and destroy the shop. Time moves only through waitASecond and GamePlay.idle, so callbacks
 * posted to the main looper run at those points and not before.
 */
package com.zentavik.patterns;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.zentavik.patterns.prefs.PrefsHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/**
 * The coin shop and the no-ads screen, opened from the home screen. This host has no store, so
 * billing answers unsupported and nothing is paid; only the tests' own calls reach the success paths.
 */
@RunWith(RobolectricTestRunner.class)
public class ShopTest {

    ActivityController<HomeActivity> homeController;
    HomeActivity home;
    /**
     * The application object owns the user DAO that every coin assertion reads.
     */
    CheckoutApplication app;
    ActivityController<ShopActivity> shopController;

    @Before
    public void setUp() {
        // Runs before home is built, which is when the host has to be ready.
        TestHost.setUp();
        homeController = Robolectric.buildActivity(HomeActivity.class).setup();
        home = homeController.get();
        app = CheckoutApplication.from(home);
    }

    /** Frames and the stand-ins' callbacks come with the clock. */
    static void waitASecond() {
        // Advances the main looper's clock by one second and runs what became due, frames
        // included.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    void tapMenu(String key) {
        ListView menu = home.findViewById(R.id.drawer_list);
        // The drawer's row order follows menuKeys; a key that is not in the list gives -1.
        int position = home.menuKeys.indexOf(key);
        // Builds the row's view from the adapter and clicks it, so the drawer's own click listener
        // handles the item.
        menu.performItemClick(menu.getAdapter().getView(position, null, menu), position, position);
    }

    ShopActivity openShop() {
        tapMenu("shop");
        shopController = Robolectric.buildActivity(ShopActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        // Gives billing time to answer and the shop's ads time to load before the test reads the
        // screen.
        waitASecond();
        return shopController.get();
    }

    void signIn() {
        tapMenu("sign_in");
        // The sign-in item's intent gets back a signed-in account whose id, player1, names the
        // user's node in the cloud.
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivity(), Activity.RESULT_OK,
                GoogleSignIn.signedInResult("player1", "player1@example.com", "Player One", "Player"));
        waitASecond();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void shopShowsTheBalanceAndSellsNothingWithoutTheStore() {
        ShopActivity shop = openShop();
        // A new user starts with 10 coins.
        assertEquals("You have 10 coins", text(shop, R.id.currentStarNb));
        assertEquals("20 coins", text(shop, R.id.shop_coins1));
        // The store's billing service cannot be bound on this host, so the player is told billing
        // is not supported.
        assertEquals(shop.getString(R.string.billing_not_supported), ShadowToast.getTextOfLatestToast());
        // No prices came back, so the price field stays empty.
        assertEquals("", text(shop, R.id.coins1_price));

        shop.findViewById(R.id.coins3).performClick();
        waitASecond();
        // Tapping a pack without billing leaves the balance at 10.
        assertEquals(10, app.userDao.getUser().getCoins());
        assertEquals("You have 10 coins", text(shop, R.id.currentStarNb));
    }

    @Test
    public void watchingAnAdCreditsItsCoinsAndUploadsThem() {
        signIn();
        ShopActivity shop = openShop();
        assertEquals("Watch a video: +1 coins", text(shop, R.id.watch_ad_nb_coins));

        shop.findViewById(R.id.watchAd).performClick();
        waitASecond();
        // One video is worth one coin, so 10 becomes 11 in the user record, on screen, in the
        // toast and in the cloud, where the number is a Long.
        assertEquals(11, app.userDao.getUser().getCoins());
        assertEquals("You have 11 coins", text(shop, R.id.currentStarNb));
        assertEquals(shop.getString(R.string.coins_purchase_success, 11), ShadowToast.getTextOfLatestToast());
        assertEquals(11L, ProfileTest.remote("users/player1/game/coins"));
        // A new ad is loaded for the next time.
        assertTrue(shop.adsFragment.isRewardedLoaded());

        // The shop is closed while that ad is on screen: its close finds no shop and pays nothing.
        shop.findViewById(R.id.watchAd).performClick();
        // The shop goes through pause, stop and destroy while the second ad is still showing.
        shopController.pause().stop().destroy();
        waitASecond();
        assertEquals(11, app.userDao.getUser().getCoins());
    }

    @Test
    public void coinsFromAShopOpenedInTheGameStayWhenTheGameIsLeft() {
        signIn();
        PrefsHelper.setSkipTuto(app, true);
        homeController.pause();
        ActivityController<MainActivity> gameController =
                Robolectric.buildActivity(MainActivity.class, GamePlay.level("genius", "g_essential1", 1)).setup();
        MainActivity game = gameController.get();
        GamePlay.idle(3000);
        game.coinLayout.performClick();
        // The coin counter starts the shop for a result, so the intent is read from the for-result
        // queue.
        Intent shopIntent = shadowOf(game).getNextStartedActivityForResult().intent;
        gameController.pause();
        ActivityController<ShopActivity> shopController = Robolectric.buildActivity(ShopActivity.class, shopIntent).setup();
        waitASecond();
        shopController.get().findViewById(R.id.watchAd).performClick();
        waitASecond();
        // Pause the shop, resume the game, then stop and destroy the shop: this is the order
        // Android follows when a screen on top closes, so the game is resumed before the shop is
        // gone.
        shopController.pause();
        gameController.resume();
        shopController.stop().destroy();
        // The game shows the new balance as soon as it resumes.
        assertEquals("11", game.coinsText.getText().toString());

        // The coins are checked after the game is paused and a second has passed.
        gameController.pause();
        waitASecond();
        assertEquals(11, app.userDao.getUser().getCoins());
        assertEquals(11L, ProfileTest.remote("users/player1/game/coins"));
    }

    @Test
    public void grantCoinsAddsEachPurchasesCoins() {
        ShopActivity shop = openShop();
        // Each pack adds its own amount to the 10 a new user has: 20 makes 30, 35 makes 65 and 80
        // makes 145.
        shop.grantCoins("type_coins1");
        assertEquals(30, app.userDao.getUser().getCoins());
        shop.grantCoins("type_coins2");
        assertEquals(65, app.userDao.getUser().getCoins());
        shop.grantCoins("type_coins3");
        assertEquals(145, app.userDao.getUser().getCoins());
        // The invite adds no coins but marks the user's friends as invited.
        shop.grantCoins("type_invite");
        assertEquals(145, app.userDao.getUser().getCoins());
        assertTrue(app.userDao.getUser().isFriendsInvited());
        assertEquals("You have 145 coins", text(shop, R.id.currentStarNb));
    }

    @Test
    public void noAdsScreenStaysUnpaidUntilAPurchaseMakesTheUserPro() {
        home.findViewById(R.id.icon_remove_ads).performClick();
        Intent noAdsIntent = shadowOf(home).getNextStartedActivity();
        homeController.pause();
        BuyNoAdsActivity noAds = Robolectric.buildActivity(BuyNoAdsActivity.class, noAdsIntent).setup().get();
        waitASecond();
        assertEquals(noAds.getString(R.string.billing_not_supported), ShadowToast.getTextOfLatestToast());
        // With billing not supported, the purchase button changes nothing and the screen stays
        // open.
        noAds.findViewById(R.id.coffee1).performClick();
        waitASecond();
        assertFalse(app.userDao.getUser().getPro_version());
        assertFalse(noAds.isFinishing());

        // What the store's purchase does.
        noAds.purchaseNoAds(true);
        // Passing true makes the user pro and finishes the screen.
        assertTrue(app.userDao.getUser().getPro_version());
        assertTrue(noAds.isFinishing());
        // Home receives whatever result code and intent the screen set; resuming home then hides
        // the remove-ads icon.
        shadowOf(home).receiveResult(noAdsIntent, shadowOf(noAds).getResultCode(), shadowOf(noAds).getResultIntent());
        homeController.resume();
        assertEquals(View.GONE, home.findViewById(R.id.icon_remove_ads).getVisibility());
    }

    @Test
    public void noAdsBoughtFromTheGameTellsTheGame() {
        // The game's get-pro offer opens the screen so (MainActivity, request 6).
        BuyNoAdsActivity noAds = Robolectric.buildActivity(BuyNoAdsActivity.class,
                new Intent(home, BuyNoAdsActivity.class).putExtra("mode", "in_game")).setup().get();
        // In in_game mode, the purchase answers its caller with RESULT_OK and "choix" set to
        // "buy_no_ads_real".
        noAds.purchaseNoAds(true);
        assertEquals(Activity.RESULT_OK, shadowOf(noAds).getResultCode());
        assertEquals("buy_no_ads_real", shadowOf(noAds).getResultIntent().getStringExtra("choix"));
    }
}
