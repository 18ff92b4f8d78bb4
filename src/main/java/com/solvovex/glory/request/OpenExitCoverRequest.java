/*
 * Builds the SOAP body for opening the exit cover: an element with Id fixed to "0", a "?" sequence
 * number and the session ID. The body is then wrapped in the base envelope, so createSoapObject
 * must run before the inherited sendRequest.
 */
package com.solvovex.glory.request;

import android.os.Handler;

import org.ksoap2.serialization.SoapObject;

public class OpenExitCoverRequest extends Request{
	private final String TAG = "OpenExitCoverRequest";

	public OpenExitCoverRequest(String url, Handler callback) {
		super(url, callback);			
		SoapAction = "OpenExitCoverOperation";
		MethodName = "OpenExitCoverRequest";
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
		// The order of the addProperty calls sets the element order in the body: Id, then SeqNo,
		// then SessionID.
		request.addProperty(namespace_data, "Id", "0");
		request.addProperty(namespace_data, "SeqNo", "?");
		request.addProperty(namespace_data, "SessionID", sessionId);
		createSoapEnveloppe();
	}
}
