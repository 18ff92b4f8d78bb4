/*
 * Builds a ChangeRequest SOAP body that asks for the given amount, sent as an integer Amount
 * alongside the session id.
 */
package com.solvovex.glory.request;

import android.os.Handler;

import org.ksoap2.serialization.SoapObject;

public class ChangeRequest extends Request {
    private final String TAG = "ChangeRequest";
    private int amountInt;


    /**
     * The float amount is scaled by 100 and rounded to the nearest whole unit once, here in the
     * constructor: 2.5 becomes 250 and 1.999 becomes 200. createSoapObject later sends that int.
     */
    public ChangeRequest(String IDSession, float amount, Handler handler) {
        super(IDSession, handler);
        SoapAction = "ChangeOperation";
        MethodName = "ChangeRequest";
        // amount is sent in cents
        amountInt = (int) (float) Math.round(amount * 100.0F);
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
        request.addProperty("http://www.glory.co.jp/bruebox.xsd", "SeqNo", "?");
        request.addProperty("http://www.glory.co.jp/bruebox.xsd", "SessionID", idSession);
        request.addProperty("http://www.glory.co.jp/bruebox.xsd", "Amount", amountInt);
        super.createSoapEnveloppe();
    }
}
