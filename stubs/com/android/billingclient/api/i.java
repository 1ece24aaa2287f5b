/* Billing stand-in: an in-app billing client that holds no purchase unless a test gives it one. */
package com.android.billingclient.api;

/** The result of a billing call: 0 OK, 1 user cancelled, 8 item not owned. */
public class i {
    private final int responseCode;

    public i(int responseCode) {
        this.responseCode = responseCode;
    }

    public int b() {
        return responseCode;
    }
}
