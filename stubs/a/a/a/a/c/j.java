/* Stand-in for the chart renderer: holds what the app hands it and draws nothing. */
package a.a.a.a.c;

import android.graphics.drawable.Drawable;

/** A candle entry; its y is the middle of high and low. */
public class j extends m {
    private final float high;
    private final float low;
    private final float open;
    private final float close;

    public j(float x, float high, float low, float open, float close, Drawable icon, Object data) {
        super(x, (high + low) / 2f, icon, data);
        this.high = high;
        this.low = low;
        this.open = open;
        this.close = close;
    }

    public float getHigh() {
        return high;
    }

    public float getLow() {
        return low;
    }
}
