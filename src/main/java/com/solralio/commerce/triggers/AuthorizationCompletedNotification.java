/*
 * Abstract base for authorization-completed notifications; subclasses supply the Payment and must
 * decide their own response.
 */
package com.solralio.commerce.triggers;

import com.solralio.commerce.entities.Payment;

public abstract class AuthorizationCompletedNotification extends
        CommerceTrigger {

    /**
     * The name of this message type.
     */
    public static final String NAME = "CP_SYSTEM_NOTIFIES_AUTHORIZATION_COMPLETED";

    //---------------------------------------------------------------------------------------------
    //  Public methods
    //---------------------------------------------------------------------------------------------
    public abstract Payment getPayment();

    /**
     * Redeclared abstract so each subclass must implement it instead of inheriting
     * CommerceTrigger's null default.
     */
    @Override
    public abstract CommerceTrigger generateResponse();

}
