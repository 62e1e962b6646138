package com.zentavik.patterns;

import android.content.Context;

import com.zentavik.patterns.prefs.PrefsHelper;

/**
 * The premium look ("neura style") as the preferences hold it: unlocked for good (bought, or won by
 * inviting or sharing), on trial since grade 2, and the style chosen. The game screen calls
 * refresh() after each of those changes.
 */
public class PremiumState {

    static Context context;

    public static boolean activated;
    public static boolean trial;
    public static boolean neuraStyle;

    /**
     * Keeps the application's context, which refresh() reads the preferences with.
     */
    public static void init(Context c) {
        context = c.getApplicationContext();
        refresh();
    }

    public static void refresh() {
        if (context == null) {
            return;
        }
        activated = PrefsHelper.isNeurastyleActivated(context);
        trial = PrefsHelper.isNeurastyleTrial(context);
        neuraStyle = PrefsHelper.getNeuralStyle(context);
    }
}
