package app.chart.format;

import a.a.a.a.d.e;

/**
 * An axis value formatter whose labels come from format.
 */
public abstract class AxisLabelFormatter extends e {
    public abstract String format(float value);

    @Override
    public String a(float value) {
        return format(value);
    }
}
