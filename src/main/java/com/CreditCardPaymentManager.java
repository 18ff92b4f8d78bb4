/*
 * Holds one lazily created shared instance, which getInstance builds on its first call.
 */
package com;

public class CreditCardPaymentManager {
    protected static CreditCardPaymentManager mInstance;
    public static CreditCardPaymentManager getInstance() {
        if (mInstance == null) {
            mInstance = new CreditCardPaymentManager();
        }
        return mInstance;
    }
}
