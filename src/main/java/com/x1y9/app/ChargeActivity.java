/*
 * Displays the samples recorded during the current charge, held in MainService.chargeTimes and
 * chargeValues, as four line charts over time plus a bar chart with one bar per battery-level
 * step. refresh rebuilds every series from those parallel lists and colours each point by the
 * sample's charging flag. It runs on resume, on each "battery" broadcast while resumed, and after
 * the time axis mode changes. The x-axis formatter reads startTime and timeAxisMode at draw time,
 * so both fields must be set before the charts are redrawn.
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

public class ChargeActivity extends Activity implements View.OnClickListener {
    private LineChart levelChart;
    private LineChart temperChart;
    private LineChart currentChart;
    private LineChart voltageChart;
    private BarChart capacityChart;

    private BroadcastReceiver receiver;
    /**
     * Maps a capacity bar index to the level the battery left at that step; rebuilt on every
     * refresh and read by the capacity chart's axis formatter.
     */
    private Map<Integer, Integer> levelIndex = new HashMap<>();
    private int timeAxisMode;
    private long startTime;

    private void refresh() {
        // The first sample time becomes time zero; x values are seconds since then.
        startTime = MainService.chargeTimes.size() > 0 ? MainService.chargeTimes.get(0) : 0;
        ((TextView) findViewById(R.id.charge_title)).setText(App.getChargeStateLabel());
        ((TextView) findViewById(R.id.charge_summary)).setText(App.getChargeSummary());

        List<Float> fTVals = new ArrayList<>();
        List<Float> fYLevelVals = new ArrayList<>();
        List<Float> fYTemperVals = new ArrayList<>();
        List<Float> fYCurrentVals = new ArrayList<>();
        List<Float> fYVoltageVals = new ArrayList<>();
        List<Float> fYEqu = new ArrayList<>();
        List<Integer> colors = new ArrayList<>();
        int foreColor = getResources().getColor(R.color.primary);
        int backColor = getResources().getColor(R.color.warn2);
        levelIndex.clear();
        int lastLevel = MainService.chargeValues.size() > 0 ?
                App.unpackLevel(MainService.chargeValues.get(0)) :
                0;
        int capacity = 0;
        // Reads chargeTimes by the same index, so both lists must have equal length.
        for (int i = 0; i < MainService.chargeValues.size(); i++) {
            long value = MainService.chargeValues.get(i);
            int level = App.unpackLevel(value);
            long timeS = (MainService.chargeTimes.get(i) - startTime) / 1000;
            fTVals.add(timeS / 1.0f);
            fYLevelVals.add(level / 1.0f);
            // Raw packed fields are scaled down here: temperature by 10, current and voltage by
            // 100.
            fYTemperVals.add(App.unpackTemperature(value) / 10f);
            fYCurrentVals.add(App.unpackCurrent(value) / 100f);
            fYVoltageVals.add(App.unpackVoltage(value) / 100f);
            colors.add(App.isChargingFlag(value) ? backColor : foreColor);
            // A bar is closed only when the level changes, so the last level reached gets no bar
            // until it is left. The bar holds the capacity gained since the previous change, with
            // capacity starting at 0: starting at level 50, then level 51 at 130 and level 52 at
            // 160 give bars of 130 and then 30, with levelIndex 0 and 1 mapped to 50 and 51.
            if (level != lastLevel) {
                levelIndex.put(fYEqu.size(), lastLevel);
                fYEqu.add((App.unpackCapacity(value) - capacity) / 1.0f);
                capacity = App.unpackCapacity(value);
                lastLevel = level;
            }
            if (ObjectUtils.logLevel > 0) {
                ObjectUtils.logInfo(timeS + ":" + level + "," + App.isChargingFlag(value) + "," + App.unpackTemperature(value) + "," + App.unpackCurrent(value) + "," + capacity);
            }
        }
        ChartUtils.setLineData(levelChart, fTVals, fYLevelVals, colors);
        ChartUtils.setLineData(temperChart, fTVals, fYTemperVals, colors);
        ChartUtils.setLineData(currentChart, fTVals, fYCurrentVals, colors);
        ChartUtils.setLineData(voltageChart, fTVals, fYVoltageVals, colors);
        // Bars are drawn without explicit x values or labels, in a single colour.
        ChartUtils.setBarData(capacityChart, null, fYEqu, null, new int[]{foreColor}, false);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.more_stat) {
            AppUtils.startActivityWithExtra(
                    this,
                    SessionActivity.class,
                    "source",
                    "charge");
        } else if (v.getId() == R.id.toggle_time_axis) {
            // Cycles the mode through 0, 1 and 2; refresh re-renders so the formatter picks up the
            // new mode.
            timeAxisMode = (timeAxisMode + 1) % 3;
            refresh();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.configureActivity(this, true, -1, R.layout.activity_charge);

        levelChart = findViewById(R.id.level_chart);
        temperChart = findViewById(R.id.temper_chart);
        currentChart = findViewById(R.id.current_chart);
        voltageChart = findViewById(R.id.voltage_chart);
        capacityChart = findViewById(R.id.capacity_chart);

        findViewById(R.id.more_stat).setOnClickListener(this);
        findViewById(R.id.toggle_time_axis).setOnClickListener(this);

        // One formatter instance is shared by all four time charts.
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
                getString(R.string.charge_capacity),
                "",
                new AxisLabelFormatter() {
                    @Override
                    public String format(float value) {
                        // Rounds the bar x position to its index; an index with no entry renders
                        // as "null%" through string concatenation.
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
        // Balances the registration made in onResume, so broadcasts reach this activity only while
        // it is resumed.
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
