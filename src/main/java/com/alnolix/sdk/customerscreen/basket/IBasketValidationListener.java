package com.alnolix.sdk.customerscreen.basket;

/**
 * Reports only validation; implement IBasketValidationResultListener to also learn of
 * cancellation.
 */
@Deprecated
public interface IBasketValidationListener {
    /**
     * Callback function called when the basket has been validated.
     */
    void onBasketValidated();
}
