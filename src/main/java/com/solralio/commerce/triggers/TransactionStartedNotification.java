package com.solralio.commerce.triggers;

import com.solralio.commerce.entities.Transaction;
import com.solralio.utilities.CPBaseParcel;
import com.solralio.utilities.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Trigger ID: CP_SYSTEM_NOTIFIES_TRANSACTION_STARTED
 */
public class TransactionStartedNotification extends CommerceTrigger {
  private static final String TAG = "TransactionStartedNotification";

  public static final String NAME = "CP_SYSTEM_NOTIFIES_TRANSACTION_STARTED";

  // Transaction Data
  private TransactionStartedHolder mTransactionStartedHolder = new TransactionStartedHolder();

  @Override
  protected void setHandle( String handle ) {
    super.setHandle(handle);
  }

  /**
   * Extension of the Originator field from the provided {@link Transaction}
   * @return the Originator field from the provided {@link Transaction}
   */
  public String getTransactionOriginator() {
    String transactionOriginator;
    Transaction transaction = getTransaction();
    if (transaction != null) {
      transactionOriginator = transaction.getOriginator();
    } else {
      transactionOriginator = null;
    }
    return transactionOriginator;
  }

  /**
   * Get the invoice id.
   *
   * @return the invoice id as found from {@link Transaction#getInvoiceId()}, otherwise
   * returns null if not found.
   */
  public String getInvoice() {
    String invoice;
    Transaction transaction = getTransaction();
    if (transaction != null) {
      invoice = transaction.getInvoiceId();
    } else {
      invoice = null;
    }
    return invoice;
  }

  /**
   * Get the store number.
   *
   * @return the store number as found from the notification, otherwise
   * returns null if not found.
   */
  public String getStoreNumber() {
    return mTransactionStartedHolder.mStoreNumber;
  }

  /**
   * Get the lane
   *
   * @return the lane as found from {@link Transaction#getLane()}, otherwise
   * returns null if not found.
   */
  public String getLane() {
    String lane;
    Transaction transaction = getTransaction();
    if (transaction != null) {
      lane = transaction.getLane();
    } else {
      lane = null;
    }
    return lane;
  }

  /**
   * Get the cashier ID.
   *
   * @return the cashier ID as found from {@link Transaction#getCashierId()}, otherwise
   * returns null if not found.
   */
  public String getCashierId() {
    String cashierId;
    Transaction transaction = getTransaction();
    if (transaction != null) {
      cashierId = transaction.getCashierId();
    } else {
      cashierId = null;
    }
    return cashierId;
  }

  /**
   * @return the acquirer Merchant ID
   */
  public String getAcquirerMerchantId() {
    String acquirerMerchantId;
    Transaction transaction = getTransaction();
    if (transaction != null) {
      acquirerMerchantId = transaction.getAcquirerMerchantId();
    } else {
      acquirerMerchantId = null;
    }
    return acquirerMerchantId;
  }

  /**
   * @return the acquirer Terminal ID
   */
  public String getAcquirerTerminalId() {
    String acquirerTerminalId;
    Transaction transaction = getTransaction();
    if (transaction != null) {
      acquirerTerminalId = transaction.getAcquirerTerminalId();
    } else {
      acquirerTerminalId = null;
    }
    return acquirerTerminalId;
  }

  /**
   * @return the Acquirer
   */
  public String getAcquirerId() {
    String acquirerId;
    Transaction transaction = getTransaction();
    if (transaction != null) {
      acquirerId = transaction.getAcquirerId();
    } else {
      acquirerId = null;
    }
    return acquirerId;
  }

  /**
   * @return the Gateway Merchant ID
   */
  public String getGatewayMerchantId() {
    String gatewayMerchantId;
    Transaction transaction = getTransaction();
    if (transaction != null) {
      gatewayMerchantId = transaction.getGatewayMerchantId();
    } else {
      gatewayMerchantId = null;
    }
    return gatewayMerchantId;
  }

  /**
   * @return the Gateway Terminal ID
   */
  public String getGatewayTerminalId() {
    String gatewayTerminalId;
    Transaction transaction = getTransaction();
    if (transaction != null) {
      gatewayTerminalId = transaction.getGatewayTerminalId();
    } else {
      gatewayTerminalId = null;
    }
    return gatewayTerminalId;
  }

  /**
   * Get the Transaction Type string
   *
   * @return the Transaction Type as found from {@link Transaction#getTransactionType()}, otherwise
   * returns null if not found.
   */
  public String getTransactionType() {
    String transactionType;
    Transaction transaction = getTransaction();
    if (transaction != null) {
      transactionType = transaction.getTransactionType();
    } else {
      transactionType = null;
    }
    return transactionType;
  }

  @Override
  protected void populateMessageFromJson(JSONObject jsonMessage) {
    // The context data of this event arrives under "Payload" instead of "Transaction_Context",
    // so copy it over as "Transaction_Context". If "Payload" is absent, putOpt does nothing.
    try {
      // The copy must happen before super parses the message, because super reads
      // "Transaction_Context" from the trigger object.
      JSONObject jsonObject = jsonMessage.getJSONObject("Trigger");
      jsonObject.putOpt("Transaction_Context", jsonObject.optJSONObject("Payload"));
    } catch (JSONException e) {
      // A message without "Trigger" is logged and parsing continues without the copy.
      Log.e(TAG, e.getMessage());
    }

    super.populateMessageFromJson(jsonMessage);
    // Store number is read from the parsed trigger JSON, not from the Transaction, which is why it
    // has its own holder.
    mTransactionStartedHolder = TransactionStartedHolder.buildFromCpJson(getJsonObject(), TransactionStartedHolder.class, mTransactionStartedHolder );
  }

  @Override
  public CommerceTrigger generateResponse() {
    // A notification expects no reply.
    return null;
  }

  @Override
  public String getName() {
    return NAME;
  }

  public static class TransactionStartedHolder extends CPBaseParcel {
    private String mStoreNumber;

    @Override
    protected <CPEntityType extends CPBaseParcel> CPEntityType buildFromCpJson( JSONObject cpJsonObject, CPEntityType target ) {
      // Fills the given target when one is passed, otherwise this instance.
      TransactionStartedHolder transactionStartedHolder = (null == target) ? this : (TransactionStartedHolder) target;

      String jsonStoreNumber = cpJsonObject.optString("Store_Num",null);
      // A missing "Store_Num" keeps any earlier value, so getStoreNumber can return null.
      if(jsonStoreNumber != null) {
        transactionStartedHolder.mStoreNumber = jsonStoreNumber;
      }

      return (CPEntityType) transactionStartedHolder;
    }
  }
}
