/*
 * Robolectric tests of the home and level select menus, each starting from a fresh launch. They
 * check navigation, the store links with and without a store app, pack labels and locks, the sound
 * toggle, the reset dialog, the thumbnail list drawn with native graphics and the rate dialog.
 * backAndStart goes back home and opens level select again, which is the visit the rate test
 * counts.
 */
package coop.devtopia.dev.game;

import static coop.devtopia.dev.game.Driver.click;
import static coop.devtopia.dev.game.Driver.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import coop.devtopia.dev.game.activities.CreateLevelsActivity;
import coop.devtopia.dev.game.activities.FragmentContainerActivity;
import coop.devtopia.dev.game.fragments.HomeScreenFragment;
import coop.devtopia.dev.game.fragments.LevelSelectFragment;
import coop.devtopia.dev.game.models.LevelStats;
import coop.devtopia.dev.game.tools.LevelThumbnailView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {
    private FragmentContainerActivity activity;

    @Before
    public void launch() {
        activity = Driver.launch();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Back returns from level select to home, then startgame opens level select again.
     */
    private void backAndStart() {
        activity.onBackPressed();
        Driver.idle();
        click(activity, R.id.startgame);
    }

    @Test
    public void homeMenuOpensLevelSelectEditorAndStore() {
        click(activity, R.id.startgame);
        assertTrue(Driver.screen(activity) instanceof LevelSelectFragment);
        activity.onBackPressed();
        Driver.idle();
        assertTrue(Driver.screen(activity) instanceof HomeScreenFragment);

        click(activity, R.id.creategame);
        assertEquals(CreateLevelsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        click(activity, R.id.rateushome);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // With activity checks off, the first startActivity succeeds, so the store scheme URI is
        // the one recorded.
        assertEquals("market://details?id=coop.devtopia.dev.crossed", store.getDataString());

        // With no store app, the store's web page opens instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        Uri web = Uri.parse("http://play.google.com/store/apps/details?id=coop.devtopia.dev.crossed");
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, web), browser);
        click(activity, R.id.rateushome);
        assertEquals(web, shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void levelSelectShowsPacksHeroScoreAndSoundAndResets() {
        prefs().edit().putInt("maxheroscore", 7).putBoolean("isPack3Unlocked", true).commit();
        new LevelStats("0", "0", "1", "1", "YES", "NO", "1", "1").save();
        new LevelStats("0", "1", "1", "1", "NO", "NO", "1", "1").save();
        click(activity, R.id.startgame);
        assertEquals("Pack 1 [+18]", text(R.id.pack1));
        assertEquals("Pack 2", text(R.id.pack2));
        // pack3 is enabled and listable through isPack3Unlocked, while pack4, with no such
        // preference, stays disabled with no list listener.
        assertTrue(activity.findViewById(R.id.pack3).isEnabled());
        assertTrue(activity.findViewById(R.id.pack3list).hasOnClickListeners());
        assertFalse(activity.findViewById(R.id.pack4).isEnabled());
        assertFalse(activity.findViewById(R.id.pack4list).hasOnClickListeners());
        assertEquals("Hero mode (best 7)", text(R.id.heromode));

        assertEquals("Sound on", text(R.id.togglesound));
        click(activity, R.id.togglesound);
        assertEquals("Sound off", text(R.id.togglesound));
        assertFalse(prefs().getBoolean("isSoundActive", true));
        prefs().edit().putBoolean("hasSeenDemo", true).commit();
        click(activity, R.id.pack1);
        // Six seconds of looper time let any delayed sound play; with sound off the brrp resource
        // must have no playbacks.
        Driver.wait(6000);
        assertEquals(0, shadowOf(activity.sp).getResourcePlaybacks(R.raw.brrp).size());

        activity.onBackPressed();
        Driver.idle();
        click(activity, R.id.resetpacks);
        // The negative button cancels the reset, so both stats rows and the hero best stay.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Driver.idle();
        assertEquals(2, LevelStats.count(LevelStats.class, null, null));
        assertEquals(7, prefs().getInt("maxheroscore", 0));

        click(activity, R.id.resetpacks);
        // Confirming clears the stats, removes maxheroscore and returns to the home screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Driver.idle();
        assertEquals(0, LevelStats.count(LevelStats.class, null, null));
        assertFalse(prefs().contains("maxheroscore"));
        assertTrue(Driver.screen(activity) instanceof HomeScreenFragment);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void thumbnailsListAPacksLevelsAndDimTheUnsolved() {
        new LevelStats("0", "0", "1", "1", "YES", "NO", "1", "1").save();
        new LevelStats("0", "1", "1", "1", "NO", "NO", "1", "1").save();
        click(activity, R.id.startgame);
        click(activity, R.id.pack1list);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(R.id.listview);
        // Pack one's raw file holds 20 levels, one list row each.
        assertEquals(20, list.getAdapter().getCount());
        assertTrue(list.getChildAt(0) instanceof LevelThumbnailView);
        // Level 0: cells 0, 4 and 2, 3; cell 1 is background.
        assertEquals(0xFFECEFF1, pixel(list.getChildAt(0), 1.5f, 0.5f));
        assertEquals(0xFFE53935, pixel(list.getChildAt(0), 0.5f, 0.5f));
        View unsolved = list.getAdapter().getView(1, null, list);
        // Level 1 comes straight from the adapter and is measured by hand at the list's width with
        // unbounded height; it must end up as tall as the row the list laid out.
        unsolved.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        unsolved.layout(0, 0, unsolved.getMeasuredWidth(), unsolved.getMeasuredHeight());
        assertEquals(list.getChildAt(0).getHeight(), unsolved.getHeight());
        // Level 1: cells 5, 9 and 12, 13.
        assertEquals(0xFF78909C, pixel(unsolved, 0.5f, 0.5f));
        assertEquals(0xFF8D6E6E, pixel(unsolved, 1.5f, 1.5f));

        click(activity, R.id.pack3list);
        // Opening pack 3's list, with pack 3 not unlocked in this test, must show no new dialog.
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }

    /** The colour at a cell position of a 4x4 thumbnail. */
    private static int pixel(View thumbnail, float column, float row) {
        Bitmap bitmap = Bitmap.createBitmap(thumbnail.getWidth(), thumbnail.getHeight(), Bitmap.Config.ARGB_8888);
        thumbnail.draw(new Canvas(bitmap));
        // Column and row count in cells, so 1.5 is the centre of the second cell; on a
        // 200-pixel-wide thumbnail column 1.5 samples x 75.
        return bitmap.getPixel((int) (column * thumbnail.getWidth() / 4), (int) (row * thumbnail.getHeight() / 4));
    }

    @Test
    public void appRaterAsksOnTheFifthVisitUntilNever() {
        // Whatever dialog is latest at launch must still be the latest after four visits, so no
        // rate prompt appeared before the fifth.
        AlertDialog signingIn = ShadowAlertDialog.getLatestAlertDialog();
        click(activity, R.id.startgame);
        for (int visit = 2; visit <= 4; visit++) {
            backAndStart();
        }
        assertSame(signingIn, ShadowAlertDialog.getLatestAlertDialog());
        // The fifth visit reaches LAUNCHES_UNTIL_PROMPT and shows the rate dialog.
        backAndStart();
        AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(rate.isShowing());
        // Never sets dontshowagain, so six more visits bring no new dialog.
        rate.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Driver.idle();
        for (int visit = 6; visit <= 11; visit++) {
            backAndStart();
        }
        assertSame(rate, ShadowAlertDialog.getLatestAlertDialog());
    }
}
