/*
 * Builds the SOAP body for an unlock-unit operation, in which the module number given to the
 * constructor becomes the type attribute of the Option child. The body also carries the sequence
 * number 1234 and the session ID. createSoapObject must run before the inherited sendRequest.
 */
package com.solvovex.glory.request;

import android.os.Handler;

import org.ksoap2.serialization.AttributeInfo;
import org.ksoap2.serialization.SoapObject;

public class UnlockUnitRequest extends Request{
	private final String TAG = "UnlockRequestRequest";
	private int module;
	public UnlockUnitRequest(String url, int module, Handler callback) {
		super(url, callback);
		this.module = module;		
		SoapAction = "UnLockUnitOperation";
		MethodName = "UnLockUnitRequest";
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
		request.addProperty(namespace_data, "SeqNo", 1234);
		request.addProperty(namespace_data, "SessionID", sessionId);
		SoapObject optionSoapObject = new SoapObject("", "bru:Option");
		optionSoapObject.addAttribute("xmlns:bru", namespace_data);
		AttributeInfo attributeInfo=new AttributeInfo();
		attributeInfo.setName("type");
		// The int is written as its decimal text, so module 1 gives type "1". No range check is
		// made, and the attribute is added without a namespace.
		attributeInfo.setValue(String.valueOf(module));
		optionSoapObject.addAttribute(attributeInfo);		
		request.addSoapObject(optionSoapObject);
		createSoapEnveloppe();			
	}
}
