/*
 * Lets the player unlock one pack by paying coins or through the store. onCreate reads the pack
 * code from the intent, takes its coin price from remote config, fills the title, price and
 * balance, and attaches two fragments that have no view: one for billing and one for the saved
 * game. Both paths end in purchasePack, which writes the new status to the database, mirrors it in
 * the saved game, uploads it and closes the screen with RESULT_OK.
 */
package com.zentavik.patterns;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.zentavik.db.DaoPackInfo;
import com.zentavik.db.DaoUser;
import com.zentavik.db.PackStatut;
import com.zentavik.db.User;

/**
 * Unlocks a locked pack (extra "pack"), with coins at the price that remote config gives, or
 * through its in-app product. Without enough coins it leads to the shop.
 */
public class BuyPackActivity extends BaseActivity {

    String pack;
    long price;
    DaoUser userDao;
    DaoPackInfo packInfoDao;
    TextView balanceText;

    PurchaseFragment billingFragment;
    AccountFragment signInFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_pack);
        pack = getIntent().getStringExtra("pack");
        userDao = CheckoutApplication.from(this).userDao;
        packInfoDao = CheckoutApplication.from(this).packInfoDao;
        // The pack code must be a key of buyCoinsCodes; the value found there is the remote config
        // key whose long value is the price.
        price = FirebaseRemoteConfig.getInstance().getLong(MainActivity.buyCoinsCodes.get(pack));

        // A string resource named after the pack plus "_label" must exist, because getIdentifier
        // returns 0 otherwise and getString then throws.
        int labelId = getResources().getIdentifier(pack + "_label", "string", getPackageName());
        ((TextView) findViewById(R.id.buy_pack_title)).setText(getString(R.string.buy_pack_title, getString(labelId).toUpperCase()));
        ((TextView) findViewById(R.id.buy_pack_price)).setText(getString(R.string.buy_pack_price, price));
        balanceText = findViewById(R.id.buy_pack_balance);

        billingFragment = PurchaseFragment.newInstance("PACK", pack);
        signInFragment = new AccountFragment();
        // Both fragments are added by tag with no container, so they run without a view of their
        // own; the buttons below reach them through these fields.
        getSupportFragmentManager().beginTransaction()
                .add(billingFragment, "billingFragment")
                .add(signInFragment, "signInFragment")
                .commit();

        findViewById(R.id.buy_pack_with_coins).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buyWithCoins();
            }
        });
        findViewById(R.id.buy_pack_purchase).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchingActivity = true;
                billingFragment.purchaseSku(pack);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The balance can change in the shop.
        balanceText.setText(getString(R.string.you_have_diamonds, userDao.getUser().getCoins()));
    }

    void buyWithCoins() {
        User user = userDao.getUser();
        // Example: 10 coins and a price of 8 leave 2 coins; with 7 coins the shop opens instead
        // and nothing is written.
        if (user.getCoins() >= price) {
            ContentValues values = new ContentValues();
            values.put("COINS", user.getCoins() - price);
            // The false flag makes updateUser stamp the user's update date, as DatabaseTest
            // checks; the returned row carries the new balance.
            user = userDao.updateUser(user.getId(), values, false);
            // The coin upload is started before purchasePack, which closes the screen.
            signInFragment.localSave.setCoins(user.getCoins());
            signInFragment.uploadField(SaveGame.COINS_KEY);
            purchasePack(pack, PackStatut.COINS.getValue());
        } else {
            startActivity(new Intent(this, ShopActivity.class));
        }
    }

    /**
     * Gives the pack the status statut (COINS, or ACHAT from the store) and uploads it.
     */
    public void purchasePack(String code, int statut) {
        ContentValues values = new ContentValues();
        values.put("STATUT", statut);
        packInfoDao.updatePackInfo(code, values);
        signInFragment.localSave.setStatutOfPack(code, statut);
        signInFragment.uploadField(SaveGame.INFO_LEVELS_KEY);
        // RESULT_OK tells the screen that started this one that the pack is now unlocked.
        setResult(RESULT_OK);
        finish();
    }
}
