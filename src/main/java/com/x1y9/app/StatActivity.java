/*
 * Draws day, week and month bar charts from a per-day series: screen hours for "screen", otherwise
 * a series loaded for the source. Index i of the series is day i after the stored install time.
 * Week and month bars are sums of those days, and event names are stacked into the labels of the
 * bars they fall in. Bar colours come from two per-day thresholds stored per source, with defaults
 * held in the two threshold maps. The settings dialog writes those values and redraws with
 * refreshCharts.
 */
package com.x1y9.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.x1y9.app.model.Event;
import com.x1y9.app.util.AppUtils;
import com.x1y9.app.util.ChartUtils;
import com.x1y9.app.util.ObjectUtils;
import com.x1y9.battery.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class StatActivity extends Activity implements View.OnClickListener {
    private BarChart dayChart;
    private BarChart weekChart;
    private BarChart monthChart;
    private long installTime;
    private String source;
    private Map<String, Double> thresholds1;
    private Map<String, Double> thresholds2;

    private void refreshCharts() {
        // update data;
        int currentDay = App.getDayIndex(System.currentTimeMillis() / 1000L);

        List<Double> data = "screen".equals(source)
                ? App.getScreenHours()
                : App.loadDoubleSeries(source, currentDay);

        List<Float> dayData = new ArrayList<>();
        List<String> dayLabels = new ArrayList<>();
        List<Float> weekData = new ArrayList<>();
        List<String> weekLabels = new ArrayList<>();
        List<Float> monthData = new ArrayList<>();
        List<String> monthLabels = new ArrayList<>();
        // Each day's value is added into the week and month bucket that holds day i, measured from
        // installTime in steps of 86400000 ms.
        for (int i = 0; i < data.size(); i++) {
            // day;
            dayData.add(data.get(i) == null ? 0.0f : (float) (double) data.get(i));
            // Labels start empty and are filled only by events below.
            dayLabels.add(null);

            // week;
            int weeks = App.getWeeksBetween(installTime, installTime + i * 86400000L);
            // Pads both lists with zeros or nulls up to the bucket index so set() cannot go out of
            // range. For example, a day in week 2 grows weekData to size 3 before adding into
            // index 2.
            while (weekData.size() <= weeks) {
                weekData.add(0.0f);
            }
            while (weekLabels.size() <= weeks) {
                weekLabels.add(null);
            }
            weekData.set(weeks, weekData.get(weeks) + dayData.get(i));

            // month;
            int months = App.getMonthsBetween(installTime, installTime + i * 86400000L);
            while (monthData.size() <= months) {
                monthData.add(0.0f);
            }
            while (monthLabels.size() <= months) {
                monthLabels.add(null);
            }
            monthData.set(months, monthData.get(months) + dayData.get(i));
        }

        // mark events
        List<Event> events = App.loadEvents(true);
        for (Event e : events) {
            int days = App.getDaysBetween(installTime, e.time);
            // Events before install or past the last charted day, week or month are skipped;
            // several events in one bar are joined with newlines.
            if (days >= 0 && days < dayLabels.size()) {
                dayLabels.set(days, ObjectUtils.joinStrings("\n", new String[] {ObjectUtils.toStringSafe(dayLabels.get(days)), e.name}));
            }
            int weeks = App.getWeeksBetween(installTime, e.time);
            if (weeks >= 0 && weeks < weekLabels.size()) {
                weekLabels.set(weeks, ObjectUtils.joinStrings("\n", new String[] {ObjectUtils.toStringSafe(weekLabels.get(weeks)), e.name}));
            }
            int months = App.getMonthsBetween(installTime, e.time);
            if (months >= 0 && months < monthLabels.size()) {
                monthLabels.set(months, ObjectUtils.joinStrings("\n", new String[] {ObjectUtils.toStringSafe(monthLabels.get(months)), e.name}));
            }
        }

        // display;
        double threshold1 = ObjectUtils.toDoubleOr(App.getPrefs().getString(App.getThresh1Key(source), ""), thresholds1.get(source));
        double threshold2 = ObjectUtils.toDoubleOr(App.getPrefs().getString(App.getThresh2Key(source), ""),
                thresholds2.get(source));
        boolean showValue = App.getPrefs().getBoolean(App.getShowValueKey(source), false);

        ChartUtils.setBarData(dayChart, null, dayData, dayLabels,
                barColors(dayData, 1, threshold1, threshold2), showValue);

        ChartUtils.setBarData(weekChart, null, weekData, weekLabels,
                barColors(weekData, 7, threshold1, threshold2), showValue);

        ChartUtils.setBarData(monthChart, null, monthData, monthLabels,
                barColors(monthData, 30, threshold1, threshold2), showValue);
    }

    private int[] barColors(List<Float> dayData, int days, double threshold1, double threshold2) {
        int i = 0;
        int defaultColor = getResources().getColor(R.color.primary);
        int warnColor = getResources().getColor(R.color.warn);
        int warnColor2 = getResources().getColor(R.color.warn2);
        int[] colors = new int[dayData.size()];
        for (float v : dayData) {
            // Thresholds are per day and scale by the bar's span. With the screen defaults 4 and
            // 8, a week bar of 60 is at least 56 (8 × 7) and gets warnColor2. A week bar of 30 is
            // below 56 but at least 28 and gets warnColor. At or above the higher threshold, the
            // bar takes the colour of whichever threshold is larger.
            colors[i++] = v >= Math.max(threshold1, threshold2) * days
                ? (threshold1 > threshold2 ? warnColor : warnColor2)
                : v >= threshold2 * days ? warnColor2
                    : (v >= threshold1 * days ? warnColor : defaultColor);
        }
        return colors;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.stat_setting) {
            // show setting;
            LayoutInflater inflater = LayoutInflater.from(this);
            View dlgView = inflater.inflate(R.layout.stat_setting, null);
            Switch svShowValue = dlgView.findViewById(R.id.setting_show_value);
            svShowValue.setChecked(App.getPrefs().getBoolean(App.getShowValueKey(source), false));

            EditText thresh1 = dlgView.findViewById(R.id.setting_thresh1);
            // When nothing is stored, the field shows the default as text, e.g. "0.5" or "4.0".
            thresh1.setText(App.getPrefs().getString(App.getThresh1Key(source), "" + thresholds1.get(source)));
            EditText thresh2 = dlgView.findViewById(R.id.setting_thresh2);
            thresh2.setText(App.getPrefs().getString(App.getThresh2Key(source), "" + thresholds2.get(source)));
            AlertDialog d = new AlertDialog.Builder(this)
                .setView(dlgView)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                        // Keys are built from source, so each source keeps its own thresholds and
                        // flag.
                        App.getPrefs().edit()
                            .putString(App.getThresh1Key(source), thresh1.getText().toString())
                            .putString(App.getThresh2Key(source), thresh2.getText().toString())
                            .putBoolean(App.getShowValueKey(source), svShowValue.isChecked())
                            .commit();
                        // refreshCharts reads the values just committed back from the preferences.
                        refreshCharts();
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Descriptions exist only for "cycle" and "screen"; any other source gets a null chart
        // description.
        Map<String, Object> dayDescriptions = ObjectUtils.mapOf(
                "cycle", getString(R.string.cycle_daily),
                "screen", getString(R.string.screen_daily)
        );
        Map<String, Object> weekDescriptions = ObjectUtils.mapOf(
                "cycle", getString(R.string.cycle_weekly),
                "screen", getString(R.string.screen_weekly)
        );
        Map<String, Object> monthDescriptions = ObjectUtils.mapOf(
                "cycle", getString(R.string.cycle_monthly),
                "screen", getString(R.string.screen_monthly)
        );
        // The raw Map cast retypes the Object values as Double; the values given here are all
        // doubles.
        thresholds1 = (Map<String, Double>) (Map) ObjectUtils.mapOf(
                "cycle", 0.5,
                "screen", 4.0
        );
        thresholds2 = (Map<String, Double>) (Map) ObjectUtils.mapOf(
                "cycle", 1.0,
                "screen", 8.0
        );

        AppUtils.configureActivity(this, true, -1, R.layout.activity_stat);

        // Falls back to 0 when no install time is stored.
        installTime = App.getPrefs().getLong("install_time", 0L);
        source = AppUtils.getIntentExtra(this, "source");

        dayChart = findViewById(R.id.day_chart);
        weekChart = findViewById(R.id.week_chart);
        monthChart = findViewById(R.id.month_chart);

        findViewById(R.id.stat_setting).setOnClickListener(this);

        // Only these two sources set a title and subtitle.
        if ("cycle".equals(source)) {
            ((TextView) findViewById(R.id.chart_title)).setText(R.string.cycle);
            ((TextView) findViewById(R.id.chart_subtitle)).setText(App.getCycleSummary());
        } else if ("screen".equals(source)) {
            ((TextView) findViewById(R.id.chart_title)).setText(R.string.screen);
            ((TextView) findViewById(R.id.chart_subtitle)).setText(App.getScreenSummary());
        }

        ChartUtils.setupChart(this, dayChart,
                (String) dayDescriptions.get(source), "y", App.getDayFormatter());

        ChartUtils.setupChart(this, weekChart,
                (String) weekDescriptions.get(source), "y", App.getWeekFormatter());

        ChartUtils.setupChart(this, monthChart,
                (String) monthDescriptions.get(source), "y", App.getMonthFormatter());

        refreshCharts();
    }
}
