/*
 * Reads a transaction-ended trigger. After the base class parses the incoming message, the
 * "Transaction_Result" field of the JSON object is copied into a holder, and getTransactionResult
 * returns it from there. This notification sends no response.
 */
package com.solralio.commerce.triggers;

import com.solralio.utilities.CPBaseParcel;

import org.json.JSONObject;

/**
 * Trigger ID: CP_SYSTEM_NOTIFIES_TRANSACTION_ENDED
 */
public class TransactionEndedNotification extends CommerceTrigger {

  /**
   * The String extra name referencing the transaction data for this notification
   */
  public static final String EXTRA_TRANSACTION = "EXTRA_TRANSACTION";

  public static final String NAME = "CP_SYSTEM_NOTIFIES_TRANSACTION_ENDED";

  // Transaction Data
  private TransactionEndedHolder mTransactionEndedHolder = new TransactionEndedHolder();

  @Override
  protected void setHandle( String handle ) {
    super.setHandle(handle);
  }

  /**
   * If the transaction has ended, this is the reason.
   * @return String of transaction result
   */
  public String getTransactionResult() {
    return mTransactionEndedHolder.mTransactionResult;
  }

  @Override
  protected void populateMessageFromJson(final JSONObject jsonMessage) {
    // The next line reads getJsonObject, so the base parsing has to run before it.
    super.populateMessageFromJson(jsonMessage);
    // The current holder is passed as the target, and the override below writes into a non-null
    // target rather than into itself.
    mTransactionEndedHolder = TransactionEndedHolder.buildFromCpJson(getJsonObject(), TransactionEndedHolder.class, mTransactionEndedHolder );
  }

  @Override
  public CommerceTrigger generateResponse() {
    return null;
  }

  @Override
  public String getName() {
    return NAME;
  }

  public static class TransactionEndedHolder extends CPBaseParcel {
    private String mTransactionResult;

    @Override
    protected <CPEntityType extends CPBaseParcel> CPEntityType buildFromCpJson( JSONObject cpJsonObject, CPEntityType target ) {
      // With no target, the holder fills its own field.
      TransactionEndedHolder transactionEndedHolder = (null == target) ? this : (TransactionEndedHolder) target;

      String jsonTransactionResults = cpJsonObject.optString("Transaction_Result",null);

      // A missing "Transaction_Result" leaves any earlier result unchanged, so the getter returns
      // null until a result has been read.
      if(jsonTransactionResults != null) {
        transactionEndedHolder.mTransactionResult = jsonTransactionResults;
      }

      return (CPEntityType) transactionEndedHolder;
    }
  }
}
