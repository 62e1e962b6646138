// Stand-in for the reward of a rewarded ad of Google Mobile Ads 19.x
// (com.google.android.gms:play-services-ads): the app reads nothing from it, earning it is all.
package com.google.android.gms.ads.rewarded;

public final class RewardItem {

    RewardItem() {
    }
}
