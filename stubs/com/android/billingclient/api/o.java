/* Billing stand-in: an in-app billing client that holds no purchase unless a test gives it one. */
package com.android.billingclient.api;

import java.util.List;

/** Which products to look up. */
public class o {
    final List<String> productIds;
    final String type;

    private o(List<String> productIds, String type) {
        this.productIds = productIds;
        this.type = type;
    }

    public static a_2 c() {
        return new a_2();
    }

    public static class a_2 {
        private List<String> productIds;
        private String type;

        public a_2 a(List<String> productIds) {
            this.productIds = productIds;
            return this;
        }

        public a_2 a(String type) {
            this.type = type;
            return this;
        }

        public o a() {
            return new o(productIds, type);
        }
    }
}
