/*
 * Robolectric tests that play pack one through FragmentContainerActivity. They cover the one-time
 * tutorial, the preview that a tap starts, and drawing a level to win or miss. They also cover
 * progress kept in the pack1level preference and LevelStats rows, and the unlocking of pack two.
 * Wins and misses are told apart by counting plays of the levelup and deadd sounds on the
 * activity's SoundPool. The last test calls Gamification directly, with no API client, to check
 * how attempts are counted over time. Each test starts from launch(), with the pack list already
 * open.
 */
package coop.devtopia.dev.game;

import static coop.devtopia.dev.game.Driver.click;
import static coop.devtopia.dev.game.Driver.level;
import static coop.devtopia.dev.game.Driver.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.games.Games;

import coop.devtopia.dev.game.activities.FragmentContainerActivity;
import coop.devtopia.dev.game.models.LevelStats;
import coop.devtopia.dev.game.tools.Gamification;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PlayPackTest {
    private FragmentContainerActivity activity;

    @Before
    public void launch() {
        activity = Driver.launch();
        click(activity, R.id.startgame);
    }

    private View game() {
        return Driver.screen(activity).getView();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private int played(int sound) {
        // Counts how often a sound resource has played on activity.sp so far. The counts only grow
        // during a test, so the assertions compare running totals.
        return shadowOf(activity.sp).getResourcePlaybacks(sound).size();
    }

    @Test
    public void tutorialPreviewThenWinMissAndResume() throws Exception {
        click(activity, R.id.pack1);
        Dialog tutorial = ShadowDialog.getLatestDialog();
        tutorial.findViewById(R.id.imageView).performClick();
        Driver.idle();
        assertFalse(tutorial.isShowing());
        assertTrue(prefs().getBoolean("hasSeenDemo", false));
        game().setPadding(0, 90, 0, 0);

        assertEquals(View.VISIBLE, game().findViewById(R.id.hide).getVisibility());
        Driver.wait(1000);
        // After one second of preview, the button shows a single digit from 1 to 4, and the
        // preview sound has played.
        assertTrue(text(R.id.button).matches("[1-4]"));
        assertTrue(played(R.raw.brrp) > 0);
        Driver.tap(game());
        assertEquals(View.GONE, game().findViewById(R.id.hide).getVisibility());
        assertEquals("Level 1", text(R.id.levelIndicator));

        Driver.trace(game(), level(R.raw.grid4x4levels, 0), 2, false);
        // Winning level index 0 stores 1 as the next level of pack one and plays the level-up
        // sound exactly once.
        assertEquals(1, prefs().getInt("pack1level", 0));
        assertEquals(1, played(R.raw.levelup));
        Driver.tap(game());
        assertEquals("Level 2", text(R.id.levelIndicator));

        Driver.trace(game(), level(R.raw.grid4x4levels, 1), 1, true);
        assertEquals(1, played(R.raw.deadd));
        // The miss leaves the stored level at 1. In LevelStats, pack one is pack "0" and levels
        // are zero-based, so "0" is the level just won and "1" the level just missed.
        assertEquals(1, prefs().getInt("pack1level", 0));
        assertTrue(LevelStats.find(LevelStats.class, "pack = ? and level = ?", "0", "0").get(0).getSolved());
        assertFalse(LevelStats.find(LevelStats.class, "pack = ? and level = ?", "0", "1").get(0).getSolved());

        activity.onBackPressed();
        Driver.idle();
        click(activity, R.id.pack1);
        Driver.tap(game());
        // Reopening the pack resumes at the stored level, shown one-based as Level 2.
        assertEquals("Level 2", text(R.id.levelIndicator));
    }

    @Test
    public void winningTheLastLevelOfflineUnlocksTheNextPackWithoutReportsAndEndsThePack() throws Exception {
        // Before the unlock, pack two's list has no click listener. The test checks that one is
        // added once the pack unlocks.
        assertFalse(activity.findViewById(R.id.pack2list).hasOnClickListeners());
        Driver.openPackOneAt(activity, 19);
        Driver.tap(game());
        Driver.trace(game(), level(R.raw.grid4x4levels, 19), 9, false);
        assertTrue(prefs().getBoolean("isPack2Unlocked", false));
        // No player is signed in here, so winning reports nothing to Games.
        assertEquals(Collections.emptyList(), Driver.logs(Games.TAG));
        assertTrue(ShadowToast.showedToast("New pack unlocked!"));
        assertEquals("No levels left in this pack", ShadowToast.getTextOfLatestToast());
        assertEquals("Pack 2 [+20]", text(R.id.pack2));
        assertTrue(activity.findViewById(R.id.pack2list).hasOnClickListeners());
    }

    @Test
    public void wrongColourMissingOrExtraCellsMiss() throws Exception {
        Driver.openPackOneAt(activity, 0);
        Driver.tap(game());
        // Each of the three drawings counts as one miss, so the deadd total rises by one each time
        // and the stored level stays 0.
        Driver.trace(game(), level(R.raw.grid4x4levels, 1), 2, true);
        assertEquals("a drawing of the wrong level", 1, played(R.raw.deadd));
        Driver.wait(5000);
        Driver.trace(game(), level(R.raw.grid4x4levels, 0), 1, true);
        assertEquals("a missing cell", 2, played(R.raw.deadd));
        Driver.wait(5000);
        // Touching cell 15, the last of the grid's sixteen cells, before tracing level 0 adds one
        // cell that is not in its solution.
        Driver.touch(game(), MotionEvent.ACTION_DOWN, Driver.centre(Driver.cells(game()).get(15)));
        Driver.trace(game(), level(R.raw.grid4x4levels, 0), 2, true);
        assertEquals("an extra cell", 3, played(R.raw.deadd));
        assertEquals(0, prefs().getInt("pack1level", 0));
    }

    @Test
    @Config(instrumentedPackages = "coop.devtopia.dev.game.tools") // its clock follows the looper's
    public void attemptsAreCountedPerSecondMinuteAndHour() {
        Gamification gamification = new Gamification(null, activity);
        // The second call comes at the same instant as the first, so it is turned away with the
        // toast and not counted. As a result, the row holds one attempt and is not solved.
        gamification.done(false, 0, 3, activity);
        gamification.done(true, 0, 3, activity);
        assertEquals("Take it easy: one try a second", ShadowToast.getTextOfLatestToast());
        LevelStats stats = LevelStats.find(LevelStats.class, "pack = ? and level = ?", "0", "3").get(0);
        assertEquals("1", stats.getAttempts());
        assertFalse(stats.getSolved());

        // Counted attempts fall at 0 s, 30 s, 630 s and 4,330 s, which gives the total of 4 below.
        // Only the last of them is a win.
        Driver.wait(30_000);
        gamification.done(false, 0, 3, activity);
        Driver.wait(600_000);
        gamification.done(false, 0, 3, activity);
        Driver.wait(3_700_000);
        gamification.done(true, 0, 3, activity);
        stats = LevelStats.find(LevelStats.class, "pack = ? and level = ?", "0", "3").get(0);
        assertEquals("4", stats.getAttempts());
        assertEquals("2", stats.getAttemptsLastMinute());
        assertEquals("3", stats.getAttemptsLastHour());
        assertTrue(stats.getSolved());
    }
}
