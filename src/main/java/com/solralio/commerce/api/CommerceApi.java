/*
 * Abstract base for commerce API messages; subclasses supply the app id, version and handle.
 */
package com.solralio.commerce.api;

import com.solralio.commerce.CommerceMessage;

public abstract class CommerceApi extends CommerceMessage {
    /**
     * Prepended to each subclass NAME constant, giving names such as
     * CP_APP_REQUESTS_ENCRYPTED_CARD.
     */
    public static final String MESSAGE_NAME_PREFIX = "CP_APP_";
    public abstract String getCpAppId();
    public abstract String getCpAppVersion();
    @Override
    public abstract void setHandle(String handle);

    @Override
    public String getMessageType() {
        return "PAYMENTAPI";
    }
}
