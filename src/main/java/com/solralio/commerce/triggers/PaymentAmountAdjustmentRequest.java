package com.solralio.commerce.triggers;

import com.solralio.commerce.entities.CardInformation;
import com.solralio.commerce.entities.Payment;
import com.solralio.commerce.entities.Transaction;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Trigger ID: CP_SYSTEM_REQUESTS_PAYMENT_AMOUNT_ADJUSTMENT
 */
public class PaymentAmountAdjustmentRequest extends CommerceTrigger {

  public static final String NAME = "CP_SYSTEM_REQUESTS_PAYMENT_AMOUNT_ADJUSTMENT";

  /**
   * @return the current currency code or ISO 4217 currency code.
   */
  public String getCurrency() {
    Transaction transaction = getTransaction();
    String currency;
    if (transaction != null) {
      currency = transaction.getCurrency();
    } else {
      currency = null;
    }
    return currency;
  }

  /**
   * @return the method of payment associated with this transaction (e.g. VISA) as found with {@link Payment#getPaymentMethod()}
   * for the last payment on the {@link Transaction}. If no payments or transaction is found, will return null
   */
  public String getPaymentMethod() {
    String paymentMethod;
    Transaction transaction = getTransaction();
    if (transaction != null) {
      ArrayList<Payment> payments = transaction.getPayments();
      if (payments != null && !payments.isEmpty()) {
        // The last payment in the list is treated as the current one.
        Payment payment = payments.get(payments.size() - 1);
        paymentMethod = payment.getPaymentMethod();
      } else {
        paymentMethod = null;
      }
    } else {
      paymentMethod = null;
    }
    return paymentMethod;
  }

  /**
   * Returns the method used to collect the {@link CardInformation} of the last payment, i.e. whether
   * the payment was tapped, swiped, manually entered, or a card on file was chosen.
   *
   * @return the method used to collect the {@link CardInformation} for this request, or null if
   * there is no {@link PaymentAmountAdjustmentRequest#getTransaction()}, or there are no
   * {@link Transaction#getPayments()} for the transaction, or there is no
   * {@link Payment#getCardInformation()} for the payment.
   */
  public CardInformation.PresentationMethod getPresentationMethod() {
    Transaction transaction = getTransaction();
    CardInformation.PresentationMethod adjustedMethod;
    if (transaction != null) {
      ArrayList<Payment> payments = transaction.getPayments();
      if (payments != null && !payments.isEmpty()) {
        // Uses the same last-payment rule as getPaymentMethod, so both describe one payment.
        Payment payment = payments.get(payments.size() - 1);
        CardInformation cardInformation = payment.getCardInformation();
        if (cardInformation != null) {
          adjustedMethod = cardInformation.getPresentationMethod();
        } else {
          adjustedMethod = null;
        }
      } else {
        adjustedMethod = null;
      }
    } else {
      adjustedMethod = null;
    }
    return adjustedMethod;
  }

  /**
   * Returns the base amount plus donation and gratuity, each counted as zero when null; for
   * example 10.00 + 1.50 donation + null gratuity gives 11.50. Returns null without a transaction,
   * and a null base amount throws.
   */
  public BigDecimal getTransactionAmount() {
    BigDecimal transactionAmount;
    Transaction transaction = getTransaction();
    if (transaction != null) {
      BigDecimal donationAmount = transaction.getDonationAmount();
      BigDecimal gratuityAmount = transaction.getGratuityAmount();
      BigDecimal amount = transaction.getAmount();
      BigDecimal totalAmount = amount.add((donationAmount == null) ? BigDecimal.ZERO : donationAmount);
      totalAmount = totalAmount.add((gratuityAmount == null) ? BigDecimal.ZERO : gratuityAmount);
      transactionAmount = totalAmount;
    } else {
      transactionAmount = null;
    }

    return transactionAmount;
  }

  @Override
  public CommerceTrigger generateResponse() {
    // The response carries the same handle, which is how it is matched to this request.
    PaymentAmountAdjustmentResponse response = new PaymentAmountAdjustmentResponse();
    response.setHandle(getHandle());

    return response;
  }

  @Override
  protected void setHandle(String handle) {
    super.setHandle(handle);
  }

  @Override
  protected void populateMessageFromJson(final JSONObject jsonMessage) {
    super.populateMessageFromJson(jsonMessage);
    JSONObject jsonObject = getJsonObject();
    // Read after super so the transaction parsed from this message is used; a message with
    // "Method_Of_Payment" but no transaction leaves the method unset.
    Transaction transaction = getTransaction();
    String paymentMethod = jsonObject.optString("Method_Of_Payment", null);
    if (paymentMethod != null && transaction != null) {
      ArrayList<Payment> payments = transaction.getPayments();
      Payment payment;
      // The method is written onto the last payment, or onto a new single-payment list when there
      // are none, so getPaymentMethod returns it afterwards.
      if ((payments != null) && (payments.size() > 0)) {
        payment = payments.get(payments.size() - 1);
      } else {
        payment = new Payment();
        ArrayList<Payment> paymentArrayList = new ArrayList<Payment>(1);
        paymentArrayList.add(0, payment);
        transaction.setPayments(paymentArrayList);
      }

      payment.setPaymentMethod(paymentMethod);
    }
  }

  @Override
  public String getName() {
    return NAME;
  }
}
