/* Stand-in for the chart renderer: holds what the app hands it and draws nothing. */
package a.a.a.a.b;

import android.graphics.DashPathEffect;

/** One legend entry. */
public class f {
    public final String label;
    public final e.c form;
    public final float formSize;
    public final float formLineWidth;
    public final DashPathEffect formLineDashEffect;
    public final int formColor;

    public f(String label, e.c form, float formSize, float formLineWidth, DashPathEffect formLineDashEffect,
             int formColor) {
        this.label = label;
        this.form = form;
        this.formSize = formSize;
        this.formLineWidth = formLineWidth;
        this.formLineDashEffect = formLineDashEffect;
        this.formColor = formColor;
    }
}
