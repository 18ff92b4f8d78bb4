/*
 * Reply carrying a BasketAdjustment; the payload is produced from it when it is set.
 */
package com.solralio.commerce.triggers;

import com.solralio.commerce.entities.BasketAdjustment;

/**
 * response to a basket adjustment request
 * @see com.solralio.commerce.entities.BasketAdjustment
 *
 */
public class BasketAdjustmentResponse extends CommerceTrigger {

	public static final String NAME = "CP_SYSTEM_RECEIVES_BASKET_ADJUSTMENT";
	private BasketAdjustment mBasketAdjustment;

	//---------------------------------------------------------------------------------------------
	//  Public methods
	//---------------------------------------------------------------------------------------------

	@Override
	public String getName() {
		return NAME;
	}

    public void setBasketAdjustment(BasketAdjustment adj){
    	mBasketAdjustment = adj;
    	// Null is replaced by an empty adjustment marked not adjusted, so a payload is always
    	// written and getBasketAdjustment is non-null after this call.
    	if (adj== null) {
    		mBasketAdjustment = new BasketAdjustment();
    		mBasketAdjustment.setBasketAdjusted(false);
    	}
    	// The JSON is built now, so changes made to the adjustment afterwards are not sent unless
    	// this setter is called again.
    	setJsonObject(mBasketAdjustment.buildToCpJson());

    }
    
    public BasketAdjustment getBasketAdjustment() {
        return mBasketAdjustment;
    }

    @Override
    public CommerceTrigger generateResponse() {
        return null;
    }

	@Override
	protected void setHandle(String handle) {
		super.setHandle(handle);
	}

}
