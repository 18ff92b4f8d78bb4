/*
 * Builds a ChangeCancelRequest SOAP body holding only the SeqNo placeholder and the session id
 * passed to createSoapObject, then hands it to the base class envelope step.
 */
package com.solvovex.glory.request;

import android.os.Handler;

import org.ksoap2.serialization.SoapObject;

public class ChangeCancelRequest extends Request {
    public ChangeCancelRequest(String IDSession, Handler handler) {
        super(IDSession, handler);
        SoapAction = "ChangeCancelOperation";
        MethodName = "ChangeCancelRequest";
    }

    @Override
    public String getSoapAction() {
        return SoapAction;
    }

    @Override
    public String getMethodName() {
        return MethodName;
    }

    @Override
    public void createSoapObject(String idSession) {
        // The element name carries the bru: prefix, and the xmlns:bru attribute on the same
        // element binds that prefix.
        request = new SoapObject("", "bru:" + MethodName);
        request.addAttribute("xmlns:bru", "http://www.glory.co.jp/bruebox.xsd");
        request.addProperty("http://www.glory.co.jp/bruebox.xsd", "SeqNo", "?");
        request.addProperty("http://www.glory.co.jp/bruebox.xsd", "SessionID", idSession);
        super.createSoapEnveloppe();
    }
}
