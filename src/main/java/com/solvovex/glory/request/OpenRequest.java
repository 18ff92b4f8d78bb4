/*
 * Builds the SOAP body for an open operation. The terminal name given to the constructor is sent
 * as User, while Id is "0" and the sequence number, password and device name go out as "?". The
 * sessionId argument of createSoapObject is not used, and the base envelope it sets must exist
 * before sendRequest runs.
 */
package com.solvovex.glory.request;

import android.os.Handler;

import org.ksoap2.serialization.SoapObject;

public class OpenRequest extends Request{
	private String terminalName; 
	public OpenRequest(String url, String terminalName, Handler callback) {
		super(url, callback);
		SoapAction = "OpenOperation";
		MethodName = "OpenRequest";
		this.terminalName = terminalName;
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
		request.addProperty(namespace_data, "Id", "0");
		request.addProperty(namespace_data, "SeqNo", "?");
		request.addProperty(namespace_data, "User", terminalName);
		request.addProperty(namespace_data, "UserPwd", "?");
		request.addProperty(namespace_data, "DeviceName", "?");		
		super.createSoapEnveloppe();
	}	
}
