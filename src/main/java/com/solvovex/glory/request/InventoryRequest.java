/*
 * Builds the SOAP body for an inventory query: an InventoryRequest element with a "?" sequence
 * number, the session ID and an Option child whose type attribute comes from optionTypeValue.
 * createSoapObject must run before the inherited sendRequest, because it sets both the body and
 * the envelope that is sent.
 */
package com.solvovex.glory.request;

import android.os.Handler;

import org.ksoap2.serialization.AttributeInfo;
import org.ksoap2.serialization.SoapObject;

public class InventoryRequest extends Request{
	private final String TAG = "InventoryRequest";
	/**
	 * Nothing in the shown code changes this field, so every Option sent by this class carries
	 * type "0".
	 */
	private String optionTypeValue = "0";

	public InventoryRequest(String url, Handler callback) {
		super(url, callback);
		SoapAction = "InventoryOperation";
		MethodName = "InventoryRequest";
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
		SoapObject optionSoapObject = new SoapObject("", "bru:Option");
		optionSoapObject.addAttribute("xmlns:bru", namespace_data);
		AttributeInfo attributeInfo=new AttributeInfo();
		attributeInfo.setName("type");
		attributeInfo.setValue(optionTypeValue);
		optionSoapObject.addAttribute(attributeInfo);		
		request.addSoapObject(optionSoapObject);
		super.createSoapEnveloppe();			
	}
}
