/*
 * Mirrors the charge screen for the discharge log in MainService.dischargeTimes and
 * dischargeValues, reusing the same layout and view ids. Four line charts plot level, temperature,
 * current and voltage against seconds since the first sample, with each point coloured by its
 * charging flag. The bar chart differs: for each level step it stacks the minutes spent charging
 * and discharging since the previous step. refresh runs on resume, on each "battery" broadcast
 * while resumed, and when the time axis mode is toggled.
 */
package com.x1y9.app;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.chart.format.AxisLabelFormatter;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.x1y9.app.util.AppUtils;
import com.x1y9.app.util.ChartUtils;
import com.x1y9.app.util.ObjectUtils;
import com.x1y9.battery.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DischargeActivity extends Activity implements View.OnClickListener {
    private LineChart levelChart;
    private LineChart temperChart;
    private LineChart currentChart;
    private LineChart voltageChart;
    private BarChart capacityChart;

    private BroadcastReceiver receiver;
    /**
     * Maps a bar index to the level that was left at that step; consulted by the bar chart's x
     * formatter.
     */
    private Map<Integer, Integer> levelIndex = new HashMap<>();
    private int timeAxisMode;
    private long startTime;

    private void refresh() {
        // Zero point of the time axis; the shared formatter also reads it whenever labels are
        // drawn.
        startTime = MainService.dischargeTimes.size() > 0 ? MainService.dischargeTimes.get(0) : 0;
        ((TextView) findViewById(R.id.charge_title)).setText(App.getDischargeStateLabel());
        ((TextView) findViewById(R.id.charge_summary)).setText(App.getDischargeSummary());

        List<Float> fTVals = new ArrayList<>();
        List<Float> fYLevelVals = new ArrayList<>();
        List<Float> fYTemperVals = new ArrayList<>();
        List<Float> fYCurrentVals = new ArrayList<>();
        List<Float> fYVoltageVals = new ArrayList<>();
        // Holds one two-element float array per bar, charge minutes first, matching the two
        // colours passed to setBarData.
        List fYEqu = new ArrayList<>();
        List<Integer> colors = new ArrayList<>();
        int foreColor = getResources().getColor(R.color.primary);
        int backColor = getResources().getColor(R.color.warn2);
        levelIndex.clear();
        int lastLevel = MainService.dischargeValues.size() > 0 ?
                App.unpackLevel(MainService.dischargeValues.get(0)) :
                0;
        long dischargeT = 0;
        long chargeT = 0;
        // dischargeTimes is indexed alongside dischargeValues, so the two lists must stay the same
        // length.
        for (int i = 0; i < MainService.dischargeValues.size(); i++) {
            long value = MainService.dischargeValues.get(i);
            int level = App.unpackLevel(value);
            long timeS = (MainService.dischargeTimes.get(i) - startTime) / 1000;
            fTVals.add(timeS / 1.0f);
            fYLevelVals.add(level / 1.0f);
            fYTemperVals.add(App.unpackTemperature(value) / 10f);
            fYCurrentVals.add(App.unpackCurrent(value) / 100f);
            fYVoltageVals.add(App.unpackVoltage(value) / 100f);
            colors.add(App.isChargingFlag(value) ? backColor : foreColor);
            // Each gap between consecutive samples is credited by the earlier sample's charging
            // flag; the first sample has no gap before it. Samples at 0, 60 and 180 seconds, with
            // the first two not charging, add 60 and 120, so dischargeT reaches 180.
            if (i > 0) {
                long curT = (MainService.dischargeTimes.get(i) - MainService.dischargeTimes.get(i - 1)) / 1000;
                if (App.isChargingFlag(MainService.dischargeValues.get(i - 1))) {
                    // charge
                    chargeT += curT;
                } else {
                    // discharge
                    dischargeT += curT;
                }
            }
            // The interval that ends on a level change belongs to the bar closed here, and both
            // counters then restart, so the example above yields a bar of 0 charge minutes and 180
            // / 60 = 3 discharge minutes.
            if (level != lastLevel) {
                levelIndex.put(fYEqu.size(), lastLevel);
                fYEqu.add(new float[]{chargeT / 60f, dischargeT / 60f});
                lastLevel = level;
                dischargeT = 0;
                chargeT = 0;
            }
            if (ObjectUtils.logLevel > 0) {
                ObjectUtils.logInfo(timeS + ":" + level + "," + App.isChargingFlag(value) + "," + App.unpackTemperature(value) + "," + App.unpackCurrent(value) + "," + dischargeT + "," + chargeT);
            }
        }
        ChartUtils.setLineData(levelChart, fTVals, fYLevelVals, colors);
        ChartUtils.setLineData(temperChart, fTVals, fYTemperVals, colors);
        ChartUtils.setLineData(currentChart, fTVals, fYCurrentVals, colors);
        ChartUtils.setLineData(voltageChart, fTVals, fYVoltageVals, colors);
        // backColor marks the charging segment and foreColor the discharging one, in array order.
        ChartUtils.setBarData(capacityChart, null, fYEqu, null, new int[]{backColor, foreColor}, false);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.more_stat) {
            AppUtils.startActivityWithExtra(
                    this,
                    SessionActivity.class,
                    "source",
                    "discharge");
        } else if (v.getId() == R.id.toggle_time_axis) {
            // Steps the mode 0, 1, 2 and back to 0, then redraws so the time labels use the new
            // mode.
            timeAxisMode = (timeAxisMode + 1) % 3;
            refresh();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shares the charge layout, which is why the same ids and charge_* chart titles are used
        // below.
        AppUtils.configureActivity(this, true, -1, R.layout.activity_charge);

        levelChart = findViewById(R.id.level_chart);
        temperChart = findViewById(R.id.temper_chart);
        currentChart = findViewById(R.id.current_chart);
        voltageChart = findViewById(R.id.voltage_chart);
        capacityChart = findViewById(R.id.capacity_chart);

        findViewById(R.id.more_stat).setOnClickListener(this);
        findViewById(R.id.toggle_time_axis).setOnClickListener(this);

        // Reads the fields at format time rather than capturing them, so changes made by refresh
        // apply on the next draw.
        AxisLabelFormatter timeAxisValueFormatter = new AxisLabelFormatter() {
            @Override
            public String format(float value) {
                return App.formatTime(value, startTime, timeAxisMode);
            }
        };

        ChartUtils.setupChart(
                this,
                levelChart,
                getString(R.string.charge_level),
                "x",
                timeAxisValueFormatter);
        ChartUtils.setupChart(
                this,
                temperChart,
                getString(R.string.charge_temper),
                "x",
                timeAxisValueFormatter);
        ChartUtils.setupChart(
                this,
                currentChart,
                getString(R.string.charge_current),
                "x",
                timeAxisValueFormatter);
        ChartUtils.setupChart(
                this,
                voltageChart,
                getString(R.string.charge_voltage),
                "x",
                timeAxisValueFormatter);
        ChartUtils.setupChart(
                this,
                capacityChart,
                getString(R.string.discharge_endurance),
                "",
                new AxisLabelFormatter() {
                    @Override
                    public String format(float value) {
                        // Rounds the x position to a bar index; a missing index concatenates as
                        // "null%".
                        return levelIndex.get(Math.round(value)) + "%";
                    }
                });

        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refresh();
            }
        };
    }


    @Override
    protected void onPause() {
        // Undoes the onResume registration so no refresh runs while the activity is paused.
        unregisterReceiver(receiver);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        App.registerReceiverCompat(this, receiver, new IntentFilter("battery"));
        refresh();
    }
}
