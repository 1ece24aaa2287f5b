/* Stand-in for the chart renderer: holds what the app hands it and draws nothing. */
package a.a.a.a.c;

import android.graphics.drawable.Drawable;

/** An entry: a point with an optional icon and data object. */
public class m {
    private final float x;
    private final float y;
    private final Drawable icon;
    private final Object data;

    public m(float x, float y) {
        this(x, y, null, null);
    }

    protected m(float x, float y, Drawable icon, Object data) {
        this.x = x;
        this.y = y;
        this.icon = icon;
        this.data = data;
    }

    /** The data object handed in with the entry. */
    public Object a() {
        return data;
    }

    public float getY() {
        return y;
    }
}
