/*
 * Checks the main screen against a device charging over USB at 80% and 31.5 degrees. It covers the
 * title and row labels, the monitor's start, the rows refreshing on a new sample, each row's
 * target screen and the "action_count" it keeps, the trial cut-off and the help screen shown only
 * once.
 */
package com.x1y9.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.x1y9.battery.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Before
    public void device() {
        // Plugged value 2 is USB, so the screen opens in the charging state.
        Host.battery(80, 2, 315);
    }

    private static MainActivity start() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Drops the activity started during launch, such as the help screen on a first start, so
        // that tap returns only what the tap itself started.
        shadowOf(main).getNextStartedActivity();
        return main;
    }

    private static String row(MainActivity main, int rowId, int textId) {
        return ((TextView) main.findViewById(rowId).findViewById(textId)).getText().toString();
    }

    private static Intent tap(MainActivity main, int rowId) {
        main.findViewById(rowId).performClick();
        // The activity the click started, or null if it started none.
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void theRowsShowTheLiveStateAndTheMonitorStarts() {
        MainActivity main = start();
        assertEquals("Battery Monitor Free", main.getTitle());
        // onCreate started the monitor because "app_switch" defaults to true.
        assertEquals(MainService.class.getName(), shadowOf(main).getNextStartedService().getComponent().getClassName());
        assertEquals("Charging", row(main, R.id.main_charge, R.id.session_title));
        assertEquals("Last discharge", row(main, R.id.main_discharge, R.id.session_title));
        assertEquals(App.getTemperatureSummary(), row(main, R.id.main_temperature, R.id.session_detail));

        // With the service running, the 81% sample reaches the rows through its "battery"
        // broadcast. The level moving from 80 to 81 adds today's first cycles.
        Host.startService();
        Host.battery(81, 2, 320);
        assertEquals(App.getChargeSummary(), row(main, R.id.main_charge, R.id.session_detail));
        assertEquals("Today 0.009, total 0.009", row(main, R.id.main_cycle, R.id.session_detail));
    }

    @Test
    public void eachRowOpensItsScreenAndCountsIt() {
        MainActivity main = start();
        assertEquals(ChargeActivity.class.getName(), tap(main, R.id.main_charge).getComponent().getClassName());
        assertEquals(DischargeActivity.class.getName(), tap(main, R.id.main_discharge).getComponent().getClassName());
        assertEquals(CapacityActivity.class.getName(), tap(main, R.id.main_capacity).getComponent().getClassName());
        assertEquals("cycle", tap(main, R.id.main_cycle).getStringExtra("source"));
        assertEquals("screen", tap(main, R.id.main_screen).getStringExtra("source"));
        assertEquals(TemperActivity.class.getName(), tap(main, R.id.main_temperature).getComponent().getClassName());
        assertEquals(SettingActivity.class.getName(), tap(main, R.id.main_setting).getComponent().getClassName());
        // Seven taps but only six counted, because the settings row never counts.
        assertEquals(6, App.getPrefs().getLong("action_count", 0));
    }

    @Test
    public void afterTheTrialADetailRowOpensThePayScreen() {
        // An install dated 31 days back is expected to be past the trial.
        App.getPrefs().edit().putLong("install_time", System.currentTimeMillis() - 31 * 86400000L).commit();
        MainActivity main = start();
        assertEquals(PayActivity.class.getName(), tap(main, R.id.main_charge).getComponent().getClassName());
        assertEquals(SettingActivity.class.getName(), tap(main, R.id.main_setting).getComponent().getClassName());
        // Neither tap counted: one was redirected to the pay screen and the other was settings.
        assertEquals(0, App.getPrefs().getLong("action_count", 0));
    }

    @Test
    public void theFirstStartOpensHelpOnce() {
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(FaqActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());
        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        // consumeInstallFlag cleared the flag on the first start, so the second start opens
        // nothing.
        assertNull(shadowOf(second).getNextStartedActivity());
    }
}
