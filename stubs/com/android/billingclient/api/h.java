/* Billing stand-in: an in-app billing client that holds no purchase unless a test gives it one. */
package com.android.billingclient.api;

/** What a purchase flow offers to buy. */
public class h {
    final ProductDetails details;

    private h(ProductDetails details) {
        this.details = details;
    }

    public static a_2 j() {
        return new a_2();
    }

    public static class a_2 {
        private ProductDetails details;

        public a_2 a(ProductDetails details) {
            this.details = details;
            return this;
        }

        public h a() {
            return new h(details);
        }
    }
}
