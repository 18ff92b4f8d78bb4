package com.alnolix.sdk.customerscreen.basket.data;

/** This enum specifies the basket status
 */

public enum BasketStatus {
    /* Successful basket results */
    BASKET_RES_OK(0, "Customer validated the basket"),

    /* Basket call related status */
    BASKET_RES_BUSY(-4, "There is basket being displayed on customer screen"),
    /**
     * The numbers are not contiguous: -6 and the values between -8 and -100 are unused.
     */
    BASKET_RES_NOT_STARTED(-5, "Basket not started"),

    /* Input related status */
    BASKET_RES_MISSING_DATA(-7, "Missing data"),
    BASKET_RES_INVALID_DATA(-8, "Invalid data"),

    /* Error status */
    BASKET_RES_SYSTEM_ERROR(-100, "System error"),

    /* Technical status */
    TXN_STATUS_INTERNAL_ERROR(65534, "Internal error"),
    /**
     * Also the fallback returned by getEnum for any number not listed here.
     */
    BASKET_RES_UNKNOWN(65535, "The result is unknown");

    private final int num;
    private final String text;

    BasketStatus(int num, String text) {
        this.num = num;
        this.text = text;
    }

    /**Get the associated numerical value
     *
     * @return The associated numerical value
     */
    public int getNumValue() {
        return this.num;
    }

    /**Get the associated text value
     *
     * @return The associated text value
     */
    public String getTextValue() {
        return this.text;
    }

    /**Get the status
     *
     * @param numValue Numerical value to search
     * @return the corresponding status
     */
    public static BasketStatus getEnum(int numValue) {
        // Linear scan over a handful of constants; unknown numbers never throw and map to
        // BASKET_RES_UNKNOWN.
        for (BasketStatus status : values()) {
            if (status.getNumValue() == numValue) {
                return status;
            }
        }
        return BasketStatus.BASKET_RES_UNKNOWN;
    }

}
