/*
 * Shows temperature ranges as three candle charts, one slot per day, week and month since
 * installTime, with event names attached to the slots they fall in. updateCharts reads one range
 * string per day and uses mergeRanges to widen week and month slots. drawChart turns each slot
 * into an entry scaled by 1/10, with its last two values ordered by the threshold preference.
 * onCreate sets installTime and the chart fields before the first updateCharts. The settings
 * dialog saves the threshold and show-values flag, then calls updateCharts again.
 */
package com.x1y9.app;

import a.a.a.a.c.h;
import a.a.a.a.c.i;
import a.a.a.a.c.j;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.github.mikephil.charting.charts.CandleStickChart;
import com.x1y9.app.model.Event;
import com.x1y9.battery.R;

import java.util.ArrayList;
import java.util.List;

import static com.x1y9.app.util.AppUtils.configureActivity;
import static com.x1y9.app.util.ChartUtils.setupChart;
import static com.x1y9.app.util.ObjectUtils.getOrDefault;
import static com.x1y9.app.util.ObjectUtils.joinStrings;
import static com.x1y9.app.util.ObjectUtils.toDoubleOr;
import static com.x1y9.app.util.ObjectUtils.toInt;
import static com.x1y9.app.util.ObjectUtils.toStringSafe;

public class TemperActivity extends Activity implements View.OnClickListener {
    /**
     * Fallback threshold, used when the stored threshold is absent and as the dialog's default
     * text, 40.0.
     */
    private double threshold = 40D;
    private CandleStickChart dayChart, monthChart, weekChart;
    private long installTime;

    /**
     * Takes the lower of the two [0] bounds and the higher of the two [1] bounds, e.g. "350~410"
     * and "330~390" give "330~410"; if either side lacks a bound the other string is returned
     * unchanged.
     */
    private String mergeRanges(String a, String b) {
        Integer[] ai = App.parseRange(a);
        Integer[] bi = App.parseRange(b);
        if (bi[0] == null || bi[1] == null) {
            return a;
        } else if (ai[0] == null || ai[1] == null) {
            return b;
        } else {
            return Math.min(toInt(ai[0]), toInt(bi[0])) + "~" +
                    Math.max(toInt(ai[1]), toInt(bi[1]));
        }
    }

    private void updateCharts() {
        // Day slot i is treated as installTime plus i days; i * 86400000L is computed in long, so
        // large indexes do not overflow int.
        List<String> data = App.readCsvValues("temper", App.getDayIndex(System.currentTimeMillis() / 1000));
        List<String> dp = new ArrayList<>(), de = new ArrayList<>();
        List<String> wp = new ArrayList<>(), we = new ArrayList<>();
        List<String> mp = new ArrayList<>(), me = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            dp.add(data.get(i));
            // One null event slot per day keeps de aligned index for index with dp.
            de.add(null);
            int w = App.getWeeksBetween(installTime, installTime + i * 86400000L);
            while (wp.size() <= w) wp.add("");
            while (we.size() <= w) we.add(null);
            wp.set(w, mergeRanges(wp.get(w), dp.get(i)));
            int m = App.getMonthsBetween(installTime, installTime + i * 86400000L);
            while (mp.size() <= m) mp.add("");
            while (me.size() <= m) me.add(null);
            mp.set(m, mergeRanges(mp.get(m), dp.get(i)));
        }
        for (Event event : (List<Event>) App.loadEvents(true)) {
            int d = App.getDaysBetween(installTime, event.time);
            // Events before installTime or beyond the last data slot are dropped; several events
            // in one slot are joined with newlines onto the text already there.
            if (d >= 0 && d < de.size()) {
                de.set(d, joinStrings("\n", toStringSafe(de.get(d)), event.name));
            }
            int w = App.getWeeksBetween(installTime, event.time);
            if (w >= 0 && w < we.size()) {
                we.set(w, joinStrings("\n", toStringSafe(we.get(w)), event.name));
            }
            int m = App.getMonthsBetween(installTime, event.time);
            if (m >= 0 && m < me.size()) {
                me.set(m, joinStrings("\n", toStringSafe(me.get(m)), event.name));
            }
        }
        drawChart(dayChart, dp, de);
        drawChart(weekChart, wp, we);
        drawChart(monthChart, mp, me);
    }

    public void drawChart(CandleStickChart chart, List<String> data, List<String> events) {
        Integer[] arr;
        ArrayList<j> entries = new ArrayList<>();
        // The stored threshold is a string from the settings dialog; threshold (40) is passed as
        // the fallback.
        double thr1val = toDoubleOr(App.getPrefs().getString(App.getThresh1Key("temper"), ""), threshold);
        int primary = getResources().getColor(R.color.primary);
        int warn = getResources().getColor(R.color.warn);
        boolean showValues = App.getPrefs().getBoolean(App.getShowValueKey("temper"), false);
        Drawable icon = App.getInstance().getDrawable(R.drawable.event);
        for (int i = 0; i < data.size(); i++) {
            arr = App.parseRange(data.get(i));
            String event = getOrDefault(events, i, null);
            // Slots without both bounds are skipped as gaps, except the last one.
            if (arr[0] == null || arr[1] == null) {
                if (i != data.size() - 1) {
                    continue;
                }
                // The last slot, when incomplete, is drawn flat at the recent minimum temperature
                // scaled by 1/10, so the current period still shows an entry.
                float recentMinTemperature = (float) App.getRecentMinTemperature() / 10;
                entries.add(new j(i, recentMinTemperature, recentMinTemperature, recentMinTemperature, recentMinTemperature, event == null ? null : icon, event));
            } else {
                float high = (float) toInt(arr[1]) / 10;
                float low = (float) toInt(arr[0]) / 10;
                // With threshold 40, "380~425" gives high 42.5 and low 38.0 and uses the
                // low-then-high order in the last two arguments; "350~390" gives 39.0 and uses
                // high-then-low.
                if (high >= thr1val) {
                    entries.add(new j(i, high, low, low, high, event == null ? null : icon, event));
                } else {
                    entries.add(new j(i, high, low, high, low, event == null ? null : icon, event));
                }
            }
        }
        // The data set and its colours are built only on the first draw; later calls keep those
        // settings and replace only the entries and the show-values flag.
        if (chart.getData() == null || ((h) chart.getData()).b() <= 0) {
            i dataSet = new i(entries, "");
            dataSet.c(showValues);
            dataSet.a(true);
            dataSet.d(false);
            dataSet.b(true);
            dataSet.a(new a.a.a.a.k.e(0, -15));
            dataSet.i(Color.DKGRAY);
            dataSet.b(0.7f);
            dataSet.f(primary);
            dataSet.a(Paint.Style.FILL);
            dataSet.g(warn);
            dataSet.b(Paint.Style.FILL);
            dataSet.h(primary);
            chart.setData(new h(dataSet));
            // Up to 30 slots are visible at once; the next call passes the index 30 slots before
            // the end, floored at 0, e.g. 45 slots gives 15.
            chart.setVisibleXRangeMaximum(30);
            chart.a((float) Math.max(0, data.size() - 30));
            chart.a(500);
        } else {
            // Reuses the first data set, so a changed threshold takes effect through the rebuilt
            // entries' order.
            i set1 = (i) ((h) chart.getData()).a(0);
            set1.b(entries);
            set1.c(showValues);
            set1.b(true);
            ((h) chart.getData()).i();
            chart.l();
            chart.invalidate();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.stat_setting) {
            View rootView = LayoutInflater.from(this).inflate(R.layout.stat_setting, null);
            final Switch showValuesSwitch = rootView.findViewById(R.id.setting_show_value);
            showValuesSwitch.setChecked(App.getPrefs().getBoolean(App.getShowValueKey("temper"), false));
            final EditText threshold1 = rootView.findViewById(R.id.setting_thresh1);
            // Before any save, the field shows the fallback as "40.0".
            threshold1.setText(App.getPrefs().getString(App.getThresh1Key("temper"), "" + threshold));
            // Only one threshold applies to this chart, so the second threshold line is hidden.
            rootView.findViewById(R.id.setting_thresh2_line).setVisibility(View.GONE);
            new AlertDialog.Builder(this).setView(rootView).setPositiveButton(android.R.string.ok, (dialog, which) -> {
                // Both values are committed before updateCharts so drawChart reads the new ones;
                // cancel leaves the preferences and charts as they were.
                App.getPrefs().edit().putString(App.getThresh1Key("temper"), threshold1.getText().toString())
                        .putBoolean(App.getShowValueKey("temper"), showValuesSwitch.isChecked()).commit();
                updateCharts();
            }).setNegativeButton(android.R.string.cancel, null).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        configureActivity(this, true, -1, R.layout.activity_temperature);
        // A missing install_time gives 0, so slot dates are counted from time 0.
        installTime = App.getPrefs().getLong("install_time", 0);
        dayChart = findViewById(R.id.day_chart);
        weekChart = findViewById(R.id.week_chart);
        monthChart = findViewById(R.id.month_chart);
        findViewById(R.id.stat_setting).setOnClickListener(this);
        ((TextView) findViewById(R.id.chart_title)).setText(R.string.temperature);
        ((TextView) findViewById(R.id.chart_subtitle)).setText(App.getTemperatureSummary());
        setupChart(this, dayChart, getString(R.string.temper_daily), "", App.getDayFormatter());
        setupChart(this, weekChart, getString(R.string.temper_weekly), "", App.getWeekFormatter());
        setupChart(this, monthChart, getString(R.string.temper_monthly), "", App.getMonthFormatter());
        // Runs last because it needs installTime and all three chart fields set.
        updateCharts();
    }
}
