/*
 * Builds the SOAP body for event registration. Besides a "?" sequence number and the session ID,
 * it sends the local IP address from Tools as Url and the port string given to the constructor as
 * Port. createSoapObject must run before the inherited sendRequest.
 */
package com.solvovex.glory.request;

import android.os.Handler;

import com.solvovex.glory.Tools;

import org.ksoap2.serialization.SoapObject;

public class RegisterEventRequest extends Request{
	private final String TAG = "RegisterEventRequest";
	private String portLocal;
	public RegisterEventRequest(String url, String portLocal, Handler callback) {
		super(url, callback);
		SoapAction = "RegisterEventOperation";
		MethodName = "RegisterEventRequest";
		this.portLocal = portLocal;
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
		// The local address is read when createSoapObject runs, not when the request is
		// constructed.
		request.addProperty(namespace_data, "Url", Tools.getIpAddreessLocal());
		request.addProperty(namespace_data, "Port", portLocal);
		createSoapEnveloppe();			
	}
}
