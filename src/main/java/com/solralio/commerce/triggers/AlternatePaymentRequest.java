/*
 * Represents the platform's request for an alternate payment. It exposes the amount and currency
 * from the Transaction that CommerceTrigger.populateMessageFromJson builds, and produces the
 * matching AlternatePaymentResponse. Both getters return null before a message has been populated.
 */
package com.solralio.commerce.triggers;

import com.solralio.commerce.entities.Transaction;

import java.math.BigDecimal;

import org.json.JSONObject;

public class AlternatePaymentRequest extends CommerceTrigger {
	
	public static final String NAME = "CP_SYSTEM_REQUESTS_ALT_PAYMENT";

	//---------------------------------------------------------------------------------------------
	//  Public methods
	//---------------------------------------------------------------------------------------------
	@Override
	public String getName() {
		return NAME;
	}
	
	@Override
	public CommerceTrigger generateResponse() {
		// The response reuses this request's handle, which CommerceTrigger.getAsJsonString writes
		// as Trigger.Handle, so the reply carries the same handle as the request.
		AlternatePaymentResponse response = new AlternatePaymentResponse();
		response.setHandle(getHandle());
		return response;
	}
	
	public BigDecimal getTransactionAmount(){
		Transaction transaction = getTransaction();
		if (transaction != null){ 
			return transaction.getAmount(); 
		} else { return null; }
	}
	
	public String getCurrency(){
		Transaction transaction = getTransaction();
		if (transaction != null) {return transaction.getCurrency(); }
		else { return null; }
	}

	@Override
	protected void setHandle(String handle) {
		super.setHandle(handle);
	}

	@Override
	protected void populateMessageFromJson(JSONObject jsonObj) {
		super.populateMessageFromJson(jsonObj);
	}
}
