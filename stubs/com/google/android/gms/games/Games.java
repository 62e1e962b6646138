// Stand-in for Google Play Games v1's entry point (com.google.android.gms:play-services-games), the
// client of the Play Games service on a device. The clients act for the signed-in account that they
// are given; the leaderboards, kept in memory for the process, hold each player's best score.
package com.google.android.gms.games;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import java.util.HashMap;
import java.util.Map;

public final class Games {

    /** Leaderboard id, then player id, to the best score submitted. */
    static final Map<String, Map<String, Long>> bestScores = new HashMap<>();

    private Games() {
    }

    /** Host part: empty leaderboards, as for a new game. */
    public static synchronized void reset() {
        bestScores.clear();
    }

    public static PlayersClient getPlayersClient(Context context, GoogleSignInAccount account) {
        return new PlayersClient(account);
    }

    public static LeaderboardsClient getLeaderboardsClient(Context context, GoogleSignInAccount account) {
        return new LeaderboardsClient(account);
    }

    public static GamesClient getGamesClient(Context context, GoogleSignInAccount account) {
        return new GamesClient();
    }
}
