// Stand-in for the interstitial ad of Google Mobile Ads 19.x (com.google.android.gms:play-services-ads),
// the client of the AdMob service: an ad loads at once, and showing it opens and closes it at once;
// the listener hears each step on the main looper. An ad shows once, then must be loaded again.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    /** The unit names an AdMob ad unit; every unit gives the same ad here. */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        mainHandler.post(() -> {
            loaded = true;
            if (listener != null)
                listener.onAdLoaded();
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** Does nothing unless an ad is loaded. */
    public void show() {
        if (!loaded)
            return;
        loaded = false;
        mainHandler.post(() -> {
            if (listener != null)
                listener.onAdOpened();
            if (listener != null)
                listener.onAdClosed();
        });
    }
}
