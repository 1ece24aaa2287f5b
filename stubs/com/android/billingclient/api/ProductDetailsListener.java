/* Billing stand-in: an in-app billing client that holds no purchase unless a test gives it one. */
package com.android.billingclient.api;

import java.util.List;

/** Receives the products that a query found. */
public interface ProductDetailsListener {
    void a(i result, List<ProductDetails> details);
}
