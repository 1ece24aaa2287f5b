/*
 * Shows the purchase and key-binding screen and keeps its rows in step with the stored verify
 * result. refreshViews decides what is visible from PayManager.getVerifyResult() and the freeMode
 * flag; it runs once in onCreate and again whenever the "verify_result" preference changes. That
 * listener is registered on App.getPrefs() only between onResume and onPause. Unbinding runs
 * VerifyTask, which clears the key off the UI thread behind the progress dialog built in onCreate.
 * Repeated taps on the expired tip cycle the shared log level.
 */
package com.x1y9.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.x1y9.app.util.AppUtils;
import com.x1y9.app.util.ObjectUtils;
import com.x1y9.battery.R;

public class PayActivity extends Activity implements View.OnClickListener {
    private SharedPreferences prefs;
    private boolean freeMode; // 免费模式
    private int tapCount = 0;
    private SharedPreferences.OnSharedPreferenceChangeListener prefChangeListener;
    private ProgressDialog progressDialog;

    /**
     * A key counts as present only when the verify result is positive, so zero and negative
     * results both show the unbound layout.
     */
    private void refreshViews() {
        boolean hasPayKey = PayManager.getVerifyResult() > 0;

        ((TextView) findViewById(R.id.subtitle)).setText(PayManager.getVersionLabel(true));

        findViewById(R.id.free_expired_tip).setOnClickListener(this);
        // The purchase and redeem rows hide either when a key is present or in free mode; the rows
        // below depend on the key alone.
        findViewById(R.id.pay_alipay).setVisibility(hasPayKey || freeMode ? View.GONE : View.VISIBLE); // 支持打赏，未绑定或者expired时全部显示;
        findViewById(R.id.pay_redeem).setVisibility(hasPayKey || freeMode ? View.GONE : View.VISIBLE); // 购买

        findViewById(R.id.pay_alipay_desc).setVisibility(hasPayKey ? View.GONE : View.VISIBLE);
        findViewById(R.id.pay_device_id).setVisibility(hasPayKey ? View.GONE : View.VISIBLE);
        findViewById(R.id.pay_bind).setVisibility(hasPayKey ? View.GONE : View.VISIBLE);

        // Unbind is shown exactly when the bind, device id and description rows are hidden, so
        // only one of bind and unbind is offered at a time.
        findViewById(R.id.pay_unbind).setVisibility(hasPayKey ? View.VISIBLE : View.GONE);
    }

    private void openShop(String url) {
        try {
            ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            // The device info code goes onto the clipboard first so it can be pasted in the shop;
            // any clipboard failure is swallowed and the shop still opens.
            ClipData clipData = ClipData.newPlainText("batterylog", AppUtils.getDeviceInfoCode(this));
            cm.setPrimaryClip(clipData);
        } catch (Exception e2) {
            // skip
        }
        try {
            // The url is scheme-relative ("//..."), so the app scheme is tried first and "https:"
            // plus the same path is the fallback when no activity takes the first intent.
            startActivity(AppUtils.createViewIntent("taobao:" + url));
        } catch (Exception e) {
            try {
                startActivity(AppUtils.createViewIntent("https:" + url));
            } catch (Exception e2) {
                // ignore
            }
        }
    }

    private class VerifyTask extends AsyncTask<Void, Void, Void> {
        /**
         * Stays 0 unless the background call returns something else, and 0 means no dialog is
         * shown.
         */
        private int result = 0;

        @Override
        protected Void doInBackground(Void... params) {
            // Runs off the UI thread; the result is read back in onPostExecute on the UI thread.
            result = PayManager.clearPayKey();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            try {
                // Any failure while dismissing is ignored so the result dialog below can still
                // appear.
                progressDialog.dismiss();
            } catch (Exception e) {
                // ignore
            }

            if (result != 0) {
                // The nonzero result is passed in the same argument slot that other callers fill
                // with a string resource id.
                AppUtils.showMessageDialog(PayActivity.this, result);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Relies on progressDialog having been built in onCreate before any click can start
            // this task.
            progressDialog.show();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.pay_alipay || v.getId() == R.id.pay_redeem) {
            openShop("//item.taobao.com/item.htm?&id=123456789012");
        } else if (v.getId() == R.id.pay_bind) {
            String payKey = ((EditText) findViewById(R.id.pay_key)).getText().toString();
            PayManager.queryPurchases(this);
        } else if (v.getId() == R.id.pay_unbind) {
            new VerifyTask().execute();
        } else if (v.getId() == R.id.free_expired_tip) {
            // Post-increment compares the old count, so taps 1 to 6 (old values 0 to 5) do nothing
            // and the seventh and every later tap change the level.
            if (tapCount++ > 5) {
                // Steps the level 0 → 1 → 2 → 0.
                ObjectUtils.logLevel = (ObjectUtils.logLevel + 1) % 3;
                Toast.makeText(App.getInstance(),
                        "log level: " + ObjectUtils.logLevel,
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.configureActivity(this, true, -1, R.layout.activity_pay);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        freeMode = true;

        progressDialog = AppUtils.createProgressDialog(this, false, R.string.wait);

        findViewById(R.id.pay_bind).setOnClickListener(this);
        findViewById(R.id.pay_unbind).setOnClickListener(this);
        if (freeMode) {
            findViewById(R.id.pay_key_tip).setVisibility(View.GONE);
            findViewById(R.id.pay_key).setVisibility(View.GONE);
        } else {
            findViewById(R.id.pay_alipay).setOnClickListener(this);
            findViewById(R.id.pay_redeem).setOnClickListener(this);

            ((TextView) findViewById(R.id.pay_device_id)).setText(AppUtils.getDeviceInfoCode(this));

            ((EditText) findViewById(R.id.pay_key)).setText(prefs.getString("pay_key", ""));
        }
        ((TextView) findViewById(R.id.title)).setText(R.string.app_name);
        ((TextView) findViewById(R.id.free_expired_tip)).setText(
            this.getString(
                R.string.pay_action_count,
                PayManager.getDaysSinceInstall(),
                prefs.getLong("action_count", 0L)));


        // pref changed listener;
        prefChangeListener = (sharedPreferences, key) -> {
            // Only this key refreshes the views; changes to other keys are ignored.
            if ("verify_result".equals(key)) {
                refreshViews();
            }
        };

        refreshViews();
    }

    @Override
    public boolean onNavigateUp() {
        PayActivity.this.finish();
        return true;
    }

    @Override
    protected void onPause() {
        // Unregistered while paused so preference changes do not touch this screen while it is
        // hidden; onResume registers it again.
        App.getPrefs().unregisterOnSharedPreferenceChangeListener(prefChangeListener);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        App.getPrefs().registerOnSharedPreferenceChangeListener(prefChangeListener);
    }
}
