/*
 * Stand-in for Play Games services' Games API, which no registry here serves: score and
 * achievement calls log what they receive; the two screens are Intents with their own actions.
 */
package com.google.android.gms.games;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;

public final class Games {
    public static final String API = "games";
    public static final String SCOPE_GAMES = "games";
    public static final String TAG = "Games";

    public static final class Leaderboards {
        public static final String ACTION_SHOW = "com.google.android.gms.stub.SHOW_LEADERBOARDS";

        public static void submitScore(GoogleApiClient client, String leaderboardId, long score) {
            Log.i(TAG, "submitScore " + leaderboardId + " " + score);
        }

        public static Intent getAllLeaderboardsIntent(GoogleApiClient client) {
            return new Intent(ACTION_SHOW);
        }
    }

    public static final class Achievements {
        public static final String ACTION_SHOW = "com.google.android.gms.stub.SHOW_ACHIEVEMENTS";

        public static void unlock(GoogleApiClient client, String achievementId) {
            Log.i(TAG, "unlock " + achievementId);
        }

        public static void increment(GoogleApiClient client, String achievementId, int steps) {
            Log.i(TAG, "increment " + achievementId + " " + steps);
        }

        public static Intent getAchievementsIntent(GoogleApiClient client) {
            return new Intent(ACTION_SHOW);
        }
    }
}
