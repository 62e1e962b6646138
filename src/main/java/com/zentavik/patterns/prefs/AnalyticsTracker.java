/*
 * Sends analytics events and user properties to Amplitude, Firebase and Facebook. Amplitude is
 * always called; Firebase and Facebook are called only while the static enabled flag is true. The
 * constructor sets Amplitude to drop IP address and latitude/longitude, initializes it with
 * CheckoutApplication.licenseKey, and creates the Firebase and Facebook loggers. toJson turns a
 * Bundle into the JSONObject that Amplitude takes.
 */
package com.zentavik.patterns.prefs;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.zentavik.patterns.CheckoutApplication;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class AnalyticsTracker {

    public static final String geniusLevelIds[] = new String[]{"32","52","80"};
    public static final String geniusSuffixes[] = new String[]{"32","52","80"};
    public static final String relaxSuffixes[] = new String[]{"12","20","41","50"};
    public static final String relaxLevelIds[] = new String[]{"516","524","545","554"};


    public FirebaseAnalytics firebaseAnalytics;
    public AppEventsLogger appEventsLogger;

    /**
     * Static, so it gates Firebase and Facebook for every instance at once; the Amplitude calls
     * come before the check and ignore it.
     */
    public static boolean enabled = true;

    public AnalyticsTracker(Application app, Context appContext) {
        // Tracking options are applied to the shared Amplitude instance before it is initialized
        // with the key.
        com.amplitude.api.TrackingOptions ampConfig = new com.amplitude.api.TrackingOptions();
        ampConfig.disableIpAddress();
        ampConfig.disableLatLng();
        com.amplitude.api.Amplitude.getInstance().setTrackingOptions(ampConfig);
        com.amplitude.api.AmplitudeClient client = com.amplitude.api.Amplitude.getInstance();
        client.initialize(appContext, CheckoutApplication.licenseKey);
        client.enableForegroundTracking(app);

        firebaseAnalytics = FirebaseAnalytics.getInstance(appContext);
        appEventsLogger = AppEventsLogger.newLogger(appContext);
    }

    public void logEvent(String event, Bundle bundle) {
        // A null bundle gives a null JSON object, so Amplitude then logs only the bare event name.
        JSONObject json = toJson(bundle);
        if (json != null) {
            com.amplitude.api.Amplitude.getInstance().logEvent(event, json);
        } else {
            com.amplitude.api.Amplitude.getInstance().logEvent(event);
        }

        if (!enabled)
            return;

        // firebase
        firebaseAnalytics.logEvent(event, bundle);

        // facebook
        appEventsLogger.logEvent(event, bundle);
    }

    public void setUserProperties(Bundle bundle) {

        JSONObject json = toJson(bundle);

        // amplitude
        com.amplitude.api.Amplitude.getInstance().setUserProperties(json);

        if (!enabled)
            return;

        // facebook
        AppEventsLogger.updateUserProperties(
                bundle,
                new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {
                    }
                });

        // firebase
        for (Iterator<String> it = json.keys(); it.hasNext(); ) {
            String key = it.next();
            try {
                firebaseAnalytics.setUserProperty(key, json.get(key).toString());
            } catch (JSONException e) {
            }
        }
    }

    public JSONObject toJson(Bundle bundle) {
        if (bundle != null) {
            JSONObject json = new JSONObject();
            for (String key : bundle.keySet()) {
                try {
                    // A put that throws JSONException, such as for a NaN or infinite double, is
                    // dropped, and the remaining keys are still converted.
                    json.put(key, bundle.get(key));
                } catch (JSONException e) {
                }
            }
            // An empty bundle returns an empty JSON object, not null.
            return json;
        }
        return null;
    }
}
