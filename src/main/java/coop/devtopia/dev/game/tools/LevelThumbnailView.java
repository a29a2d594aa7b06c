/*
 * Draws a scaled preview of a level from its JSON, dimming it when the level is linked to a pack
 * and is not yet solved. setSourceJSON stores the parsed JSON plus pack and level and requests a
 * redraw. onDraw looks up the level's stats once per source, fills the background, then paints the
 * cells listed in the two "drawing" arrays. onMeasure keeps the 0.56 aspect ratio through
 * ViewAspectRatioMeasurer.
 */
package coop.devtopia.dev.game.tools;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import coop.devtopia.dev.game.R;
import coop.devtopia.dev.game.models.LevelStats;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Draws a level thumbnail, dimmed while the level is not solved yet.
 */
public class LevelThumbnailView extends View {

    private ViewAspectRatioMeasurer aspectRatioMeasurer;

    Paint bgPaint, thumb1, thumb2;
    Paint bgPaintD, thumb1D, thumb2D;

    JSONObject sourceJSON;
    /**
     * Cached query result; null means onDraw must query again, which setSourceJSON forces for each
     * new source.
     */
    List<LevelStats> targetLevel;
    /**
     * -1 marks a view not linked to a level, which is never dimmed.
     */
    int level, pack;

    private static final double VIEW_ASPECT_RATIO = 0.56;

    public LevelThumbnailView(Context context) {
        super(context);
        aspectRatioMeasurer = new ViewAspectRatioMeasurer(VIEW_ASPECT_RATIO);
        init(null, 0);
    }

    public LevelThumbnailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        aspectRatioMeasurer = new ViewAspectRatioMeasurer(VIEW_ASPECT_RATIO);
        init(attrs, 0);
    }

    public LevelThumbnailView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        aspectRatioMeasurer = new ViewAspectRatioMeasurer(VIEW_ASPECT_RATIO);
        init(attrs, defStyle);
    }

    public void reset() {
        init(null, 0);
    }

    private void init(AttributeSet attrs, int defStyle) {
        bgPaint = new Paint();
        bgPaint.setColor(getResources().getColor(R.color.colorBackground));

        thumb1 = new Paint();
        thumb1.setColor(getResources().getColor(R.color.colorThumb1));

        thumb2 = new Paint();
        thumb2.setColor(getResources().getColor(R.color.colorThumb2));

        bgPaintD = new Paint();
        bgPaintD.setColor(getResources().getColor(R.color.colorBackgroundD));

        thumb1D = new Paint();
        thumb1D.setColor(getResources().getColor(R.color.colorThumb1D));

        thumb2D = new Paint();
        thumb2D.setColor(getResources().getColor(R.color.colorThumb2D));
    }

    public void setSourceJSON(String source, int pack, int level) {
        targetLevel = null;
        this.level = level;
        this.pack = pack;
        try {
            // On a parse error the field keeps its previous value, so the old drawing stays on
            // screen.
            sourceJSON = new JSONObject(source);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        invalidate();
    }

    public void setSourceJSON(String source) {
        setSourceJSON(source, -1, -1);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (targetLevel == null) {
            targetLevel = LevelStats.find(LevelStats.class, "pack = ? and level = ?", "" + pack, "" + level);
        }

        Paint[] paints = {bgPaint, thumb1, thumb2};

        // Dimmed when there is no stats row or the row is not solved; in that case, all three
        // paints switch to the dimmed set.
        if (level > -1 && pack > -1 && (targetLevel.size() == 0 || !targetLevel.get(0).getSolved())) {
            paints[0] = bgPaintD;
            paints[1] = thumb1D;
            paints[2] = thumb2D;
        }


        canvas.drawRect(0, 0, getWidth(), getHeight(), paints[0]);

        try {
            if (sourceJSON != null) {
                int gridSize = sourceJSON.getInt("boardSize");
                // Integer division happens before the float conversion: a 203 px width on a 5-cell
                // board gives 40 px cells and leaves 3 px of background at the edge.
                float width = getWidth() / gridSize;
                float height = getHeight() / gridSize;
                float x, y;

                JSONArray thumbs = sourceJSON.getJSONArray("drawing");

                for (int i = 0; i < thumbs.getJSONArray(0).length(); i++) {
                    // Cells are indexed row by row: with gridSize 5, index 7 is column 2, row 1,
                    // so x = 2·width and y = 1·height.
                    x = (thumbs.getJSONArray(0).getInt(i) % gridSize) * width;
                    y = (thumbs.getJSONArray(0).getInt(i) / gridSize) * height;
                    canvas.drawRect(x, y, x + width, y + height, paints[1]);
                }

                // Only the first two "drawing" arrays are painted, with thumb1 and thumb2 colors.
                // A JSON error partway through leaves the cells already drawn.
                for (int i = 0; i < thumbs.getJSONArray(1).length(); i++) {
                    x = (thumbs.getJSONArray(1).getInt(i) % gridSize) * width;
                    y = (thumbs.getJSONArray(1).getInt(i) / gridSize) * height;
                    canvas.drawRect(x, y, x + width, y + height, paints[2]);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        aspectRatioMeasurer.measure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(aspectRatioMeasurer.getMeasuredWidth(),
                aspectRatioMeasurer.getMeasuredHeight());
    }

}
