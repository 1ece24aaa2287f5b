/*
 * Robolectric tests of the settings, help and events screens and of the chart screens for cycles,
 * temperature, capacity, charge and discharge. Each test seeds its input through prefs strings,
 * App.addEvent, App.addSession or the static record lists on MainService, then opens the screen
 * with Host.open. It then reads back what the activity handed to the chart stubs: y values and
 * colours through Host, entries' data objects, and labels from the x axis's value formatter.
 */
package com.x1y9.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import a.a.a.a.c.c;
import a.a.a.a.c.j;
import a.a.a.a.d.e;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.preference.SwitchPreference;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarLineChartBase;
import com.x1y9.app.model.Event;
import com.x1y9.app.model.Session;
import com.x1y9.battery.R;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    private static final long DAY = 86400000L;

    @Before
    public void device() {
        Host.battery(50, 0, 300);
    }

    /**
     * Unlike the helper in PayTest, this one takes milliseconds, so callers pass multiples of DAY.
     */
    private static void installedAgo(long ms) {
        App.getPrefs().edit().putLong("install_time", System.currentTimeMillis() - ms).commit();
    }

    /**
     * Uses the formatter that the activity set on the chart's x axis, so the label is what that
     * axis shows at x.
     */
    private static String label(Activity activity, int chartId, float x) {
        e formatter = ((BarLineChartBase) activity.findViewById(chartId)).getXAxis().getValueFormatter();
        return formatter.a(x);
    }

    @Test
    public void settingsShowEveryPreferenceAndFollowChanges() {
        SettingActivity settings = Host.open(SettingActivity.class, null);
        for (String key : new String[]{"status_icon", "thresh_high", "thresh_low", "thresh_temp", "thresh_screen",
                "thresh_session", "hide_capacity", "alarm_voice", "alarm_notify_setting", "event_entry", "help_ack"}) {
            assertNotNull(key, settings.findPreference(key));
        }
        // No install_time is written in this test, and the title shows the whole 30-day trial.
        assertEquals("Battery Monitor Free 30 days left", settings.findPreference("app_version").getTitle());
        assertEquals("Tap to note your battery model", settings.findPreference("battery_info").getSummary());

        // The summary and the switch change without the screen being reopened. Writing false to
        // alarm_notify unchecks the switch keyed alarm_popup.
        App.getPrefs().edit().putString("battery_info", "Li-ion 4000mAh").putBoolean("alarm_notify", false).commit();
        assertEquals("Li-ion 4000mAh", settings.findPreference("battery_info").getSummary());
        assertFalse(((SwitchPreference) settings.findPreference("alarm_popup")).isChecked());
    }

    @Test
    public void helpShowsItsEntries() {
        FaqActivity help = Host.open(FaqActivity.class, null);
        assertEquals(5, help.getPreferenceScreen().getPreferenceCount());
        assertEquals(View.GONE, help.findViewById(R.id.subtitle).getVisibility());
    }

    @Test
    public void anEventIsCreatedFromTheEventsScreen() {
        EventActivity events = Host.open(EventActivity.class, null);
        // The events screen labels its upper button "New" and uses it to open the create dialog.
        TextView create = (TextView) events.findViewById(R.id.upper_button);
        assertTrue(create.isShown());
        assertEquals("New", create.getText());
        create.performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.event_name)).setText("new battery");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the save posted by the dialog's positive button finish before the events are
        // reloaded.
        Host.idle();

        List<Event> saved = App.loadEvents(true);
        assertEquals("new battery", saved.get(0).name);
        assertEquals(1, ((ListView) events.findViewById(android.R.id.list)).getAdapter().getCount());
    }

    @Test
    public void statisticsColourBarsByThresholdsAndMarkEvents() {
        // With the install two days ago, the stats span three days (day 0, day 1 and today),
        // matching the three comma-separated values in cycle.
        installedAgo(2 * DAY);
        long installTime = App.getPrefs().getLong("install_time", 0);
        App.getPrefs().edit().putString("cycle", "0.2,0.7,1.5").commit();
        App.addEvent(new Event(installTime + DAY, "new case"));

        StatActivity stat = Host.open(StatActivity.class, "cycle");
        assertEquals(Arrays.asList(0.2f, 0.7f, 1.5f), Host.y(stat, R.id.day_chart));
        int primary = stat.getColor(R.color.primary), warn = stat.getColor(R.color.warn), warn2 = stat.getColor(R.color.warn2);
        // Each bar takes a colour by its value: 0.2 gets primary, 0.7 gets warn and 1.5 gets
        // warn2, so the colour thresholds lie between these values.
        assertEquals(Arrays.asList(primary, warn, warn2), Host.data(stat, R.id.day_chart).getColors());
        // The event dated one day after install is attached to bar 1 as its data object, and bar
        // 1's label is that day's date in yyyyMMdd form.
        assertEquals("new case", Host.data(stat, R.id.day_chart).getEntries().get(1).a());
        assertEquals(new SimpleDateFormat("yyyyMMdd").format(new Date(installTime + DAY)), label(stat, R.id.day_chart, 1));
        assertEquals("Cycles", ((TextView) stat.findViewById(R.id.chart_title)).getText());
    }

    @Test
    public void weeksStartOnTheLocalesFirstDayAcrossDaylightSaving() {
        Locale locale = Locale.getDefault();
        TimeZone zone = TimeZone.getDefault();
        // The German locale starts weeks on Monday, and the Berlin zone has daylight-saving shifts
        // for the weeks to cross.
        Locale.setDefault(Locale.GERMANY);
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
        try {
            App.updateDayStart();
            Calendar sunday = Calendar.getInstance();
            sunday.add(Calendar.DAY_OF_YEAR, -365);
            // Setting the hour to noon keeps the wall-clock time away from midnight, so adding
            // whole days across a daylight-saving change still lands on the intended date.
            sunday.set(Calendar.HOUR_OF_DAY, 12);
            // Steps back to the Sunday of the current week. DAY_OF_WEEK is 1 for Sunday, so a
            // Wednesday (4) goes back 3 days.
            sunday.add(Calendar.DAY_OF_YEAR, -((sunday.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY) % 7));
            // The 372 ones cover every day from install to today: 365 days back, up to 6 more days
            // to reach Sunday, and today.
            App.getPrefs().edit().putLong("install_time", sunday.getTimeInMillis())
                    .putString("cycle", String.join(",", Collections.nCopies(372, "1"))).commit();

            StatActivity stat = Host.open(StatActivity.class, "cycle");
            List<Float> weeks = Host.y(stat, R.id.week_chart);
            // The install Sunday is the last day of a week that starts on Monday, so the first
            // week holds one day and sums to 1.
            assertEquals(1f, weeks.get(0), 0);
            for (float week : weeks) {
                // No week may exceed 7 days of value 1, including the weeks that contain a 23-hour
                // or 25-hour day.
                assertTrue(weeks.toString(), week <= 7);
            }
            // Six days before that Sunday is the Monday that opens its week, and the first week's
            // label shows that date.
            sunday.add(Calendar.DAY_OF_YEAR, -6);
            assertEquals(new SimpleDateFormat("yyyyMMdd").format(sunday.getTime()), label(stat, R.id.week_chart, 0));
        } finally {
            // The locale and time zone defaults are JVM-wide, so they are put back even when an
            // assertion fails.
            Locale.setDefault(locale);
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void temperatureCandlesSpanEachDaysRange() {
        installedAgo(DAY);
        // Each day's pair gives a candle with its numbers divided by 10: 250~300 becomes a candle
        // from 25 to 30, and 280~420 one from 28 to 42.
        App.getPrefs().edit().putString("temper", "250~300,280~420").commit();

        List<?> candles = Host.data(Host.open(TemperActivity.class, null), R.id.day_chart).getEntries();
        assertEquals(30f, ((j) candles.get(0)).getHigh(), 0);
        assertEquals(25f, ((j) candles.get(0)).getLow(), 0);
        assertEquals(42f, ((j) candles.get(1)).getHigh(), 0);
        assertEquals(28f, ((j) candles.get(1)).getLow(), 0);
    }

    @Test
    public void capacityBarsAverageTheSessionsOfEachMonth() {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.MONTH, -2);
        long installTime = cal.getTimeInMillis();
        App.getPrefs().edit().putLong("install_time", installTime).putInt("capacity_factor", 1).commit();
        // With capacity_factor 1, the expected 950 matches the mean of 540 / (80 - 20) × 100 = 900
        // and 600 / (80 - 20) × 100 = 1000. The second bar has no session and shows 0.
        App.addSession(new Session(0, installTime, installTime + DAY / 12, 0, 20, 80, 540));
        App.addSession(new Session(0, installTime, installTime + DAY / 12, 0, 20, 80, 600));

        CapacityActivity capacity = Host.open(CapacityActivity.class, null);
        assertEquals(Arrays.asList(950f, 0f), Host.y(capacity, R.id.capacity_chart));
        assertEquals("Estimated 1000mAh, design 1000mAh",
                ((TextView) capacity.findViewById(R.id.chart_subtitle)).getText().toString());
        assertEquals(View.VISIBLE, capacity.findViewById(R.id.more_stat).getVisibility());
    }

    @Test
    public void chargeBarsGiveTheMahOfEachLevelOnATimeAxis() {
        long t0 = System.currentTimeMillis();
        // The record lists are static on MainService, so they are cleared before being filled.
        MainService.chargeTimes.clear();
        MainService.chargeValues.clear();
        MainService.chargeTimes.addAll(Arrays.asList(t0, t0 + 600000, t0 + 1200000));
        // Three records, ten minutes apart, at levels 50, 51 and 52, with last arguments 0, 30 and
        // 65. Each bar is the rise to the next record (30 - 0 = 30, then 65 - 30 = 35), labelled
        // by the level it starts from, so bar 1 reads 51%.
        MainService.chargeValues.addAll(Arrays.asList(App.packRecord(true, 150, 50, 300, 400, 0),
                App.packRecord(true, 150, 51, 300, 400, 30), App.packRecord(true, 150, 52, 300, 400, 65)));

        ChargeActivity charge = Host.open(ChargeActivity.class, null);
        assertEquals(Arrays.asList(30f, 35f), Host.y(charge, R.id.capacity_chart));
        assertEquals("51%", label(charge, R.id.capacity_chart, 1));
        // The 150 passed in each record shows as 1.5 on the current chart.
        assertEquals(Arrays.asList(1.5f, 1.5f, 1.5f), Host.y(charge, R.id.current_chart));
        // The level chart's x is seconds since the first record, so 600 reads 10m0s. After the
        // toggle it reads in hours: 600 / 3600 ≈ 0.17, shown as 0.2h.
        assertEquals("10m0s", label(charge, R.id.level_chart, 600));
        charge.findViewById(R.id.toggle_time_axis).performClick();
        assertEquals("0.2h", label(charge, R.id.level_chart, 600));
    }

    @Test
    public void dischargeBarsStackPluggedAndUnpluggedMinutes() {
        long t0 = System.currentTimeMillis();
        MainService.dischargeTimes.clear();
        MainService.dischargeValues.clear();
        MainService.dischargeTimes.addAll(Arrays.asList(t0, t0 + 600000, t0 + 1800000));
        // The device is plugged at 0 minutes and unplugged at 10 and 30. The first stacked bar
        // therefore splits into 10 minutes plugged and the 20 unplugged minutes from 10 to 30.
        MainService.dischargeValues.addAll(Arrays.asList(App.packRecord(true, 0, 50, 300, 400, 0),
                App.packRecord(false, 0, 50, 300, 400, 0), App.packRecord(false, 0, 49, 300, 400, 0)));

        DischargeActivity discharge = Host.open(DischargeActivity.class, null);
        c bar = (c) Host.data(discharge, R.id.capacity_chart).getEntries().get(0);
        assertEquals(10f, bar.getYVals()[0], 1e-4);
        assertEquals(20f, bar.getYVals()[1], 1e-4);
        // The plugged part of the stack uses warn2 and the unplugged part uses primary.
        assertEquals(Arrays.asList(discharge.getColor(R.color.warn2), discharge.getColor(R.color.primary)),
                Host.data(discharge, R.id.capacity_chart).getColors());
        // With no event added, the bar's data object stays null.
        assertNull(Host.data(discharge, R.id.capacity_chart).getEntries().get(0).a());
    }
}
