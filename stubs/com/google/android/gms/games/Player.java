// Stand-in for a Play Games player (com.google.android.gms:play-services-games): the signed-in
// account's display name; accounts here have no picture.
package com.google.android.gms.games;

import android.net.Uri;

public class Player {

    private final String displayName;

    Player(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Uri getHiResImageUri() {
        return null;
    }
}
