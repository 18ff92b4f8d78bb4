/*
 * Carries the loyalty request. Amount and currency come from the Transaction parsed by
 * CommerceTrigger, and generateResponse returns a LoyaltyResponse holding a new LoyaltyAdjustment
 * and this request's handle.
 */
package com.solralio.commerce.triggers;

import com.solralio.commerce.entities.LoyaltyAdjustment;
import com.solralio.commerce.entities.Transaction;

import java.math.BigDecimal;

import org.json.JSONObject;

public class LoyaltyRequest extends CommerceTrigger {
    
    public static final String NAME = "CP_SYSTEM_REQUESTS_LOYALTY";

    //---------------------------------------------------------------------------------------------
    //  Public methods
    //---------------------------------------------------------------------------------------------

    @Override
    public CommerceTrigger generateResponse() {
        // The adjustment is a new default instance; nothing from this request's transaction is
        // copied into it.
        LoyaltyAdjustment adjustment = new LoyaltyAdjustment();
        LoyaltyResponse resp = new LoyaltyResponse();
        resp.setLoyaltyAdjustment(adjustment);
        // Copying the handle makes the response's Trigger.Handle match this request's.
        resp.setHandle(getHandle());
        return resp;
    }

    @Override
    public String getName() {
        return NAME;
    }

    public BigDecimal getAmount() {
    	Transaction transaction = getTransaction();
    	// Null before populateMessageFromJson has created the Transaction.
    	return (transaction != null) ? transaction.getAmount() : null;
    }

    public String getCurrency() {
    	Transaction transaction = getTransaction();
    	return (transaction != null) ? transaction.getCurrency() : null;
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
