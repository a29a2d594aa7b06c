package coop.devtopia.dev.game.tools;

import android.view.View.MeasureSpec;

/**
 * Finds the largest size of a fixed width/height ratio that fits the measure specs. An
 * UNSPECIFIED spec sets no bound on its side.
 */
public class ViewAspectRatioMeasurer {
    private final double aspectRatio;
    private int measuredWidth, measuredHeight;

    public ViewAspectRatioMeasurer(double aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    public void measure(int widthMeasureSpec, int heightMeasureSpec) {
        double maxWidth = bound(widthMeasureSpec);
        double maxHeight = bound(heightMeasureSpec);
        measuredWidth = (int) Math.min(maxWidth, maxHeight * aspectRatio);
        measuredHeight = (int) Math.min(maxHeight, measuredWidth / aspectRatio);
    }

    private static double bound(int measureSpec) {
        return MeasureSpec.getMode(measureSpec) == MeasureSpec.UNSPECIFIED
                ? Integer.MAX_VALUE : MeasureSpec.getSize(measureSpec);
    }

    public int getMeasuredWidth() {
        return measuredWidth;
    }

    public int getMeasuredHeight() {
        return measuredHeight;
    }
}
