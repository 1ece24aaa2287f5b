/* Billing stand-in: an in-app billing client that holds no purchase unless a test gives it one. */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The billing client. Connecting always succeeds; the purchase flow buys nothing and answers
 * "user cancelled". Only a test's addPurchase gives it a purchase.
 */
public class e {
    private static e latest;

    private final PurchasesListener purchasesUpdated;
    private final List<k> purchases = new ArrayList<>();
    private boolean ready;

    private e(PurchasesListener purchasesUpdated) {
        this.purchasesUpdated = purchasesUpdated;
    }

    public static a_2 a(Context context) {
        return new a_2();
    }

    /** For tests: the newest client holds a purchased, unacknowledged product of this type. */
    public static void addPurchase(String type, String productId) {
        latest.purchases.add(new k(type, productId, "token" + latest.purchases.size()));
    }

    public boolean a() {
        return ready;
    }

    public void a(g listener) {
        ready = true;
        listener.a(new i(0));
    }

    public void a(String type, PurchasesListener listener) {
        List<k> result = new ArrayList<>();
        for (k purchase : purchases) {
            if (purchase.type.equals(type)) {
                result.add(purchase);
            }
        }
        listener.a(new i(0), result);
    }

    public void a(com.android.billingclient.api.a_2 params, AcknowledgeListener listener) {
        for (k purchase : purchases) {
            if (purchase.c().equals(params.token)) {
                purchase.acknowledged = true;
                listener.a(new i(0));
                return;
            }
        }
        listener.a(new i(8));
    }

    public void a(o params, ProductDetailsListener listener) {
        List<ProductDetails> details = new ArrayList<>();
        for (String id : params.productIds) {
            details.add(new ProductDetails(id, params.type));
        }
        listener.a(new i(0), details);
    }

    public i a(Activity activity, h params) {
        i cancelled = new i(1);
        purchasesUpdated.a(cancelled, null);
        return cancelled;
    }

    public static class a_2 {
        private PurchasesListener purchasesUpdated;

        public a_2 a(PurchasesListener purchasesUpdated) {
            this.purchasesUpdated = purchasesUpdated;
            return this;
        }

        /** Lets pending purchases through. */
        public a_2 b() {
            return this;
        }

        public e a() {
            latest = new e(purchasesUpdated);
            return latest;
        }
    }
}
