/*
 * Carries the notification that the amount is final, with a currency and five amounts.
 * populateMessageFromJson first lets CommerceTrigger extract the payload, then fills a nested
 * holder from it. The getters and setters read and write that holder, and its buildToCpJson writes
 * the same fields back under the same keys. The holder is passed to the static buildFromCpJson
 * together with its class and the current instance.
 */
package com.solralio.commerce.triggers;

import com.solralio.commerce.entities.ICpToJson;
import com.solralio.utilities.CPBaseParcel;
import com.solralio.utilities.ConversionUtility;
import com.solralio.utilities.Log;

import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;

public class AmountFinalizedNotification extends CommerceTrigger {
    
    public static final String NAME = "CP_SYSTEM_NOTIFIES_AMOUNT_FINALIZED";

    private static final String TAG = AmountFinalizedNotification.class.getSimpleName();
    /**
     * Created eagerly so the getters return null rather than throwing before a message is parsed.
     */
    private AmountFinalizedHolder mAmountFinalizedHolder = new AmountFinalizedHolder();
    
    //---------------------------------------------------------------------------------------------
    //  Public classes
    //---------------------------------------------------------------------------------------------

	public static class AmountFinalizedHolder extends CPBaseParcel  implements ICpToJson {
		
    	private static final String CP_FIELD_CURRENCY = "Currency";
        private static final String CP_FIELD_INITIAL_AMOUNT = "Initial_Amount";
        private static final String CP_FIELD_ADJUSTED_AMOUNT = "Adjusted_Amount";
        private static final String CP_FIELD_GRATUITY_AMOUNT = "Gratuity_Amount";
        private static final String CP_FIELD_FINAL_AMOUNT = "Final_Amount";
        private static final String CP_FIELD_ALREADY_APPROVED_AMOUNT = "Already_Approved_Amount";
		
		private String mCurrency;
		private BigDecimal mInitialAmount;
    	private BigDecimal mAdjustedAmount;
    	private BigDecimal mGratuityAmount;
    	private BigDecimal mFinalAmount;
    	private BigDecimal mAlreadyApprovedAmount;

		@Override
        public JSONObject buildToCpJson() {
			JSONObject json = new JSONObject();
            try {
                // org.json drops a key whose value is null, so a missing currency or optional
                // amount is left out rather than sent as null.
                json.put(CP_FIELD_CURRENCY, mCurrency);
                // Initial and final amounts are required here, as doubleValue is called on them
                // without a null check. The adjusted, gratuity and already-approved amounts are
                // optional. Amounts are sent as text through double, so 25.00 becomes "25.0".
                json.put(CP_FIELD_INITIAL_AMOUNT, String.valueOf(mInitialAmount.doubleValue()));
                json.put(CP_FIELD_ADJUSTED_AMOUNT, mAdjustedAmount != null ? String.valueOf(mAdjustedAmount.doubleValue()) : null);
                json.put(CP_FIELD_GRATUITY_AMOUNT, mGratuityAmount != null ? String.valueOf(mGratuityAmount.doubleValue()) : null);
                json.put(CP_FIELD_FINAL_AMOUNT, String.valueOf(mFinalAmount.doubleValue()));
                json.put(CP_FIELD_ALREADY_APPROVED_AMOUNT, mAlreadyApprovedAmount != null ? String.valueOf(mAlreadyApprovedAmount.doubleValue()) : null);
            } catch (JSONException e) {
                Log.w(TAG, "SDK Unable to put value into this object. " + e.getMessage());
            }
            return json;
		}

		@Override
    	public <CPEntityType extends CPBaseParcel> CPEntityType buildFromCpJson(JSONObject cpJsonParent,
    			CPEntityType cpEntityType) {
    		// A null target means this holder is filled. Otherwise the given instance is filled,
    		// and it must be an AmountFinalizedHolder for the cast below to succeed.
    		CPEntityType cpParcel = cpEntityType != null ? cpEntityType : (CPEntityType) this;

    		AmountFinalizedHolder amountFinalizedHolder = (AmountFinalizedHolder) cpParcel;
    		// Each field is overwritten only when its key is present, so absent keys keep their
    		// earlier values. For a payload holding only Currency "EUR" and Final_Amount "10.00",
    		// just those two fields change, and the amount goes through
    		// ConversionUtility.parseAmount.
    		String currency = cpJsonParent.optString(CP_FIELD_CURRENCY, null);
    		if (currency != null) {
    			amountFinalizedHolder.mCurrency = currency;
    		}
    		String initialAmount = cpJsonParent.optString(CP_FIELD_INITIAL_AMOUNT, null);
    		if (initialAmount != null) {
    			amountFinalizedHolder.mInitialAmount = ConversionUtility.parseAmount(initialAmount);
    		}
    		String adjustedAmount = cpJsonParent.optString(CP_FIELD_ADJUSTED_AMOUNT, null);
    		if (adjustedAmount != null) {
    			amountFinalizedHolder.mAdjustedAmount = ConversionUtility.parseAmount(adjustedAmount);
    		}
    		String gratuityAmount = cpJsonParent.optString(CP_FIELD_GRATUITY_AMOUNT, null);
    		if (gratuityAmount != null) {
    			amountFinalizedHolder.mGratuityAmount = ConversionUtility.parseAmount(gratuityAmount);
    		}
    		String finalAmount = cpJsonParent.optString(CP_FIELD_FINAL_AMOUNT, null);
    		if (finalAmount != null) {
    			amountFinalizedHolder.mFinalAmount = ConversionUtility.parseAmount(finalAmount);
    		}
    		String alreadyApprovedAmount = cpJsonParent.optString(CP_FIELD_ALREADY_APPROVED_AMOUNT, null);
    		if (alreadyApprovedAmount != null) {
    			amountFinalizedHolder.mAlreadyApprovedAmount = ConversionUtility.parseAmount(alreadyApprovedAmount);
    		}
			// Returns the target that was filled, not a new object.
			return cpParcel;
        }

	}

    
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
	
	public String getCurrency() {
        return mAmountFinalizedHolder.mCurrency;
    }
	
	public void setCurrency(String currency) {
		mAmountFinalizedHolder.mCurrency = currency;
    }

    public BigDecimal getInitialAmount() {
        return mAmountFinalizedHolder.mInitialAmount;
    }

    public void setInitialAmount(BigDecimal initialAmount) {
    	mAmountFinalizedHolder.mInitialAmount = initialAmount;
    }
    
    public BigDecimal getAdjustedAmount() {
        return mAmountFinalizedHolder.mAdjustedAmount;
    }

    public void setAdjustedAmount(BigDecimal adjustedAmount) {
    	mAmountFinalizedHolder.mAdjustedAmount = adjustedAmount;
    }
    
    public BigDecimal getGratuityAmount() {
        return mAmountFinalizedHolder.mGratuityAmount;
    }

    public void setGratuityAmount(BigDecimal gratuityAmount) {
    	mAmountFinalizedHolder.mGratuityAmount = gratuityAmount;
    }

    public BigDecimal getFinalAmount() {
        return mAmountFinalizedHolder.mFinalAmount;
    }

    public void setFinalAmount(BigDecimal finalAmount) {
    	mAmountFinalizedHolder.mFinalAmount = finalAmount;
    }

    public BigDecimal getAlreadyApprovedAmount() {
        return mAmountFinalizedHolder.mAlreadyApprovedAmount;
    }

    public void setAlreadyApprovedAmount(BigDecimal alreadyApprovedAmount) {
    	mAmountFinalizedHolder.mAlreadyApprovedAmount = alreadyApprovedAmount;
    }
    
    @Override
    protected void populateMessageFromJson(JSONObject jsonObj) {
        super.populateMessageFromJson(jsonObj);
        // Runs after super, so getJsonObject is the Payload object or an empty object when none
        // came. Reusing the existing holder means values absent from the payload survive.
        mAmountFinalizedHolder = AmountFinalizedHolder.buildFromCpJson(getJsonObject(), AmountFinalizedHolder.class, mAmountFinalizedHolder);
    }
}
