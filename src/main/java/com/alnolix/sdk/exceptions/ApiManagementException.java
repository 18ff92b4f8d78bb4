package com.alnolix.sdk.exceptions;

import com.alnolix.sdk.IngenicoException;

/** Occurs when problem occurs during Api management. */
public class ApiManagementException extends IngenicoException {
  public ApiManagementException(final String message) {
    // Only a message is passed up, with no cause.
    super(message);
  }
}
