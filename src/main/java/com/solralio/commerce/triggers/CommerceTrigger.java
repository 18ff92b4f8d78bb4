package com.solralio.commerce.triggers;

import android.text.TextUtils;

import com.solralio.commerce.CommerceMessage;
import com.solralio.commerce.entities.Transaction;
import com.solralio.utilities.ConversionUtility;
import com.solralio.utilities.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>Class used to handle trigger messages. This class is abstract; concrete
 * subclasses are defined for each trigger type.</p>
 *  
 *
 */
public abstract class CommerceTrigger extends CommerceMessage{
	
	/**
	 * Prefix that identifies the message type.
	 */
    public static final String MESSAGE_NAME_PREFIX = "CP_SYSTEM_";

	private static final String TAG = CommerceTrigger.class.getSimpleName();

	private Transaction mTransaction;

	/**
	 * Extra key for passing transaction context to trigger response.
	 */
	public static final String INTENT_EXTRA_TRANSACTION_CONTEXT = "com.solralio.commerce.intent.extra.TRANSACTION_CONTEXT";

	/**
	 * Generates a response to this trigger.
	 * 
	 * @return the response, or null if there is no defined response for this type.
	 */
	public CommerceTrigger generateResponse() {
		return null;
	}
	
	/**
	 * Gets the Merchant ID for this message.
	 * 
	 * @return the Merchant ID. May be null.
	 */
	public String getMerchantId() {
		return null;
    }
	
	/**
	 * Gets the Terminal ID for this message.
	 * 
	 * @return the Terminal ID. May be null.
	 */
	public String getTerminalId() {
		return null;
    }
	
	public Transaction getTransaction(){
		return mTransaction;
	}
	
	//---------------------------------------------------------------------------------------------
	//	Protected/private methods
	//---------------------------------------------------------------------------------------------
	
	@Override
    public String getMessageType() {
        return "PAYMENTTRIGGER";
    }
	
	/**
	 * Method used to parse the message body JSON into pertinent details of this message.
	 *  
	 * @param jsonObj
	 */
	@Override
	protected void populateMessageFromJson(JSONObject jsonObj) {
		// A fresh transaction is made on every parse, so getTransaction is non-null after
		// populating even without a context.
		mTransaction = new Transaction();
        JSONObject triggerObj = jsonObj.optJSONObject("Trigger");
        JSONObject payload = null;
        if (triggerObj != null) {
            // optString returns an empty string when "Handle" is absent, so the handle is never
            // null from here.
            setHandle(triggerObj.optString("Handle"));
            JSONObject transactionContextJsonObj = triggerObj.optJSONObject("Transaction_Context");
            if (transactionContextJsonObj != null) {
                mTransaction = Transaction.buildFromCpJson(transactionContextJsonObj, Transaction.class, mTransaction);
            }
            payload = triggerObj.optJSONObject("Payload");
        }
        if (payload != null) {
        	// The payload becomes the message JSON that subclasses parse; without one an empty
        	// object is used so later reads find nothing.
        	setJsonObject(payload);
        	// Currency and amount in the payload override those from the transaction context.
        	String currencyStr = payload.optString("Currency", null);
        	if (currencyStr != null) {
        		mTransaction.setCurrency(currencyStr);
        	}
        	String transAmountStr = payload.optString("Trans_Amount", null);
        	// An empty amount string is skipped, so a context amount is kept.
        	if (transAmountStr != null && !TextUtils.isEmpty(transAmountStr)) {
        		mTransaction.setAmount(ConversionUtility.parseAmount(transAmountStr));
        	}
        } else {
        	setJsonObject(new JSONObject());
        }
	}
	
	@Override
	protected String getAsJsonString() {
        // Output nests name, handle and payload under "Trigger", the same layout the parser reads.
        JSONObject jsonObj = new JSONObject();
        JSONObject trigger = new JSONObject();
        try {
            trigger.put("Name", getName());
            trigger.put("Handle", getHandle());
            trigger.put("Payload", getJsonObject());
            jsonObj.put("Trigger", trigger);
        } catch (JSONException e) {
            // On failure the partly built JSON is still returned, which may be an empty object.
            Log.w(TAG, "Unable to build JSON for " + getName() + ". " + e.getMessage());
        }
        return jsonObj.toString();
    }
}
