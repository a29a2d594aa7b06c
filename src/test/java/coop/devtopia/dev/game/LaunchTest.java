package coop.devtopia.dev.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import coop.devtopia.dev.game.activities.FragmentContainerActivity;
import coop.devtopia.dev.game.fragments.GooglePlayFragment;
import coop.devtopia.dev.game.fragments.HomeScreenFragment;
import coop.devtopia.dev.game.models.LevelStats;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Test
    public void launchShowsHomeScreenAndGooglePlayFragment() {
        FragmentContainerActivity activity = Robolectric.setupActivity(FragmentContainerActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment) instanceof HomeScreenFragment);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.google) instanceof GooglePlayFragment);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.signin_box).getVisibility());
        new LevelStats("0", "0", "1", "1", "YES", "NO", "1", "1").save();
        assertEquals(1, LevelStats.count(LevelStats.class, "solved = ?", new String[]{"YES"}));
    }
}
