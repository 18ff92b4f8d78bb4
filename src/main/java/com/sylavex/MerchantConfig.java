package com.sylavex;

/**
 * The merchant, store, point of sale and user a transaction is made for.
 */
public final class MerchantConfig {
    private final String merchantId;
    private final String storeId;
    private final String posNumber;
    private final String userId;
    private final String userToken;

    /**
     * No value is checked; a null is stored as given and returned by its getter.
     */
    public MerchantConfig(String merchantId, String storeId, String posNumber, String userId, String userToken) {
        this.merchantId = merchantId;
        this.storeId = storeId;
        this.posNumber = posNumber;
        this.userId = userId;
        this.userToken = userToken;
    }

    public String getMerchantId() {
        return merchantId;
    }

    public String getStoreId() {
        return storeId;
    }

    public String getPosNumber() {
        return posNumber;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserToken() {
        return userToken;
    }
}
