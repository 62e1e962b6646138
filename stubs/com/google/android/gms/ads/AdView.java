// Stand-in for the banner view of Google Mobile Ads 19.x (com.google.android.gms:play-services-ads),
// the client of the AdMob service: a banner loads at once (its listener hears it on the main
// looper) and shows as a plain grey strip of its size.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class AdView extends View {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AdSize adSize = AdSize.SMART_BANNER;
    private AdListener listener;

    public AdView(Context context) {
        super(context);
        setBackgroundColor(Color.GRAY);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    /** The unit names an AdMob ad unit; every unit gives the same plain banner here. */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        mainHandler.post(() -> {
            if (listener != null)
                listener.onAdLoaded();
        });
    }

    public void destroy() {
        listener = null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = Math.round(adSize.heightDp * getResources().getDisplayMetrics().density);
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
    }
}
