/*
 * Builds the minimal SOAP body for an occupy operation, holding only a "?" sequence number and the
 * session ID. It wraps that body in the base envelope that sendRequest later transmits, so
 * createSoapObject must be called before sending.
 */
package com.solvovex.glory.request;

import android.os.Handler;

import org.ksoap2.serialization.SoapObject;

public class OccupyRequest extends Request {
	private final String TAG = "ChangeRequest";

	public OccupyRequest(String url, Handler callback) {
		super(url, callback);
		SoapAction = "OccupyOperation";
		MethodName = "OccupyRequest";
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
		// SeqNo is sent as the literal text "?" rather than as a number.
		request.addProperty(namespace_data, "SeqNo", "?");
		request.addProperty(namespace_data, "SessionID", sessionId);
		super.createSoapEnveloppe();			
	}	
}
