/*
 * Seeds a pack-one level and a saved LevelStats row, then launches twice. The first launch must
 * show the home screen with its fragment in R.id.google and clear both values, and the second must
 * add no toast.
 */
package coop.devtopia.dev.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import coop.devtopia.dev.game.activities.FragmentContainerActivity;
import coop.devtopia.dev.game.fragments.GooglePlayFragment;
import coop.devtopia.dev.game.fragments.HomeScreenFragment;
import coop.devtopia.dev.game.models.LevelStats;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Test
    public void launchShowsTheHomeScreenAndWipesOldProgressOnce() {
        Driver.prefs().edit().putInt("pack1level", 3).commit();
        new LevelStats("0", "0", "1", "1", "YES", "NO", "1", "1").save();
        FragmentContainerActivity activity = Driver.launch();
        assertTrue(Driver.screen(activity) instanceof HomeScreenFragment);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.google) instanceof GooglePlayFragment);
        assertEquals(0, LevelStats.count(LevelStats.class, null, null));
        assertEquals(-1, Driver.prefs().getInt("pack1level", -1));
        Driver.launch();
        // One toast across both launches, so the second launch shows none.
        assertEquals(1, ShadowToast.shownToastCount());
    }
}
