/*
 * Builds the reply to an alternate payment request. The setters store values in a private holder.
 * getAsJsonString turns that holder into the payload each time the message is serialized, so
 * values set at any point before sending are included.
 */
package com.solralio.commerce.triggers;

import com.solralio.commerce.entities.ICpToJson;
import com.solralio.utilities.Log;

import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;

public class AlternatePaymentResponse extends CommerceTrigger {
    
    public static final String NAME = "CP_SYSTEM_RECEIVES_ALT_PAYMENT";

    private static final String TAG = AlternatePaymentResponse.class.getSimpleName();
    /**
     * Holds the four reply values; the public getters and setters read and write its fields
     * directly.
     */
    private AlternatePaymentHolder mAlternatePaymentHolder = new AlternatePaymentHolder();
    
    //---------------------------------------------------------------------------------------------
    //  Inner classes
    //---------------------------------------------------------------------------------------------

	private class AlternatePaymentHolder implements ICpToJson {

		private BigDecimal mAltApprovedAmount;
        private String mAuthCode;
        private String mPaymentMethod;
        private String mRedeemedUnits;

		@Override
        public JSONObject buildToCpJson() {
			JSONObject json = new JSONObject();
            try {
            	// The amount goes out as text through double, so 12.50 is sent as "12.5"; an
            	// amount must be set before serializing, because doubleValue is called on it
            	// without a check.
            	json.put("Alt_Approved_Amount",String.valueOf(getAltApprovedAmount().doubleValue()));
            	json.put("Auth_Code", getAuthCode());
                json.put("Method_Of_Payment", getPaymentMethod());
                json.put("Redeemed_Units", getRedeemedUnits());
            } catch (JSONException e) {
                // A JSONException is only logged, and the JSON keeps whatever keys were put before
                // the failure.
                Log.w(TAG, "SDK Unable to put value into this object. " + e.getMessage());
            }
            return json;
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

	public BigDecimal getAltApprovedAmount() {
        return mAlternatePaymentHolder.mAltApprovedAmount;
    }

    public void setAltApprovedAmount(BigDecimal altApprovedAmount) {
    	mAlternatePaymentHolder.mAltApprovedAmount = altApprovedAmount;
    }

    public String getAuthCode() {
        return mAlternatePaymentHolder.mAuthCode;
    }

    public void setAuthCode(String authCode) {
    	mAlternatePaymentHolder.mAuthCode = authCode;
    }
    
    public String getPaymentMethod() {
        return mAlternatePaymentHolder.mPaymentMethod;
    }

    public void setPaymentMethod(String paymentMethod) {
    	mAlternatePaymentHolder.mPaymentMethod = paymentMethod;
    }

    public String getRedeemedUnits() {
        return mAlternatePaymentHolder.mRedeemedUnits;
    }

    public void setRedeemedUnits(String redeemedUnits) {
    	mAlternatePaymentHolder.mRedeemedUnits = redeemedUnits;
    }

    @Override
    protected void setHandle(String handle) {
        super.setHandle(handle);
    }
	
    @Override
    protected String getAsJsonString() {
    	// Rebuilds the payload from the holder just before the base class wraps it with Name and
    	// Handle, so setter calls made after construction are reflected.
    	setJsonObject(mAlternatePaymentHolder.buildToCpJson());
        return super.getAsJsonString();
    }
    
}
