package com.alnolix.sdk.financialservices.data;

/**
 * Parcels carry the constant name, not the label, so renaming a constant breaks existing parcels.
 */
public enum ReconciliationStatus {
    TOTALS_AGREED("Agreed"),
    TOTAL_DISAGREED("Not Agreed"),
    CANNOT_CONFIRM_TOTALS("Unable to confirm"),
    UNCONFIRMED_TOTALS("Unconfirmed total");

    private final String label;

    ReconciliationStatus(String label) {
        this.label = label;
    }

    /**
     * Any name that is not a constant falls back to CANNOT_CONFIRM_TOTALS. A null value also throws from
     * valueOf and would not be caught here.
     */
    public static ReconciliationStatus getEnum(String value) {
        try {
            return ReconciliationStatus.valueOf(value);
        } catch (IllegalArgumentException e) {
            // If unhandled case occurred, use this default enum
            return CANNOT_CONFIRM_TOTALS;
        }
    }

    public String toDisplayString() {
        return label;
    }
}
