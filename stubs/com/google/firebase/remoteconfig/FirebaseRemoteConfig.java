// Stand-in for Firebase Remote Config (com.google.firebase:firebase-config), the client of a Google
// server, with the pre-v20 API that the app calls. There is no server here: fetch succeeds and
// fetches nothing, so every value read is the default given to setDefaults, kept as text as the
// library keeps it. A key with no default, or a null key, reads false, "", 0 or 0.0.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {

    private static FirebaseRemoteConfig instance;

    private final Map<String, String> defaults = new HashMap<>();
    private FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();

    private FirebaseRemoteConfig() {
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null)
            instance = new FirebaseRemoteConfig();
        return instance;
    }

    /** Host part: forgets the settings and defaults, as a new process starts without them. */
    public static synchronized void reset() {
        instance = null;
    }

    public void setConfigSettings(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
    }

    public FirebaseRemoteConfigInfo getInfo() {
        return () -> settings;
    }

    /** Replaces the defaults; each value is kept as its text. */
    public void setDefaults(Map<String, Object> defaults) {
        this.defaults.clear();
        for (Map.Entry<String, Object> entry : defaults.entrySet())
            this.defaults.put(entry.getKey(), String.valueOf(entry.getValue()));
    }

    /** No server answers, so nothing is fetched and the task succeeds at once. */
    public Task<Void> fetch(long cacheExpirationSeconds) {
        return Tasks.forResult(null);
    }

    /** Returns false: no fetched values wait to be activated. */
    public boolean activateFetched() {
        return false;
    }

    public String getString(String key) {
        String value = key == null ? null : defaults.get(key);
        return value == null ? "" : value;
    }

    public boolean getBoolean(String key) {
        return Boolean.parseBoolean(getString(key));
    }

    public long getLong(String key) {
        try {
            return Long.parseLong(getString(key));
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    public double getDouble(String key) {
        try {
            return Double.parseDouble(getString(key));
        } catch (NumberFormatException e) {
            return 0.0;
        }
    }
}
