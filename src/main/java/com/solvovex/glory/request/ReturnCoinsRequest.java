package com.solvovex.glory.request;

import android.os.Handler;

import org.ksoap2.serialization.SoapObject;

/**
 * Builds a ReturnCashRequest with an extra Option property in the data namespace.
 */
public class ReturnCoinsRequest extends Request{
	public ReturnCoinsRequest(String url, Handler callback) {
		super(url, callback);
		SoapAction = "ReturnCashOperation";
		MethodName = "ReturnCashRequest";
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
	/**
	 * Create SoapObject who will be sending
	 */
	@Override
	public void createSoapObject(String sessionId) {
		request = new SoapObject("", "bru:" + MethodName);
		request.addAttribute("xmlns:bru", namespace_data);
		request.addProperty(namespace_data, "SeqNo", "?");
		request.addProperty(namespace_data, "SessionID", sessionId);		
		// Option is added as a child element carrying "2" in its type attribute.
		SoapObject option = new SoapObject("", "bru:Option");
		option.addAttribute("type", "2");
		request.addSoapObject(option);
		// Wraps the request only after the Option property has been added.
		super.createSoapEnveloppe();
	}		
}
