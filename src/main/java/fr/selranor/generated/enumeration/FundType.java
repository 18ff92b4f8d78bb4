/*
 * Codes fund types from UNKNOWN as 0 through DIGITAL_PAYMENT as 14, each code equal to its
 * ordinal, and resolves a code back by scanning all fifteen.
 */
package fr.selranor.generated.enumeration;

public enum FundType
{
    UNKNOWN (0),
    CASH (1),
    CASH_COIN (2),
    CASH_NOTE (3),
    CREDIT_CARD (4),
    CHECK (5),
    ELECTRONIC_WALLET (6),
    RESTAURANT_VOUCHER (7),
    RESTAURANT_VOUCHER_DEMATERIALIZED (8),
    VACANCY_CHECK (9),
    GIFT (10),
    TEST_DEVICE (11),
    PAYMENT_ROUNDING (12),
    MISCELLANEOUS_CASHBOXED (13),
    DIGITAL_PAYMENT (14)
    ;
    private final int value;

    FundType(int v)
    {
        this.value = v;
    }

    public int getValue()
    {
        return this.value;
    }

    public FundType getFromNumeric(int numeric)
    {
        for (FundType value: values()) {
            // For example 12 returns PAYMENT_ROUNDING, whereas CashType codes its own
            // PAYMENT_ROUNDING as 3, so codes are not shared between these enums.
            if (value.value == numeric) {
                return value;
            }
        }
        // Code 15 or any negative code throws.
        throw new IllegalArgumentException();
    }
}
