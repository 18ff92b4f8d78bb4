/*
 * Abstract base for basket-finalized notifications; subclasses supply the Basket and their own
 * response.
 */
package com.solralio.commerce.triggers;

import com.solralio.commerce.entities.Basket;

public abstract class BasketFinalizedNotification extends
		CommerceTrigger {

	/**
	 * The name of this message type.
	 */
	public static final String NAME = "CP_SYSTEM_NOTIFIES_BASKET_FINALIZED";

	//---------------------------------------------------------------------------------------------
	//  Public methods
	//---------------------------------------------------------------------------------------------
	public abstract Basket getBasket();

	/**
	 * Redeclared abstract so subclasses cannot fall back to CommerceTrigger's null default.
	 */
	@Override
	public abstract CommerceTrigger generateResponse();

}
