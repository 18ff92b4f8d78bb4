/*
 * Gives each transfer-to-cassette mode an integer code from 0 to 6 and recovers the constant from
 * a code by scanning values().
 */
package fr.selranor.generated.enumeration;

public enum TransferToCassetteMode {

    UNKNOWN(0),
    BASE_LEVEL(1),
    MAXI_LEVEL(2),
    MINI_LEVEL(3),
    FIXED_CASH_FUND_PRESERVE_MINI(4),
    FIXED_CASH_FUND_GLUTON(5),
    COMPLETE_DUMP(6);

    private int numericValue;

    TransferToCassetteMode(int numValue) {

        this.numericValue = numValue;

    }

    public int getValue() {

        return numericValue;

    }

    /**
     * For example, 6 returns COMPLETE_DUMP and 0 returns UNKNOWN; codes outside 0 to 6 find no
     * match and throw IllegalArgumentException rather than falling back to UNKNOWN.
     */
    public TransferToCassetteMode getFromNumeric(int numValue) {
        TransferToCassetteMode[] values = TransferToCassetteMode.values();
        for (TransferToCassetteMode value: values) {
            if (value.getValue() == numValue) {
                return value;
            }
        }
        throw new IllegalArgumentException();
    }

}
