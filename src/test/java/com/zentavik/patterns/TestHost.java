package com.zentavik.patterns;

import android.content.Context;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.internal.FacebookInitProvider;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.games.Games;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The host's part: what a device gives the app before an activity is built. The start launcher and
 * the tests call {@link #setUp()} first. Play services are present through
 * {@link PlayServicesPresent}, which robolectric.properties applies to every test.
 */
public final class TestHost {

    private TestHost() {
    }

    public static void setUp() {
        // Facebook's SDK starts from its content provider, which Robolectric does not create by
        // itself. There is no network here: the SDK's background calls are dropped.
        FacebookSdk.setExecutor(command -> { });
        AppEventsLogger.setFlushBehavior(AppEventsLogger.FlushBehavior.EXPLICIT_ONLY);
        Robolectric.setupContentProvider(FacebookInitProvider.class);
        // Media info, so that MediaPlayer.create works: every sound lasts one second.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Frames come with the clock, as a display's vsync does: an endless animation then waits
        // for time to pass instead of redrawing at one instant for ever.
        ShadowChoreographer.setPaused(true);
        // No store on this device: its billing service can't be bound, as bindService answers
        // where nothing serves the intent (Robolectric would say it binds, and never connect).
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.android.vending.billing.InAppBillingService.BIND");
        // A new device and process: nobody signed in, no cloud data, no scores, no remote config.
        GoogleSignIn.reset();
        FirebaseAuth.reset();
        FirebaseDatabase.reset();
        FirebaseRemoteConfig.reset();
        Games.reset();
    }

    /** Play services are installed and up to date, as on a device with Google's apps. */
    @Implements(GoogleApiAvailability.class)
    public static class PlayServicesPresent {
        @Implementation
        protected int isGooglePlayServicesAvailable(Context context) {
            return ConnectionResult.SUCCESS;
        }
    }
}
