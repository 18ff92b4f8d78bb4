/*
 * Builds a CloseExitCoverRequest SOAP body with a fixed Id of "0", the SeqNo placeholder and the
 * session id.
 */
package com.solvovex.glory.request;

import android.os.Handler;

import org.ksoap2.serialization.SoapObject;

public class CloseExitCoverRequest extends Request {
    public CloseExitCoverRequest(String IDSession, Handler handler) {
        super(IDSession, handler);
        SoapAction = "CloseExitCoverOperation";
        MethodName = "CloseExitCoverRequest";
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
        request = new SoapObject("", "bru:" + MethodName);
        request.addAttribute("xmlns:bru", "http://www.glory.co.jp/bruebox.xsd");
        // Properties are added in order, so Id comes before SeqNo and SessionID in the body; Id is
        // always the string "0", and no constructor argument changes it.
        request.addProperty("http://www.glory.co.jp/bruebox.xsd", "Id", "0");
        request.addProperty("http://www.glory.co.jp/bruebox.xsd", "SeqNo", "?");
        request.addProperty("http://www.glory.co.jp/bruebox.xsd", "SessionID", idSession);
        super.createSoapEnveloppe();
    }
}
