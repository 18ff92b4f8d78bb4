/*
 * Handles the basket adjustment request. After the base class parses the trigger, the basket is
 * rebuilt from the payload and attached to the Transaction, and the getters read loyalty ID,
 * currency and basket contents from it. generateResponse builds a default reply that leaves the
 * basket as it is.
 */
package com.solralio.commerce.triggers;

import com.solralio.commerce.entities.Basket;
import com.solralio.commerce.entities.BasketAdjustment;
import com.solralio.commerce.entities.Donation;
import com.solralio.commerce.entities.Merchandise;
import com.solralio.commerce.entities.Offer;
import com.solralio.commerce.entities.Transaction;

import java.util.Arrays;

import org.json.JSONObject;

/**
 * Basket content adjustment request from Commerce Platform. 
 * @see com.solralio.commerce.entities.BasketAdjustment
 * 
 */
public class BasketAdjustmentRequest extends CommerceTrigger {

	public static final String NAME = "CP_SYSTEM_REQUESTS_BASKET_ADJUSTMENT";

	//---------------------------------------------------------------------------------------------
	//  Public methods
	//---------------------------------------------------------------------------------------------
	@Override
	public String getName() {
		return NAME;
	}
	
	/**
	 * Null before parsing, when no Transaction exists yet, or when no basket was attached to it.
	 */
	private Basket getBasket(){
		Transaction transaction = getTransaction();
		return (transaction != null) ? transaction.getBasket() : null;
	}
	
	public String getLoyaltyId() {
		Basket basket = getBasket();
		return ((basket != null) ? basket.getLoyaltyId() : null);
	}

	public String getCurrency(){
		Transaction transaction = getTransaction();
		return (transaction != null) ? transaction.getCurrency() : null;
	}
	
	public Merchandise[] getMerchandises() {
		Basket basket = getBasket();
		return ((basket != null) ?  basket.getMerchandises() : null);
	}

	public Offer[] getOffers() {
		Basket basket = getBasket();
		return ((basket != null) ?  basket.getOffers() : null);
	}
	
	public Donation[] getDonations() {
		Basket basket = getBasket();
		return ((basket != null) ?  basket.getDonations() : null);
	}

	@Override
	public CommerceTrigger generateResponse(){
		// The default reply copies the current offers and donations into the adjustment and marks
		// it not adjusted, so sending it unchanged reports no change to the basket.
		BasketAdjustment adjustment = new BasketAdjustment();
		Basket basket = getBasket();
		if (basket != null) {
			adjustment.addOffers(Arrays.asList(basket.getOffers()));
			adjustment.addDonations(Arrays.asList(basket.getDonations()));
		}
		adjustment.setBasketAdjusted(false);
		
		BasketAdjustmentResponse resp = new BasketAdjustmentResponse();
		resp.setHandle(getHandle());
		// Called only after the adjustment is complete, since setBasketAdjustment builds the
		// payload from it at that moment.
		resp.setBasketAdjustment(adjustment);
		return resp;
	}

	@Override
    protected void populateMessageFromJson(JSONObject jsonObj) {
        super.populateMessageFromJson(jsonObj);
        Transaction transaction = getTransaction();
 		if (transaction != null) {
 			// Built from the payload into a fresh instance (null target) and set on the
 			// transaction, replacing any basket it already had.
 			Basket basket = Basket.buildFromCpJson(getJsonObject(), Basket.class, null);
 			transaction.setBasket(basket);
 		}
    }

	@Override
	protected void setHandle(String handle) {
		super.setHandle(handle);
	}
}
