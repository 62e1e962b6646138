/*
 * Base class for the screens that have the navigation drawer. onCreate picks up the DAOs held by
 * CheckoutApplication, loads the user and the music and sound settings, and adds the sign-in and
 * ad fragments, which have no views of their own. A subclass then calls setupNavigation to set the
 * layout and build the menu. Until that call, refreshMenu does nothing. Each drawer row is added
 * together with its key in menuKeys, so a click position leads to one key, and runMenuItem acts on
 * that key. onActivityResult passes sign-in results on to the sign-in fragment and stores the
 * answer from the ad-consent screen.
 */
package com.zentavik.patterns;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.zentavik.db.DaoGame;
import com.zentavik.db.DaoLevel;
import com.zentavik.db.DaoPackInfo;
import com.zentavik.db.DaoUser;
import com.zentavik.db.User;
import com.zentavik.patterns.adapter.DrawerAdapter;
import com.zentavik.patterns.adapter.DrawerItem;
import com.zentavik.patterns.prefs.MusicManager;
import com.zentavik.patterns.prefs.PrefsHelper;
import com.zentavik.patterns.prefs.SoundManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Base of the screens with the navigation drawer: the DAOs, the user, remote config, the sign-in
 * and ad fragments, the drawer menu and the banner.
 */
public abstract class BaseDrawerActivity extends BaseActivity {

    /**
     * The four DAOs are taken from the application object and are not opened or closed here.
     */
    public DaoGame gameDao;
    public DaoUser userDao;
    public DaoPackInfo packInfoDao;
    public DaoLevel levelDao;
    /**
     * Loaded once in onCreate, and showBanner reads it. refreshMenu reads the user row again each
     * time, so its remove-ads row follows the value stored at that moment.
     */
    public User user;
    public FirebaseRemoteConfig remoteConfig;
    public AccountFragment signInFragment;
    public AdFragment adManager;
    public DrawerLayout drawerLayout;
    /**
     * Starts from the saved preference, and the music menu row updates it.
     */
    public boolean musicEnabled;
    public boolean evolutionMode;
    public boolean leaderboardRequested;
    /**
     * Points at the banner container while the banner is shown and is null while it is hidden.
     */
    public View bannerContainer;

    DrawerAdapter drawerAdapter;
    /**
     * The action of each drawer row, by position; null for the headers.
     */
    ArrayList<String> menuKeys = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CheckoutApplication app = CheckoutApplication.from(this);
        gameDao = app.gameDao;
        userDao = app.userDao;
        packInfoDao = app.packInfoDao;
        levelDao = app.levelDao;
        user = userDao.getUser();
        remoteConfig = FirebaseRemoteConfig.getInstance();
        musicEnabled = PrefsHelper.isMusicEnabled(this);
        // The sound setting is applied again from the preferences each time a drawer screen is
        // created.
        SoundManager.getInstance().setEnabled(PrefsHelper.isSoundEffects(this));

        signInFragment = new AccountFragment();
        // Remote config decides whether ad keywords are used, and which ones, for both this
        // fragment and the banner.
        adManager = AdFragment.newInstance("game", remoteConfig.getBoolean("ADS_KEYWORDS_ENABLE"), remoteConfig.getString("ADS_KEYWORDS"));
        // The fragments are added by tag with no container. showBanner finds its banner by tag in
        // the same way.
        getSupportFragmentManager().beginTransaction()
                .add(signInFragment, "signInFragment")
                .add(adManager, "adsFragment")
                .commit();
    }

    /**
     * Sets the squelette layout (content stub, banner container and drawer) and fills the menu.
     */
    public void setupNavigation() {
        // Replaces whatever content view the activity had, so the subclass fills the content stub
        // after this call.
        setContentView(R.layout.squelette);
        drawerLayout = findViewById(R.id.drawer_layout);
        ListView drawerList = findViewById(R.id.drawer_list);
        drawerAdapter = new DrawerAdapter(this);
        drawerList.setAdapter(drawerAdapter);
        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes menuKeys directly. This only works because refreshMenu adds
                // exactly one key for each adapter row, in the same order. Header rows have a null
                // key, so a click on one does nothing and the drawer stays open.
                String key = menuKeys.get(position);
                if (key != null) {
                    drawerLayout.closeDrawers();
                    runMenuItem(key);
                }
            }
        });
        // This must come after drawerAdapter is assigned, or refreshMenu returns at once.
        refreshMenu();
    }

    public void showNavigation(boolean show) {
        // LOCK_MODE_LOCKED_CLOSED closes the drawer and also stops the user from swiping it open.
        drawerLayout.setDrawerLockMode(show ? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    public void setMainBackground() {
        getWindow().setBackgroundDrawableResource(R.drawable.fond_appli_general);
    }

    /**
     * Shows the banner below the content, unless the user has the pro version; false removes it.
     */
    public void showBanner(boolean show) {
        Fragment banner = getSupportFragmentManager().findFragmentByTag("bannerFragment");
        View container = findViewById(R.id.banner_container);
        // A pro user always takes the else branch, even when show is true, so any banner already
        // added is removed.
        if (show && !user.getPro_version()) {
            // This check stops a second banner fragment with the same tag from being added when
            // showBanner(true) is called again.
            if (banner == null) {
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.banner_container, BannerAdFragment.newInstance(PrefsHelper.isPersonalizedAds(this),
                                remoteConfig.getBoolean("ADS_KEYWORDS_ENABLE"), remoteConfig.getString("ADS_KEYWORDS")), "bannerFragment")
                        .commit();
            }
            container.setVisibility(View.VISIBLE);
            bannerContainer = container;
        } else {
            if (banner != null) {
                getSupportFragmentManager().beginTransaction().remove(banner).commit();
            }
            container.setVisibility(View.GONE);
            bannerContainer = null;
        }
    }

    /**
     * Rebuilds the drawer menu, e.g. after the sign-in state changed. Screens without the drawer
     * have nothing to rebuild.
     */
    public void refreshMenu() {
        if (drawerAdapter == null) {
            return;
        }
        drawerAdapter.clear();
        menuKeys.clear();
        // When no account is signed in, the sign-in row comes first and every later row moves down
        // one position. Its null-free key keeps menuKeys in step.
        if (signInFragment.account == null) {
            // An empty title makes this row the sign-in button.
            drawerAdapter.addConnectItem(new DrawerItem("", 0, ""));
            menuKeys.add("sign_in");
        }
        addMenuHeader(R.string.menu_header_game);
        addMenuItem("profile", R.string.menu_profile, "");
        addMenuItem("leaderboards", R.string.menu_leaderboards, "");
        addMenuItem("shop", R.string.menu_shop, "");
        if (!userDao.getUser().getPro_version()) {
            addMenuItem("remove_ads", R.string.menu_remove_ads, "");
        }
        addMenuHeader(R.string.menu_header_settings);
        // The value column shows the current setting as yes or no text, so it is rebuilt after
        // each toggle.
        addMenuItem("music", R.string.menu_music, PrefsHelper.toYesNo(this, PrefsHelper.isMusicEnabled(this)));
        addMenuItem("sound", R.string.menu_sound, PrefsHelper.toYesNo(this, PrefsHelper.isSoundEffects(this)));
        // The neura-style row only appears when the feature is activated or on trial.
        if (PrefsHelper.isNeurastyleActivated(this) || PrefsHelper.isNeurastyleTrial(this)) {
            addMenuItem("neura_style", R.string.menu_neura_style, PrefsHelper.toYesNo(this, PrefsHelper.getNeuralStyle(this)));
        }
        addMenuItem("ads_consent", R.string.menu_ads_consent, "");
        addMenuItem("rate", R.string.menu_rate, "");
        addMenuItem("data_policy", R.string.menu_data_policy, "");
        addMenuItem("terms", R.string.menu_terms, "");
    }

    private void addMenuHeader(int titleId) {
        drawerAdapter.addHeader(new DrawerItem(getString(titleId), 0, ""));
        menuKeys.add(null);
    }

    private void addMenuItem(String key, int titleId, String value) {
        drawerAdapter.addItem(new DrawerItem(getString(titleId), 0, value));
        menuKeys.add(key);
    }

    void runMenuItem(String key) {
        switch (key) {
            case "sign_in":
                signInFragment.startSignIn(AccountFragment.PendingAction.NO_ACTION);
                break;
            case "profile":
                signInFragment.openUserProfile();
                break;
            case "leaderboards":
                // The flag is set before the leaderboard screen opens.
                launchingActivity = true;
                signInFragment.showAllLeaderboards();
                break;
            case "shop":
                startActivity(new Intent(this, ShopActivity.class));
                break;
            case "remove_ads":
                // Request 3 is not one of the cases that onActivityResult here handles. The
                // buy_no_ads_real choice that BuyNoAdsActivity can return matches neither of its
                // choix branches.
                startActivityForResult(new Intent(this, BuyNoAdsActivity.class), 3);
                break;
            case "music":
                // toggleMusic's return value is taken as the new state. It is stored, passed to
                // MusicManager, and then decides whether to play or pause.
                musicEnabled = PrefsHelper.toggleMusic(this);
                MusicManager.setMusicEnabled(musicEnabled);
                if (musicEnabled) {
                    MusicManager.play(this);
                } else {
                    MusicManager.pause();
                }
                refreshMenu();
                break;
            case "sound":
                SoundManager.getInstance().setEnabled(PrefsHelper.toggleSoundEffects(this));
                refreshMenu();
                break;
            case "neura_style":
                // Passes the opposite of the stored choice. A subclass that overrides
                // onPremiumChanged gets this call as well.
                onPremiumChanged(!PrefsHelper.getNeuralStyle(this));
                refreshMenu();
                break;
            case "ads_consent":
                // Request 8 with mode drawer. The consent screen answers with a choix of
                // accept_policy or deny_policy, which is handled below.
                startActivityForResult(new Intent(this, ValidatePolicyActivity.class).putExtra("mode", "drawer"), 8);
                break;
            case "rate":
                startActivity(new Intent(this, EvaluerActivity.class));
                break;
            case "data_policy":
                // Passes null because the method is not called from a view click here.
                goToDataPolicy(null);
                break;
            case "terms":
                goToTermsOfService(null);
                break;
        }
    }

    /**
     * The drawer's neura-style switch: here the choice is stored; the game screen also redraws
     * its pieces.
     */
    public void onPremiumChanged(boolean customColors) {
        PrefsHelper.setNeuralStyle(this, customColors);
    }

    /**
     * The sign-in intent is started from the activity (request 9001), so its result is handed on
     * to the sign-in fragment. The consent screen's answer is stored for the ad requests.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The sign-in request is checked first, and the choix branches cover results from any
        // other request.
        if (requestCode == 9001) {
            signInFragment.onActivityResult(requestCode, resultCode, data);
        } else if (data != null && "accept_policy".equals(data.getStringExtra("choix"))) {
            PrefsHelper.setValidatePolicy(this, true);
            PrefsHelper.setPersonalizedAds(this, true);
            // The time is stored as year-month-day and 24-hour time, using the device's default
            // time zone.
            PrefsHelper.setPersonalizedAdsAcceptDate(this, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        } else if (data != null && "deny_policy".equals(data.getStringExtra("choix"))) {
            PrefsHelper.setValidatePolicy(this, true);
            // A denial leaves any earlier accept date as it was.
            PrefsHelper.setPersonalizedAds(this, false);
        }
    }
}
