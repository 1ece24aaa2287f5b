/* Billing stand-in: an in-app billing client that holds no purchase unless a test gives it one. */
package com.android.billingclient.api;

/** A product that can be bought. */
public class ProductDetails {
    final String productId;
    final String type;

    ProductDetails(String productId, String type) {
        this.productId = productId;
        this.type = type;
    }
}
