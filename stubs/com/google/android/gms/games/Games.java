// Stand-in for the Play Games API (not served, and its service can't be had here). Each call
// throws while the client is not connected; what the game sends is kept in steps and scores.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public final class Games {
    public static final Object API = new Object();
    public static final Object SCOPE_GAMES = new Object();
    /** Steps sent per achievement id. */
    public static final Map<String, Integer> steps = new HashMap<>();
    /** Last score sent per leaderboard id. */
    public static final Map<String, Long> scores = new HashMap<>();

    private static void check(GoogleApiClient client) {
        if (!client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
    }

    public static void signOut(GoogleApiClient client) {
        check(client);
        client.disconnect();
    }

    public static final class Achievements {
        public static Intent getAchievementsIntent(GoogleApiClient client) {
            check(client);
            return new Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS");
        }

        public static void increment(GoogleApiClient client, String id, int numSteps) {
            check(client);
            Integer sent = steps.get(id);
            steps.put(id, (sent == null ? 0 : sent) + numSteps);
        }
    }

    public static final class Leaderboards {
        public static Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
            check(client);
            return new Intent("com.google.android.gms.games.SHOW_LEADERBOARD")
                    .putExtra("leaderboardId", leaderboardId);
        }

        public static void submitScore(GoogleApiClient client, String leaderboardId, long score) {
            check(client);
            scores.put(leaderboardId, score);
        }
    }
}
