package com.alnolix.sdk.customerscreen.basket;

/**
 * Extends the validation callback with a cancellation callback.
 */
public interface IBasketValidationResultListener extends IBasketValidationListener {
    /**
     * Callback function called when the basket has been cancelled.
     */
    void onBasketCancelled();
}
