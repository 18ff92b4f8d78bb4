package com.alnolix.sdk.exceptions;

import com.alnolix.sdk.IngenicoException;

/** Occurs when communication error appears with the service PaymentApp. */
public class CommunicationException extends IngenicoException {
  public CommunicationException(final String message) {
    // Only a message is passed up, with no cause attached.
    super(message);
  }
}
