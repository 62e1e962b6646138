// Stand-in for the rewarded ad's load callback of Google Mobile Ads 19.x
// (com.google.android.gms:play-services-ads).
package com.google.android.gms.ads.rewarded;

public abstract class RewardedAdLoadCallback {

    public void onRewardedAdLoaded() {
    }

    public void onRewardedAdFailedToLoad(int errorCode) {
    }
}
