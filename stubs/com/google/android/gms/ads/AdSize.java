// Stand-in for the banner sizes of Google Mobile Ads 19.x (com.google.android.gms:play-services-ads):
// the smart banner spans the width it is given and is 50 dp high here.
package com.google.android.gms.ads;

public final class AdSize {

    public static final AdSize SMART_BANNER = new AdSize(50);

    final int heightDp;

    private AdSize(int heightDp) {
        this.heightDp = heightDp;
    }
}
