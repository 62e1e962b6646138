/*
 * Shows a smart banner ad inside a fragment whose root view is a RelativeLayout. A caller creates
 * it with newInstance, which stores the ad options as arguments. Once the activity exists,
 * onActivityCreated copies them into fields and loadBanner requests an ad. A loaded ad replaces
 * the root view's children, while a failed load empties and collapses it.
 */
package com.zentavik.patterns;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class BannerAdFragment extends Fragment {
    public final static Boolean DISABLED = false;

    Activity activity;
    AdView adView;
    Boolean keywordsEnabled = false;
    boolean personalizeAds = true;
    String keywords = "";

    public static BannerAdFragment newInstance(Boolean personalizeAds, Boolean keywordsEnabled, String keywords) {
        Bundle bundle = new Bundle();
        // These keys must match the ones read in readArguments exactly, spelling included.
        bundle.putBoolean("personnaliseAds", personalizeAds);
        bundle.putBoolean("enableKeywords", keywordsEnabled);
        bundle.putString("keywords", keywords);
        BannerAdFragment fragment = new BannerAdFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    public void hideBanner() {
        View v = getView();
        if (v != null) {
            ((RelativeLayout) v).removeAllViews();
            v.setMinimumHeight(0);
            v.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = getActivity();
        // Arguments are read before loadBanner so the request uses the caller's options; with no
        // arguments the field defaults stay: personalized, no keywords.
        readArguments(getArguments());
        if (activity != null) {
            loadBanner();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();
        return inflater.inflate(R.layout.banner, container, false);
    }

    @Override
    public void onDestroy() {
        // Releases the ad view; skipped when loadBanner never ran.
        if (adView != null) adView.destroy();
        super.onDestroy();
    }

    private void readArguments(Bundle arguments) {
        if (arguments != null) {
           personalizeAds = arguments.getBoolean("personnaliseAds");
           keywordsEnabled = arguments.getBoolean("enableKeywords");
           keywords = arguments.getString("keywords");
        }
    }

    public void loadBanner() {
        // The root view is captured now; if it is null, an ad can still load but is never
        // attached.
        final RelativeLayout container = (RelativeLayout) getView();
        adView = new AdView(activity);
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        // set ad listener
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                hideBanner();
            }

            @Override
            public void onAdLoaded() {
                if (container != null) {
                    // Clears any earlier banner so the container holds only the newest ad view.
                    container.removeAllViews();
                    container.addView(adView);
                }
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdClosed() {
            }
        });

        // The request is built from the options read in readArguments.
        AdRequest adRequest = AdFragment.buildAdRequest(personalizeAds, true, keywordsEnabled, keywords);
        adView.loadAd(adRequest);
    }

}
