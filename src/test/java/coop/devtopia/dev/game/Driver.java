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

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

/** Plays the game as a player would: taps, waits, touches cells. */
final class Driver {
    static FragmentContainerActivity launch() {
        FragmentContainerActivity activity = Robolectric.setupActivity(FragmentContainerActivity.class);
        idle();
        return activity;
    }

    /** Answers the start's sign-in screen; RESULT_OK stands for a player who picked an account. */
    static void answerSignIn(FragmentContainerActivity activity, int resultCode) {
        ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(signIn.intent, resultCode, null);
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void wait(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    static Fragment screen(FragmentContainerActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment);
    }

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    static JSONObject level(int rawRes, int index) throws Exception {
        Scanner s = new Scanner(RuntimeEnvironment.getApplication().getResources().openRawResource(rawRes));
        return new JSONArray(s.useDelimiter("\\A").next()).getJSONObject(index);
    }

    /** The grid's cells, row by row. */
    static List<View> cells(View screen) {
        ViewGroup container = screen.findViewById(R.id.container);
        List<View> cells = new ArrayList<>();
        for (int r = 0; r < container.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) container.getChildAt(r);
            for (int c = 0; c < row.getChildCount(); c++) {
                cells.add(row.getChildAt(c));
            }
        }
        return cells;
    }

    /** One finger on each cell, in pointer order, as a MotionEvent sent to the window. */
    static void touch(View screen, int action, View... cells) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[cells.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[cells.length];
        for (int i = 0; i < cells.length; i++) {
            int[] at = new int[2];
            cells[i].getLocationOnScreen(at);
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = at[0] + cells[i].getWidth() / 2f;
            coords[i].y = at[1] + cells[i].getHeight() / 2f;
        }
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, cells.length, properties, coords,
                0, 0, 1, 1, 0, 0, 0, 0);
        screen.getRootView().dispatchTouchEvent(event);
        event.recycle();
        idle();
    }

    static void tap(View screen) {
        View cell = cells(screen).get(0);
        touch(screen, MotionEvent.ACTION_DOWN, cell);
        touch(screen, MotionEvent.ACTION_UP, cell);
    }

    /**
     * Traces both drawings of a level with fingers 0 and 1, move by move, and lifts when
     * {@code lift}; a full trace wins before the lift.
     */
    static void trace(View screen, JSONObject level, int cellsPerFinger, boolean lift) throws Exception {
        List<View> cells = cells(screen);
        JSONArray one = level.getJSONArray("drawing").getJSONArray(0);
        JSONArray two = level.getJSONArray("drawing").getJSONArray(1);
        touch(screen, MotionEvent.ACTION_DOWN, cells.get(one.getInt(0)));
        touch(screen, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                cells.get(one.getInt(0)), cells.get(two.getInt(0)));
        for (int i = 1; i < cellsPerFinger; i++) {
            touch(screen, MotionEvent.ACTION_MOVE, cells.get(one.getInt(Math.min(i, one.length() - 1))),
                    cells.get(two.getInt(Math.min(i, two.length() - 1))));
        }
        if (lift) {
            touch(screen, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                    cells.get(one.getInt(0)), cells.get(two.getInt(0)));
        }
    }
}
