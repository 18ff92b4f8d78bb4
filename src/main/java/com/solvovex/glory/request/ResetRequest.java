/*
 * Builds the minimal SOAP body for a reset operation, carrying only a "?" sequence number and the
 * session ID, and wraps it in the base envelope. createSoapObject must run before the inherited
 * sendRequest.
 */
package com.solvovex.glory.request;

import android.os.Handler;

import org.ksoap2.serialization.SoapObject;

public class ResetRequest extends Request{
	private String TAG = "ResetRequest";
	public ResetRequest(String url, Handler callback) {
		super(url, callback);
		SoapAction = "ResetOperation";
		MethodName = "ResetRequest";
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
		super.createSoapEnveloppe();
	}
}
