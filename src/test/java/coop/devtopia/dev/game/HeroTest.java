/*
 * Robolectric tests of hero mode, each opening level select after launch. shownLevel rebuilds the
 * previewed level from cell colours; the tests then tap past the preview, trace drawings with
 * Driver and check maxheroscore, the hero button text and the share intent.
 */
package coop.devtopia.dev.game;

import static coop.devtopia.dev.game.Driver.click;
import static coop.devtopia.dev.game.Driver.prefs;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import coop.devtopia.dev.game.activities.FragmentContainerActivity;
import coop.devtopia.dev.game.fragments.LevelSelectFragment;

import java.io.File;
import java.io.FileInputStream;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HeroTest {
    private FragmentContainerActivity activity;

    @Before
    public void openLevelSelect() {
        activity = Driver.launch();
        click(activity, R.id.startgame);
    }

    private View game() {
        return Driver.screen(activity).getView();
    }

    /** The level on show, read from the colours of the preview as a player sees them. */
    private JSONObject shownLevel() throws Exception {
        List<View> cells = Driver.cells(game());
        JSONArray one = new JSONArray();
        JSONArray two = new JSONArray();
        for (int i = 0; i < cells.size(); i++) {
            Object colour = cells.get(i).getTag(R.string.current_color);
            // Cells in colorThumb1 go to drawing 0 and cells in colorThumb2 to drawing 1; any
            // other colour is left out.
            if (colour.equals(R.color.colorThumb1)) {
                one.put(i);
            } else if (colour.equals(R.color.colorThumb2)) {
                two.put(i);
            }
        }
        // The cells form a square, so 16 cells give boardSize 4.
        int size = (int) Math.sqrt(cells.size());
        return new JSONObject().put("boardSize", size).put("drawing", new JSONArray().put(one).put(two));
    }

    private void missAndEndTheRun() throws Exception {
        JSONObject level = shownLevel();
        // The tap leaves the preview; a one-step trace that lifts at once ends the run, which must
        // land on level select.
        Driver.tap(game());
        Driver.trace(game(), level, 1, true);
        assertTrue(Driver.screen(activity) instanceof LevelSelectFragment);
    }

    @Test
    public void heroRunAddsUpUntilAMissAndStoresTheBest() throws Exception {
        click(activity, R.id.heromode);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        JSONObject level = shownLevel();
        Driver.tap(game());
        assertTrue(((TextView) game().findViewById(R.id.levelIndicator)).getText().toString().startsWith("Hero score"));
        Driver.trace(game(), level, 9, false);

        missAndEndTheRun();
        // The expected score comes from the board size by integer division: a 4x4 level gives 1
        // and an 8x8 gives 2.
        int best = level.getInt("boardSize") / 4;
        assertEquals(best, prefs().getInt("maxheroscore", 0));
        assertEquals("Hero mode (best " + best + ")", ((Button) activity.findViewById(R.id.heromode)).getText());
        // A hero run leaves pack1level at 0.
        assertEquals(0, prefs().getInt("pack1level", 0));
    }

    @Test
    public void aWinOnLiftScoresMoreAndALowerRunKeepsTheBest() throws Exception {
        // A stored best of 1 sits below what this run scores, so it must be replaced.
        prefs().edit().putInt("maxheroscore", 1).commit();
        click(activity, R.id.heromode);
        JSONObject level = shownLevel();
        Driver.tap(game());
        // A touch that completes the drawings wins at once: marks set directly, fingers in a gap.
        List<View> cells = Driver.cells(game());
        // Each cell of drawing 0 gets the text 0 and each cell of drawing 1 the text 1, setting
        // the marks directly.
        for (int finger = 0; finger < 2; finger++) {
            JSONArray drawing = level.getJSONArray("drawing").getJSONArray(finger);
            for (int i = 0; i < drawing.length(); i++) {
                ((Button) cells.get(drawing.getInt(i))).setText("" + finger);
            }
        }
        // One pixel left of cell 1, halfway down the first row: the gap the comment above relies
        // on.
        float[] gap = {cells.get(1).getLeft() - 1, cells.get(0).getHeight() / 2f};
        Driver.touch(game(), MotionEvent.ACTION_DOWN, gap);
        Driver.touch(game(), Driver.POINTER_DOWN, gap, gap);
        Driver.touch(game(), Driver.POINTER_UP, gap, gap);
        missAndEndTheRun();
        // A win on lift scores (boardSize - 3) * 2, so a 7x7 board gives 8 and a 4x4 gives 2.
        int best = (level.getInt("boardSize") - 3) * 2;
        assertEquals(best, prefs().getInt("maxheroscore", 0));

        click(activity, R.id.heromode);
        // A second run that misses at once scores lower, so the stored best stays.
        missAndEndTheRun();
        assertEquals(best, prefs().getInt("maxheroscore", 0));
    }

    @Test
    public void shareSendsASnapshotOfTheBestScore() throws Exception {
        prefs().edit().putInt("maxheroscore", 9).commit();
        // Sharing must start a send intent with the best score in its text and a PNG file as its
        // stream.
        click(activity, R.id.shareflare);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/png", share.getType());
        assertEquals("I scored 9 in hero mode. Can you beat me?", share.getStringExtra(Intent.EXTRA_TEXT));
        File png = new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertEquals(new File(Environment.getExternalStorageDirectory(), "gumba/flare"), png.getParentFile());
        byte[] header = new byte[4];
        try (FileInputStream in = new FileInputStream(png)) {
            in.read(header);
        }
        // The first four bytes must match the start of the PNG signature, 0x89 then P, N and G.
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, header);
    }
}
