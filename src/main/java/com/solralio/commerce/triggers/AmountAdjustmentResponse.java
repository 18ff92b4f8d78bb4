/*
 * Reply carrying an AmountAdjustment, whose JSON becomes the payload at the moment it is set.
 */
package com.solralio.commerce.triggers;

import com.solralio.commerce.entities.AmountAdjustment;

public class AmountAdjustmentResponse extends CommerceTrigger {

    public static final String NAME = "CP_SYSTEM_RECEIVES_AMOUNT_ADJUSTMENT";
    /**
     * Kept only so getAdjustment can return it; serialization uses the JSON built in
     * setAdjustment.
     */
    private AmountAdjustment mAmountAdjustment;

    //---------------------------------------------------------------------------------------------
    //  Public methods
    //---------------------------------------------------------------------------------------------
    public void setAdjustment(AmountAdjustment adj){
    	mAmountAdjustment = adj;
    	// Passing null clears the stored adjustment but leaves any payload from an earlier call in
    	// place, so getAdjustment and the JSON that is sent can then differ.
    	if (adj!= null) {
    		setJsonObject(adj.buildToCpJson());
    	}
    }

    public AmountAdjustment getAdjustment() {
        return mAmountAdjustment;
    }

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

}
