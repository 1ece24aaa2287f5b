/*
 * Shows a bottom-anchored, full-width popup with the "title" extra as text and an icon chosen by
 * the "channel" extra. While the popup exists, it listens for "battery" broadcasts. On the "alarm"
 * channel it finishes itself once App.isLevelAlarm no longer reports an alarm for the current
 * level and charging state. The receiver is registered in onCreate and removed in onDestroy.
 */
package com.x1y9.app;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.x1y9.app.util.AppUtils;
import com.x1y9.app.util.ObjectUtils;
import com.x1y9.battery.R;

public class PopupAlarm extends Activity {
    private BroadcastReceiver batteryReceiver;
    private String channel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_popup);
        // A tap outside the window dismisses the popup.
        setFinishOnTouchOutside(true);

        String content = AppUtils.getIntentExtra(this, "title");
        channel = AppUtils.getIntentExtra(this, "channel");

        getWindow().setGravity(Gravity.BOTTOM); // set position to bottom;
        // Full screen width, with height wrapping the content.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        ((TextView) findViewById(R.id.popup_content)).setText(ObjectUtils.nullToEmpty(content));
        ((ImageView) findViewById(R.id.popup_icon)).setImageResource(
                "screen".equals(channel)
                    ? R.drawable.screen
                    : "temp".equals(channel)
                        ? R.drawable.temper
                        : R.drawable.icon
        );

        batteryReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    // stop alarm once neither alarm condition holds;
                    boolean stopAlarm = !App.isLevelAlarm(App.getBatteryLevelPercent(), App.isCharging());

                    // Popups on other channels, such as "screen" or "temp", stay until the user
                    // closes them.
                    if (stopAlarm && "alarm".equals(channel)) {
                        PopupAlarm.this.finish();
                    }
                } catch (Exception e) {
                    // ignore
                }
            }
        };
        App.registerReceiverCompat(this, batteryReceiver, new IntentFilter("battery"));
    }

    @Override
    public void onDestroy() {
        try {
            // Unregistering a receiver that is not registered throws, so the error is ignored and
            // super.onDestroy still runs.
            unregisterReceiver(batteryReceiver);
        } catch (Exception e) {
            // ignore
        }
        super.onDestroy();
    }
}
