// Stand-in for Amplitude's Android SDK entry point (com.amplitude:android-sdk), the client of
// Amplitude's servers: its one client only logs what it is given.
package com.amplitude.api;

public final class Amplitude {

    private static final AmplitudeClient instance = new AmplitudeClient();

    private Amplitude() {
    }

    public static AmplitudeClient getInstance() {
        return instance;
    }
}
