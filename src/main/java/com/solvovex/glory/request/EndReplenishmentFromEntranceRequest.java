/*
 * Builds an EndReplenishmentFromEntranceRequest SOAP body holding only the SeqNo placeholder and
 * the session id, then passes it to the base class envelope step.
 */
package com.solvovex.glory.request;

import android.os.Handler;

import org.ksoap2.serialization.SoapObject;

public class EndReplenishmentFromEntranceRequest extends Request {
    private final String TAG = "EndReplenishmentFromEntranceRequest";

    public EndReplenishmentFromEntranceRequest(String IDSession, String type, Handler handler) {
        super(IDSession, handler);
        SoapAction = "EndReplenishmentFromEntranceOperation";
        MethodName = "EndReplenishmentFromEntranceRequest";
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
        // createSoapObject uses the idSession argument it receives, not anything kept by the
        // constructor.
        request = new SoapObject("", "bru:" + MethodName);
        request.addAttribute("xmlns:bru", "http://www.glory.co.jp/bruebox.xsd");
        request.addProperty("http://www.glory.co.jp/bruebox.xsd", "SeqNo", "?");
        request.addProperty("http://www.glory.co.jp/bruebox.xsd", "SessionID", idSession);
        super.createSoapEnveloppe();
    }
}
