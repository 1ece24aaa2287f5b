/* Stand-in for the chart renderer: holds what the app hands it and draws nothing. */
package a.a.a.a.k;

/** A point or offset. */
public class e {
    public final float x;
    public final float y;

    public e(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
