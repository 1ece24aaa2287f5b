/*
 * Prepares and fills bar and line charts for the chart library. setupChart sets up a chart once,
 * then setBarData or setLineData turn lists of numbers into entries. When a chart already holds a
 * data set, both fill methods refill the first set in place, so settings made when it was created
 * are kept. Otherwise they build a new set and data object and attach them.
 */
package com.x1y9.app.util;

import a.a.a.a.b.f;
import a.a.a.a.b.h;
import a.a.a.a.b.i;
import a.a.a.a.c.k;
import a.a.a.a.c.m;
import a.a.a.a.c.n;
import a.a.a.a.c.o;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.charts.LineChart;
import com.x1y9.app.App;
import com.x1y9.app.ChartMarker;
import com.x1y9.battery.R;

import java.util.ArrayList;
import java.util.List;

public class ChartUtils {
    /**
     * gridLine is searched for the letters x and y, and each letter found adds one call on its
     * axis: "xy" affects both, "" neither, and null throws. vf, when given, is applied to the x
     * axis only.
     */
    public static void setupChart(Context context, BarLineChartBase chart, String labelText, String gridLine, a.a.a.a.d.e vf) {
        // no description text
        chart.getDescription().a(false);

        // enable scaling
        chart.setScaleXEnabled(true);
        chart.setScaleYEnabled(true);

        chart.setDrawGridBackground(false);

        // offsets
        chart.a(5f, 5f, 5f, 10f);

        // get the legend
        a.a.a.a.b.e l = chart.getLegend();
        l.a(a.a.a.a.b.e.d.CENTER);
        l.b(false);

        final i xAxis = chart.getXAxis();
        xAxis.b(false);
        xAxis.b(1f);
        xAxis.b(3);
        xAxis.a(i.a_2.BOTTOM);
        if (vf != null) {
            xAxis.a(vf);
        }

        a.a.a.a.b.a_2 y1 = chart.getAxisLeft();
        y1.b(true);

        chart.getAxisRight().a(false);

        if (gridLine.indexOf("x") != -1) {
            xAxis.a(0f);
        }

        if (gridLine.indexOf("y") != -1) {
            y1.a(0f);
        }

        l.a(new f[]{
                new f(labelText, a.a.a.a.b.e.c.NONE, Float.NaN, Float.NaN, null, 0)});

        h cm = new ChartMarker(context);
        cm.setChartView(chart);
        chart.setMarker(cm);
    }

    /**
     * Each element of data is a Float or a float[] and becomes one entry. X, when not null, gives
     * its x position; otherwise the index does. An entry whose index has an event description also
     * carries the event icon.
     */
    public static void setBarData(BarChart chart, List<Float> X, List data, List<String> events, int[] colors, boolean showValue) {

        ArrayList<a.a.a.a.c.c> values = new ArrayList<a.a.a.a.c.c>();
        Drawable eventIcon = App.getInstance().getDrawable(R.drawable.event);
        for (int i = 0; i < data.size(); i++) {
            // getOrDefault gives null when events is null or shorter than data, so those entries
            // carry no icon.
            String eventDescription = ObjectUtils.getOrDefault(events, i, null);

            a.a.a.a.c.c thisEntry = null;
            if (data.get(i) instanceof Float) {
                thisEntry = new a.a.a.a.c.c(X == null ? i : X.get(i),
                        (float) data.get(i),
                        eventDescription != null ? eventIcon : null, eventDescription);
            } else if (data.get(i) instanceof float[]) {
                thisEntry = new a.a.a.a.c.c(X == null ? i : X.get(i),
                        (float[]) data.get(i),
                        eventDescription != null ? eventIcon : null, eventDescription);

            } else {
                // Other types, null included, are skipped without shifting later x values, so [1f,
                // null, 2f] gives entries at x 0 and 2.
                continue;
            }

            values.add(thisEntry);
        }


        // When data with at least one set already exists, only the first set is refilled from
        // values, colors and showValue. Settings from the creation branch below stay as they were.
        if (chart.getData() != null && ((a.a.a.a.c.a_2) chart.getData()).b() > 0) {
            a.a.a.a.c.b set1 = (a.a.a.a.c.b) ((a.a.a.a.c.a_2) chart.getData()).a(0);
            set1.b(values);
            set1.a(colors);
            set1.c(showValue);
            set1.b(true);
            ((a.a.a.a.c.a_2) chart.getData()).i();
            chart.l();
            chart.invalidate();
        } else {
            a.a.a.a.c.b set1 = new a.a.a.a.c.b(values, "");
            set1.c(showValue);
            set1.a(true);
            set1.f(0);
            set1.b(true);
            set1.a(new a.a.a.a.k.e(0f, -10f));
            set1.a(colors);
            ArrayList<a.a.a.a.f.b.a_2> dataSets = new ArrayList<a.a.a.a.f.b.a_2>();
            dataSets.add(set1);
            a.a.a.a.c.a_2 data2 = new a.a.a.a.c.a_2(dataSets);
            data2.a(0.5f);
            chart.setData(data2);

            chart.setVisibleXRangeMaximum(30);
            // Math.max keeps this at 0 for 30 or fewer points. With 45 points it is 15, the index
            // of the first of the last 30 when X is null.
            chart.a((float) Math.max(0, data.size() - 30));
            chart.a(500);
        }
    }

    /**
     * X must be non-null and at least as long as data.
     */
    public static void setLineData(LineChart chart, List<Float> X, List<Float> data, List<Integer> colors) {
        ArrayList<m> values = new ArrayList<m>();
        for (int i = 0; i < data.size(); i++) {
            values.add(new m(X.get(i), data.get(i)));
        }

        if (chart.getData() != null && ((n) chart.getData()).b() > 0) {
            o set1 = (o) ((n) chart.getData()).a(0);
            set1.b(values);
            set1.a(colors);
            ((n) chart.getData()).i();
            chart.l();
        } else {
            // create a dataset
            o set1 = new o(values, "");
            set1.g(false);
            set1.c(false);

            set1.a(colors);

            // create a data object with the datasets
            k data2 = new n(set1);
            data2.a(false);
            chart.setData(data2);
        }

        chart.invalidate();
    }
}
