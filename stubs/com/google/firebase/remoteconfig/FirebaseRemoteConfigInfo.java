// Stand-in for the state of Firebase Remote Config (com.google.firebase:firebase-config): it gives
// the settings last set.
package com.google.firebase.remoteconfig;

public interface FirebaseRemoteConfigInfo {
    FirebaseRemoteConfigSettings getConfigSettings();
}
