/*
 * Runs MainService against simulated battery and screen broadcasts and checks what reaches the
 * rest of the app. That covers chart samples, saved sessions, the capacity estimate, daily cycles,
 * screen hours and temperature ranges, and alarm notifications with their popups and speech. It
 * also covers the stop from settings, current-unit detection and the session threshold. Each test
 * starts from an unplugged battery at 50% and 30.0 degrees, with the service already holding that
 * first sample.
 */
package com.x1y9.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import a.a.a.a.c.j;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.BatteryManager;
import android.preference.SwitchPreference;
import android.speech.tts.TextToSpeech;
import android.widget.ListView;

import com.x1y9.battery.R;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTextToSpeech;

@RunWith(RobolectricTestRunner.class)
public class MainServiceTest {
    @Before
    public void start() {
        Host.battery(50, 0, 300);
        Host.startService();
    }

    private static Notification posted(String channel) {
        // The first notification on that channel, or null if none has been posted.
        for (Notification n : shadowOf(App.notificationManager).getAllNotifications()) {
            if (channel.equals(n.getChannelId())) {
                return n;
            }
        }
        return null;
    }

    @Test
    public void samplesReachTheChargeAndDischargeScreens() {
        Host.battery(49, 0, 305);
        // The sticky 50% sample from setup and this 49% one form the discharge run.
        assertEquals(Arrays.asList(50f, 49f), Host.y(Host.open(DischargeActivity.class, null), R.id.level_chart));

        // Plugging in ends the discharge run and starts a charge run holding just this sample.
        Host.battery(49, 2, 310);
        ChargeActivity charge = Host.open(ChargeActivity.class, null);
        assertEquals(Arrays.asList(49f), Host.y(charge, R.id.level_chart));
        // The temperature of 310 tenths shows as 31, and the 4000 mV voltage from Host.battery
        // shows as 4.
        assertEquals(Arrays.asList(31f), Host.y(charge, R.id.temper_chart));
        assertEquals(Arrays.asList(4f), Host.y(charge, R.id.voltage_chart));
        // The discharge run stays as the last one.
        assertEquals(2, MainService.dischargeValues.size());
        // The service's own foreground notification.
        assertNotNull(posted("service"));
    }

    @Test
    public void aChargeOfSixtyPercentSavesASessionAndEstimatesTheCapacity() {
        // With the screen off, runScreenMs adds no open span to the sessions ended below.
        Host.broadcast(Intent.ACTION_SCREEN_OFF);
        Host.setBatteryProperty(BatteryManager.BATTERY_PROPERTY_CHARGE_COUNTER, 1000000);
        // The switch to charging at 20% ends the discharge run and starts a charge run whose start
        // counter is 1,000,000.
        Host.battery(20, 2, 300);
        Host.setBatteryProperty(BatteryManager.BATTERY_PROPERTY_CHARGE_COUNTER, 1540000);
        Host.battery(80, 2, 300);
        // Unplugging ends the charge run. 1,540,000 minus 1,000,000, divided by 1000, gives 540
        // mAh over 60 points, which matches the 900 mAh checked below.
        Host.battery(80, 0, 300);

        // The first saved charge session sets capacity_factor.
        assertEquals(1, App.getPrefs().getInt("capacity_factor", 0));
        ListView sessions = Host.open(SessionActivity.class, "charge").findViewById(android.R.id.list);
        assertEquals(1, sessions.getAdapter().getCount());
        assertEquals("Estimated 900mAh, design 1000mAh", App.getCapacitySummary());
    }

    @Test
    public void cyclesScreenHoursAndTemperaturesReachTheirScreens() {
        // The screen went on 6 minutes ago.
        MainService.lastScreenTime -= 6 * 60;
        // The drop from 50 to 49 adds to today's cycles, and the reading of 320 widens today's
        // range to 300~320.
        Host.battery(49, 0, 320);
        // Turning the screen off saves today's screen hours: here 6 minutes, which is 0.1 h.
        Host.broadcast(Intent.ACTION_SCREEN_OFF);

        List<Float> cycles = Host.y(Host.open(StatActivity.class, "cycle"), R.id.day_chart);
        assertEquals((float) App.getCapacityRatio(49, 50), cycles.get(cycles.size() - 1), 1e-6);
        float hours = 0;
        for (float h : Host.y(Host.open(StatActivity.class, "screen"), R.id.day_chart)) {
            hours += h;
        }
        assertEquals(0.1f, hours, 1e-4);
        List<?> candles = Host.data(Host.open(TemperActivity.class, null), R.id.day_chart).getEntries();
        j today = (j) candles.get(candles.size() - 1);
        // 32 and 30 degrees come from the readings of 320 and 300 tenths seen today.
        assertEquals(32f, today.getHigh(), 0);
        assertEquals(30f, today.getLow(), 0);
    }

    @Test
    public void alarmsPostTheirNotificationsPopupsAndSpeech() {
        App.getPrefs().edit().putBoolean("alarm_voice", true).commit();
        // 15% unplugged and 45.0 degrees raise the level and temperature alarms together. Both
        // popups default to on, so both notifications carry a full-screen intent.
        Host.battery(15, 0, 450);
        assertNotNull(posted("alarm").fullScreenIntent);
        assertNotNull(posted("temp").fullScreenIntent);
        // The speech engine comes up.
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        Host.idle();
        assertEquals("Battery down to 15%, plug in the charger",
                shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());

        PopupAlarm popup = Robolectric.buildActivity(PopupAlarm.class, new Intent(App.getInstance(), PopupAlarm.class)
                .putExtra("channel", "alarm")).setup().get();
        // Back to normal: both alarms clear, their notifications are cancelled and the open popup
        // finishes, leaving only the service's notification.
        Host.battery(50, 0, 300);
        assertTrue(popup.isFinishing());
        assertEquals(1, shadowOf(App.notificationManager).size());

        // The screen now counts as on for 41 minutes, and the next update is expected to raise the
        // screen alarm.
        MainService.lastScreenTime -= 41 * 60;
        Host.battery(50, 0, 300);
        assertNotNull(posted("screen"));
    }

    @Test
    public void notifyOffPostsNoAlarm() {
        // With notify off the level alarm posts nothing, and with popup off the temperature alarm
        // posts without a full-screen intent.
        App.getPrefs().edit().putBoolean("alarm_notify", false).putBoolean("enable_temp_popup", false).commit();
        Host.battery(15, 0, 450);
        assertNull(posted("alarm"));
        assertNull(posted("temp").fullScreenIntent);
    }

    @Test
    public void appSwitchOffStopsTheService() {
        SettingActivity settings = Host.open(SettingActivity.class, null);
        ((SwitchPreference) settings.findPreference("app_switch")).setChecked(false);
        assertEquals(MainService.class.getName(),
                shadowOf(App.getInstance()).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void currentFactorFollowsTheDevicesUnit() {
        // Integer.MIN_VALUE is skipped as a reading, so the unit stays undetected at 0.
        Host.setBatteryProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW, Integer.MIN_VALUE);
        Host.battery(49, 0, 300);
        assertEquals(0, App.getPrefs().getInt("current_factor", 0));

        Host.setBatteryProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW, -1500000);
        // The absolute value of -1,500,000 is at least 10,000, so the factor becomes 1000.
        Host.battery(48, 0, 300);
        assertEquals(1000, App.getPrefs().getInt("current_factor", 0));
        // This is the run's third sample (50%, 49%, 48%), read back after the factor was set.
        assertEquals(-150, App.unpackCurrent(MainService.dischargeValues.get(2)));
    }

    @Test
    public void aRunShorterThanTheSessionThresholdIsNotSaved() {
        // From 50% down to 31% unplugged, then plugged in at the same level, which ends the
        // discharge run.
        Host.battery(31, 0, 300);
        Host.battery(31, 2, 300);
        // Under the default threshold, no discharge session is kept.
        assertEquals(0, App.loadSessions("discharge", false).size());
        Host.battery(31, 0, 300);
        // Even with "thresh_session" set to "10", the run from 31% to 31% is not kept.
        App.getPrefs().edit().putString("thresh_session", "10").commit();
        Host.battery(31, 2, 300);
        assertEquals(0, App.loadSessions("discharge", false).size());
    }
}
