/* Billing stand-in: an in-app billing client that holds no purchase unless a test gives it one. */
package com.android.billingclient.api;

/** Which purchase to acknowledge. */
public class a_2 {
    final String token;

    private a_2(String token) {
        this.token = token;
    }

    public static a_3 b() {
        return new a_3();
    }

    public static class a_3 {
        private String token;

        public a_3 a(String token) {
            this.token = token;
            return this;
        }

        public a_2 a() {
            return new a_2(token);
        }
    }
}
