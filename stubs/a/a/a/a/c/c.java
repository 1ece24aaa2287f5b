/* Stand-in for the chart renderer: holds what the app hands it and draws nothing. */
package a.a.a.a.c;

import android.graphics.drawable.Drawable;

/** A bar entry, single or stacked; a stacked bar's y is the sum of its parts. */
public class c extends m {
    private final float[] yVals;

    public c(float x, float y, Drawable icon, Object data) {
        super(x, y, icon, data);
        yVals = null;
    }

    public c(float x, float[] yVals, Drawable icon, Object data) {
        super(x, sum(yVals), icon, data);
        this.yVals = yVals;
    }

    private static float sum(float[] values) {
        float sum = 0;
        for (float v : values) {
            sum += v;
        }
        return sum;
    }

    public float[] getYVals() {
        return yVals;
    }
}
