package com.alnolix.sdk.exceptions;

import com.alnolix.sdk.IngenicoException;

/** Occurs when problem occurs during Api use :should be available if device exist. */
public class UnavailableApiException extends IngenicoException {
  public UnavailableApiException(final String message) {
    // The message is forwarded to IngenicoException with no cause.
    super(message);
  }
}
