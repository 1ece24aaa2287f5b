/* Billing stand-in: an in-app billing client that holds no purchase unless a test gives it one. */
package com.android.billingclient.api;

/** Told how connecting the client went. */
public interface g {
    /** The connection was lost. */
    void a();

    /** Setting up finished with this result. */
    void a(i result);
}
