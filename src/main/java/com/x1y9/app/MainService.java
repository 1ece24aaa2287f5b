/*
 * Keeps the battery history as a foreground service. Each ACTION_BATTERY_CHANGED update is packed
 * into the static lists of the run for the current charging state. When that state flips, the
 * finished run is saved as a Session before the new state's lists are cleared. Each update also
 * adds to the day's cycle count and temperature range in App's CSV series, switches three
 * edge-triggered alarms, rewrites the ongoing notification and sends the "battery" broadcast that
 * screens refresh on. Screen-on and screen-off broadcasts track the screen time of the running
 * run.
 */
package com.x1y9.app;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.BatteryManager;
import android.os.Build;
import android.os.IBinder;

import app.message.core.ServiceBinder;

import com.x1y9.app.model.Session;
import com.x1y9.app.util.AppUtils;
import com.x1y9.app.util.ObjectUtils;
import com.x1y9.battery.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The battery monitor: samples each battery update into the running charge or discharge run,
 * saves a session when the charging state changes, keeps the daily series and raises the alarms.
 * Every screen reads what it keeps here and refreshes on its "battery" broadcast.
 */
public class MainService extends Service {
    // The current (or last) charge run and discharge run: times in epoch ms, values packed by
    // App.packRecord.
    public static List<Long> chargeValues = new ArrayList<>();
    public static List<Long> chargeTimes = new ArrayList<>();
    public static List<Long> dischargeValues = new ArrayList<>();
    public static List<Long> dischargeTimes = new ArrayList<>();

    /**
     * Set from App.isScreenOn in onCreate, and kept up to date afterwards by the screen
     * broadcasts.
     */
    public static boolean screenOn;
    // Epoch seconds of the last screen-on.
    public static long lastScreenTime;

    /**
     * Id 1 is the foreground notification. Each alarm posts and cancels under its own id, so one
     * alarm never replaces another.
     */
    private static final int ID_SERVICE = 1, ID_ALARM = 2, ID_TEMP = 3, ID_SCREEN = 4;

    private BroadcastReceiver receiver;
    // Null until the first battery update, which starts a run.
    private Boolean lastCharging;
    /**
     * Stays -1 until the first update, so the cycle count skips that first sample.
     */
    private int lastLevel = -1;
    /**
     * The time, level and charge counter at which the running run began. endRun reads these before
     * onBattery overwrites them for the next run.
     */
    private long runStart;
    private int runStartLevel;
    private int runStartCounter;
    // Screen-on ms of the running run, up to the last screen-off.
    private long runScreenMs;
    /**
     * Alarm states as of the last update. alarm is only called when a new state differs from
     * these, so each notification is posted once per entry into its condition.
     */
    private boolean batteryAlarm, tempAlarm, screenAlarm;

    public static void setRunning(boolean running, Context context) {
        Intent intent = new Intent(context, MainService.class);
        if (!running) {
            context.stopService(intent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        startForeground(ID_SERVICE, App.buildNotification(getString(R.string.app_name), "service", null, false, true));
        screenOn = App.isScreenOn();
        // The real screen-on time is not known at start, so the open span is counted from now.
        lastScreenTime = System.currentTimeMillis() / 1000;
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
                    screenOn = true;
                    lastScreenTime = System.currentTimeMillis() / 1000;
                } else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                    onScreenOff();
                } else {
                    onBattery(intent);
                }
            }
        };
        IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        // Registering for the sticky battery broadcast delivers the current state at once, so the
        // first run starts without waiting for a change.
        App.registerReceiverCompat(this, receiver, filter);
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new ServiceBinder();
    }

    // Screen-on ms within the running run, the span still open included.
    private long runScreenMs(long now) {
        // Counts from the later of the screen-on time and the run start. For example, a run
        // started at 10,000 ms, with the screen on since 4 s and now at 25,000 ms, adds 15,000 ms.
        return runScreenMs + (screenOn ? now - Math.max(lastScreenTime * 1000, runStart) : 0);
    }

    private void onScreenOff() {
        List<String> hours = new ArrayList<>();
        for (Double h : App.getScreenHours()) {
            hours.add(h == null ? null : String.valueOf(h));
        }
        App.saveCsvValues("screen", hours);
        // This is taken before screenOn goes false, because runScreenMs only adds the open span
        // while screenOn is true.
        runScreenMs = runScreenMs(System.currentTimeMillis());
        screenOn = false;
    }

    private void onBattery(Intent intent) {
        long now = System.currentTimeMillis();
        SharedPreferences prefs = App.getPrefs();
        int level = App.getBatteryLevelPercent();
        boolean charging = App.isCharging();
        int temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
        int voltage = App.getVoltage();
        int currentNow = App.getCurrentNow();
        // The unit is fixed once, from the first usable reading. Readings of 0 and
        // Integer.MIN_VALUE are skipped, so the pref stays 0 until a usable one arrives. For
        // example, -1,500,000 sets 1000 and -1,500 sets 1.
        if (prefs.getInt("current_factor", 0) == 0 && currentNow != 0 && currentNow != Integer.MIN_VALUE) {
            // Devices report microamperes or milliamperes.
            prefs.edit().putInt("current_factor", Math.abs(currentNow) >= 10000 ? 1000 : 1).apply();
        }
        int current = App.getAverageCurrent();
        int counter = App.getChargeCounter();

        // A null lastCharging means this is the first update. Otherwise, only a flip of the
        // charging state ends the run.
        if (lastCharging == null || lastCharging != charging) {
            if (lastCharging != null) {
                // Must run before the run fields are reset and lastCharging is updated, because
                // endRun saves the old run and reads its kind from lastCharging.
                endRun(now, level, counter);
            }
            (charging ? chargeValues : dischargeValues).clear();
            (charging ? chargeTimes : dischargeTimes).clear();
            // Only the new state's lists were cleared, so the other state's run stays as its last
            // one. The new run's start values are taken from this update.
            runStart = now;
            runStartLevel = level;
            runStartCounter = counter;
            runScreenMs = 0;
        }
        (charging ? chargeValues : dischargeValues).add(App.packRecord(charging, current, level, temperature, voltage,
                capacitySinceStart(counter)));
        (charging ? chargeTimes : dischargeTimes).add(now);

        // The day index of this update in App's daily series. The cycle, temperature and status
        // icon code all use it.
        int day = App.getDayIndex(now / 1000);
        // Cycles only grow when the level has moved since the last update. The amount added to
        // today's value is App.getCapacityRatio of the two levels.
        if (lastLevel != -1 && level != lastLevel) {
            List<String> cycles = App.readCsvValues("cycle", day);
            cycles.set(day, String.valueOf(ObjectUtils.toDouble(cycles.get(day)) + App.getCapacityRatio(level, lastLevel)));
            App.saveCsvValues("cycle", cycles);
        }
        List<String> tempers = App.readCsvValues("temper", day);
        // The day's range is kept as "min~max". A missing bound takes the reading itself, so a
        // first reading of 305 stores "305~305" and a later 320 makes it "305~320".
        Integer[] range = App.parseRange(tempers.get(day));
        tempers.set(day, (range[0] == null ? temperature : Math.min(range[0], temperature)) + "~"
                + (range[1] == null ? temperature : Math.max(range[1], temperature)));
        App.saveCsvValues("temper", tempers);
        // Stored last, so that the next update compares against this one.
        lastLevel = level;
        lastCharging = charging;

        // On a change of state, alarm posts or cancels the notification. Speech follows only when
        // the notification was actually posted and "alarm_voice" is on.
        boolean battery = App.isLevelAlarm(level, charging);
        if (battery != batteryAlarm) {
            String text = AppUtils.fillPlaceholders(getString(charging ? R.string.alarm_high : R.string.alarm_low), "" + level);
            if (alarm(battery, ID_ALARM, "alarm", prefs.getBoolean("alarm_notify", true),
                    prefs.getBoolean("alarm_popup", true), text) && prefs.getBoolean("alarm_voice", false)) {
                App.speak(text);
            }
        }
        batteryAlarm = battery;
        boolean temp = temperature >= App.getTempThreshold();
        if (temp != tempAlarm) {
            // temperature / 10f shows the tenths as degrees; for example, 450 becomes 45.0.
            alarm(temp, ID_TEMP, "temp", prefs.getBoolean("enable_temp_notify", true),
                    prefs.getBoolean("enable_temp_popup", true),
                    AppUtils.fillPlaceholders(getString(R.string.alarm_temp), "" + temperature / 10f));
        }
        tempAlarm = temp;
        // Whole minutes since the last screen-on, or 0 with the screen off. For example, a screen
        // on for 41.5 minutes gives 41.
        long screenMinutes = screenOn ? (now / 1000 - lastScreenTime) / 60 : 0;
        boolean screen = screenOn && screenMinutes >= App.getScreenThreshold();
        if (screen != screenAlarm) {
            alarm(screen, ID_SCREEN, "screen", prefs.getBoolean("enable_screen_notify", true),
                    prefs.getBoolean("enable_screen_popup", true),
                    AppUtils.fillPlaceholders(getString(R.string.alarm_screen), "" + screenMinutes));
        }
        screenAlarm = screen;

        // Calling startForeground again with the same id updates the ongoing notification with
        // this update's level, temperature, state and status icon.
        startForeground(ID_SERVICE, App.buildNotification(AppUtils.fillPlaceholders(getString(R.string.service_status),
                "" + level, "" + temperature / 10f, getString(charging ? R.string.charging : R.string.discharging)),
                "service", statusIcon(level, temperature, day), false, true));
        // Sent after every value above has been stored, so screens that refresh on it read this
        // sample.
        sendBroadcast(new Intent("battery"));
    }

    // mAh gained or used since the run started; 0 where the counter reads nothing.
    private int capacitySinceStart(int counter) {
        // Dividing by 1000 turns the counter difference into mAh. For example, 1,540,000 against a
        // start of 1,000,000 gives 540. A counter of 0 or less at either end gives 0.
        return counter > 0 && runStartCounter > 0 ? Math.abs(counter - runStartCounter) / 1000 : 0;
    }

    private void endRun(long now, int level, int counter) {
        // Kind 0 for a charge run and 1 for a discharge run, taken from the state that just ended.
        Session session = new Session(lastCharging ? 0 : 1, runStart, now, runScreenMs(now), runStartLevel, level,
                capacitySinceStart(counter));
        // A run that Session.isSave rejects adds no session and sets no factor.
        if (!session.isSave()) {
            return;
        }
        App.addSession(session);
        SharedPreferences prefs = App.getPrefs();
        int factor = session.calcuCapacityFactor();
        // The first nonzero factor from a charge session is kept, and later sessions never replace
        // it.
        if (lastCharging && prefs.getInt("capacity_factor", 0) == 0 && factor != 0) {
            prefs.edit().putInt("capacity_factor", factor).apply();
        }
    }

    /**
     * Posts the alarm's notification on entering its condition if notify is on, and cancels it on
     * leaving. True when it was posted.
     */
    private boolean alarm(boolean raised, int id, String channel, boolean notify, boolean popup, String text) {
        if (!raised) {
            App.notificationManager.cancel(id);
            return false;
        }
        if (notify) {
            App.notificationManager.notify(id, App.buildNotification(text, channel, null, popup, false));
        }
        return notify;
    }

    private Bitmap statusIcon(int level, int temperature, int day) {
        String statusIcon = App.getPrefs().getString("status_icon", "");
        if ("level".equals(statusIcon)) {
            return AppUtils.createBadgeIcon("" + level, batteryAlarm);
        } else if ("cycle_today".equals(statusIcon)) {
            return AppUtils.createTwoLineIcon(App.formatDecimal(
                    ObjectUtils.toDouble(App.loadDoubleSeries("cycle", day).get(day)), false), "cyc");
        } else if ("temperature".equals(statusIcon)) {
            return AppUtils.createTwoLineIcon("" + temperature / 10, "℃");
        } else if ("screen_today".equals(statusIcon)) {
            return AppUtils.createTwoLineIcon(App.formatSmallDecimal(
                    ObjectUtils.toDouble(App.getScreenHours().get(day)), false), "h");
        }
        // Any other value, including the empty default, gives no icon.
        return null;
    }
}
