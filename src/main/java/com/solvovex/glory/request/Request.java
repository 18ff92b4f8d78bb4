/*
 * Base for the SOAP requests sent to the BrueBox web service. Each subclass sets SoapAction and
 * MethodName in its constructor, then fills the protected request body in createSoapObject, which
 * ends by calling createSoapEnveloppe. sendRequest posts that envelope over HTTP on a new thread
 * and reports to the Handler given at construction: a SUCCESS message holding the response body,
 * or a FAILED message holding error text. The envelope field stays null until createSoapEnveloppe
 * runs, so createSoapObject must come before sendRequest.
 */
package com.solvovex.glory.request;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.solvovex.glory.handler.HandlerFCC;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public abstract class Request {
	private String TAG = "Request";
	private Thread sendRequest;
	private SoapSerializationEnvelope enveloppe;
	private final Handler callback;
	protected SoapObject request;
	protected final String Namespace = "http://schemas.xmlsoap.org/soap/envelope/";
	protected final String namespace_data = "http://www.glory.co.jp/bruebox.xsd";

	/**
	 * The constructor replaces the placeholder with its url argument, so callers pass only the
	 * host part, not a full URL.
	 */
	protected String url = "http://[REPLACE]/axis2/services/BrueBoxService";
	protected String SoapAction;
	protected String MethodName;

	private Context ctx;

	/**
	 * return SoapAction
	 */
	public abstract String getSoapAction();

	/**
	 * Create the SoapObject from actual request
	 */
	public abstract void createSoapObject(String sessionId);

	/**
	 * return SoapMethodName
	 */
	public abstract String getMethodName();

	/**
	 * Constructor
	 * @param url The host put in place of [REPLACE] in the service url
	 * @param callback The handler who will receive actions from async treatment
	 */
	public Request(String url, Handler callback) {
		this.url = this.url.replace("[REPLACE]", url);
		this.callback = callback;
	}

	public SoapSerializationEnvelope getEnveloppe(){
		return enveloppe;
	}
	/**
	 * Create SoapSerializationEnvelope
	 */
	protected void createSoapEnveloppe() {
		enveloppe = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		// With implicitTypes on and adornments off, ksoap2 writes no type attributes and no id or
		// root markers into the serialized body.
		enveloppe.dotNet = true;
		enveloppe.implicitTypes = true;
		enveloppe.setAddAdornments(false);
		enveloppe.setOutputSoapObject(request);
		Log.e(TAG, request.toString());
	}

	/**
	 * Send the request to the webservice
	 */
	public void sendRequest() {
		sendRequest = new Thread() {
			public void run() {
				// Both the connection timeout and the read timeout are 20000000 milliseconds. The
				// blocking call runs on this worker thread, not the caller's.
				HttpTransportSE httpTransport = new HttpTransportSE(url, 20000000);
				try {
					httpTransport.debug = true;
					httpTransport.setReadTimeout(20000000);
					httpTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
					System.setProperty("http.keepAlive", "true");
					httpTransport.call(SoapAction, enveloppe);
					Log.d("dump Request: ", httpTransport.requestDump);
					Log.d("dump response: ", httpTransport.responseDump);
					// Success is decided by whether the raw response text contains "Response". If
					// it does, bodyIn is forwarded as the reply element; otherwise bodyIn is cast
					// to a SOAP fault and only its message is forwarded.
					if(httpTransport.responseDump.contains("Response")){							
						SoapObject o = (SoapObject) enveloppe.bodyIn;								
						callback.sendMessage(callback.obtainMessage(HandlerFCC.SUCCESS, o));	
					}
					else{
						SoapFault o = (SoapFault) enveloppe.bodyIn;								
						callback.sendMessage(callback.obtainMessage(HandlerFCC.FAILED, o.getMessage()));
					}					
				} catch (IOException e) {                                       
					e.printStackTrace();
					// Every I/O failure, whatever its cause, is reported with the same fixed text.
					callback.sendMessage(callback.obtainMessage(HandlerFCC.FAILED, "NOT INTERNET"));
				}
				catch (XmlPullParserException xe) {					
					// Parse errors are printed and reported to the handler as message 1.
					callback.sendMessage(callback.obtainMessage(HandlerFCC.FAILED, xe.getMessage()));
					xe.printStackTrace();	
				}
			}
		};
		sendRequest.start();
	}
}
