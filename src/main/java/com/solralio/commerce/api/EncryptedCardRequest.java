/*
 * Abstract request message carrying an output setting, meant to be one of the two OUTPUT_
 * constants, and a PAN handle; subclasses hold both values.
 */
package com.solralio.commerce.api;

public abstract class EncryptedCardRequest extends CommerceApi {
    public static final String NAME = MESSAGE_NAME_PREFIX + "REQUESTS_ENCRYPTED_CARD";
    public static final String OUTPUT_PAN_ONLY = "PAN_ONLY";
    public static final String OUTPUT_CARD = "CARD";

    public abstract void setOutput(String output);

    public abstract String getOutput();

    public abstract void setPanHandle(String handle);

    public abstract String getPanHandle();
}
