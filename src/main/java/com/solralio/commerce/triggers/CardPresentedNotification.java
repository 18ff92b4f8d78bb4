/*
 * Carries the notification that a card was presented. It combines the transaction amount and
 * currency from the base class with card details parsed from the payload, such as the last four
 * digits, presentation method, card currency, country and preferred languages. No response is
 * generated.
 */
package com.solralio.commerce.triggers;

import com.solralio.commerce.entities.CardInformation;
import com.solralio.commerce.entities.Transaction;

import java.math.BigDecimal;

import org.json.JSONObject;

public class CardPresentedNotification extends CommerceTrigger {

	public static final String NAME = "CP_SYSTEM_NOTIFIES_CARD_PRESENTED";
	
	
	/**
	 * Non-null from construction, so the card getters never dereference null.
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
	public String getPanHandle() {
		return mCardInformation.getPanHandle();
	}
	public String getPanLast4() {
		return mCardInformation.getPanLast4();
	}
	public CardInformation.PresentationMethod getPresentationMethod() {
		return mCardInformation.getPresentationMethod();
	}
	public String getCardCurrency() {
		return mCardInformation.getCardCurrency();
	}
	public String getCardCountry() {
		return mCardInformation.getCardCountry();
	}
	public String[] getCardPreferredLanguages() {
		// The stored string is split on commas without trimming, so "en,fr" gives ["en","fr"] and
		// "en, fr" gives ["en"," fr"]; a null string stays null.
		String[] languages = null;
		String langStr = mCardInformation.getCardPreferredLanguages();
		if (langStr != null) {
			languages = langStr.split(",");
		}
		return languages;
	}
	
	@Override
    protected void populateMessageFromJson(JSONObject jsonObj) {
        super.populateMessageFromJson(jsonObj);
        // Reads from the payload set by super and fills the existing CardInformation.
        mCardInformation = CardInformation.buildFromCpJson(getJsonObject(), CardInformation.class, mCardInformation);
    }
}
