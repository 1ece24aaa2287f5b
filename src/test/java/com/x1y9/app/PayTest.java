/*
 * Robolectric tests of the pay screen and of PayManager's trial and purchase state. Each test sets
 * up its case by writing install_time or action_count into the app prefs, or by giving the billing
 * stub a purchase with e.addPurchase. Before every test, the @Before hook sets the simulated
 * battery through Host. Host.open and Host.idle then drive the activity and its pending work.
 */
package com.x1y9.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.e;
import com.x1y9.app.util.ObjectUtils;
import com.x1y9.battery.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class PayTest {
    /**
     * Milliseconds in one day: 24 × 60 × 60 × 1000.
     */
    private static final long DAY = 86400000L;

    @Before
    public void device() {
        Host.battery(50, 0, 300);
    }

    /**
     * Backdates install_time by whole days. commit writes synchronously, so the value is in place
     * before the next screen or PayManager call reads it.
     */
    private static void installedAgo(long days) {
        App.getPrefs().edit().putLong("install_time", System.currentTimeMillis() - days * DAY).commit();
    }

    private static String text(PayActivity pay, int id) {
        return ((TextView) pay.findViewById(id)).getText().toString();
    }

    /**
     * Bound shows only the unbind button and unbound shows only the bind button, so the two are
     * never visible together.
     */
    private static void assertBound(PayActivity pay, boolean bound) {
        assertEquals(bound ? View.GONE : View.VISIBLE, pay.findViewById(R.id.pay_bind).getVisibility());
        assertEquals(bound ? View.VISIBLE : View.GONE, pay.findViewById(R.id.pay_unbind).getVisibility());
    }

    @Test
    public void thePayScreenShowsTheFreeStateAndTheCounts() {
        installedAgo(3);
        App.getPrefs().edit().putLong("action_count", 7).commit();
        PayActivity pay = Host.open(PayActivity.class, null);
        // A 30-day trial minus the 3 days since install gives 27.
        assertEquals("Free 27 days left", text(pay, R.id.subtitle));
        assertEquals("Used for 3 days, 7 screens opened", text(pay, R.id.free_expired_tip));
        assertEquals(View.GONE, pay.findViewById(R.id.pay_key).getVisibility());
        assertBound(pay, false);
    }

    @Test
    public void bindingWithoutAPurchaseStaysFree() {
        PayActivity pay = Host.open(PayActivity.class, null);
        pay.findViewById(R.id.pay_bind).performClick();
        Host.idle();
        // With no purchase in the billing stub, binding leaves the verify result at 0 and the
        // screen free.
        assertEquals(0, PayManager.getVerifyResult());
        assertEquals("Free 30 days left", text(pay, R.id.subtitle));
        assertBound(pay, false);
    }

    @Test
    public void bindingAPurchaseMakesItProAndUnbindingClearsIt() {
        // addPurchase adds to the billing client built most recently, so such a client must
        // already exist when this line runs.
        e.addPurchase("inapp", "battery.activation");
        PayActivity pay = Host.open(PayActivity.class, null);
        pay.findViewById(R.id.pay_bind).performClick();
        Host.idle();
        assertEquals(2, PayManager.getVerifyResult());
        assertEquals("Pro (account)", text(pay, R.id.subtitle));
        assertEquals("Purchased: Pro is active", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertBound(pay, true);

        // From here on, AsyncTask work runs on the calling thread, so the unbind task has finished
        // by the time the click returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        pay.findViewById(R.id.pay_unbind).performClick();
        Host.idle();
        // The default of -1 tells a missing key apart from a stored 0.
        assertEquals(0, App.getPrefs().getInt("verify_result", -1));
        assertBound(pay, false);
    }

    @Test
    public void theTrialExpiresAfterThirtyDaysUnlessPaid() {
        installedAgo(30);
        // Exactly 30 days after install still counts as inside the trial, while 31 days is past
        // it.
        assertFalse(PayManager.isTrialExpired());
        installedAgo(31);
        assertTrue(PayManager.isTrialExpired());
        assertEquals("Free trial expired", PayManager.getVersionLabel(true));

        e.addPurchase("inapp", "battery.activation");
        // The billing stub calls its query listener before returning, which lets the check right
        // after see the purchase.
        PayManager.queryPurchases(null);
        assertFalse(PayManager.isTrialExpired());
    }

    @Test
    public void sevenTapsOnTheTipCycleTheLogLevel() {
        // logLevel is static, so it is set to 0 here and reset at the end to keep other tests from
        // seeing a changed level.
        ObjectUtils.logLevel = 0;
        PayActivity pay = Host.open(PayActivity.class, null);
        for (int i = 0; i < 6; i++) {
            pay.findViewById(R.id.free_expired_tip).performClick();
        }
        assertEquals(0, ObjectUtils.logLevel);
        pay.findViewById(R.id.free_expired_tip).performClick();
        assertEquals(1, ObjectUtils.logLevel);
        ObjectUtils.logLevel = 0;
    }
}
