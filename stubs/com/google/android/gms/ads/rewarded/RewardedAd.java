// Stand-in for the rewarded ad of Google Mobile Ads 19.x (com.google.android.gms:play-services-ads),
// the client of the AdMob service: an ad loads at once, and showing it opens it, grants its reward
// and closes it at once; the callbacks are called on the main looper. An ad shows once.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;

public class RewardedAd {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean loaded;

    /** The unit names an AdMob ad unit; every unit gives the same ad here. */
    public RewardedAd(Context context, String adUnitId) {
    }

    public void loadAd(AdRequest request, RewardedAdLoadCallback callback) {
        mainHandler.post(() -> {
            loaded = true;
            callback.onRewardedAdLoaded();
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** Does nothing unless the ad is loaded. */
    public void show(Activity activity, RewardedAdCallback callback) {
        if (!loaded)
            return;
        loaded = false;
        mainHandler.post(() -> {
            callback.onRewardedAdOpened();
            callback.onUserEarnedReward(new RewardItem());
            callback.onRewardedAdClosed();
        });
    }
}
