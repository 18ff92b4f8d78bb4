package com.alnolix.sdk.customerscreen.basket;

import com.alnolix.sdk.IIngenicoApi;
import com.alnolix.sdk.IngenicoException;

/**
 * A setContent, show, requestCustomerValidation sequence is expected: validation requires the
 * SHOWN state.
 */
public interface IBasket extends IIngenicoApi {
    /**
     * Send the basket content to the customer screen. The validation process is asynchronous.
     * @param basketContent the basket content to send to the customer screen
     * @throws IngenicoException if the the connection is not active
     */
    void setContent(BasketContent basketContent) throws IngenicoException;

    /**
     * Ask the customer screen to show the basket content.
     * @throws IngenicoException if the the connection is not active
     */
    void show() throws IngenicoException;

    /**
     * Hide the basket on the customer screen, if active.
     * @throws IngenicoException if the the connection is not active
     */
    void hide() throws IngenicoException;

    /**
     * Register the specified listener to receive the result of the basket validation.
     * @param validationListener the listener to add
     */
    void registerValidationListener(IBasketValidationListener validationListener);

    /**
     * Unregister the specified listener.
     * @param validationListener the listener to remove
     */
    void unregisterValidationListener(IBasketValidationListener validationListener);

    /**
     * Requests the customer to validate its basket.
     * @throws IngenicoException if the the connection is not active or the basket status managed by the
     * application is not in the SHOWN state
     */
    void requestCustomerValidation() throws IngenicoException;
}
