// Stand-in for the rewarded ad's show callback of Google Mobile Ads 19.x
// (com.google.android.gms:play-services-ads).
package com.google.android.gms.ads.rewarded;

public abstract class RewardedAdCallback {

    public void onRewardedAdOpened() {
    }

    public void onRewardedAdClosed() {
    }

    public abstract void onUserEarnedReward(RewardItem reward);
}
