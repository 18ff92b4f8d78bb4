package com.sylavex.common.client.model;

/**
 * What the terminal says of itself.
 */
public class TerminalInformation {
    /**
     * Public mutable fields filled directly; either may be null.
     */
    public String serialNumber;
    public String softwareVersion;
}
