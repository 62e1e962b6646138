/*
 * A fragment with no layout of its own that owns one interstitial ad and one rewarded ad for its
 * host activity. onCreate reads the arguments packed by newInstance. onActivityCreated then builds
 * a single AdRequest from the consent and music preferences and the keywords. For the shop type,
 * or for a MainActivity host, it creates the rewarded callback and starts the first rewarded load.
 * rewardType is shared by all the rewarded callbacks and picks which dialog to update or which
 * reward to grant. Closing either ad starts loading the next one with the same adRequest.
 */
package com.zentavik.patterns;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.facebook.ads.AdSettings;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.zentavik.patterns.prefs.MusicManager;
import com.zentavik.patterns.prefs.PrefsHelper;

import java.util.Arrays;
import java.util.List;

public class AdFragment extends Fragment {

    /**
     * Stays null until initInterstitialAd runs; isInterstitialLoaded and loadInterstitialAd treat
     * null as "not ready" and "nothing to do".
     */
    public InterstitialAd interstitialAd;
    /**
     * Built once in onActivityCreated and reused for every interstitial and rewarded load; until
     * then loadInterstitialAd does nothing.
     */
    AdRequest adRequest;
    public String adType;

    Boolean enableKeywords = false;
    String keywords = "";
    public RewardedAd rewardedAd;
    RewardedAdCallback rewardedCallback;
    /**
     * One value shared by showRewardedAd, loadRewardedAd and every callback, so setting it for a
     * new show or load changes what a still-pending callback sees.
     */
    String rewardType;
    /**
     * Reset when a rewarded ad opens, set by onUserEarnedReward, and read on close to decide
     * whether to grant anything.
     */
    boolean rewardEarned = false;
    /**
     * True after the latest rewarded load failed, false after it succeeded.
     */
    boolean loadFailed = false;

    /**
     * Keeps the settings in the argument Bundle rather than in fields. keywords is a
     * comma-separated list that buildAdRequest splits, for example "puzzle,logic".
     */
    public static AdFragment newInstance(String type, Boolean enableKeywords, String keywords) {
        Bundle args = new Bundle();
        args.putString("type", type);
        args.putBoolean("enableKeywords", enableKeywords);
        args.putString("keywords", keywords);
        AdFragment fragment = new AdFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Creates the show callback, then loads with the current rewardType. On the first call from
     * onActivityCreated that value is still null, so the load callbacks match no MainActivity
     * branch.
     */
    public void initRewardedAd(){
        if(getActivity()==null)
            return;

        rewardedCallback = new RewardedAdCallback() {
            @Override
            public void onRewardedAdOpened() {
                // Music stays paused while the ad is full screen. Clearing the flag stops a reward
                // from an earlier show from being granted again.
                MusicManager.pause();
                rewardEarned = false;
            }

            @Override
            public void onRewardedAdClosed() {
                // Rewards are applied on close rather than when earned. Each type requires the
                // matching host activity, so an ad closed after its host is gone grants nothing.
                FragmentActivity host = getActivity();
                if (host == null)
                    return;
                MusicManager.play(host.getApplicationContext());
                // Solution, hint and next_level rewards go through MainActivity, and shop coins go
                // through ShopActivity, depending on the type recorded by showRewardedAd.
                if(rewardEarned){
                    if("solution".equals(rewardType)){
                        ((MainActivity)getActivity()).applyProSolution();
                    }
                    else if("hint".equals(rewardType)){
                        ((MainActivity)getActivity()).applyHint(true);
                    }
                    else if("more_moves".equals(rewardType)){
                        //more moves
                    }
                    else if("shop".equals(rewardType)){
                        ((ShopActivity)getActivity()).grantCoins("type_ad");
                    }
                    else if("next_level".equals(rewardType)){
                        MainActivity activity = (MainActivity)getActivity();
                        // The coin amount comes from the activity's nextLevelAdCoins, and the
                        // board views are cleared after crediting it.
                        activity.rewardCoins(new Bundle(), "ad_next_level", activity.nextLevelAdCoins);
                        activity.clearBoardViews();
                    }
                }else{
                    if("more_moves".equals(rewardType)){
                        //more moves
                    }
                }

                //recréer l'adView pour la suivante.
                loadRewardedAd(rewardType);

            }

            @Override
            public void onUserEarnedReward(final RewardItem reward) {
                // For next_level, play continues as soon as the reward is earned, while the coins
                // are only credited later in onRewardedAdClosed.
                rewardEarned = true;
                if("next_level".equals(rewardType))
                    ((MainActivity)getActivity()).proceedAfterAd();
            }

        };

        loadRewardedAd(rewardType);
    }

    /**
     * Returns false both when no interstitial has been created and when one is still loading.
     */
    public boolean isInterstitialLoaded() {
        if(interstitialAd == null)
            return false;
        if( interstitialAd.isLoaded() ){
            return true;
        }
        return false;
    }

    public boolean isRewardedLoaded() {
        if(rewardedAd == null)
            return false;
        if( rewardedAd.isLoaded() ){
            return true;
        }
        return false;
    }

    /**
     * Does nothing if initInterstitialAd has not run or adRequest is not built yet.
     */
    void loadInterstitialAd(){
        if(interstitialAd != null) {
            if (adRequest != null) {
                interstitialAd.loadAd(adRequest);

            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        FragmentActivity activity = getActivity();
        if(activity != null) {
            // Turning off personalized ads adds the non-personalized flag. The second argument is
            // the inverse of the music setting. A host that is neither the shop type nor a
            // MainActivity gets no rewarded ad.
            adRequest = buildAdRequest(PrefsHelper.isPersonalizedAds(activity), !PrefsHelper.isMusicEnabled(activity), enableKeywords, keywords);

            if(adType.equals("shop")){
                initRewardedAd();
            }else if(activity instanceof MainActivity) {
                initRewardedAd();
                ((MainActivity) activity).showAdIfNoPro();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must be read here, because onActivityCreated runs later and uses adType,
        // enableKeywords and keywords.
        readArguments(getArguments());
    }

    @Override
    public void onDestroy() {
        // Removing the listener stops close and open events from reaching the anonymous listener,
        // which holds the MainActivity.
        if(getActivity() != null) {
            if (interstitialAd != null)
                interstitialAd.setAdListener(null);
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public void showRewardedAd(String type) {
        // The type is recorded before show so the callbacks grant the matching reward. rewardedAd
        // exists only after loadRewardedAd has run with an activity; isRewardedLoaded tells
        // whether it is ready.
        rewardType = type;
        rewardedAd.show(getActivity(), rewardedCallback);
    }

    private void readArguments(Bundle arguments) {
        // With no arguments the defaults stay: adType null, enableKeywords false, keywords empty.
        if (arguments == null)
            return;
        adType = arguments.getString("type");
        enableKeywords = arguments.getBoolean("enableKeywords");
        keywords = arguments.getString("keywords");
    }

    public static AdRequest buildAdRequest(boolean personalizedAds, boolean nonBlockingMusic,
                                           boolean enableKeywords, String keywords) {

        // Test devices are registered with both ad SDKs on every call, so those devices receive
        // test ads instead of live ones.
        AdSettings.addTestDevice("77ae1e2f-0af4-4a9a-86d6-20454ae73999");


        AdRequest.Builder builder = new AdRequest.Builder()
                .addTestDevice("3372C694D5548183EDEC98AEA3788BAE")
                .addTestDevice("0FC91B81008DC9CB7DBAE7C8BB74FE88")
                .addTestDevice("125B0E1F5DA09678F644F826101E0B28")
                .addTestDevice("A1A446DAABE910DF8DDC56CD4109C835")
                .addTestDevice("9EBC4D19338A706123783C714907C2EC")
                .addTestDevice("E6C5C068DF2A58CE32DF8131A3F92C80")
                .addTestDevice("D6B65F4057A5A5CB1AA027208F1DD983");

        // Without personalization consent, the AdMob adapter gets the extra "npa" = "1", which
        // requests non-personalized ads.
        if (!personalizedAds) {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
        }
        // Keywords are added only when enabled and non-empty. Splitting does not trim, so "puzzle,
        // logic" yields "puzzle" and " logic".
        if (keywords != null && enableKeywords && !keywords.isEmpty()) {
            List<String> keywordsList = Arrays.asList(keywords.split(","));

            for(String keyword: keywordsList) {
                builder.addKeyword(keyword);
            }
        }

        return builder.build();
    }

    public void initInterstitialAd() {
        // Only a MainActivity host gets an interstitial; the close listener keeps this reference
        // to clear its board.
        final MainActivity mainActivity = (MainActivity) getActivity();
        if(mainActivity != null) {
            interstitialAd = new InterstitialAd(getActivity());
            interstitialAd.setAdUnitId(getString(R.string.interstitialUnitIdProd));
            if (interstitialAd != null) {
                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        // On close, music resumes, the next interstitial is preloaded, and the
                        // board views are cleared.
                        if (mainActivity != null) {
                            MusicManager.play(mainActivity.getApplicationContext());
                            loadInterstitialAd();
                            mainActivity.clearBoardViews();
                        }
                    }

                    @Override
                    public void onAdOpened() {
                        super.onAdOpened();

                        MusicManager.pause();

                        // Each opening logs a launch_ad event tagged interstitial/game through the
                        // shared lifecycle tracker.
                        Bundle bundle = new Bundle();
                        bundle.putString("item_name", "interstitial");
                        bundle.putString("item_id", "game");
                        BaseActivity.lifecycleTracker.logEvent("launch_ad", bundle);
                    }

                });

                loadInterstitialAd();
            }
        }

    }


    public void loadRewardedAd(String type) {
        FragmentActivity activity = getActivity();
        if(activity==null)
            return;
        String rewardId = getString(R.string.rewardUnitIdProd);

        // Each call replaces rewardedAd with a new instance, so an earlier unshown ad is dropped.
        rewardedAd = new RewardedAd(activity, rewardId);
        RewardedAdLoadCallback adLoadCallback = new RewardedAdLoadCallback() {
            @Override
            public void onRewardedAdLoaded() {
                // The activity is fetched again here because loading finishes later and the host
                // may be gone by then.
                FragmentActivity activity = getActivity();
                loadFailed = false;
                if(activity != null){

                    if(activity instanceof MainActivity) {
                        MainActivity mainActivity = (MainActivity)activity;
                        // A successful load hides the spinner and switches the solution or hint
                        // dialog button to its active background.
                        if("solution".equals(rewardType)){
                            ((ProgressBar) mainActivity.solutionDialogView.findViewById(R.id.solution_progress_bar_ad)).setVisibility(View.GONE);
                            ((LinearLayout) mainActivity.solutionDialogView.findViewById(R.id.layout_ad_solution)).setBackground(mainActivity.getDrawable(R.drawable.fond_hint_choix1));
                        }
                        else if("hint".equals(rewardType)){
                            ProgressBar progressBar = mainActivity.hintDialogView.findViewById(R.id.hint_progress_bar_ad);
                            progressBar.setVisibility(View.GONE);
                            LinearLayout layoutAdHint = mainActivity.hintDialogView.findViewById(R.id.layout_ad_hint);
                            layoutAdHint.setBackground(mainActivity.getDrawable(R.drawable.fond_hint_choix1));
                        }
                        else if("more_moves".equals(rewardType)){
                            //more moves
                        }
                        else if("next_level".equals(rewardType)){
                        }
                    }else {
                        // A host other than MainActivity, such as the shop, only has a spinner to
                        // hide, and only if that view exists.
                        ProgressBar progressBar = activity.findViewById(R.id.progress_bar_ad);
                        if(progressBar != null)
                            progressBar.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onRewardedAdFailedToLoad(int errorCode) {
                loadFailed = true;
                // Ad failed to load.
                FragmentActivity activity = getActivity();
                if(activity != null){
                    if(activity instanceof MainActivity) {
                        MainActivity mainActivity = (MainActivity)activity;
                        if("solution".equals(rewardType)){
                            // Dialog views are null-checked because the solution or hint dialog
                            // may never have been opened.
                            View solutionView = mainActivity.solutionDialogView;
                            if(solutionView != null) {
                                ProgressBar progressBar = solutionView.findViewById(R.id.solution_progress_bar_ad);
                                progressBar.setVisibility(View.GONE);
                                LinearLayout layoutAdSolution = mainActivity.solutionDialogView.findViewById(R.id.layout_ad_solution);
                                layoutAdSolution.setBackground(mainActivity.getDrawable(R.drawable.fond_button_disabled));
                            }
                        }
                        else if("hint".equals(rewardType)){
                            View hintView = mainActivity.hintDialogView;
                            if(hintView != null) {
                                ProgressBar progressBar = hintView.findViewById(R.id.hint_progress_bar_ad);
                                progressBar.setVisibility(View.GONE);
                                LinearLayout layoutAdHint = mainActivity.hintDialogView.findViewById(R.id.layout_ad_hint);
                                layoutAdHint.setBackground(mainActivity.getDrawable(R.drawable.fond_button_disabled));
                            }
                        }
                        else if("more_moves".equals(rewardType)){
                            //more moves
                        }
                        else if("next_level".equals(rewardType)){
                        }
                    }else {
                        // The watch-ad button gets the disabled background so the shop shows that
                        // no ad is available.
                        ProgressBar progressBar = activity.findViewById(R.id.progress_bar_ad);

                        if(progressBar != null)
                            progressBar.setVisibility(View.GONE);

                        LinearLayout layoutWatchAd = activity.findViewById(R.id.watchAd);
                        layoutWatchAd.setBackground(activity.getDrawable(R.drawable.fond_button_disabled));
                    }
                }
            }
        };

        // The type is set before loadAd so the load callbacks read the new value.
        rewardType = type;
        // The same request as the interstitials, with the consent and keyword settings.
        rewardedAd.loadAd(adRequest, adLoadCallback);

        // The shop spinner is shown here and hidden again by whichever load callback fires.
        if(activity instanceof ShopActivity)
            ((ShopActivity)activity).progressBarAd.setVisibility(View.VISIBLE);
    }
}
