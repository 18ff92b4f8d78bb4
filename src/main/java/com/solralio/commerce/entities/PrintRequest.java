package com.solralio.commerce.entities;

/**
 * Represents a print request asking that data to be printed on a connected
 * device.
 */
public class PrintRequest {
    /**
     * Identifies the output logic that the printer driver should use and the type of document to be printed.
     */
    public String DocumentQualifier;
    /**
     * Selects the response mode.
     */
    public String ResponseMode;
    /**
     * Indicates whether or not the receipt must contain a signature image line.
     */
    public String RequiredSignatureFlag;
    /**
     * Text to be printed.
     */
    public String OutputText;

}
