/*
 * Shows a bar chart of the average measured capacity per month since install, with each bar
 * labelled by the user's events for that month. updateChart groups the "capacity" sessions by
 * month offset from the stored install time and averages them. It then emits one bar per month
 * from the earliest session month up to, but not including, the current month. The chart is
 * redrawn on each resume and whenever a "battery" broadcast arrives while the activity is resumed.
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

import com.github.mikephil.charting.charts.BarChart;
import com.x1y9.app.model.Event;
import com.x1y9.app.model.Session;
import com.x1y9.app.util.AppUtils;
import com.x1y9.app.util.ChartUtils;
import com.x1y9.app.util.ObjectUtils;
import com.x1y9.app.util.ParseUtils;
import com.x1y9.battery.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CapacityActivity extends Activity implements View.OnClickListener {
    private BarChart chart;

    private BroadcastReceiver receiver;

    /**
     * Install timestamp read from preferences in onCreate, default 0; all month indexes are
     * counted from it.
     */
    private long installTime;

    private void updateChart() {
        List sessions = App.loadSessions("capacity", true);
        if (sessions.size() > 0) {
            ((TextView) findViewById(R.id.chart_subtitle)).setText(App.getCapacitySummary());
        } else {
            ((TextView) findViewById(R.id.chart_subtitle)).setText(R.string.need_charge_more);
        }
        // The link to the session list is shown only when there is data to list.
        findViewById(R.id.more_stat).setVisibility(sessions.size() > 0 ? View.VISIBLE : View.INVISIBLE);

        List<Float> fXVals = new ArrayList<>();
        List<Float> fYVals = new ArrayList<>();
        List<String> fYLVals = new ArrayList<>();
        int fCount = 0;
        // Stays at Integer.MAX_VALUE when there are no sessions, which makes the bar loop below
        // run zero times.
        int minMonth = Integer.MAX_VALUE;
        int m = 0;
        int rawCapacity = 0;
        int color = getResources().getColor(R.color.primary);
        Map<Integer, Integer> capacities = new HashMap<>();
        for (Session session : (List<Session>) sessions) {
            int month = App.getMonthsBetween(installTime, session.st);
            // The running sum and count restart whenever the month changes, so capacities holds
            // each month's truncated integer mean: month 3 sessions of 4000 then 3800 store 4000,
            // then 7800 / 2 = 3900.
            if (month != m) {
                // new month, reset
                m = month;
                rawCapacity = 0;
                fCount = 0;
            }
            minMonth = Math.min(month, minMonth);
            fCount++;
            rawCapacity += session.capacity();
            capacities.put(month, rawCapacity / fCount);
            if (ObjectUtils.logLevel > 0) {
                ObjectUtils.logInfo(session.st + ":" + month + "," + session.capacity());
            }
        }

        List eventList = App.loadEvents(true);
        Map<Integer, String> eventMap = new HashMap<>();
        for (Object obj : eventList) {
            Event event = (Event) obj;
            // Events that fall in the same month are merged into one label, joined by newlines.
            ObjectUtils.appendValue(
                    eventMap,
                    App.getMonthsBetween(installTime, event.time),
                    event.name,
                    "\n");
        }

        int months = App.getMonthsBetween(installTime, System.currentTimeMillis());
        // Every month in the range gets a bar slot, even one with no sessions or events: install
        // at month 0, now month 5, and sessions in months 2 and 4 give x values 2, 3 and 4.
        for (int i = minMonth; i < months; i++) {
            fXVals.add(i * 1.0f);
            fYVals.add(ParseUtils.parseFloat(capacities.get(i)));
            fYLVals.add(eventMap.get(i));
            if (ObjectUtils.logLevel > 0) {
                ObjectUtils.logInfo("x:" + i + "," + ParseUtils.parseFloat(capacities.get(i)));
            }
        }

        ChartUtils.setBarData(chart, fXVals, fYVals, fYLVals, new int[]{color}, true);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.more_stat) {
            AppUtils.startActivityWithExtra(
                    this,
                    SessionActivity.class,
                    "source",
                    "capacity");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.configureActivity(this, true, -1, R.layout.activity_capacity);

        chart = findViewById(R.id.capacity_chart);
        installTime = App.getPrefs().getLong("install_time", 0);

        findViewById(R.id.more_stat).setOnClickListener(this);

        // Configures the chart once, with the month formatter for x labels; updateChart later only
        // replaces its data.
        ChartUtils.setupChart(
                this,
                chart,
                getString(R.string.capacity_per_month),
                "y",
                App.getMonthFormatter());

        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                updateChart();
            }
        };
    }


    @Override
    protected void onPause() {
        // Paired with the registration in onResume, so the receiver is registered only while the
        // activity is resumed.
        unregisterReceiver(receiver);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        App.registerReceiverCompat(this, receiver, new IntentFilter("battery"));
        updateChart();
    }
}
