/*
 * Keeps an unlock code (0 free, 1 and 2 shown as the two pro labels by getVersionLabel) in static
 * fields, mirrored to the preferences verify_result and verify_time. initBilling must run first,
 * since it loads the cached code and assigns billingClient, which queryPurchases uses unchecked.
 * checkPayState and the UI call queryPurchases, which connects when needed and then hands off to
 * launchPurchase. launchPurchase stores 2 or 0 from the purchase query and, with an Activity,
 * shows a dialog or goes on to the product lookup. Failures reach handlePayError, which resets the
 * code once the stored time is over 30 days old.
 */
package com.x1y9.app;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.a_2;
import com.android.billingclient.api.e;
import com.android.billingclient.api.g;
import com.android.billingclient.api.h;
import com.android.billingclient.api.i;
import com.android.billingclient.api.k;
import com.android.billingclient.api.o;
import com.x1y9.battery.R;

import static com.x1y9.app.util.AppUtils.getDeviceInfoCode;
import static com.x1y9.app.util.AppUtils.showMessageDialog;
import static com.x1y9.app.util.ObjectUtils.listOf;

public class PayManager {
    /**
     * Cached unlock code read by every getter; written only through setVerifyResult.
     */
    private static int verifyResult;
    /**
     * In-memory time of the last forced or periodic recheck; setVerifyResult persists its own
     * timestamp but does not update this field.
     */
    private static long verifyTime;
    private static e billingClient;

    public static synchronized int checkPayState(boolean force) {
        long now = System.currentTimeMillis();
        // Whole days come from integer division, so 10 days 23 hours gives 10 and does not
        // trigger; 11 days does, and only while the code is nonzero.
        if (force || (verifyResult > 0 && Math.abs((now - verifyTime) / 86400000L) > 10L)) {
            Log.d("batterylog", "checkPayState[" + force + "]:" + verifyResult);
            verifyTime = now;
            // The query runs on a new thread with no Activity, so it only updates the stored code;
            // the value returned below is the one cached before that thread finishes.
            new Thread(() -> queryPurchases(null)).start();
        }
        return getVerifyResult();
    }

    public static void initBilling() {
        getDeviceInfoCode(App.getInstance());
        // Missing preferences give 0 and time 0, so a fresh install starts as free.
        verifyResult = App.getPrefs().getInt("verify_result", 0);
        verifyTime = App.getPrefs().getLong("verify_time", 0L);
        e.a_2 builder = e.a(App.getInstance());
        // response code 0 means OK, purchase state 1 means purchased
        builder.a((billingResult, list) -> {
            if (billingResult.b() == 0 && list != null) {
                for (k purchase : list) {
                    if (purchase.b() == 1) {
                        if (!purchase.f()) {
                            a_2.a_3 ackParams = a_2.b();
                            ackParams.a(purchase.c());
                            // This callback ignores its argument and records 2, which also
                            // refreshes the stored verify_time.
                            billingClient.a(ackParams.a(), ackResult -> setVerifyResult(2));
                        }
                    }
                }
            }
        });
        builder.b();
        billingClient = builder.a();
    }

    public static void setVerifyResult(int value) {
        verifyResult = value;
        // commit() writes synchronously, so the stored code and time are in place before this
        // returns.
        App.getPrefs().edit().putInt("verify_result", verifyResult).putLong("verify_time", System.currentTimeMillis()).commit();
    }

    public static long getDaysSinceInstall() {
        long now = System.currentTimeMillis();
        // A missing install_time defaults to now and gives 0 days; abs keeps a future install time
        // from going negative.
        return Math.abs((now - App.getPrefs().getLong("install_time", now)) / 86400000L);
    }

    public static String getVersionLabel(boolean withDaysLeft) {
        String result;
        switch (getVerifyResult()) {
            case 1:
                result = App.getLocalizedString(R.string.version_pro_device);
                break;
            case 2:
                result = App.getLocalizedString(R.string.version_pro_account);
                break;
            default:
                result = App.getLocalizedString(R.string.version_free);
                if (withDaysLeft) {
                    // Holds days since install, not days left: 12 days gives free_left with 18, 30
                    // gives 0, and 31 gives free_expired.
                    long daysLeft = getDaysSinceInstall();
                    result += " " + (daysLeft <= 30 ? App.getInstance().getString(R.string.free_left, 30 - daysLeft) :
                            App.getLocalizedString(R.string.free_expired));
                }
        }
        return result;
    }

    private static void handlePayError(final Activity activity, int from) {
        final long now = System.currentTimeMillis();
        // A missing verify_time reads as 0, so the age is huge and the code is reset; the reset
        // itself stamps a new verify_time.
        if (Math.abs((now - App.getPrefs().getLong("verify_time", 0L)) / 86400000L) > 30L) {
            setVerifyResult(0);
        }
        if (activity != null) {
            // The dialog is posted through App.mainHandler because this runs from billing
            // callbacks, not directly from UI code.
            App.mainHandler.post(() -> showMessageDialog(activity, R.string.play_store_error));
        } else {
            Log.d("batterylog", "pay check error, source:" + from);
        }
    }

    public static int getVerifyResult() {
        return verifyResult;
    }

    public static String getTitle(boolean withDaysLeft) {
        return App.getLocalizedString(R.string.app_name) +
                " " + getVersionLabel(withDaysLeft);
    }

    /**
     * Calls checkPayState(false), so it may start a background recheck but decides on the cached
     * code: true only for code 0 after more than 30 days.
     */
    public static boolean isTrialExpired() {
        return checkPayState(false) == 0 &&
                getDaysSinceInstall() > 30L;
    }

    /**
     * With a null Activity, the whole chain only refreshes the stored code and logs errors; no
     * dialog or product lookup follows.
     */
    public static void queryPurchases(final Activity activity) {
        if (billingClient.a()) {
            launchPurchase(activity);
        } else {
            // Start the setup process
            billingClient.a(new g() {
                @Override
                public void a() {
                }

                @Override
                public void a(i billingResult) {
                    // Only result code 0 continues to launchPurchase; any other code goes to
                    // handlePayError with source 1.
                    if (billingResult.b() == 0) {
                        // The BillingClient is ready. You can query purchases here.
                        launchPurchase(activity);
                    } else {
                        handlePayError(activity, 1);
                    }
                }
            });
        }
    }

    /**
     * Always returns 0 after storing 0, which also stamps the current time into verify_time.
     */
    public static synchronized int clearPayKey() {
        setVerifyResult(0);
        Log.d("batterylog", "pay unbind:" + verifyResult);
        return 0;
    }

    private static void launchPurchase(final Activity activity) {
        billingClient.a("inapp", (billingResult, purchases) -> {
            if (billingResult.b() == 0) {
                boolean hasActivated = false;
                if (purchases != null) {
                    for (k purchase : purchases) {
                        // Only items whose e() contains "battery.activation" and whose b() is 1
                        // count; one match is enough to set hasActivated.
                        if (purchase.e().contains("battery.activation") &&
                                purchase.b() == 1) {
                            if (!purchase.f()) {
                                a_2.a_3 ackParams = a_2.b();
                                ackParams.a(purchase.c());
                                // The callback here is empty, so the code is set below from
                                // hasActivated rather than from this call.
                                billingClient.a(ackParams.a(), ackResult -> {});
                            }
                            hasActivated = true;
                        }
                    }
                }
                // Overwrites any cached value, so a stored 1 becomes 2 or 0 after a successful
                // query.
                setVerifyResult(hasActivated ? 2 : 0);
                if (activity != null) {
                    if (!hasActivated) {
                        // The lookup for "battery.activation" runs only when an Activity was given
                        // and nothing matched.
                        o.a_2 skuParams = o.c();
                        skuParams.a(listOf("battery.activation"));
                        skuParams.a("inapp");
                        billingClient.a(skuParams.a(),
                                (result, skuDetailList) -> {
                                    // Only the first returned entry is used.
                                    if (result.b() == 0 && skuDetailList.size() > 0) {
                                        h.a_2 flowParams = h.j();
                                        flowParams.a(skuDetailList.get(0));
                                        billingClient.a(activity, flowParams.a());
                                    } else {
                                        App.mainHandler.post(() -> showMessageDialog(activity, R.string.purchase_invalid));
                                    }
                                });
                    } else {
                        // A matching item already exists, so a dialog replaces the lookup.
                        App.mainHandler.post(() -> showMessageDialog(activity, R.string.purchased_already));
                    }
                }
            } else {
                // Query failure goes to handlePayError with source 2, telling it apart from
                // connection failure in the log.
                handlePayError(activity, 2);
            }
        });
    }
}
