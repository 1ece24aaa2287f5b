/*
 * Hosts the app's preference screen. Clicks on four entries open the pay, event or FAQ screens, or
 * the system notification settings. While resumed, the activity listens for preference changes on
 * App.getPrefs(). It starts or stops MainService from the main switch, copies each notify switch
 * onto its matching popup switch, and shows help or warning dialogs. Summaries are refreshed on
 * every resume and after every change, so they track the stored values.
 */
package com.x1y9.app;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.SwitchPreference;
import android.provider.Settings;
import android.widget.TextView;
import android.widget.Toast;

import com.x1y9.app.util.AppUtils;
import com.x1y9.app.util.ObjectUtils;
import com.x1y9.battery.R;

public class SettingActivity extends PreferenceActivity implements
        Preference.OnPreferenceClickListener, SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * The version title comes from PayManager; the battery info summary uses the stored text, or
     * the localized default when that text is blank.
     */
    private void refreshSummaries() {
        findPreference("app_version").setTitle(PayManager.getTitle(true));

        findPreference("battery_info").setSummary(
                ObjectUtils.firstNonBlank(
                    App.getPrefs().getString("battery_info", ""),
                    App.getLocalizedString(R.string.battery_info_default)));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Preferences are added before setContentView, and the findPreference calls below depend
        // on that order.
        addPreferencesFromResource(R.xml.preferences);
        setContentView(R.layout.activity_setting);

        ((TextView) findViewById(R.id.title)).setText(R.string.setting);

        findPreference("alarm_notify_setting").setOnPreferenceClickListener(this);
        findPreference("event_entry").setOnPreferenceClickListener(this);
        findPreference("help_ack").setOnPreferenceClickListener(this);
        findPreference("app_version").setOnPreferenceClickListener(this);
        findPreference("app_version").setSummary("3.3.0" + "P");
    }

    @Override
    protected void onPause() {
        App.getPrefs().unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        Intent intent = null;
        if ("app_version".equals(preference.getKey())) {
            intent = new Intent(this, PayActivity.class);
        } else if ("event_entry".equals(preference.getKey())) {
            intent = new Intent(this, EventActivity.class);
        } else if ("help_ack".equals(preference.getKey())) {
            intent = new Intent(this, FaqActivity.class);
        } else if ("alarm_notify_setting".equals(preference.getKey())) {
            // Opens this app's own notification page by passing its package name as the extra.
            Intent notifyIntent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            notifyIntent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
            try {
                startActivity(notifyIntent);
            } catch (Throwable th) {
                // Any failure to start that screen ends in a toast instead of a crash.
                Toast.makeText(App.getInstance(),
                        R.string.alarm_notify_setting_error, Toast.LENGTH_SHORT).show();
            }
        }

        if (intent != null) {
            startActivity(intent);
        }

        // Returning false leaves the click unconsumed, so the preference's default click handling
        // still runs.
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        App.getPrefs().registerOnSharedPreferenceChangeListener(this);
        refreshSummaries();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if ("app_switch".equals(key)) {
            // The switch is read with a default of true; turning it off also shows a warning
            // dialog.
            boolean running = App.getPrefs().getBoolean("app_switch", true);
            MainService.setRunning(running, this);
            if (!running) {
                AppUtils.showMessageDialog(this, R.string.app_switch_warning);
            }
        } else if ("alarm_notify".equals(key)) {
            ((SwitchPreference) findPreference("alarm_popup")).setChecked(App.getPrefs().getBoolean("alarm_notify", true));
        } else if ("enable_temp_notify".equals(key)) {
            ((SwitchPreference) findPreference("enable_temp_popup")).setChecked(App.getPrefs().getBoolean(key, true));
        } else if ("enable_screen_notify".equals(key)) {
            ((SwitchPreference) findPreference("enable_screen_popup")).setChecked(App.getPrefs().getBoolean(key, true));
        } else if (ObjectUtils.containsAny(key, new String[] { "alarm_popup", "enable_temp_popup", "enable_screen_popup" })) {
            // setChecked above stores a changed value, which comes back through this method under
            // the popup key. Help is shown only when a popup switch ends up on.
            if (App.getPrefs().getBoolean(key, true)) {
                AppUtils.showMessageDialog(this, R.string.alarm_popup_help);
            }
        }

        // Runs after every change, whichever branch was taken.
        refreshSummaries();
    }
}
