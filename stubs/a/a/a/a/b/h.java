/* Stand-in for the chart renderer: holds what the app hands it and draws nothing. */
package a.a.a.a.b;

import a.a.a.a.c.m;
import a.a.a.a.e.c;
import a.a.a.a.k.e;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.github.mikephil.charting.charts.BarLineChartBase;

/** A marker view: the given layout, shown over the highlighted entry. */
public class h extends RelativeLayout {
    private BarLineChartBase chart;

    public h(Context context, int layoutResource) {
        super(context);
        LayoutInflater.from(context).inflate(layoutResource, this);
    }

    /** Fills the marker for the entry; this measures and lays it out. */
    public void a(m entry, c highlight) {
        measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
    }

    public e getOffset() {
        return new e(0f, 0f);
    }

    public void setChartView(BarLineChartBase chart) {
        this.chart = chart;
    }
}
