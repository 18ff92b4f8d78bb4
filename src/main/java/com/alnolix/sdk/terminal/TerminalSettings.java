package com.alnolix.sdk.terminal;

/**
 * Base class for terminal settings
 */
public class TerminalSettings {

    /**
     * Both values are stored as given; null is accepted and returned unchanged.
     */
    private final String serialNumber;
    private final String productRef;

    /**
     * Instantiates product settings with all required parameters
     * @param serialNumber Serial number of a POS device
     * @param productRef Reference of the product
     */
    public TerminalSettings(String serialNumber, String productRef) {
        this.serialNumber = serialNumber;
        this.productRef = productRef;
    }

    /**
     * Serial number of a POS
     * @return Serial number of a POS Device
     */
    public String getSerialNumber() {
        return this.serialNumber;
    }

    /**
     * Method for getting product reference
     * @return Product reference
     */
    public String getProductReference() {
        return this.productRef;
    }
}
