package com.x1y9.app;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.x1y9.battery.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command: the app as a device starts it, with the battery state given by
 * -Dlevel, -Dplugged and -Dtemperature. Left out of the default test run.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void start() {
        Host.battery(Integer.getInteger("level", 50), Integer.getInteger("plugged", 0),
                Integer.getInteger("temperature", 300));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Robolectric.buildService(MainService.class, shadowOf(main).getNextStartedService()).create();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println(main.getTitle());
        for (int id : new int[]{R.id.main_charge, R.id.main_discharge, R.id.main_capacity, R.id.main_cycle,
                R.id.main_screen, R.id.main_temperature, R.id.main_setting}) {
            View row = main.findViewById(id);
            System.out.println("  " + ((TextView) row.findViewById(R.id.session_title)).getText() + ": "
                    + ((TextView) row.findViewById(R.id.session_detail)).getText());
        }
    }
}
