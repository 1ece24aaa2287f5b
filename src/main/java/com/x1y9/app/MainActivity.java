/*
 * Shows the main screen's seven rows, each with an icon, a title and a summary read from App, and
 * redraws them whenever the "battery" broadcast arrives while the screen is in front. A tap on a
 * row opens that row's screen. Once PayManager reports the trial expired, every row except
 * settings opens PayActivity instead. Creating the screen also starts or stops MainService
 * according to the "app_switch" setting, and opens the FAQ on the install's first start.
 */
package com.x1y9.app;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.x1y9.app.util.AppUtils;
import com.x1y9.battery.R;

/**
 * The main screen: one row for each screen, with its live summary. Once the trial has expired, a
 * detail row opens the purchase screen instead.
 */
public class MainActivity extends Activity implements View.OnClickListener {
    /**
     * These are the views that get this activity as their click listener, so onClick needs a
     * branch for each of them.
     */
    private static final int[] ROWS = {R.id.main_charge, R.id.main_discharge, R.id.main_capacity, R.id.main_cycle,
            R.id.main_screen, R.id.main_temperature, R.id.main_setting};

    /**
     * Created in onCreate, registered in onResume and unregistered in onPause, so refresh only
     * runs while the screen is visible.
     */
    private BroadcastReceiver receiver;

    private void setRow(int rowId, int iconResId, String label, String summary) {
        View row = findViewById(rowId);
        ((ImageView) row.findViewById(R.id.session_icon)).setImageResource(iconResId);
        ((TextView) row.findViewById(R.id.session_title)).setText(label);
        ((TextView) row.findViewById(R.id.session_detail)).setText(summary);
    }

    private void refresh() {
        setTitle(PayManager.getTitle(false));
        setRow(R.id.main_charge, R.drawable.charge, App.getChargeStateLabel(), App.getChargeSummary());
        setRow(R.id.main_discharge, R.drawable.icon, App.getDischargeStateLabel(), App.getDischargeSummary());
        setRow(R.id.main_capacity, R.drawable.capacity, getString(R.string.capacity), App.getCapacitySummary());
        setRow(R.id.main_cycle, R.drawable.event, getString(R.string.cycle), App.getCycleSummary());
        setRow(R.id.main_screen, R.drawable.screen, getString(R.string.screen), App.getScreenSummary());
        setRow(R.id.main_temperature, R.drawable.temper, getString(R.string.temperature), App.getTemperatureSummary());
        // The settings row has no live value, so it gets an empty summary and 0 as its icon.
        setRow(R.id.main_setting, 0, getString(R.string.setting), "");
    }

    @Override
    public void onClick(View v) {
        // Settings is checked before the trial test, so it can still be reached after the trial
        // has expired.
        if (v.getId() == R.id.main_setting) {
            startActivity(new Intent(this, SettingActivity.class));
            return;
        }
        if (PayManager.isTrialExpired()) {
            startActivity(new Intent(this, PayActivity.class));
            return;
        }
        // Only taps that pass the trial test add to "action_count", so settings taps and taps
        // redirected to the pay screen never count.
        App.getPrefs().edit().putLong("action_count", App.getPrefs().getLong("action_count", 0L) + 1).apply();
        if (v.getId() == R.id.main_charge) {
            startActivity(new Intent(this, ChargeActivity.class));
        } else if (v.getId() == R.id.main_discharge) {
            startActivity(new Intent(this, DischargeActivity.class));
        } else if (v.getId() == R.id.main_capacity) {
            startActivity(new Intent(this, CapacityActivity.class));
        } else if (v.getId() == R.id.main_cycle) {
            AppUtils.startActivityWithExtra(this, StatActivity.class, "source", "cycle");
        } else if (v.getId() == R.id.main_screen) {
            AppUtils.startActivityWithExtra(this, StatActivity.class, "source", "screen");
        } else if (v.getId() == R.id.main_temperature) {
            startActivity(new Intent(this, TemperActivity.class));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.configureActivity(this, false, -1, R.layout.activity_main);
        for (int id : ROWS) {
            findViewById(id).setOnClickListener(this);
        }
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refresh();
            }
        };
        // The switch defaults to true, so a fresh install starts the monitor.
        MainService.setRunning(App.getPrefs().getBoolean("app_switch", true), this);
        if (App.consumeInstallFlag()) {
            startActivity(new Intent(this, FaqActivity.class));
        }
    }

    @Override
    protected void onPause() {
        unregisterReceiver(receiver);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing right after registering covers any updates that were sent while the screen
        // was paused.
        App.registerReceiverCompat(this, receiver, new IntentFilter("battery"));
        refresh();
    }
}
