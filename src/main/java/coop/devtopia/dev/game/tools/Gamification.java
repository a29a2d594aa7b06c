/*
 * Records each finished level in LevelStats and reports progress to Google Play Games leaderboards
 * and achievements. done() first writes or updates the stats row, then unlocks the next pack on a
 * level 19 win. The Play Games calls run only when the client is connected. submitHeroModeScore
 * keeps the best hero score in preferences, and showAd counts hero attempts and shows an ad on
 * every tenth one.
 */
package coop.devtopia.dev.game.tools;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.purplebrain.adbuddiz.sdk.AdBuddiz;
import com.purplebrain.giftiz.sdk.GiftizSDK;

import coop.devtopia.dev.game.R;
import coop.devtopia.dev.game.models.LevelStats;

import java.util.Calendar;
import java.util.List;

public class Gamification {
    private Context mContext;
    private Calendar c;
    private GoogleApiClient mGoogleApiClient;
    private SharedPreferences prefs;

    private int[] gameCountAchievements = {R.string.achievement_curious, R.string.achievement_addict, R.string.achievement_i_like_this_game, R.string.achievement_are_you_serious, R.string.achievement_ok_this_is_getting_silly};
    private int[] gameCountNightAchievements = {R.string.achievement_insomniac, R.string.achievement_insomniac_vice};

    public Gamification(GoogleApiClient googleApiClient, Context context) {
        this.mContext = context;
        this.mGoogleApiClient = googleApiClient;
        prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
    }

    public void done(boolean didUserWin, int pack, int level, Activity activity) {
        // At most one row per pack/level is expected; only the first match is updated.
        List<LevelStats> stats = LevelStats.find(LevelStats.class, "pack = ? and level = ?", "" + pack, "" + level);

        c = Calendar.getInstance();

        // Seconds rather than milliseconds, to match LevelStats.getLastAttempt and the 1, 60 and
        // 3600 second windows below.
        long timestamp = System.currentTimeMillis() / 1000;

        if (stats.size() == 0) {
            // A first attempt starts every counter at "1"; it counts as played at night when the
            // hour is 0 to 5.
            new LevelStats("" + pack, "" + level, "1", "" + timestamp, didUserWin ? "YES" : "NO", c.get(Calendar.HOUR_OF_DAY) < 6 ? "YES" : "NO", "1", "1").save();

            // This branch runs only when no row exists, so the Giftiz mission fires only if level
            // 5 of pack 0 is won on its first recorded attempt.
            if (level == 5 && didUserWin && pack == 0) {
                GiftizSDK.missionComplete(activity);
            }
        } else {
            LevelStats stat = stats.get(0);

            stat.increaseAttempts();

            // Returning here skips save(), so the attempt increment above is not stored, and it
            // also skips the leaderboard and unlock steps.
            if (timestamp - stat.getLastAttempt() < 1) { //if last attempt is less than a second away
                Toast.makeText(mContext, mContext.getString(R.string.takeiteasy), Toast.LENGTH_SHORT).show();
                return;
            }
            // The windows are measured from the previous attempt: 45 s ago raises both the hour
            // and minute counters, while 120 s ago raises only the hour counter. Nothing here
            // resets them.
            if (timestamp - stat.getLastAttempt() < 3600) {
                stat.increaseAttemptsLastHour();

                if (timestamp - stat.getLastAttempt() < 60) { //if last attempt is less than a minute away
                    stat.increaseAttemptsLastMinute();
                }
            }

            // solved only moves from NO to YES, so a later loss never clears it.
            if (!stat.getSolved() && didUserWin) {
                stat.setSolved("YES");
            }

            if (!stat.getPlayedAtNight() && c.get(Calendar.HOUR_OF_DAY) < 6) {
                stat.setPlayedAtNight("YES");
            }

            stat.setLastAttempt("" + timestamp);

            stat.save();
        }

        // When offline, the pack still unlocks but no Play Games call is made, and this game is
        // not added to the local total below.
        if (mGoogleApiClient == null || !mGoogleApiClient.isConnected()) {
            unlockPack(level, pack, didUserWin, false);
            return;
        }
        checkForNeededCalls();
        increaseLeaderboardTotal();
        increaseLeaderboardSolved(didUserWin);
        increaseGameCount();
        increaseNightGameCount(c);
        unlockPack(level, pack, didUserWin, true);
    }

    private void increaseLeaderboardTotal() {
        String played = mContext.getString(R.string.leaderboard_total_games_played);
        // The leaderboard id string doubles as the preference key for the running local total, and
        // that total is submitted.
        prefs.edit().putInt(played, prefs.getInt(played, 0) + 1).commit();
        Games.Leaderboards.submitScore(mGoogleApiClient, played, prefs.getInt(played, 0));
    }

    private void increaseLeaderboardSolved(boolean win) {
        if (win) {
            String solved = mContext.getString(R.string.leaderboard_total_levels_solved);

            // Counts solved rows across all packs, so the score is the total number of distinct
            // levels ever solved.
            long solvedCount = LevelStats.count(LevelStats.class, "solved = ?", new String[]{"YES"});


            Games.Leaderboards.submitScore(mGoogleApiClient, solved, solvedCount);
        }
    }

    private void unlockPack(int level, int pack, boolean didUserWin, boolean achievement) {
        if (level == 19 && didUserWin) {
            Toast.makeText(mContext, mContext.getString(R.string.unlocked_pack), Toast.LENGTH_SHORT).show();

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);

            // Pack indexes are 0-based and labels 1-based, so winning level 19 of pack index 0
            // sets "isPack2Unlocked".
            prefs.edit().putBoolean("isPack" + (pack + 2) + "Unlocked", true).commit();

            if (achievement) {
                Games.Achievements.unlock(mGoogleApiClient, mContext.getString(R.string.achievement_teacher));
            }
        }
    }

    public void checkForNeededCalls() {
    }

    public void increaseGameCount() {
        for (int id : gameCountAchievements) {
            // Each game adds one step to all five count achievements at once.
            Games.Achievements.increment(mGoogleApiClient, mContext.getString(id), 1);
        }
    }

    public void increaseNightGameCount(Calendar c) {
        if (c.get(Calendar.HOUR_OF_DAY) < 6) {
            for (int id : gameCountNightAchievements) {
                Games.Achievements.increment(mGoogleApiClient, mContext.getString(id), 1);
            }
        }
    }

    public void unlockNoLevelsLeft() {
        if (mGoogleApiClient == null || !mGoogleApiClient.isConnected()) {
            return;
        }

        Games.Achievements.unlock(mGoogleApiClient, mContext.getString(R.string.achievement_faster_than_the_programmer));
    }

    public void submitHeroModeScore(int maxheroscore) {
        int maxscore = prefs.getInt("maxheroscore", 0);
        boolean shouldpostscore = false;
        // The best score is stored locally whether or not the client is connected.
        if (maxscore < maxheroscore) {
            prefs.edit().putInt("maxheroscore", maxheroscore).commit();
            shouldpostscore = true;
        }

        // Scores of 50 or more are kept locally but never submitted or used for achievements.
        if (mGoogleApiClient == null || !mGoogleApiClient.isConnected() || maxheroscore >= 50) {
            return;
        }

        if (shouldpostscore) {
            Games.Leaderboards.submitScore(mGoogleApiClient, mContext.getString(R.string.leaderboard_hero), maxheroscore);
        }

        // Only the highest matching tier is unlocked per call: 15 unlocks the level 10 achievement
        // and 5 unlocks none. The check uses this run's score, not the stored best.
        if (maxheroscore > 20) {
            Games.Achievements.unlock(mGoogleApiClient, mContext.getString(R.string.achievement_hero__level_20));
        } else if (maxheroscore > 10) {
            Games.Achievements.unlock(mGoogleApiClient, mContext.getString(R.string.achievement_hero__level_10));
        } else if (maxheroscore > 5) {
            Games.Achievements.unlock(mGoogleApiClient, mContext.getString(R.string.achievement_hero__level_5));
        }
    }

    public void showAd(FragmentActivity activity) {
        int attempts = prefs.getInt("HeroAttempts", 0);
        attempts++;
        prefs.edit().putInt("HeroAttempts", attempts).commit();

        // The counter runs 1 to 10; the tenth call resets it to 0 and shows an ad.
        if (attempts > 9) {
            prefs.edit().putInt("HeroAttempts", 0).commit();
            AdBuddiz.showAd(activity);
        }
    }
}
