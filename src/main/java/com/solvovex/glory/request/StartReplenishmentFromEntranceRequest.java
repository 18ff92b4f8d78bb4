package com.solvovex.glory.request;

import android.os.Handler;

import org.ksoap2.serialization.SoapObject;

/**
 * Builds a StartReplenishmentFromEntranceRequest carrying only the sequence number and session id.
 */
public class StartReplenishmentFromEntranceRequest extends Request {
	private final String TAG = "StartReplenishmentFromEntranceRequest";

	public StartReplenishmentFromEntranceRequest(String url, Handler callback) {
		super(url, callback);		
		SoapAction = "StartReplenishmentFromEntranceOperation";
		MethodName = "StartReplenishmentFromEntranceRequest";
	}

	/**
	 * Create SoapObject who will create the request to start to replenishment from the Entrance
	 * @param sessionId the session ID who possess the control of the glory core
	 */
	@Override
	public void createSoapObject(String sessionId) {
		request = new SoapObject("", "bru:" + MethodName);
		request.addAttribute("xmlns:bru", namespace_data);
		request.addProperty(namespace_data, "SeqNo", "?");
		request.addProperty(namespace_data, "SessionID", sessionId);		
		// Called after both properties so the envelope carries them.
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
