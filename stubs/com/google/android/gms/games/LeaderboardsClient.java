// Stand-in for Play Games' leaderboards client (com.google.android.gms:play-services-games): scores
// submitted are kept, the best one per player and leaderboard; the leaderboard screens' intents
// open nothing in this host.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;

public class LeaderboardsClient {

    public static final String ACTION_SHOW_LEADERBOARD = "com.google.android.gms.games.SHOW_LEADERBOARD";
    public static final String ACTION_SHOW_ALL_LEADERBOARDS = "com.google.android.gms.games.SHOW_ALL_LEADERBOARDS";
    public static final String EXTRA_LEADERBOARD_ID = "leaderboardId";

    private final GoogleSignInAccount account;

    LeaderboardsClient(GoogleSignInAccount account) {
        this.account = account;
    }

    public void submitScore(String leaderboardId, long score) {
        synchronized (Games.class) {
            Games.bestScores.computeIfAbsent(leaderboardId, id -> new HashMap<>())
                    .merge(account.getId(), score, Math::max);
        }
    }

    /** The best score that this client's player submitted to the leaderboard, or null. */
    public Long getBestScore(String leaderboardId) {
        synchronized (Games.class) {
            return Games.bestScores.getOrDefault(leaderboardId, new HashMap<>()).get(account.getId());
        }
    }

    public Task<Intent> getLeaderboardIntent(String leaderboardId) {
        return Tasks.forResult(new Intent(ACTION_SHOW_LEADERBOARD).putExtra(EXTRA_LEADERBOARD_ID, leaderboardId));
    }

    public Task<Intent> getAllLeaderboardsIntent() {
        return Tasks.forResult(new Intent(ACTION_SHOW_ALL_LEADERBOARDS));
    }
}
