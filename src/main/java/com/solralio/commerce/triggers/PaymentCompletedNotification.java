/*
 * Declares the payment-completed trigger; subclasses must supply the completed payment and the
 * reply trigger.
 */
package com.solralio.commerce.triggers;

import com.solralio.commerce.entities.Payment;

/**
 * Trigger ID: CP_SYSTEM_NOTIFIES_PAYMENT_COMPLETED
 */
public abstract class PaymentCompletedNotification extends CommerceTrigger {

  public static final String NAME = "CP_SYSTEM_NOTIFIES_PAYMENT_COMPLETED";

  public abstract Payment getPayment();

  @Override
  public abstract CommerceTrigger generateResponse();
}
