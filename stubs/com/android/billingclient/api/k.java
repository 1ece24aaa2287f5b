/* Billing stand-in: an in-app billing client that holds no purchase unless a test gives it one. */
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

/** A purchase of one product. */
public class k {
    final String type;
    private final String productId;
    private final String token;
    boolean acknowledged;

    k(String type, String productId, String token) {
        this.type = type;
        this.productId = productId;
        this.token = token;
    }

    /** The purchase state: 1 purchased. */
    public int b() {
        return 1;
    }

    public String c() {
        return token;
    }

    public List<String> e() {
        return Collections.singletonList(productId);
    }

    public boolean f() {
        return acknowledged;
    }
}
