/* Stand-in for the chart renderer: holds what the app hands it and draws nothing. */
package com.github.mikephil.charting.charts;

import a.a.a.a.b.Component;
import a.a.a.a.b.a_2;
import a.a.a.a.b.e;
import a.a.a.a.b.h;
import a.a.a.a.b.i;
import a.a.a.a.c.k;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** A chart with x and y axes: its parts, its data and the part of it in view. */
public class BarLineChartBase extends View {
    private final Component description = new Component();
    private final e legend = new e();
    private final i xAxis = new i();
    private final a_2 axisLeft = new a_2();
    private final a_2 axisRight = new a_2();
    private boolean scaleXEnabled = true;
    private boolean scaleYEnabled = true;
    private boolean drawGridBackground = true;
    private float[] extraOffsets = new float[4];
    private h marker;
    private k data;
    private float visibleXRangeMaximum = Float.MAX_VALUE;
    private float lowestVisibleX;
    private int animationMillis;

    public BarLineChartBase(Context context) {
        super(context);
    }

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Component getDescription() {
        return description;
    }

    public void setScaleXEnabled(boolean enabled) {
        scaleXEnabled = enabled;
    }

    public void setScaleYEnabled(boolean enabled) {
        scaleYEnabled = enabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    /** Extra offsets left, top, right and bottom. */
    public void a(float left, float top, float right, float bottom) {
        extraOffsets = new float[]{left, top, right, bottom};
    }

    public e getLegend() {
        return legend;
    }

    public i getXAxis() {
        return xAxis;
    }

    public a_2 getAxisLeft() {
        return axisLeft;
    }

    public a_2 getAxisRight() {
        return axisRight;
    }

    public void setMarker(h marker) {
        this.marker = marker;
    }

    public k getData() {
        return data;
    }

    public void setData(k data) {
        this.data = data;
    }

    public void setVisibleXRangeMaximum(float range) {
        visibleXRangeMaximum = range;
    }

    /** Moves the view so that it starts at this x. */
    public void a(float x) {
        lowestVisibleX = x;
    }

    /** Animates the chart over these milliseconds. */
    public void a(int millis) {
        animationMillis = millis;
    }

    /** Told that the data changed. */
    public void l() {
    }
}
