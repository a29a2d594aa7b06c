/*
 * Robolectric tests that drive FragmentContainerActivity through its Play Games, Giftiz and
 * AdBuddiz hooks. They check what reached those services by reading the log lines the stub SDKs
 * write, via logs(tag), and the intents the activity starts for a result. launch() builds a fresh
 * activity before each test. The stub ConnectionResult marks the player signed in as soon as a
 * sign-in screen is started. Because of that, the answer given through Driver.answerSignIn decides
 * only what the activity does next, and any later connect() succeeds.
 */
package coop.devtopia.dev.game;

import static coop.devtopia.dev.game.Driver.click;
import static coop.devtopia.dev.game.Driver.logs;
import static coop.devtopia.dev.game.Driver.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.games.Games;

import coop.devtopia.dev.game.activities.FragmentContainerActivity;
import coop.devtopia.dev.game.tools.Gamification;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PlayGamesTest {
    private ActivityController<FragmentContainerActivity> controller;
    private FragmentContainerActivity activity;

    @Before
    public void launch() {
        // setup() creates, starts and resumes the activity, so its connection attempt is already
        // under way. The idle call that follows lets the stub client's answer, posted on the main
        // looper, arrive before any test runs.
        controller = Robolectric.buildActivity(FragmentContainerActivity.class).setup();
        activity = controller.get();
        Driver.idle();
    }

    private String started() {
        // getNextStartedActivityForResult removes the intent it returns, so each call sees the
        // next start. peekNextStartedActivityForResult, used elsewhere, leaves it in place.
        return shadowOf(activity).getNextStartedActivityForResult().intent.getAction();
    }

    private void assertSignInShown(boolean shown) {
        // The sign-in box and the leaderboards box are checked as exact opposites: exactly one of
        // them must be visible.
        assertEquals(shown, activity.findViewById(R.id.signin_box).isShown());
        assertEquals(!shown, activity.findViewById(R.id.leaderboards_box).isShown());
    }

    /**
     * level is a zero-based index into grid4x4levels, so 19 is the twentieth level and 5 is level
     * six. The method opens pack one at that level, taps to leave the preview, then draws that
     * level's solution.
     */
    private void winPackOneLevel(int level) throws Exception {
        click(activity, R.id.startgame);
        Driver.openPackOneAt(activity, level);
        View game = Driver.screen(activity).getView();
        Driver.tap(game);
        Driver.trace(game, Driver.level(R.raw.grid4x4levels, level), 9, false);
    }

    @Test
    public void signInAtStartCancelledThenOnDemandWithOk() {
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // By the time launch() returns, the activity has already started the sign-in screen for a
        // result with this request code. The progress dialog stays up until that screen is
        // answered.
        assertEquals(49404, shadowOf(activity).peekNextStartedActivityForResult().requestCode);
        Driver.answerSignIn(activity, Activity.RESULT_CANCELED);
        assertFalse(progress.isShowing());
        assertSignInShown(true);

        click(activity, R.id.signin);
        assertTrue(progress.isShowing());
        Driver.answerSignIn(activity, Activity.RESULT_OK);
        assertFalse(progress.isShowing());
        assertSignInShown(false);
        click(activity, R.id.signin);
        // Once connected, pressing sign-in starts nothing, so no intent is waiting here.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        // Stopping disconnects the client. On start, the signed-in flag is still stored in
        // preferences, so the reconnect succeeds without a new sign-in.
        controller.pause().stop();
        assertFalse(activity.getApiClient().isConnected());
        controller.start();
        Driver.idle();
        assertTrue(activity.getApiClient().isConnected());
    }

    @Test
    public void achievementsAndLeaderboardsOpenWhenConnectedElseSignIn() {
        Driver.answerSignIn(activity, Activity.RESULT_CANCELED);
        click(activity, R.id.leaderboards);
        // While disconnected, the leaderboards button starts the sign-in screen instead. peek
        // leaves that intent to be answered on the next line.
        assertEquals(ConnectionResult.ACTION_SIGN_IN, shadowOf(activity).peekNextStartedActivityForResult().intent.getAction());
        Driver.answerSignIn(activity, Activity.RESULT_OK);
        click(activity, R.id.achievements);
        assertEquals(Games.Achievements.ACTION_SHOW, started());
        click(activity, R.id.leaderboards);
        assertEquals(Games.Leaderboards.ACTION_SHOW, started());
    }

    @Test
    public void aConnectedWinAtNightReportsScoresAchievementsAndTheUnlock() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // The offset moves local time to 3 a.m. For example, at 10 UTC the offset is
        // ((3-10)%24+36)%24-12 = -7, and 10-7 = 3. At 20 UTC it is +7, which gives 27, that is 3.
        // Adding 36 before the second % keeps Java's negative remainder in range. The result
        // always lies between -12 and +11.
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", ((3 - utcHour) % 24 + 36) % 24 - 12)));
        try {
            Driver.answerSignIn(activity, Activity.RESULT_OK);
            winPackOneLevel(19);
        } finally {
            TimeZone.setDefault(zone);
        }
        // The list is compared in order, so reordering the reports in Gamification fails this test
        // even if the set of reports stays the same.
        assertEquals(Arrays.asList("submitScore leaderboard_total_games_played 1",
                "submitScore leaderboard_total_levels_solved 1",
                "increment achievement_curious 1", "increment achievement_addict 1",
                "increment achievement_i_like_this_game 1", "increment achievement_are_you_serious 1",
                "increment achievement_ok_this_is_getting_silly 1",
                "increment achievement_insomniac 1", "increment achievement_insomniac_vice 1",
                "unlock achievement_teacher", "unlock achievement_faster_than_the_programmer"), logs(Games.TAG));
    }

    @Test
    public void heroBestsUnder50AreSubmittedWithTheirHighestTier() {
        Driver.answerSignIn(activity, Activity.RESULT_OK);
        Gamification gamification = new Gamification(activity.getApiClient(), activity);
        gamification.submitHeroModeScore(5);
        gamification.submitHeroModeScore(12);
        gamification.submitHeroModeScore(50);
        gamification.submitHeroModeScore(21);
        // The stored best is the highest of the four scores, 50. The expected log shows that
        // neither 50 nor the later, lower 21 submits a score.
        assertEquals(50, prefs().getInt("maxheroscore", 0));
        assertEquals(Arrays.asList("submitScore leaderboard_hero 5", "submitScore leaderboard_hero 12",
                "unlock achievement_hero__level_10", "unlock achievement_hero__level_20"), logs(Games.TAG));
    }

    @Test
    public void giftizHearsTheActivityAndOnlyAFirstTryWinOfLevelSix() throws Exception {
        controller.pause();
        // The resume entry comes from launch(), the pause entry from the line above.
        assertEquals(Arrays.asList("onResumeMainActivity", "onPauseMainActivity"), logs("Giftiz"));
        controller.resume();
        // Level index 5 is won once. The two back presses return to the menu, and the same level
        // is then won again. Only the first win may report a mission.
        winPackOneLevel(5);
        activity.onBackPressed();
        activity.onBackPressed();
        winPackOneLevel(5);
        assertEquals(1, Collections.frequency(logs("Giftiz"), "missionComplete"));
    }

    @Test
    public void adsAreCachedWhenAGameOpensAndShowEveryTenthLevelAndHeroRun() {
        click(activity, R.id.startgame);
        Driver.openPackOneAt(activity, 0);
        // The loop plays nine levels with two taps each and checks before every one of them that
        // no ad has shown yet. The line after the loop proves an ad is shown on the tenth.
        for (int miss = 1; miss <= 9; miss++) {
            assertFalse(logs("AdBuddiz").contains("showAd"));
            Driver.tap(Driver.screen(activity).getView());
            Driver.tap(Driver.screen(activity).getView());
        }
        assertEquals(Arrays.asList("setPublisherKey YOUR_ADBUDDIZ_PUBLISHER_KEY", "cacheAds", "showAd"), logs("AdBuddiz"));

        activity.onBackPressed();
        // With 9 hero attempts stored, the run below is the tenth. It shows a second ad, and the
        // counter is reset to 0.
        prefs().edit().putInt("HeroAttempts", 9).commit();
        click(activity, R.id.heromode);
        Driver.tap(Driver.screen(activity).getView());
        Driver.tap(Driver.screen(activity).getView());
        assertEquals(2, Collections.frequency(logs("AdBuddiz"), "showAd"));
        assertEquals(0, prefs().getInt("HeroAttempts", -1));
    }
}
