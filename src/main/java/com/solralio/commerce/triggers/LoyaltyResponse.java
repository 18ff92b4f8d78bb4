/*
 * Carries a loyalty adjustment back as the CP_SYSTEM_RECEIVES_LOYALTY trigger. Setting a non-null
 * adjustment also serializes it into the trigger's JSON object, so the payload follows the last
 * non-null adjustment set. This trigger produces no further response.
 */
package com.solralio.commerce.triggers;

import com.solralio.commerce.entities.LoyaltyAdjustment;

/**
 * Trigger ID: CP_SYSTEM_RECEIVES_LOYALTY
 */
public class LoyaltyResponse extends CommerceTrigger {

  public static final String NAME = "CP_SYSTEM_RECEIVES_LOYALTY";

  private LoyaltyAdjustment mLoyaltyAdjustment;

  /**
   * Returns the portion of the Loyalty Adjustment
   */
  public LoyaltyAdjustment getLoyaltyAdjustment() {
    return mLoyaltyAdjustment;
  }

  /**
   * Sets the portion of the Loyalty Adjustment
   */
  public void setLoyaltyAdjustment(LoyaltyAdjustment loyaltyAdjustment) {
    mLoyaltyAdjustment = loyaltyAdjustment;
    if ( null != loyaltyAdjustment ) {
      // A null adjustment clears the field but leaves any JSON set by an earlier call in place.
      setJsonObject(loyaltyAdjustment.buildToCpJson());
    }
  }

  @Override
  protected void setHandle( String handle ) {
    super.setHandle(handle);
  }

  @Override
  public CommerceTrigger generateResponse() {
    return null;
  }

  @Override
  public String getName() {
    return NAME;
  }
}
