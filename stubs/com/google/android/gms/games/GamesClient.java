// Stand-in for Play Games' games client (com.google.android.gms:play-services-games): the settings
// screen's intent opens nothing in this host.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GamesClient {

    public static final String ACTION_SHOW_SETTINGS = "com.google.android.gms.games.SHOW_SETTINGS";

    GamesClient() {
    }

    public Task<Intent> getSettingsIntent() {
        return Tasks.forResult(new Intent(ACTION_SHOW_SETTINGS));
    }
}
