/* Stand-in for the chart renderer: holds what the app hands it and draws nothing. */
package a.a.a.a.b;

import a.a.a.a.d.e;

/** The x axis. */
public class i extends AxisBase {
    /** Where the labels stand. */
    public enum a_2 { TOP, BOTTOM }

    private float granularity;
    private int labelCount;
    private a_2 position = a_2.TOP;
    private e valueFormatter;

    public void b(float granularity) {
        this.granularity = granularity;
    }

    public void b(int labelCount) {
        this.labelCount = labelCount;
    }

    public void a(a_2 position) {
        this.position = position;
    }

    public void a(e valueFormatter) {
        this.valueFormatter = valueFormatter;
    }

    public e getValueFormatter() {
        return valueFormatter;
    }
}
