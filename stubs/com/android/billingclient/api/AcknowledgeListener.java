/* Billing stand-in: an in-app billing client that holds no purchase unless a test gives it one. */
package com.android.billingclient.api;

/** Receives the result of acknowledging a purchase. */
public interface AcknowledgeListener {
    void a(i result);
}
