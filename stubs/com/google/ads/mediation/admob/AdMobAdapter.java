// Stand-in for the AdMob mediation adapter of Google Mobile Ads (com.google.android.gms:play-services-ads):
// the app uses only its class, as the key of AdMob's extras in an AdRequest.
package com.google.ads.mediation.admob;

public final class AdMobAdapter {

    private AdMobAdapter() {
    }
}
