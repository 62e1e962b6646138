// Stand-in for Amplitude's client (com.amplitude:android-sdk), the client of Amplitude's servers:
// it only writes what it is given to the log (tag "Amplitude").
package com.amplitude.api;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

public class AmplitudeClient {

    private static final String TAG = "Amplitude";

    AmplitudeClient() {
    }

    public AmplitudeClient setTrackingOptions(TrackingOptions options) {
        Log.i(TAG, "tracking options " + options);
        return this;
    }

    /** The API key is not logged. */
    public AmplitudeClient initialize(Context context, String apiKey) {
        Log.i(TAG, "initialized");
        return this;
    }

    public AmplitudeClient enableForegroundTracking(Application application) {
        Log.i(TAG, "foreground tracking");
        return this;
    }

    public void logEvent(String eventType) {
        Log.i(TAG, "event " + eventType);
    }

    public void logEvent(String eventType, JSONObject eventProperties) {
        Log.i(TAG, "event " + eventType + " " + eventProperties);
    }

    public void setUserProperties(JSONObject userProperties) {
        Log.i(TAG, "user properties " + userProperties);
    }
}
