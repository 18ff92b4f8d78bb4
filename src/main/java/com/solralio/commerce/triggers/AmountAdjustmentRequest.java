/*
 * Carries the platform's amount adjustment request. Currency and amount come from the Transaction
 * parsed by CommerceTrigger, and generateResponse prepares an AmountAdjustmentResponse with the
 * same handle for the caller to fill in.
 */
package com.solralio.commerce.triggers;

import com.solralio.commerce.entities.Transaction;

import java.math.BigDecimal;

import org.json.JSONObject;

public class AmountAdjustmentRequest extends CommerceTrigger {

    public static final String NAME = "CP_SYSTEM_REQUESTS_AMOUNT_ADJUSTMENT";

    //---------------------------------------------------------------------------------------------
    //  Public methods
    //---------------------------------------------------------------------------------------------
    @Override
    public String getName() {
        return NAME;
    }
    
	public String getCurrency(){
		// Null before populateMessageFromJson runs, since the base class creates the Transaction
		// only there.
		Transaction transaction = getTransaction();
		if (transaction != null) {return transaction.getCurrency(); }
		else { return null; }
	}
	
	public BigDecimal getAmount(){
		Transaction transaction = getTransaction();
		if (transaction != null) {return transaction.getAmount(); }
		else { return null; }
	}

    
    @Override
    public CommerceTrigger generateResponse() {
        // The response starts with no adjustment, and its payload is only produced when
        // setAdjustment is given one.
        AmountAdjustmentResponse response = new AmountAdjustmentResponse();
        response.setHandle(getHandle());
        return response;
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
