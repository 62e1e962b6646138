/*
 * Runs the home screen. onCreate inflates the home layout into the shared stub, wires the header
 * icons, resets any missing bonus counters, installs remote-config defaults and starts a fetch;
 * when the fetch completes it may show the news badge and a promotional dialog. onResume reloads
 * the user, rebuilds the mode buttons from the last saved game and repeats the badge and dialog
 * checks. The newsBadgeChecked and otherAppChecked flags keep those checks from running twice, and
 * onPause clears them. Notification extras read by handleIntentExtras set bonusPending, which the
 * next onResume turns into a quick start or an external link, while two animator listeners form a
 * repeating timer that turns two title letters.
 */
package com.zentavik.patterns;

import android.animation.Animator;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.zentavik.db.Game;
import com.zentavik.patterns.prefs.MusicManager;
import com.zentavik.patterns.prefs.PrefsHelper;
import com.zentavik.patterns.prefs.SoundManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * Home screen on top of BaseDrawerActivity; drawerLayout, lifecycleTracker, remoteConfig, user,
 * userDao, gameDao, launchingActivity and signInFragment are inherited and used directly here.
 */
public class HomeActivity extends BaseDrawerActivity {

    /**
     * Set by handleIntentExtras for a bonus or new-app notification. onResume clears it before
     * acting on notifType, so each notification is handled once.
     */
    public boolean bonusPending = false;
    ImageButton skillModeButton;
    ImageButton infiniteModeButton;

    // True once an external page was opened from this screen
    Boolean launchedExternal = false;
    /**
     * True only until the end of the first onResume, so the launch intent's extras are read once;
     * extras of later intents arrive through onNewIntent instead.
     */
    boolean firstResume = true;
    /**
     * These flags stop onResume and the fetch listener from both running the badge and promo
     * checks between two pauses; onPause sets both back to false.
     */
    boolean newsBadgeChecked = false;
    boolean otherAppChecked = false;
    ImageButton settingsButton;
    ImageButton newsNotifButton;
    ImageButton newsNotifIconLabel;
    ImageButton removeAdsButton;
    ImageButton leaderboardButton;
    TextView geniusModeText;
    TextView relaxModeText;
    TextView chooseOneModeText;
    TextView quickStartText;
    LinearLayout quickStartButton;
    ImageView playImage;

    Animation playAnimation;
    ImageView facebookIcon;

    /**
     * Filled by handleIntentExtras from one of two extra-key families. They can stay null, which
     * the equals calls written as "literal".equals(notifType) tolerate.
     */
    String notifType;
    String notifValue;
    String notifCode;

    /**
     * The two title letters turned by the animator listeners. spinCount2 and spinCount5 count
     * completed quarter turns and so give the start angle of the next turn.
     */
    TextView title2;
    TextView title5;
    int spinCount2;
    int spinCount5;
    Random random;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        super.setupNavigation();

        // inflate the home content into the common layout stub
        ViewStub stub = (ViewStub) findViewById(R.id.layout_stub);
        // content_home replaces the stub here, so every findViewById for home views must come
        // after inflate().
        stub.setLayoutResource(R.layout.content_home);
        stub.inflate();

        LinearLayout layoutsquelette=(LinearLayout)findViewById(R.id.layout_squelette);
        layoutsquelette.setBackgroundResource(R.drawable.fond_appli_general);


        super.setMainBackground();
        // Loaded once and attached to playImage only in left-to-right layouts.
        playAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.home_play_animation);

        random = new Random();
        title2 = (TextView)findViewById(R.id.homeTitle2);
        title5 = (TextView)findViewById(R.id.homeTitle5);
        spinCount2 = 0;
        spinCount5 = 0;
        // Starts the title timer only after title2, title5, random and both counters are set,
        // because the listeners read all of them.
        startTitleAnimation();


        //Bonus count purge et report
        Boolean anyReset = false;
        // Each missing counter is reset and reported as the value "0". The bundle is sent only
        // when at least one reset happened and then holds only the reset ones; for example, if
        // only the gift entry is missing, one property, cadeau_bonus = "0", is sent.
        Bundle properties=new Bundle();

        if(!PrefsHelper.hasDailyBonusEntry(getApplication())) {
            properties.putString("daily_bonus","0");
            PrefsHelper.resetDailyBonusCount(getApplication());
            anyReset=true;
        }
        if(!PrefsHelper.hasRetentionBonusCount(getApplication())) {
            properties.putString("retention_bonus","0");
            PrefsHelper.resetRetentionBonusCount(getApplication());
            anyReset=true;
        }
        if(!PrefsHelper.hasGiftBonusEntry(getApplication())) {
            PrefsHelper.resetGiftBonusCount(getApplication());

            properties.putString("cadeau_bonus","0");
            anyReset=true;
        }
        if(anyReset) {
            lifecycleTracker.setUserProperties(properties);
        }



        quickStartButton = findViewById(R.id.quickStartButton);
        chooseOneModeText = findViewById(R.id.textviewChooseOneMode);
        geniusModeText =  findViewById(R.id.textviewGeniusMode);
        relaxModeText = findViewById(R.id.textviewRelaxMode);
        quickStartText = findViewById(R.id.textviewQuickStart);
        playImage = findViewById(R.id.imageviewPlay);
        quickStartButton = findViewById(R.id.quickStartButton);
        skillModeButton =  findViewById(R.id.skillModeButton);

        infiniteModeButton =  findViewById(R.id.infiniteModeButton);

        settingsButton = findViewById(R.id.icon_reglage);
        newsNotifButton = findViewById(R.id.icon_news);
        newsNotifIconLabel = findViewById(R.id.icon_news_notif);
        removeAdsButton = findViewById(R.id.icon_remove_ads);
        leaderboardButton = findViewById(R.id.icon_classement);
        facebookIcon = findViewById(R.id.ic_facebook);

        // Right-to-left layouts flip the quick start row and leave the play arrow still; other
        // layouts give it the loaded animation.
        if (this.getResources().getBoolean(R.bool.is_right_to_left)) {
            quickStartButton.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        } else {
            playImage.setAnimation(playAnimation);
        }

        // Opening the link sets launchedExternal, so onPause clears launchingActivity. If no
        // activity can take the link, startActivity throws and a toast is shown instead.
        facebookIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.facebook_link)));
                    lifecycleTracker.logEvent("facebook", null);
                    launchedExternal=true;
                    startActivity(browse);

                } catch (Exception e) {
                    Toast toast = Toast.makeText(getApplicationContext(), R.string.unable_to_connect, Toast.LENGTH_LONG);
                    toast.show();
                }
            }
        });

        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lifecycleTracker.logEvent("home_click_draweropen", null);
                drawerLayout.openDrawer(Gravity.START);
            }
        });
        newsNotifButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lifecycleTracker.logEvent("home_click_news", null);
                showNewsDialog();
            }
        });
        // Runs here and again in onResume after the user is reloaded. It can only hide the button,
        // so a visible state comes from the layout alone.
        updateRemoveAdsVisibility();

        removeAdsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lifecycleTracker.logEvent("home_click_premium", null);
                Intent i = new Intent(HomeActivity.this, BuyNoAdsActivity.class);
                // Started for a result with request code 3; the next onResume re-reads the user
                // and hides this button if the user is now pro.
                startActivityForResult(i, 3);

            }
        });

        leaderboardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lifecycleTracker.logEvent("home_click_classement", null);
                // launchingActivity stays set after the leaderboards open, because onPause clears
                // it only when launchedExternal is true.
                launchingActivity = true;
                signInFragment.showAllLeaderboards();
            }
        });

        // One typeface from the assets is shared by all eight title letters and the two mode
        // labels.
        Typeface titleTypeface = Typeface.createFromAsset(getAssets(),"fonts/montserrat.ttf");
        TextView homeTitle1 = (TextView)findViewById(R.id.homeTitle1);
        TextView homeTitle2 = (TextView)findViewById(R.id.homeTitle2);
        TextView homeTitle3 = (TextView)findViewById(R.id.homeTitle3);
        TextView homeTitle4 = (TextView)findViewById(R.id.homeTitle4);
        TextView homeTitle5 = (TextView)findViewById(R.id.homeTitle5);
        TextView homeTitle6 = (TextView)findViewById(R.id.homeTitle6);
        TextView homeTitle7 = (TextView)findViewById(R.id.homeTitle7);
        TextView homeTitle8 = (TextView)findViewById(R.id.homeTitle8);

        homeTitle1.setTypeface(titleTypeface);
        homeTitle2.setTypeface(titleTypeface);
        homeTitle3.setTypeface(titleTypeface);
        homeTitle4.setTypeface(titleTypeface);
        homeTitle5.setTypeface(titleTypeface);
        homeTitle6.setTypeface(titleTypeface);
        homeTitle7.setTypeface(titleTypeface);
        homeTitle8.setTypeface(titleTypeface);

        float titleTextSize = 0;
        // Screens 480 pixels wide or less get a fixed title size; setTextSize(float) reads 55 as
        // scaled pixels. Wider screens keep the size from the layout.
        if(getResources().getDisplayMetrics().widthPixels <= 480){
            titleTextSize = 55;
            homeTitle1.setTextSize(titleTextSize);
            homeTitle2.setTextSize(titleTextSize);
            homeTitle3.setTextSize(titleTextSize);
            homeTitle4.setTextSize(titleTextSize);
            homeTitle5.setTextSize(titleTextSize);
            homeTitle6.setTextSize(titleTextSize);
            homeTitle7.setTextSize(titleTextSize);
            homeTitle8.setTextSize(titleTextSize);
        }

        geniusModeText.setTypeface(titleTypeface);
        relaxModeText.setTypeface(titleTypeface);
        // Passes the inherited musicEnabled setting to MusicManager.
        MusicManager.setMusicEnabled(musicEnabled);
        // Developer mode is off, so the check after setDefaults leaves the cache expiration at
        // 3600 seconds.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings

                .Builder()
                .setDeveloperModeEnabled(false)
                .build();
        remoteConfig.setConfigSettings(configSettings);

        // Defaults answer every key the active config lacks. For example, buildMenu's
        // getLong("OTHER_APP_NB_VISITE_MIN") reads 2 until a fetched value is activated.
        final Map<String, Object> defaultConfigMap = new HashMap<>();
        defaultConfigMap.put("HOT_ADS_INSTALL_DATE_MIN", "04/12/2018");
        defaultConfigMap.put("HOT_TAPPX_IS_FIRST", BannerAdFragment.DISABLED);

        defaultConfigMap.put("ADS_KEYWORDS_ENABLE", MainActivity.adsKeywordsDefault);
        defaultConfigMap.put("ADS_KEYWORDS", "");
        defaultConfigMap.put("OTHER_APP_ISGAME", MainActivity.otherAppIsGameDefault);
        defaultConfigMap.put("OTHER_APP_ENABLE", MainActivity.otherAppEnableDefault);
        defaultConfigMap.put("OTHER_APP_URI", "");
        defaultConfigMap.put("OTHER_APP_IMAGE_URL", "");
        defaultConfigMap.put("OTHER_APP_MESSAGE", "");
        defaultConfigMap.put("OTHER_APP_CODE", "");
        defaultConfigMap.put("OTHER_APP_NB_PRINT_MAX", 2);
        defaultConfigMap.put("OTHER_APP_NB_VISITE_MIN", 2);

        defaultConfigMap.put("NEWS_ISGAME", MainActivity.newsIsGameDefault);
        defaultConfigMap.put("NEWS_ENABLE", MainActivity.newsEnableDefault);
        // News defaults come from string resources, so a news item can exist before any fetch;
        // NEWS_ENABLE still decides whether it is shown.
        defaultConfigMap.put("NEWS_URI", getString(R.string.news_uri));
        defaultConfigMap.put("NEWS_MESSAGE", getString(R.string.news_message));
        defaultConfigMap.put("NEWS_CODE", getString(R.string.news_code));
        defaultConfigMap.put("NEWS_IMAGE_URL", "");

        defaultConfigMap.put("COUNT_FOR_AD_TRIGGER_MIN", 6.0f);
        defaultConfigMap.put("ADS_GENIUS_COEFF", 1.0f);
        defaultConfigMap.put("ADS_GENIUS_REPLAY_COEFF", 0.2f);
        defaultConfigMap.put("ADS_RELAX_COEFF", 1.0f);
        defaultConfigMap.put("ADS_RELAX_REPLAY_COEFF", 0.2f);

        defaultConfigMap.put("NEURA_TRIAL_NB_DAYS", 7);
        defaultConfigMap.put("NEURA_NB_GAMES_MIN", 7.0f);
        defaultConfigMap.put("NEURA_GENIUS_COEFF", 1.0f);
        defaultConfigMap.put("NEURA_RELAX_COEFF", 0.6f);

        defaultConfigMap.put("GETPRO_NB_GAMES_MIN", 25f);
        defaultConfigMap.put("GETPRO_GENIUS_COEFF", 1.0f);
        defaultConfigMap.put("GETPRO_RELAX_COEFF", 0.7f);
        defaultConfigMap.put("GETPRO_NB_PROPOSITION_MAX", 5);

        defaultConfigMap.put("EVA_NB_GAMES_MIN", 25f);
        defaultConfigMap.put("EVA_GENIUS_COEFF", 1.0f);
        defaultConfigMap.put("EVA_RELAX_COEFF", 0.7f);
        defaultConfigMap.put("EVA_NB_PROPOSITION_MAX", 5);
        defaultConfigMap.put("EVA_NB_VISITE_MIN", 3);

        // rewarded
        defaultConfigMap.put("SHOP_WATCHAD_NB_COINS", 1);

        //buy pack
        defaultConfigMap.put("BUY_NB_COINS_G_ESSENTIAL1", 30);
        defaultConfigMap.put("BUY_NB_COINS_G_ESSENTIAL2", 30);
        defaultConfigMap.put("BUY_NB_COINS_G_LINK1", 30);
        defaultConfigMap.put("BUY_NB_COINS_G_MEGALINK1", 30);
        defaultConfigMap.put("BUY_NB_COINS_G_MEGALINK2", 30);
        defaultConfigMap.put("BUY_NB_COINS_R_KARMA1", 30);
        defaultConfigMap.put("BUY_NB_COINS_R_KARMA2", 30);
        defaultConfigMap.put("BUY_NB_COINS_R_EVOLUTION1", 30);
        defaultConfigMap.put("BUY_NB_COINS_R_EVOLUTION2", 30);
        defaultConfigMap.put("BUY_NB_COINS_R_NIAGARA1", 30);
        defaultConfigMap.put("BUY_NB_COINS_R_NIAGARA2", 30);

        //endpack bonus
        defaultConfigMap.put("NB_ENDPACK_BONUS_G_ESSENTIAL1", 30);
        defaultConfigMap.put("NB_ENDPACK_BONUS_G_ESSENTIAL2", 30);
        defaultConfigMap.put("NB_ENDPACK_BONUS_G_LINK1", 30);
        defaultConfigMap.put("NB_ENDPACK_BONUS_G_MEGALINK1", 30);
        defaultConfigMap.put("NB_ENDPACK_BONUS_G_MEGALINK2", 30);
        defaultConfigMap.put("NB_ENDPACK_BONUS_R_KARMA1", 30);
        defaultConfigMap.put("NB_ENDPACK_BONUS_R_KARMA2", 30);
        defaultConfigMap.put("NB_ENDPACK_BONUS_R_EVOLUTION1", 30);
        defaultConfigMap.put("NB_ENDPACK_BONUS_R_EVOLUTION2", 30);
        defaultConfigMap.put("NB_ENDPACK_BONUS_R_NIAGARA1", 30);
        defaultConfigMap.put("NB_ENDPACK_BONUS_R_NIAGARA2", 30);

        // Defaults are installed before the fetch starts, so reads in the completion listener fall
        // back to them for any key the server does not send.
        remoteConfig.setDefaults(defaultConfigMap);
        long cacheExpiration = 3600; // 1 hours
        // With developer mode on, 0 would make every fetch go to the server instead of using
        // values cached within the last hour.
        if (remoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled()) {
            cacheExpiration = 0;
        }
        // Fetched values stay inactive until activateFetched is called in the completion listener.
        Task<Void> fetchTask = remoteConfig.fetch(cacheExpiration);
        // Runs whether or not the fetch succeeded. The flags keep updateNewsBadge, updateDateRecord
        // and buildMenu from running twice when onResume already ran them. If onResume ran first,
        // the newly activated values only take effect at the next resume, because onPause clears
        // the flags.
        fetchTask.addOnCompleteListener(this, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                // On failure nothing is activated and the defaults or earlier values stay in use;
                // the banner and icon are still shown.
                if (task.isSuccessful()) {
                    // Activated first so that the badge and menu checks below read the new values.
                    remoteConfig.activateFetched();
                    if (!newsBadgeChecked) {
                        updateNewsBadge();
                        newsBadgeChecked = true;
                    }
                    if (!otherAppChecked) {
                        updateDateRecord();
                        buildMenu();
                        otherAppChecked = true;
                    }

                }
                // Runs after every fetch, successful or not; the icon appears half a second after
                // the banner call.
                showBanner(true);
                // The listener was registered with this activity, so it runs on the main thread
                // and this Handler posts to the main looper.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        facebookIcon.setVisibility(View.VISIBLE);
                    }
                }, 500);

            }
        });

        // The ads consent is asked once, before the first game; its answer is stored on return.
        if (!PrefsHelper.isValidatePolicy(this))
            startActivityForResult(new Intent(this, ValidatePolicyActivity.class), 8);

    }

    /**
     * Sets the once-a-day permission for the promo dialog and stores today in yyyy-MM-dd form. On
     * the first record, permission is granted only if the user's creation day differs from today,
     * so a user created today sees no promo that day; an unparseable creation date denies it.
     * Later, the first call on a new day grants it again, and same-day calls change nothing.
     */
    private void updateDateRecord() {
        // Date only, so two calls on the same day give equal strings whatever the time.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date currentDate = new Date();
        String lastHomeDate = PrefsHelper.getHomeLastDate(this);

        // Si jamais enregistré
        if (lastHomeDate.isEmpty()) {
            // on recupere le format de la date coté serveur
            SimpleDateFormat sdfBack = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            // on tente un parse de date de creation du user
            try {
                // The server format carries a time; formatting the parsed creation date with sdf
                // drops it, so only the day is compared.
                String dateCurrent = sdf.format(currentDate);
                // Si elle est differente de la date du jour, on autorise l'affichage du menu
                if (!dateCurrent.equals(sdf.format(sdfBack.parse(user.getDate_crea())))) {
                    PrefsHelper.setPrintAuthorizedTodayOtherApp(this, true);
                    PrefsHelper.setHomeLastDate(this, sdf.format(currentDate));
                } else {
                    PrefsHelper.setPrintAuthorizedTodayOtherApp(this, false);
                    PrefsHelper.setHomeLastDate(this, sdf.format(currentDate));
                }
            }
            catch (ParseException e) {
                // Today is still recorded, so the next call on a later day takes the else branch
                // and grants the permission.
                PrefsHelper.setPrintAuthorizedTodayOtherApp(this, false);
                PrefsHelper.setHomeLastDate(this, sdf.format(currentDate));
            }
        }
        else{
            // Si jamais la date ne correspond pas a aujourd'hui, on autorise l'affichage du menu
            if (!sdf.format(currentDate).equals(lastHomeDate)) {
                // Only a change of day grants permission; a same-day call leaves the flag as
                // buildMenu or showNewsDialog last set it.
                PrefsHelper.setPrintAuthorizedTodayOtherApp(this, true);
                PrefsHelper.setHomeLastDate(this, sdf.format(currentDate));
            }
        }
    }

    /**
     * Opens value in a viewer and sets launchedExternal; if no activity can handle it,
     * startActivity throws and a toast replaces the crash.
     */
    private void openWebLink(String value) {
        try {
            Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse(value));
            lifecycleTracker.logEvent("launch_web", null);
            launchedExternal=true;
            startActivity(browse);
        } catch (Exception e) {
            Toast toast = Toast.makeText(getApplicationContext(), R.string.unable_to_connect, Toast.LENGTH_LONG);
            toast.show();
        }
    }

    /**
     * Starts the timer with a zero-length run, so title2Listener fires almost at once.
     * View.animate() returns the same animator for a view, so the duration and listener set
     * through title2.animate() apply to vpa.start().
     */
    private void startTitleAnimation() {
        ViewPropertyAnimator vpa = title2.animate();
        title2.animate()
                .setDuration(0)
                .setListener(title2Listener);
        vpa.start();
    }

    /**
     * Only hides the button for a pro user; it never makes it visible again.
     */
    private void updateRemoveAdsVisibility() {
        if (user.getPro_version()) {
            removeAdsButton.setVisibility(View.GONE);
        }
    }


    /**
     * Ends the title loop. Its listeners go first: a cancelled wait still ends, and its end would
     * arm the next one.
     */
    @Override
    protected void onDestroy() {
        title2.animate().setListener(null).cancel();
        title5.animate().setListener(null).cancel();
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Extras of a relaunch are read here because firstResume is false after the first resume;
        // the onResume that follows acts on bonusPending.
        handleIntentExtras(intent);
    }

    @Override
    protected void onPause() {

        // launchingActivity is cleared only when this screen opened an external page since the
        // last resume.
        if(launchedExternal){
            launchingActivity=false;
        }
        super.onPause();
        // Clearing the flags lets the next onResume redo the news and promo checks.
        newsBadgeChecked = false;
        otherAppChecked = false;
    }

    @Override
    protected void onResume() {
        // Cleared before the base onResume so that only an external launch made after this resume
        // is seen by onPause.
        launchedExternal=false;

        super.onResume();
        // Reloaded so that the pro check and the creation date used by updateDateRecord read
        // current data.
        user = userDao.getUser();
        // Removes the pressed look that the click handlers set before leaving.
        skillModeButton.setSelected(false);
        infiniteModeButton.setSelected(false);
        quickStartButton.setSelected(false);
        // Rebuilt on every resume because the last saved game, which picks the launch targets, may
        // have changed.
        setupModeButtons();

        if (!newsBadgeChecked) {
            updateNewsBadge();
            newsBadgeChecked = true;
        }
        if (!otherAppChecked) {
            updateDateRecord();
            buildMenu();
            otherAppChecked = true;
        }
        updateRemoveAdsVisibility();
        // The launch intent is read only once; on later resumes it would still hold the same
        // extras and set bonusPending again.
        if (firstResume) {
            handleIntentExtras(getIntent());
        }
        // The flag is cleared before acting, so the action runs once. Any bonus type starts a
        // quick start through whatever listener setupModeButtons attached just above; newapp opens
        // the notification link; other types only clear the flag.
        if (bonusPending) {
            bonusPending = false;
            if ("bonus_cadeau".equals(notifType) || "bonus_daily".equals(notifType) || "bonus_retention".equals(notifType)) {
                quickStartButton.performClick();
            }
            else if ("newapp".equals(notifType)) {
                openNewAppNotification();
            }
        }
        firstResume = false;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    // Shows the news badge when a news item is waiting
    public void updateNewsBadge() {
        if (hasNewsToShow()) {
            newsNotifIconLabel.setVisibility(View.VISIBLE);
        }
        else {
            newsNotifIconLabel.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the promo dialog at most once per permitted day, when OTHER_APP_ENABLE is on, the
     * current code is not yet in the promo list and the visit count reaches
     * OTHER_APP_NB_VISITE_MIN. Each showing spends the day's permission and raises the print
     * count, and the code is added to the list once the count reaches OTHER_APP_NB_PRINT_MAX. With
     * both defaults at 2, the second showing brings the count to 2, the code is added and the
     * dialog stops.
     */
    public void buildMenu() {

        // Autorise le lancement si le message et l'uri sont renseigné et
        // suivant autorisation
        Boolean autorisation_json = remoteConfig.getBoolean("OTHER_APP_ENABLE");
        String code = remoteConfig.getString("OTHER_APP_CODE");

        if (autorisation_json && !PrefsHelper.getOtherAppCodes(this).contains(code) && PrefsHelper.getVisitCount(this) >= remoteConfig.getLong("OTHER_APP_NB_VISITE_MIN")) {
            String uri = remoteConfig.getString("OTHER_APP_URI");
            // An empty URI shows nothing and keeps today's permission for a later call.
            if (!uri.isEmpty() && PrefsHelper.isPrintAuthorizedTodayOtherApp(this)) {
                showOtherAppDialog(uri);
                // show() returns without waiting for the user, so the permission and count are
                // stored however the dialog is closed.
                PrefsHelper.setPrintAuthorizedTodayOtherApp(this, false);
                PrefsHelper.incrementOtherAppPrintCount(this);
                // Compared after the increment, so the showing that reaches the maximum is the
                // last one.
                if (PrefsHelper.getOtherAppPrintCount(this) >= remoteConfig.getLong("OTHER_APP_NB_PRINT_MAX")) {
                    PrefsHelper.appendOtherAppCodes(this, code);
                }
            }
        }
    }


    /**
     * Reports the stored new-app notification codes as a user property, then opens notifValue. If
     * the link cannot be parsed or opened, the exception lands in the catch and a toast is shown.
     */
    public void openNewAppNotification() {
        // Menu contenu dans le message, redirection autre page
        try {
            Bundle properties=new Bundle();
            properties.putString("newapp_notifs", PrefsHelper.getNewAppFromNotif(getApplication()));
            lifecycleTracker.setUserProperties(properties);

            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(notifValue));
            startActivity(intent);
        } catch (Exception e) {
            Toast toast = Toast.makeText(getApplicationContext(), R.string.unable_to_connect, Toast.LENGTH_LONG);
            toast.show();
        }
    }

    /**
     * True only when news is enabled, NEWS_CODE is in neither the promo list nor the news list,
     * and gameDao.getGame(null, null, 0) returns a game, the same lookup setupModeButtons uses to
     * choose launch targets.
     */
    public boolean hasNewsToShow() {
            String code = remoteConfig.getString("NEWS_CODE");
            // Autorise le lancement si le message et l'uri sont renseigné et
            // suivant autorisation
            return (remoteConfig.getBoolean("NEWS_ENABLE") &&
                !PrefsHelper.getOtherAppCodes(this).contains(code) &&
                !PrefsHelper.getNewsCodes(this).contains(code) &&
                gameDao.getGame(null, null, 0) != null);
    }

    /**
     * Shows the news item in the promo dialog layout. It hides the badge, takes away today's promo
     * permission so buildMenu shows nothing more that day, and records the news code so
     * hasNewsToShow becomes false for it. OK also puts the code in the promo list and leaves
     * through openRedirect.
     */
    public void showNewsDialog() {

            newsNotifIconLabel.setVisibility(View.GONE);
            PrefsHelper.setPrintAuthorizedTodayOtherApp(this, false);

            String code = remoteConfig.getString("NEWS_CODE");
            // Checked first so repeated opens do not add the same code twice.
            if (!PrefsHelper.getNewsCodes(this).contains(code))
                PrefsHelper.appendNewsCodes(this, remoteConfig.getString("NEWS_CODE"));

            final String url = remoteConfig.getString("NEWS_URI");
            // Popup menu
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogInfo);
            LayoutInflater inflater = getLayoutInflater();
            View dialogView = inflater.inflate(R.layout.dialog_otherapp, null);
            builder.setView(dialogView);
            final AlertDialog dialog = builder.create();
            // Gestion du clic sur le bouton d'annulation
            TextView buttonCancel = (TextView) dialogView.findViewById(R.id.buttonCancel);
            buttonCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });


            final TextView buttonOk = (TextView) dialogView.findViewById(R.id.buttonOk);
            // Message
            TextView message = (TextView) dialogView.findViewById(R.id.messageOtherapp);
            final String imageUrl = remoteConfig.getString("NEWS_IMAGE_URL");
            final ImageView image = dialogView.findViewById(R.id.image);
            final RelativeLayout imageLayout = dialogView.findViewById(R.id.imageLayout);
            // The image area is shown only when the picture arrives and hidden on failure or with
            // no URL; returning false lets Glide still hand the result to the ImageView target.
            if (!imageUrl.isEmpty()) {
                RequestBuilder<Drawable> dr = Glide.with(this)
                        .load(imageUrl);

                dr.listener(new RequestListener<Drawable>() {

                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        imageLayout.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        imageLayout.setVisibility(View.VISIBLE);
                        return false;
                    }


                });

                dr.into(image);

            } else {
                imageLayout.setVisibility(View.GONE);
            }

            message.setText(remoteConfig.getString("NEWS_MESSAGE"));

            final boolean isgame = remoteConfig.getBoolean("NEWS_ISGAME");
            TextView messageredirect = (TextView) dialogView.findViewById(R.id.messageOtherappRedirect);
            String redirect;
            // The same "http" test as in openRedirect picks the wording. For a store game,
            // the button text changes and the redirect line shrinks to 13sp.
            if (url.contains("http")) {
                redirect = getString(R.string.other_message_redirect_site);
            } else {
                // affichage google play et application
                if (isgame) {
                    redirect = getString(R.string.other_message_redirect_market_game);
                    buttonOk.setText(getString(R.string.other_message_okbutton));
                    messageredirect.setTextSize(13);
                } else {
                    redirect = getString(R.string.other_message_redirect_market);
                }
            }
            messageredirect.setText(redirect);


            buttonOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // code was read when the dialog was built, so the code added here is the one
                    // that was shown even if the config changes meanwhile.
                    PrefsHelper.appendOtherAppCodes(getApplication(), code);
                    Bundle bundle=new Bundle();
                    bundle.putString("value", url);
                    bundle.putString("image", imageUrl);
                    bundle.putBoolean("isgame", isgame);
                    lifecycleTracker.logEvent("news_ok", bundle);


                    // openRedirect also finishes this activity.
                    openRedirect(url);
                }
            });

            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    Bundle params=new Bundle();
                    params.putString("value", url);
                    params.putString("image", imageUrl);
                    params.putBoolean("isgame", isgame);
                }
            });


            dialog.show();
        }


    /**
     * Chooses both mode-button targets from gameDao.getGame(null, null, 0). Without a game, quick
     * start is hidden and each mode opens MainActivity at realLevel 1 of its first pack. With a
     * game, each mode opens PacksActivity for its mode and quick start resumes the last game. The
     * listeners are replaced on every call.
     */
    public void setupModeButtons() {
        Intent launchGeniusIntent = null;
        Intent launchRelaxIntent = null;
        final Game game = gameDao.getGame(null, null, 0);

        //lancement genius et RELAX
        if (game == null) {
            quickStartButton.setVisibility(View.GONE);
            chooseOneModeText.setVisibility(View.VISIBLE);
            launchGeniusIntent = new Intent(HomeActivity.this, MainActivity.class);
            launchGeniusIntent.putExtra("mode", "genius");
            launchGeniusIntent.putExtra("pack", "g_essential1");
            launchGeniusIntent.putExtra("realLevel", 1);

            launchRelaxIntent = new Intent(HomeActivity.this, MainActivity.class);
            launchRelaxIntent.putExtra("mode", "relax");
            launchRelaxIntent.putExtra("pack", "r_karma1");
            launchRelaxIntent.putExtra("realLevel", 1);

        } else {
            launchGeniusIntent = new Intent(HomeActivity.this, PacksActivity.class);

            launchGeniusIntent.putExtra("mode", "genius");


            launchRelaxIntent = new Intent(HomeActivity.this, PacksActivity.class);
            launchRelaxIntent.putExtra("mode", "relax");

            quickStartButton.setVisibility(View.VISIBLE);
            chooseOneModeText.setVisibility(View.GONE);
            //si le dernier jeu joue est le level 5 de tuto, et qu'il est termine, on part sur le mode GENIUS pack classique
                    quickStartButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            v.setSelected(true);
                            Intent launchIntent = new Intent(HomeActivity.this, MainActivity.class);
                            String Pack = "g_essential1";
                            String Mode = "genius";
                            if (game != null) {
                                // A finished level 5 of the tuto pack falls back to genius mode
                                // with g_essential1; any other last game is resumed by its own
                                // mode and pack. For example, tuto level 5 unfinished reopens the
                                // tuto pack. Unlike the first-game intents, no realLevel extra is
                                // added.
                                if ((game.getPack().equals("tuto") && game.getRealLevel() == 5) && game.getFinished()) {
                                    // tutorial finished: keep the default genius pack
                                } else {
                                    //Dernier jeu Joué
                                    Mode = game.getMode();
                                    Pack = game.getPack();
                                }
                            }

                            launchIntent.putExtra("mode", Mode);
                            launchIntent.putExtra("pack", Pack);

                            startActivity(launchIntent);

                        }
                    });


        }


        // Final copies let the click listeners capture the intents chosen above.
        final Intent launchGenius = launchGeniusIntent;
            skillModeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The sound plays and the button shows as pressed before analytics and the
                    // launch; onResume clears the pressed look.
                    SoundManager.getInstance().play("select");
                    v.setSelected(true);
                    Bundle bundle = new Bundle();
                    bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "mode");
                    bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "genius");
                    lifecycleTracker.logEvent("select_content", bundle);

                    startActivity(launchGenius);

                }
            });

        final Intent launchRelax = launchRelaxIntent;
            infiniteModeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SoundManager.getInstance().play("select");
                    v.setSelected(true);
                    Bundle bundle = new Bundle();
                    bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "mode");
                    bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "relax");
                    lifecycleTracker.logEvent("select_content", bundle);
                    startActivity(launchRelax);
                }
            });


        }

    /**
     * Clears launchingActivity and pauses the music, then opens the target by the same test the
     * dialogs use for their wording: a value containing "http" anywhere is a web link, anything
     * else is an app id for the store. The activity then finishes.
     */
    private void openRedirect(String value) {
        launchingActivity=false;
        MusicManager.pause();
        if (value.contains("http")) {
            openWebLink(value);
        } else {
            openStorePage(value);
        }
        finish();
    }

    // Popup menu
    public void showOtherAppDialog(final String value) {
        Bundle params=new Bundle();
        params.putString("value",value);
        // buildMenu raises the count only after this method returns, so +1 logs the number of this
        // showing; the first showing logs 1.
        params.putInt("nbPrint",PrefsHelper.getOtherAppPrintCount(this)+1);


        lifecycleTracker.logEvent("otherapp_launch_dialog", params);

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogInfo);
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_otherapp, null);
        builder.setView(dialogView);
        final AlertDialog dialog = builder.create();
        // Gestion du clic sur le bouton d'annulation
        TextView buttonCancel = (TextView) dialogView.findViewById(R.id.buttonCancel);
        // The cancel button calls dismiss(), which does not run the cancel listener below, so this
        // path logs only otherapp_cancel.
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle=new Bundle();
                bundle.putString("value", value);
                lifecycleTracker.logEvent("otherapp_cancel", bundle);

                dialog.dismiss();
            }
        });
        final TextView buttonOk = (TextView) dialogView.findViewById(R.id.buttonOk);
        // Message
        TextView message = (TextView) dialogView.findViewById(R.id.messageOtherapp);
        message.setText(remoteConfig.getString("OTHER_APP_MESSAGE"));
        final String imageUrl = remoteConfig.getString("OTHER_APP_IMAGE_URL");
        final ImageView image = dialogView.findViewById(R.id.image);
        final RelativeLayout imageLayout = dialogView.findViewById(R.id.imageLayout);
        if (!imageUrl.isEmpty()) {
            RequestBuilder<Drawable> dr = Glide.with(this)
                    .load(imageUrl);

            dr.listener(new RequestListener<Drawable>() {

                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    imageLayout.setVisibility(View.GONE);
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    imageLayout.setVisibility(View.VISIBLE);
                    return false;
                }


            });

            dr.into(image);

        } else {
            imageLayout.setVisibility(View.GONE);
        }
        final boolean isgame = remoteConfig.getBoolean("OTHER_APP_ISGAME");
        TextView messageredirect = (TextView) dialogView.findViewById(R.id.messageOtherappRedirect);
        String redirect;
        // The same "http" test as in openRedirect picks the wording. For a store game, the
        // button text changes and the redirect line shrinks to 13sp.
        if (value.contains("http")) {
            redirect = getString(R.string.other_message_redirect_site);
        } else {
            // affichage google play et application
            if (isgame) {
                redirect = getString(R.string.other_message_redirect_market_game);
                buttonOk.setText(getString(R.string.other_message_okbutton));
                messageredirect.setTextSize(13);
            } else {
                redirect = getString(R.string.other_message_redirect_market);
            }
        }
        messageredirect.setText(redirect);



        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Re-reads OTHER_APP_CODE at click time and adds it to the promo list, which stops
                // both buildMenu and hasNewsToShow for that code.
                PrefsHelper.appendOtherAppCodes(getApplication(), remoteConfig.getString("OTHER_APP_CODE"));
                Bundle bundle=new Bundle();
                bundle.putString("value", value);
                bundle.putString("image", imageUrl);
                bundle.putBoolean("isgame", isgame);
                lifecycleTracker.logEvent("otherapp_ok", bundle);


                openRedirect(value);
            }
        });

        // Runs only when the dialog is cancelled by back or an outside touch, so each way of
        // closing logs exactly one event.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialogInterface) {
                Bundle params=new Bundle();
                params.putString("value", value);
                params.putString("image", imageUrl);
                params.putBoolean("isgame", isgame);
                lifecycleTracker.logEvent("other_outside_cancel", params);
            }
        });


        dialog.show();
    }

    /**
     * Tries the store app first: among activities that can view the market URI, the one in the
     * com.android.vending package is targeted by component. If none matches, the same app id opens
     * as a store web page.
     */
    public void openStorePage(final String appId)
    {
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appId));

        final PackageManager pm = getPackageManager();

        boolean openSuccess = false;
        for (final ResolveInfo app : pm.queryIntentActivities(intent, 0))
        {
            if (app.activityInfo.applicationInfo.packageName.equals("com.android.vending"))
            {
                final ComponentName name = new ComponentName(app.activityInfo.applicationInfo.packageName, app.activityInfo.name);
                // Starts the store in its own task, resets that task if needed and clears
                // activities above the target there.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                intent.setComponent(name);

                startActivity(intent);
                openSuccess = true;
                // Stops at the first match, so at most one store screen starts.
                break;
            }
        }

        if (!openSuccess)
        {
            // Market intent was not resolved, open in browser
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="+appId)));
        }
    }

    /**
     * Reads a notification's type, value and code: the intent_notif_* extras when
     * intent_notif_recu is present, else the fb_notif_* ones. Retention and gift bonuses store
     * their amount, daily sets its flag and newapp records its code when given; each of these four
     * types sets bonusPending, and any other type leaves it unchanged. A bonus value that is not
     * an integer makes parseInt throw out of this method.
     */
    private void handleIntentExtras(Intent intent) {
        Bundle extras = intent.getExtras();
        // A plain launch has no extras, so the notif fields keep their earlier values.
        if (extras == null) {
            return;
        }
        if (extras.containsKey("intent_notif_recu")) {
            notifType = extras.getString("intent_notif_type");
            notifValue = extras.getString("intent_notif_value");
            notifCode = extras.getString("intent_notif_code");
        }
        else {
            notifType = extras.getString("fb_notif_type");
            notifValue = extras.getString("fb_notif_value");
            notifCode = extras.getString("fb_notif_code");
        }
        if ("bonus_retention".equals(notifType)) {
            // The bonus is recorded only when a value came with the type.
            if (notifType != null && notifValue != null) {
                PrefsHelper.setHasRetentionBonus(getApplication(), true);
                PrefsHelper.setRetentionBonusValue(getApplication(), Integer.parseInt(notifValue));
                this.bonusPending = true;
            }
        }
        else if ("bonus_cadeau".equals(notifType)) {
            if (notifType != null && notifValue != null) {
                PrefsHelper.setHasCadeauBonus(getApplication(), true);
                PrefsHelper.setCadeauBonusValue(getApplication(), Integer.parseInt(notifValue));
                this.bonusPending = true;
            }
        }
        else if ("bonus_daily".equals(notifType)) {
            // A daily bonus carries no amount; only its flag is set.
            this.bonusPending = true;
            PrefsHelper.setDailyBonus(getApplication(), true);

        }
        else if ("newapp".equals(notifType)) {
            this.bonusPending = true;
            if (notifCode!=null)
                PrefsHelper.appendNewAppFromNotif(getApplication(), notifCode);
        }
    }


    /**
     * Self-repeating timer. ViewPropertyAnimator changes no property here, so each run only waits
     * for its duration and then calls this method. Every call turns title2 by a further 90
     * degrees, from spinCount2 * 90 to (spinCount2 + 1) * 90. For example, with spinCount2 = 3 it
     * turns from 270 to 360. The turn lasts 100 to 599 ms. Then the 2000 ms wait restarts with
     * this same listener, so the loop goes on until onDestroy. Each cycle also starts a 1000 ms
     * wait that turns title5 once.
     */
    private final Animator.AnimatorListener title2Listener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationEnd(Animator animation) {
            RotateAnimation rotate = new RotateAnimation(
                    spinCount2 * 90,
                    (spinCount2+1) * 90,
                    RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                    RotateAnimation.RELATIVE_TO_SELF, 0.5f);
            rotate.setDuration(100 + random.nextInt(500));
            rotate.setRepeatCount(0);
            // Keeps the letter at its end angle after the animation, so the next turn starts where
            // this one stopped.
            rotate.setFillAfter(true);
            title2.startAnimation(rotate);
            spinCount2++;

            ViewPropertyAnimator vpa = title2.animate();
            title2.animate()
                    .setDuration(2000)
                    .setListener(title2Listener);
            vpa.start();

            // title5's 1000 ms wait starts each cycle alongside title2's 2000 ms wait, so title5
            // turns about a second after each title2 turn.
            vpa = title5.animate();
            title5.animate()
                    .setDuration(1000)
                    .setListener(title5Listener);
            vpa.start();
        }

        @Override public void onAnimationStart(Animator animation) {}
        @Override public void onAnimationCancel(Animator animation) {}
        @Override public void onAnimationRepeat(Animator animation) {}
    };

    /**
     * Turns title5 by one more quarter turn, from spinCount5 * 90 to (spinCount5 + 1) * 90, over
     * 100 to 599 ms, and keeps the end angle. Unlike title2Listener it schedules nothing, so it
     * runs only when title2Listener arms its wait.
     */
    private final Animator.AnimatorListener title5Listener = new  Animator.AnimatorListener() {
        @Override
        public void onAnimationEnd(Animator animation) {
            RotateAnimation rotate = new RotateAnimation(
                    spinCount5 * 90,
                    (spinCount5+1) * 90,
                    RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                    RotateAnimation.RELATIVE_TO_SELF, 0.5f);
            rotate.setDuration(100 + random.nextInt(500));
            rotate.setRepeatCount(0);
            rotate.setFillAfter(true);
            title5.startAnimation(rotate);
            spinCount5++;
        }

        @Override public void onAnimationStart(Animator animation) {}
        @Override public void onAnimationCancel(Animator animation) {}
        @Override public void onAnimationRepeat(Animator animation) {}
    };


}
