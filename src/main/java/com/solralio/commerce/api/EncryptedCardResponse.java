/*
 * Abstract response exposing a status, the PAN handle, and encrypted PAN and track strings, each
 * paired with its own KSN getter; subclasses supply every value.
 */
package com.solralio.commerce.api;

import com.solralio.commerce.Status;

public abstract class EncryptedCardResponse extends CommerceApi {
    public static final String NAME = MESSAGE_NAME_PREFIX + "RECEIVES_ENCRYPTED_CARD";

    public abstract Status getStatus();

    public abstract String getPanHandle();

    public abstract String getEncryptedPan();

    public abstract String getEncryptedPanKsn();

    public abstract String getEncryptedTracks();

    public abstract String getEncryptedTracksKsn();

}
