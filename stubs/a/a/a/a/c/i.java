/* Stand-in for the chart renderer: holds what the app hands it and draws nothing. */
package a.a.a.a.c;

import android.graphics.Paint;

import java.util.List;

/** A candle data set. */
public class i extends DataSet {
    private boolean showCandleBar = true;
    private float barSpace = 0.1f;
    private Paint.Style decreasingStyle = Paint.Style.FILL;
    private Paint.Style increasingStyle = Paint.Style.STROKE;
    private int decreasingColor;
    private int increasingColor;
    private int neutralColor;
    private int shadowColor;

    public i(List<j> entries, String label) {
        super(entries, label);
    }

    public void d(boolean showCandleBar) {
        this.showCandleBar = showCandleBar;
    }

    /**
     * Stores any value in this stub, unlike MPAndroidChart's candle data set, which clamps the bar
     * space between 0 and 0.45.
     */
    public void b(float barSpace) {
        this.barSpace = barSpace;
    }

    public void a(Paint.Style decreasingStyle) {
        this.decreasingStyle = decreasingStyle;
    }

    public void b(Paint.Style increasingStyle) {
        this.increasingStyle = increasingStyle;
    }

    public void f(int decreasingColor) {
        this.decreasingColor = decreasingColor;
    }

    public void g(int increasingColor) {
        this.increasingColor = increasingColor;
    }

    public void h(int neutralColor) {
        this.neutralColor = neutralColor;
    }

    public void i(int shadowColor) {
        this.shadowColor = shadowColor;
    }
}
