/*
 * Builds the SOAP body for a status query and hands it to the base class to wrap in an envelope.
 * The body is a StatusRequest element in the bru namespace holding a sequence number, the caller's
 * session ID and two empty typed child elements. The constructor fixes the action and element name
 * that createSoapObject and the inherited sendRequest read, so createSoapObject must run before
 * sending.
 */
package com.solvovex.glory.request;

import android.os.Handler;

import org.ksoap2.serialization.AttributeInfo;
import org.ksoap2.serialization.SoapObject;

public class GetStatus extends Request{
	private final String TAG = "GetStatus";
	public GetStatus(String url, Handler callback) {
		super(url, callback);
		SoapAction = "GetStatus";
		MethodName = "StatusRequest";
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
		// The sequence number goes out as the integer 1234 here, not as the text "?" that several
		// sibling requests send.
		request.addProperty(namespace_data, "SeqNo", 1234);
		request.addProperty(namespace_data, "SessionID", sessionId);
		// Unlike the Option attributes in the lock, unlock and inventory requests, both type
		// attributes here are qualified with namespace_data. Each element gets its own
		// AttributeInfo.
		AttributeInfo attributeInfo=new AttributeInfo();
		attributeInfo.setNamespace(namespace_data);
		attributeInfo.setName("type");
		attributeInfo.setValue("1");
		SoapObject optionSoapObject = new SoapObject("", "bru:Option");
		optionSoapObject.addAttribute("xmlns:bru", namespace_data);
		optionSoapObject.addAttribute(attributeInfo);
		request.addSoapObject(optionSoapObject);
		SoapObject requireVerification = new SoapObject("", "bru:RequireVerification");
		requireVerification.addAttribute("xmlns:bru", namespace_data);
		AttributeInfo attributeInfo2=new AttributeInfo();
		attributeInfo2.setNamespace(namespace_data);
		attributeInfo2.setName("type");
		attributeInfo2.setValue("1");
		requireVerification.addAttribute(attributeInfo2);
		request.addSoapObject(requireVerification);
		createSoapEnveloppe();
	}
}
