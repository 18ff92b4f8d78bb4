/*
 * Builds the SOAP body for event unregistration, in the same shape as the registration request. It
 * sends a "?" sequence number, the session ID, the local IP address from Tools as Url and the
 * constructor's port string as Port. createSoapObject must run before the inherited sendRequest.
 */
package com.solvovex.glory.request;

import android.os.Handler;

import com.solvovex.glory.Tools;

import org.ksoap2.serialization.SoapObject;

public class UnRegisterEventRequest extends Request{
	private final String TAG = "UnRegisterEventRequest";
	private String portLocal;
	public UnRegisterEventRequest(String url, String portLocal, Handler callback) {
		super(url, callback);
		MethodName = "UnRegisterEventRequest";
		SoapAction = "UnRegisterEventOperation";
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
		// The local address is read when createSoapObject runs, not at construction.
		request.addProperty(namespace_data, "Url", Tools.getIpAddreessLocal());
		request.addProperty(namespace_data, "Port", portLocal);
		createSoapEnveloppe();			
	}	
}
