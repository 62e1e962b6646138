// Stand-in for the settings of Facebook Audience Network (com.facebook.android:audience-network-sdk),
// the client of Facebook's ad service: every ad in this host is a test ad, so it only logs.
package com.facebook.ads;

import android.util.Log;

public final class AdSettings {

    private AdSettings() {
    }

    public static void addTestDevice(String deviceIdHash) {
        Log.i("AdSettings", "test device " + deviceIdHash);
    }
}
