/*
 * Drives the app under Robolectric the way a device would: sticky battery broadcasts, plain
 * broadcasts and battery-manager properties. Each send is followed by running the main looper, so
 * receivers have run before a test checks anything. It also starts MainService through the app's
 * own start path, opens screens with a "source" extra and reads chart values.
 */
package com.x1y9.app;

import static org.robolectric.Shadows.shadowOf;

import a.a.a.a.c.DataSet;
import a.a.a.a.c.m;

import android.app.Activity;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;

import com.github.mikephil.charting.charts.BarLineChartBase;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

/** What the device and the user do to the app under Robolectric. */
class Host {
    /** The device's sticky battery broadcast; plugged 0 unplugged, 1 AC, 2 USB. */
    static void battery(int level, int plugged, int temperature) {
        Intent intent = new Intent(Intent.ACTION_BATTERY_CHANGED);
        intent.putExtra(BatteryManager.EXTRA_LEVEL, level);
        // A scale of 100 makes the level a percentage.
        intent.putExtra(BatteryManager.EXTRA_SCALE, 100);
        intent.putExtra(BatteryManager.EXTRA_PLUGGED, plugged);
        intent.putExtra(BatteryManager.EXTRA_TEMPERATURE, temperature);
        intent.putExtra(BatteryManager.EXTRA_VOLTAGE, 4000);
        // Sent sticky, so a receiver registered later, such as the service's in onCreate, gets
        // this state at once.
        App.getInstance().sendStickyBroadcast(intent);
        idle();
    }

    static void broadcast(String action) {
        App.getInstance().sendBroadcast(new Intent(action));
        idle();
    }

    static void idle() {
        // Runs every task queued on the main looper, which is where the broadcasts are delivered.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void setBatteryProperty(int property, int value) {
        shadowOf(App.getInstance().getSystemService(BatteryManager.class)).setIntProperty(property, value);
    }

    /** Starts the monitor as the app does, on a fresh process's empty runs. */
    static MainService startService() {
        // These runs are static and outlive a service instance, so they are emptied to start as a
        // fresh process would.
        MainService.chargeValues.clear();
        MainService.chargeTimes.clear();
        MainService.dischargeValues.clear();
        MainService.dischargeTimes.clear();
        // setRunning records the start intent, and the service is then built from that intent and
        // created, which registers its receiver.
        MainService.setRunning(true, App.getInstance());
        MainService service = Robolectric.buildService(MainService.class,
                shadowOf(App.getInstance()).getNextStartedService()).create().get();
        // Delivers the sticky battery intent to the new receiver, which starts the first run.
        idle();
        return service;
    }

    static <T extends Activity> T open(Class<T> activity, String source) {
        // setup takes the activity through create, start and resume. The source extra is what
        // MainActivity passes to StatActivity to pick "cycle" or "screen".
        return Robolectric.buildActivity(activity, new Intent(App.getInstance(), activity).putExtra("source", source))
                .setup().get();
    }

    static DataSet data(Activity activity, int chartId) {
        return ((BarLineChartBase) activity.findViewById(chartId)).getData().a(0);
    }

    static List<Float> y(Activity activity, int chartId) {
        List<Float> y = new ArrayList<>();
        // Collects the y value of each entry, in the order the chart holds them.
        for (m entry : data(activity, chartId).getEntries()) {
            y.add(entry.getY());
        }
        return y;
    }
}
