/*
 * Robolectric tests of the level editor that paint cells with several synthetic fingers, resize
 * the grid and save levels to a preferences file named after the grid size. press puts fingers
 * down one at a time, each event listing every finger so far, and saved clicks save and reads back
 * every stored level.
 */
package coop.devtopia.dev.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import coop.devtopia.dev.game.activities.CreateLevelsActivity;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EditorTest {
    private CreateLevelsActivity editor;

    @Before
    public void open() {
        editor = Robolectric.setupActivity(CreateLevelsActivity.class);
        Driver.idle();
    }

    private View screen() {
        return editor.getWindow().getDecorView();
    }

    private List<View> press(int... cells) {
        List<View> all = Driver.cells(screen());
        float[][] points = new float[cells.length][];
        for (int i = 0; i < cells.length; i++) {
            points[i] = Driver.centre(all.get(cells[i]));
            // After the first finger, finger i's index goes into the pointer-index bits, so the
            // event for the third finger reports pointer 2 going down.
            Driver.touch(screen(), i == 0 ? MotionEvent.ACTION_DOWN
                    : MotionEvent.ACTION_POINTER_DOWN | (i << MotionEvent.ACTION_POINTER_INDEX_SHIFT), Arrays.copyOf(points, i + 1));
        }
        return all;
    }

    private Map<String, ?> saved(int size) {
        Driver.click(editor, R.id.save);
        // Levels are stored in the file grid_<size>, one JSON string per named entry.
        return editor.getSharedPreferences("grid_" + size, 0).getAll();
    }

    @Test
    public void twoFingersPaintAndSaveANamedLevel() {
        ((View) editor.findViewById(R.id.container).getParent()).setPadding(0, 90, 0, 0);
        Driver.idle();
        List<View> cells = press(0, 5);
        Driver.touch(screen(), MotionEvent.ACTION_MOVE, Driver.centre(cells.get(1)), Driver.centre(cells.get(6)));
        assertEquals(R.color.colorThumb2, cells.get(6).getTag(R.string.current_color));
        Driver.touch(screen(), MotionEvent.ACTION_POINTER_UP, Driver.centre(cells.get(1)), Driver.centre(cells.get(6)));
        float[] seven = Driver.centre(cells.get(7));
        // The earlier pointer-up had index 0, so finger 0 has lifted; only id 1 is listed, and
        // finger 1 drags onto cell 7, giving the second drawing 5, 6, 7.
        Driver.touch(screen(), MotionEvent.ACTION_MOVE, new float[]{seven[0], seven[1], 1});
        ((EditText) editor.findViewById(R.id.levelname)).setText("steps");

        Map<String, ?> levels = saved(4);
        String json = "{\"boardSize\":4,\"drawing\":[[0,1],[5,6,7]]}";
        assertEquals(1, levels.size());
        // The key is the level name, a dash and a suffix of digits and letters a to v.
        assertTrue(levels.keySet().iterator().next().matches("steps - [0-9a-v]+"));
        assertEquals(json, levels.values().iterator().next());
        assertEquals(json, ShadowToast.getTextOfLatestToast());
        assertEquals("", ((EditText) editor.findViewById(R.id.levelname)).getText().toString());
        assertEquals(R.color.colorBackground, cells.get(1).getTag(R.string.current_color));
    }

    @Test
    public void sizeStaysWithin4And8AndResetAndFingers2And3AreNotSaved() {
        Driver.click(editor, R.id.decreasegrid);
        assertEquals(16, Driver.cells(screen()).size());
        for (int grow = 0; grow < 5; grow++) {
            Driver.click(editor, R.id.increasegrid);
        }
        assertEquals(64, Driver.cells(screen()).size());
        Driver.click(editor, R.id.decreasegrid);
        // A decrease ends at 4x4 (16 cells); from there four increases reach 8x8 (64) and the
        // fifth is held there, and one decrease gives 7x7 (49).
        assertEquals(49, Driver.cells(screen()).size());

        press(0, 1);
        Driver.click(editor, R.id.reset);
        assertEquals("{\"boardSize\":7,\"drawing\":[[],[]]}", saved(7).values().iterator().next());

        List<View> cells = press(0, 1, 2, 3);
        // Cell 3 is painted by the fourth finger, yet only the first two fingers' cells reach the
        // saved drawing.
        assertEquals(R.color.colorThumb4, cells.get(3).getTag(R.string.current_color));
        // containsValue, because the file also holds the level saved earlier.
        assertTrue(saved(7).containsValue("{\"boardSize\":7,\"drawing\":[[0],[1]]}"));
    }
}
