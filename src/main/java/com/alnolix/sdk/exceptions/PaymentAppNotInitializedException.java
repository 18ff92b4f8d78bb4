package com.alnolix.sdk.exceptions;

import com.alnolix.sdk.IngenicoException;

/** Throws when Ingenico SDK is not initialized */
public class PaymentAppNotInitializedException extends IngenicoException {
  public PaymentAppNotInitializedException(final String message) {
    // The message is forwarded to IngenicoException with no cause.
    super(message);
  }
}
