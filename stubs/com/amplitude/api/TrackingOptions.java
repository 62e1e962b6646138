// Stand-in for Amplitude's tracking options (com.amplitude:android-sdk): the names of the fields that
// the app turns off, for the log.
package com.amplitude.api;

import java.util.Set;
import java.util.TreeSet;

public class TrackingOptions {

    private final Set<String> disabled = new TreeSet<>();

    public TrackingOptions disableCity() {
        disabled.add("city");
        return this;
    }

    public TrackingOptions disableIpAddress() {
        disabled.add("ip_address");
        return this;
    }

    public TrackingOptions disableLatLng() {
        disabled.add("lat_lng");
        return this;
    }

    @Override
    public String toString() {
        return "disabled " + disabled;
    }
}
