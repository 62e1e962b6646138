package com.zentavik.patterns;

import android.app.Application;
import android.content.Context;

import com.zentavik.db.DaoGame;
import com.zentavik.db.DaoLevel;
import com.zentavik.db.DaoPackInfo;
import com.zentavik.db.DaoUser;
import com.zentavik.patterns.prefs.PrefsHelper;
import com.zentavik.patterns.prefs.SoundManager;

import org.solovyev.android.checkout.Billing;

/**
 * The application: opens the database's DAOs for every screen, creates the user on the first
 * start and holds the billing client.
 */
public class CheckoutApplication extends Application {

    /** Coins of a new user: a few hints (1 coin) or solutions (3 coins) before the shop. */
    static final int START_COINS = 10;

    /** Public key of the store's billing, from the string license_key. */
    public static String licenseKey;

    public DaoGame gameDao;
    public DaoUser userDao;
    public DaoPackInfo packInfoDao;
    public DaoLevel levelDao;

    /** Set while an automatic sign in is wanted on the next start (AccountFragment). */
    public boolean autoSignIn;

    /** Set when the remote save is to be loaded again for the same account (AccountFragment). */
    public boolean reloadRemoteSave;

    private Billing billing;

    public static CheckoutApplication from(Context context) {
        return (CheckoutApplication) context.getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        licenseKey = getString(R.string.license_key);
        gameDao = new DaoGame(this);
        gameDao.open();
        userDao = new DaoUser(this);
        userDao.open();
        packInfoDao = new DaoPackInfo(this);
        packInfoDao.open();
        levelDao = new DaoLevel(this);
        levelDao.open();
        if (userDao.getUser() == null) {
            userDao.createUser(START_COINS);
        }
        SoundManager.getInstance().loadSounds(this);
        // A player who signed in before is signed in again at the next start (AccountFragment).
        autoSignIn = PrefsHelper.hasConnected(this);
    }

    public Billing getCheckout() {
        if (billing == null) {
            billing = new Billing(this, new Billing.DefaultConfiguration() {
                @Override
                public String getPublicKey() {
                    return licenseKey;
                }
            });
        }
        return billing;
    }
}
