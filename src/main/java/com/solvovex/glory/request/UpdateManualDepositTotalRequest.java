package com.solvovex.glory.request;

import android.os.Handler;

import org.ksoap2.serialization.SoapObject;

/**
 * Builds an UpdateManualDepositTotalRequest; the amount is given as a float in whole units and
 * sent as an integer number of hundredths.
 */
public class UpdateManualDepositTotalRequest extends Request{
	private final String TAG = "UpdateManualDepositTotalRequest";
	private float amount = 0f;

	public UpdateManualDepositTotalRequest(String url, float amount, Handler callback) {
		super(url, callback);
		SoapAction = "UpdateManualDepositTotalOperation";
		MethodName = "UpdateManualDepositTotalRequest";
		this.amount = amount;
	}

	/**
	 * Create SoapObject who will create the request to update the manual deposit total
	 * @param sessionId the session ID who possess the control of the glory core
	 */
	@Override
	public void createSoapObject(String sessionId) {
		request = new SoapObject("", "bru:" + MethodName);
		request.addAttribute("xmlns:bru", namespace_data);
		request.addProperty(namespace_data, "SeqNo", "?");
		request.addProperty(namespace_data, "SessionID", sessionId);
		// Scaled by 100 and rounded, so 12.345 gives 1235 and 0.1f gives 10, which absorbs float
		// error. Beyond about 21.4 million units Math.round caps at Integer.MAX_VALUE.
		int amountInCents= Math.round (this.amount * 100f);
		request.addProperty(namespace_data, "Amount", amountInCents);		
		// Must follow the Amount property.
		createSoapEnveloppe();			
	}
	/**
	 * return SoapAction
	 */
	public String getSoapAction() {
		return SoapAction;
	}

	/**
	 * return SoapMethodName
	 */
	public String getMethodName() {
		return MethodName;
	}

}
