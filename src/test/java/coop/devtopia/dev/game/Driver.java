/*
 * Helpers shared by the Robolectric tests: they launch the main activity, click views, read
 * preferences and logs, load levels from raw resources and send synthetic multi-touch events to
 * the grid. Each action ends by idling the main looper so posted work has run before a test
 * asserts. cells lists grid cells in row order so a level's cell index picks its view, and centre
 * and touch turn those views into window points.
 */
package coop.devtopia.dev.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import coop.devtopia.dev.game.activities.FragmentContainerActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

final class Driver {
    /**
     * A second finger going down: pointer index 1 is packed into the bits above
     * ACTION_POINTER_INDEX_SHIFT, and POINTER_UP does the same for lifting.
     */
    static final int POINTER_DOWN = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
    static final int POINTER_UP = MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);

    static FragmentContainerActivity launch() {
        FragmentContainerActivity activity = Robolectric.setupActivity(FragmentContainerActivity.class);
        idle();
        return activity;
    }

    /** RESULT_OK stands for a player who picked an account. */
    static void answerSignIn(FragmentContainerActivity activity, int resultCode) {
        ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(signIn.intent, resultCode, null);
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Moves the main looper's clock on by millis and runs whatever falls due, so delayed callbacks
     * fire without real waiting.
     */
    static void wait(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** From level select, past the tutorial. */
    static void openPackOneAt(FragmentContainerActivity activity, int level) {
        // Both values are committed before the click so the level select screen reads them:
        // hasSeenDemo skips the tutorial and pack1level gives the level.
        prefs().edit().putBoolean("hasSeenDemo", true).putInt("pack1level", level).commit();
        click(activity, R.id.pack1);
    }

    static Fragment screen(FragmentContainerActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment);
    }

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
    }

    static JSONObject level(int rawRes, int index) throws Exception {
        Scanner s = new Scanner(RuntimeEnvironment.getApplication().getResources().openRawResource(rawRes));
        return new JSONArray(s.useDelimiter("\\A").next()).getJSONObject(index);
    }

    static List<View> cells(View screen) {
        ViewGroup container = screen.findViewById(R.id.container);
        List<View> cells = new ArrayList<>();
        // Rows are the container's children and cells each row's children, so on a 4x4 grid cell 5
        // is row 1, column 1.
        for (int r = 0; r < container.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) container.getChildAt(r);
            for (int c = 0; c < row.getChildCount(); c++) {
                cells.add(row.getChildAt(c));
            }
        }
        return cells;
    }

    static float[] centre(View cell) {
        int[] at = new int[2];
        cell.getLocationOnScreen(at);
        // Centre in screen coordinates; for example a 100-pixel cell whose corner is at (0, 90)
        // gives (50, 140).
        return new float[]{at[0] + cell.getWidth() / 2f, at[1] + cell.getHeight() / 2f};
    }

    /** One finger on each point, in pointer order, sent to the window; a third entry is its id. */
    static void touch(View screen, int action, float[]... points) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[points.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[points.length];
        for (int i = 0; i < points.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            // Pointer ids default to the array index; a third value overrides it, so a test can
            // move finger 1 while it is the only one listed.
            properties[i].id = points[i].length > 2 ? (int) points[i][2] : i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = points[i][0];
            coords[i].y = points[i][1];
        }
        long now = SystemClock.uptimeMillis();
        // Down and event time are both now; the trailing arguments fix meta state, buttons, x and
        // y precision of 1, device, edge flags, source and flags.
        MotionEvent event = MotionEvent.obtain(now, now, action, points.length, properties, coords,
                0, 0, 1, 1, 0, 0, 0, 0);
        // Sent from the root view so the whole window handles it as a real touch; the event is
        // recycled once dispatched.
        screen.getRootView().dispatchTouchEvent(event);
        event.recycle();
        idle();
    }

    static void tap(View screen) {
        float[] cell = centre(cells(screen).get(0));
        touch(screen, MotionEvent.ACTION_DOWN, cell);
        touch(screen, MotionEvent.ACTION_UP, cell);
    }

    /** Fingers 0 and 1 trace the level's drawings, then lift if asked; a full trace wins before. */
    static void trace(View screen, JSONObject level, int cellsPerFinger, boolean lift) throws Exception {
        List<View> cells = cells(screen);
        JSONArray one = level.getJSONArray("drawing").getJSONArray(0);
        JSONArray two = level.getJSONArray("drawing").getJSONArray(1);
        // Finger 0 goes down alone on the first cell of drawing 0; the loop's first step adds
        // finger 1, later steps move both.
        touch(screen, MotionEvent.ACTION_DOWN, centre(cells.get(one.getInt(0))));
        for (int i = 0; i < cellsPerFinger; i++) {
            // Step i uses the i-th cell of each drawing, clamped to its last cell, so a shorter
            // drawing holds still; with 2 and 3 cells and cellsPerFinger 3, finger 0 visits
            // indexes 0, 1, 1 while finger 1 visits 0, 1, 2.
            touch(screen, i == 0 ? POINTER_DOWN : MotionEvent.ACTION_MOVE,
                    centre(cells.get(one.getInt(Math.min(i, one.length() - 1)))),
                    centre(cells.get(two.getInt(Math.min(i, two.length() - 1)))));
        }
        if (lift) {
            // Finger 1 lifts, with both points set back on each drawing's first cell.
            touch(screen, POINTER_UP, centre(cells.get(one.getInt(0))), centre(cells.get(two.getInt(0))));
        }
    }
}
