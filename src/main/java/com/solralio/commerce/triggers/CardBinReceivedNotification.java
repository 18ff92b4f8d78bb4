/*
 * Carries the notification that a card BIN was received. Amount and currency come from the base
 * Transaction, while BIN and PAN handle come from card details parsed out of the payload. No
 * response follows.
 */
package com.solralio.commerce.triggers;

import com.solralio.commerce.entities.CardInformation;
import com.solralio.commerce.entities.Transaction;

import java.math.BigDecimal;

import org.json.JSONObject;

public class CardBinReceivedNotification extends CommerceTrigger {
	
	public static final String NAME = "CP_SYSTEM_NOTIFIES_CARD_BIN_RECEIVED";

	/**
	 * Created up front so getBin and getPanHandle work before parsing, returning whatever an empty
	 * CardInformation holds.
	 */
	private CardInformation mCardInformation = new CardInformation();
	
	//---------------------------------------------------------------------------------------------
	//  Public methods
	//---------------------------------------------------------------------------------------------
	
	@Override
	public CommerceTrigger generateResponse() {
		return null;
	}

	@Override
	public String getName() {
		return NAME;
	}

	@Override
	protected void setHandle(String handle) {
		super.setHandle(handle);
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
	
	public String getBin() {
		return mCardInformation.getBin();
	}
	
	public String getPanHandle() {
		return mCardInformation.getPanHandle();
	}
	
	@Override
    protected void populateMessageFromJson(JSONObject jsonObj) {
        super.populateMessageFromJson(jsonObj);
        // Runs after super so getJsonObject is the payload, and passes the current CardInformation
        // as the target to fill.
        mCardInformation = CardInformation.buildFromCpJson(getJsonObject(), CardInformation.class, mCardInformation);
    }

}
