/*
 * Builds a DisableDenomRequest SOAP body whose Cash element lists, in list order, one Denomination
 * element per entry of the constructor's list, each with Piece and Status set to "0".
 */
package com.solvovex.glory.request;

import android.os.Handler;

import com.solvovex.glory.DenominationGlory;

import java.util.List;

import org.ksoap2.serialization.SoapObject;

public class DisableDenomRequest extends Request {
    /**
     * Read on each createSoapObject call; a null list causes a NullPointerException there, and an
     * empty list yields a Cash element with no Denomination children.
     */
    private List<DenominationGlory> pieceToBan;

    public DisableDenomRequest(String IDSession, Handler handler, List<DenominationGlory> pieceToBan) {
        super(IDSession, handler);
        SoapAction = "DisableDenomOperation";
        MethodName = "DisableDenomRequest";
        this.pieceToBan = pieceToBan;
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
        {
            SoapObject cash = new SoapObject("", "bru:Cash");
            cash.addAttribute("xmlns:bru", "http://www.glory.co.jp/bruebox.xsd");
            // Cash gets type 5, the same value CollectRequest and EnableDenomRequest use.
            cash.addAttribute("http://www.glory.co.jp/bruebox.xsd", "type", "5");
            for (DenominationGlory denoms : pieceToBan) {
                SoapObject denomination = new SoapObject("", "bru:Denomination");
                denomination.addAttribute("xmlns:bru", "http://www.glory.co.jp/bruebox.xsd");
                // cc is filled with the object returned by getDevise() itself, while
                // CollectRequest passes getDevise().getISO4217().
                denomination.addAttribute("http://www.glory.co.jp/bruebox.xsd", "cc", denoms.getDevise());
                // fv is the value times 100 truncated toward zero, so 1.0 becomes 100 and 0.5
                // becomes 50.
                denomination.addAttribute("http://www.glory.co.jp/bruebox.xsd", "fv", (int) (denoms.getValue() * 100));
                denomination.addAttribute("http://www.glory.co.jp/bruebox.xsd", "devid", denoms.getDevid());
                denomination.addProperty("http://www.glory.co.jp/bruebox.xsd", "Piece", "0");
                denomination.addProperty("http://www.glory.co.jp/bruebox.xsd", "Status", "0");
                cash.addSoapObject(denomination);
            }
            request.addSoapObject(cash);
        }
        super.createSoapEnveloppe();
    }
}
