/* Billing stand-in: an in-app billing client that holds no purchase unless a test gives it one. */
package com.android.billingclient.api;

import java.util.List;

/** Receives purchases: those of a query, or those that a purchase flow changed. */
public interface PurchasesListener {
    void a(i result, List<k> purchases);
}
