/*
 * This screen turns real purchases or a watched rewarded ad into coins. onCreate loads the user
 * from the DAO and fills the amount labels, taking the ad reward from remote config. In one
 * transaction it then attaches the billing, account and ad fragments without a container, and
 * wires the four tiles to analytics events plus a purchase or ad request. grantCoins credits an
 * item's coins to the stored user, refreshes the label and copies the new total into the account
 * fragment's local save before uploading only the coin field. It then logs the earning.
 */
package com.zentavik.patterns;

import android.content.ContentValues;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.zentavik.db.DaoUser;
import com.zentavik.db.User;
import com.zentavik.patterns.prefs.PrefsHelper;

public class ShopActivity extends BaseActivity {

    /**
     * grantCoins replaces this with the record that updateUser returns, so it holds the latest
     * stored coin total.
     */
    User user;
    DaoUser daoUser;
    TextView coins1Price;
    TextView coins2Price;
    TextView coins3Price;

    TextView diamondsText;

    /**
     * Read once in onCreate and used both for the ad label and for the reward in grantCoins, so
     * the shown and granted amounts agree.
     */
    long adCoins;
    ProgressBar progressBarAd;

    AdFragment adsFragment;
    PurchaseFragment billingFragment;
    AccountFragment signInFragment;

    private void updateCoinsText() {
        diamondsText.setText(getString(R.string.you_have_diamonds, user.getCoins()));
    }

    /**
     * Fixed amounts here must match the 20, 35 and 80 that onCreate puts in the labels. Any other
     * name, "type_invite" included, adds 0 coins, and a null name makes the switch throw
     * NullPointerException.
     */
    public void grantCoins(String item_name) {

        int coinsToAdd = 0;
        String earn_coins_key = "buy_coins";

        switch (item_name) {
            case "type_coins1":
                coinsToAdd = 20;
                break;

            case "type_coins2":
                coinsToAdd = 35;
                break;

            case "type_coins3":
                coinsToAdd = 80;
                break;

            // A watched ad grants the remote-config amount and is logged under a separate earn
            // key, so analytics can tell ad coins from bought coins.
            case "type_ad":
                coinsToAdd = (int) adCoins;
                earn_coins_key = "ads_coins";
        }

        ContentValues values = new ContentValues();
        // The new total is based on the cached user: 15 coins plus a coins2 item writes 50.
        values.put("COINS", user.getCoins() + coinsToAdd);
        // An invite adds no coins but still sets the FRIENDS_INVITED column in the same update.
        if (item_name.equals("type_invite")) {
            values.put("FRIENDS_INVITED", true);
        }
        user = daoUser.updateUser(user.getId(),values,false);

        updateCoinsText();
        // This needs signInFragment, which onCreate creates. Only the coin field is uploaded,
        // after the local save has been given the stored total.
        signInFragment.localSave.setCoins(user.getCoins());
        signInFragment.uploadField(SaveGame.COINS_KEY);

        Toast.makeText(
                getApplicationContext(),
                getString(R.string.coins_purchase_success,user.getCoins()),
                Toast.LENGTH_LONG
        ).show();

        Bundle earnBundle = new Bundle();
        earnBundle.putString("item_name", earn_coins_key);
        // The event carries the amount added, while the user property below carries the new total.
        earnBundle.putInt("value", coinsToAdd);
        lifecycleTracker.logEvent("earn_virtual_currency", earnBundle);

        Bundle userBundle = new Bundle();
        userBundle.putString("diamants", String.valueOf(user.getCoins()));
        lifecycleTracker.setUserProperties(userBundle);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop);

        daoUser = CheckoutApplication.from(this).userDao;
        user = daoUser.getUser();

        LinearLayout coins1 = findViewById(R.id.coins1);
        LinearLayout coins2 = findViewById(R.id.coins2);
        LinearLayout coins3 = findViewById(R.id.coins3);
        LinearLayout watchAd = findViewById(R.id.watchAd);
        progressBarAd = findViewById(R.id.progress_bar_ad);

        TextView coins1Text = findViewById(R.id.shop_coins1);
        TextView coins2Text = findViewById(R.id.shop_coins2);
        TextView coins3Text = findViewById(R.id.shop_coins3);

        coins1Text.setText(getString(R.string.shop_nb_coins1, 20));
        coins2Text.setText(getString(R.string.shop_nb_coins2, 35));
        coins3Text.setText(getString(R.string.shop_nb_coins3, 80));

        FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

        TextView watchAdText = findViewById(R.id.watch_ad_nb_coins);
        // The same remote value sets both the label below and what grantCoins pays for an ad.
        adCoins = firebaseRemoteConfig.getLong("SHOP_WATCHAD_NB_COINS");

        watchAdText.setText(getString(R.string.watch_ad_nb_coins, adCoins));

        coins1Price = findViewById(R.id.coins1_price);
        coins2Price = findViewById(R.id.coins2_price);
        coins3Price = findViewById(R.id.coins3_price);

        diamondsText = findViewById(R.id.currentStarNb);
        updateCoinsText();

        // Ads
        FragmentManager fragmentManager = getSupportFragmentManager();
        // The three fragments are added by tag without a container, and one commit attaches them
        // together.
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        String in_app_product_id = "COINS";
        String play_store_url = null;
        billingFragment = PurchaseFragment.newInstance(in_app_product_id,play_store_url);
        transaction.add(billingFragment,"billingFragment");

        signInFragment = new AccountFragment();
        transaction.add(signInFragment,"signInFragment");

        boolean adKeywordsEnable = firebaseRemoteConfig.getBoolean("ADS_KEYWORDS_ENABLE");
        String adKeywordsList = firebaseRemoteConfig.getString("ADS_KEYWORDS");
        adsFragment = AdFragment.newInstance("shop",adKeywordsEnable,adKeywordsList);
        transaction.add(adsFragment,"adsFragment");

        transaction.commit();

        watchAd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Bundle bundle = new Bundle();
                bundle.putLong("value", adCoins);
                lifecycleTracker.logEvent("shop_click_ads", bundle);

                // The ad is shown only once it has loaded. Otherwise an error event is logged and
                // the toast tells a failed load apart from having no network.
                if (adsFragment.isRewardedLoaded()) {

                    // The same bundle is sent again, now with the item name
                    bundle.putString("item_name", "coins");
                    lifecycleTracker.logEvent("launch_ad", bundle);

                    adsFragment.showRewardedAd("shop");
                } else {
                    lifecycleTracker.logEvent("shop_loadad_error",null);

                    String toastText;
                    if (PrefsHelper.isNetworkConnected(ShopActivity.this)) {
                        toastText = getString(R.string.errorLoadVideo);
                    } else {
                        toastText = getString(R.string.errorLoadVideoNoInternet);
                    }

                    Toast.makeText(getApplicationContext(),toastText, Toast.LENGTH_LONG).show();
                }
            }
        });

        coins1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putInt("value", 20);
                lifecycleTracker.logEvent("shop_click_buy", bundle);
                // Debug mode buys the Play Billing test product. launchingActivity is set only on
                // the real-product path, before the purchase starts.
                if (MainActivity.debugMode){
                    billingFragment.purchaseSku("android.test.purchased");
                }else{
                    launchingActivity = true;
                    billingFragment.purchaseSku("star1");
                }
            }
        });

        // Same flow as the first tile, with 35 logged and "star2" bought.
        coins2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putInt("value", 35);
                lifecycleTracker.logEvent("shop_click_buy", bundle);
                if (MainActivity.debugMode){
                    billingFragment.purchaseSku("android.test.purchased");
                }else{
                    launchingActivity = true;
                    billingFragment.purchaseSku("star2");
                }
            }
        });

        // Same flow again, with 80 logged and "star3" bought.
        coins3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putInt("value", 80);
                lifecycleTracker.logEvent("shop_click_buy", bundle);
                if (MainActivity.debugMode){
                    billingFragment.purchaseSku("android.test.purchased");
                }else{
                    launchingActivity = true;
                    billingFragment.purchaseSku("star3");
                }
            }
        });
    }

    /**
     * Adds nothing beyond the base class teardown.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
