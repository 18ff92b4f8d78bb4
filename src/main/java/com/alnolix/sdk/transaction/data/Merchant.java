/*
 * Defines an immutable, parcelable merchant record of two address lines, a company name, a
 * merchant id and a merchant name, created from outside the package through create because the
 * builder is package-private.
 */
package com.alnolix.sdk.transaction.data;

import android.os.Parcelable;

import com.google.auto.value.AutoValue;

@AutoValue
public abstract class Merchant implements Parcelable {
    public abstract String address1();
    public abstract String address2();
    public abstract String merchantCompanyName();
    public abstract String merchantId();
    public abstract String merchantName();

    /**
     * Passes its five arguments to the builder in accessor order; since all are strings, swapping
     * two arguments at the call site still compiles and silently mixes fields.
     */
    public static Merchant create(String address1, String address2, String merchantCompanyName, String merchantId, String merchantName) {
        return builder()
                .setAddress1(address1)
                .setAddress2(address2)
                .setMerchantCompanyName(merchantCompanyName)
                .setMerchantId(merchantId)
                .setMerchantName(merchantName)
                .build();
    }

    static Builder builder() {
        return new AutoValue_Merchant.Builder();
    }

    @AutoValue.Builder
    abstract static class Builder {
        abstract Builder setAddress1(String address1);
        abstract Builder setAddress2(String address2);
        abstract Builder setMerchantCompanyName(String merchantCompanyName);
        abstract Builder setMerchantId(String merchantId);
        abstract Builder setMerchantName(String merchantName);
        abstract Merchant build();
    }
}
