/*
 * Shows four buttons, and each one buys one product through a PurchaseFragment that has no view.
 * purchaseNoAds is where a purchase or restore ends up. It sets PRO_VERSION in the local user row,
 * marks the sign-in fragment's local save as pro and uploads that field, shows a toast only for a
 * new purchase, and closes the screen. The sign-in fragment is added here so that this upload is
 * possible.
 */
package com.zentavik.patterns;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zentavik.db.DaoUser;

/**
 * The "remove ads" screen: four in-app products (no_ads .. no_ads4) bought through
 * PurchaseFragment. Any of them makes the user pro.
 */
public class BuyNoAdsActivity extends BaseActivity {

    TextView coffee1Price;
    TextView coffee2Price;
    TextView coffee3Price;
    TextView coffee4Price;

    PurchaseFragment billingFragment;
    AccountFragment signInFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_no_ads);

        coffee1Price = findViewById(R.id.coffee1_price);
        coffee2Price = findViewById(R.id.coffee2_price);
        coffee3Price = findViewById(R.id.coffee3_price);
        coffee4Price = findViewById(R.id.coffee4_price);

        // The billing fragment is created with the NO_ADS tag and a null second argument, and is
        // added by tag with no container.
        billingFragment = PurchaseFragment.newInstance("NO_ADS", null);
        signInFragment = new AccountFragment();
        getSupportFragmentManager().beginTransaction()
                .add(billingFragment, "billingFragment")
                .add(signInFragment, "signInFragment")
                .commit();

        // Each button is tied to one product: coffee1 to no_ads, through coffee4 to no_ads4.
        setBuyButton(R.id.coffee1, "no_ads");
        setBuyButton(R.id.coffee2, "no_ads2");
        setBuyButton(R.id.coffee3, "no_ads3");
        setBuyButton(R.id.coffee4, "no_ads4");
    }

    private void setBuyButton(int buttonId, final String sku) {
        findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is set before the billing flow leaves this screen.
                launchingActivity = true;
                billingFragment.purchaseSku(sku);
            }
        });
    }

    /**
     * Makes the user pro and uploads it. fromPurchase is false when an owned product is restored.
     * Opened from the game ("in_game"), the game learns of it through choix=buy_no_ads_real.
     */
    public void purchaseNoAds(boolean fromPurchase) {
        DaoUser userDao = CheckoutApplication.from(this).userDao;
        ContentValues values = new ContentValues();
        values.put("PRO_VERSION", true);
        userDao.updateUser(userDao.getUser().getId(), values, false);
        // The local save is marked pro before the upload of PRO_VERSION is requested.
        signInFragment.localSave.setPro_version(true);
        signInFragment.uploadField(SaveGame.PRO_VERSION_KEY);
        if (fromPurchase) {
            Toast.makeText(getApplicationContext(), R.string.no_ads_purchase_success, Toast.LENGTH_LONG).show();
        }
        // Without the in_game mode, setResult is never called, so the caller gets the default
        // cancelled result. This is the case when the drawer menu opens this screen.
        if ("in_game".equals(getIntent().getStringExtra("mode"))) {
            Intent result = new Intent();
            result.putExtra("choix", "buy_no_ads_real");
            setResult(RESULT_OK, result);
        }
        // The screen closes after a restore as well as after a new purchase.
        finish();
    }
}
