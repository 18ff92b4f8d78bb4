/*
 * Builds a CollectRequest SOAP body in one of two modes chosen by the constructor. Given a list of
 * denominations, it adds a RequireVerification element and lists each denomination with Piece 0.
 * Given a map, it lists each denomination with the map's count as Piece. Calling setCI5(true)
 * before createSoapObject drops the Mix and IFCassette elements and adds note and coin destination
 * attributes to Cash. Elements are added in a fixed order: Option, Mix, IFCassette,
 * RequireVerification, Partial, then Cash.
 */
package com.solvovex.glory.request;

import android.os.Handler;

import com.solvovex.glory.DenominationGlory;
import com.solvovex.utility.cash.Denomination;

import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.AttributeInfo;
import org.ksoap2.serialization.SoapObject;

public class CollectRequest extends Request {
    private final String TAG = "CollectRequest";
    /**
     * Set only by the list constructor; when non-null it switches createSoapObject into
     * verification mode.
     */
    private List<Denomination> denominationToVerify;
    /**
     * Set only by the map constructor; maps each denomination to the Piece count written for it,
     * and is read only when denominationToVerify is null.
     */
    private Map<Denomination, Integer> listNbDenominationToKeep;
    /**
     * Stays false unless setCI5(true) runs before createSoapObject; changing it afterwards does
     * not alter a body already built until createSoapObject is called again.
     */
    private boolean isCI5 = false;

    public CollectRequest(String IDSession, Handler handler, List<Denomination> denominationToVerify) {
        super(IDSession, handler);
        this.denominationToVerify = denominationToVerify;
        SoapAction = "CollectOperation";
        MethodName = "CollectRequest";
    }
    
    /**
     * With this constructor the list field stays null, so the map drives the Cash content; passing
     * a null map here leads to a NullPointerException in createSoapObject.
     */
    public CollectRequest(String IDSession, Handler handler, Map<Denomination, Integer> listNbDenominationToKeep) {
        super(IDSession, handler);
        this.listNbDenominationToKeep = listNbDenominationToKeep;
        SoapAction = "CollectOperation";
        MethodName = "CollectRequest";
    }

    public void setCI5(boolean CI5) {
        isCI5 = CI5;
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
        // The mode depends only on whether the list is null; an empty list still counts as
        // verification mode and yields a RequireVerification element with an empty Cash list.
        boolean doVerification = !(denominationToVerify == null);
        request = new SoapObject("", "bru:" + MethodName);
        request.addAttribute("xmlns:bru", "http://www.glory.co.jp/bruebox.xsd");
        request.addProperty("http://www.glory.co.jp/bruebox.xsd", "SeqNo", "?");
        request.addProperty("http://www.glory.co.jp/bruebox.xsd", "SessionID", idSession);
        {
            // Option is always added with type 0, in both modes and with or without CI5.
            AttributeInfo attribute = new AttributeInfo();
            attribute.setNamespace("http://www.glory.co.jp/bruebox.xsd");
            attribute.setName("type");
            attribute.setValue("0");
            SoapObject option = new SoapObject("", "bru:Option");
            option.addAttribute("xmlns:bru", "http://www.glory.co.jp/bruebox.xsd");
            option.addAttribute(attribute);
            request.addSoapObject(option);
        }
        if (!isCI5) { //Ajoute les valeurs suivantes si ce n'est pas en CI5
            {
                SoapObject mixObject = new SoapObject("", "bru:Mix");
                mixObject.addAttribute("xmlns:bru", "http://www.glory.co.jp/bruebox.xsd");
                AttributeInfo attribute = new AttributeInfo();
                attribute.setNamespace("http://www.glory.co.jp/bruebox.xsd");
                attribute.setName("type");
                attribute.setValue("1");
                mixObject.addAttribute(attribute);
                request.addSoapObject(mixObject);
            }
            {
                SoapObject cassette = new SoapObject("", "bru:IFCassette");
                cassette.addAttribute("xmlns:bru", "http://www.glory.co.jp/bruebox.xsd");
                AttributeInfo attribute = new AttributeInfo();
                attribute.setNamespace("http://www.glory.co.jp/bruebox.xsd");
                attribute.setName("type");
                attribute.setValue("1");
                cassette.addAttribute(attribute);
                request.addSoapObject(cassette);
            }
        }
        if (doVerification) {
            SoapObject requiredVerification = new SoapObject("", "bru:RequireVerification");
            requiredVerification.addAttribute("xmlns:bru", "http://www.glory.co.jp/bruebox.xsd");
            AttributeInfo verification = new AttributeInfo();
            verification.setNamespace("http://www.glory.co.jp/bruebox.xsd");
            verification.setName("type");
            verification.setValue("1");
            requiredVerification.addAttribute(verification);
            request.addSoapObject(requiredVerification);
        }
        {
            // Partial with type 1 is added in every mode.
            SoapObject partial = new SoapObject("", "bru:Partial");
            partial.addAttribute("xmlns:bru", "http://www.glory.co.jp/bruebox.xsd");
            AttributeInfo attribute = new AttributeInfo();
            attribute.setNamespace("http://www.glory.co.jp/bruebox.xsd");
            attribute.setName("type");
            attribute.setValue("1");
            partial.addAttribute(attribute);
            request.addSoapObject(partial);
        }
        {
            SoapObject cash = new SoapObject("", "bru:Cash");
            cash.addAttribute("xmlns:bru", "http://www.glory.co.jp/bruebox.xsd");
            // Cash carries type 5 as a namespaced attribute, whereas the other elements set type
            // through AttributeInfo.
            cash.addAttribute("http://www.glory.co.jp/bruebox.xsd", "type", "5");
            // In CI5 mode, Cash also names CollectionUnit as note_destination and COFB as
            // coin_destination.
            if (isCI5) {
                {
                    AttributeInfo attribute = new AttributeInfo();
                    attribute.setNamespace("http://www.glory.co.jp/bruebox.xsd");
                    attribute.setName("note_destination");
                    attribute.setValue("CollectionUnit");
                    cash.addAttribute(attribute);
                }
                {
                    AttributeInfo attribute = new AttributeInfo();
                    attribute.setNamespace("http://www.glory.co.jp/bruebox.xsd");
                    attribute.setName("coin_destination");
                    attribute.setValue("COFB");
                    cash.addAttribute(attribute);
                }
            }
            if (!doVerification) {
                // Iteration follows the map's key order, so the element order inside Cash depends
                // on the Map implementation the caller supplies; Piece is the map's Integer for
                // that key.
                for (Denomination denomination_to_keep : listNbDenominationToKeep.keySet()) {
                    DenominationGlory denoms = new DenominationGlory(denomination_to_keep);
                    SoapObject denomination = new SoapObject("", "bru:Denomination");
                    denomination.addAttribute("xmlns:bru", "http://www.glory.co.jp/bruebox.xsd");
                    denomination.addAttribute("http://www.glory.co.jp/bruebox.xsd", "cc", denoms.getDevise().getISO4217());
                    // fv is the value times 100 truncated to int, so a value of 2.0 becomes 200
                    // and 0.5 becomes 50.
                    denomination.addAttribute("http://www.glory.co.jp/bruebox.xsd", "fv", (int) (denoms.getValue() * 100));
                    denomination.addAttribute("http://www.glory.co.jp/bruebox.xsd", "devid", denoms.getDevid());
                    denomination.addProperty("http://www.glory.co.jp/bruebox.xsd", "Piece", listNbDenominationToKeep.get(denomination_to_keep));
                    denomination.addProperty("http://www.glory.co.jp/bruebox.xsd", "Status", "0");
                    cash.addSoapObject(denomination);
                }
            } else {
                // Each listed denomination goes in with Piece "0", and the elements follow the
                // list order.
                for (Denomination denomination_to_check : denominationToVerify) {
                    DenominationGlory denoms = new DenominationGlory(denomination_to_check);
                    SoapObject denomination = new SoapObject("", "bru:Denomination");
                    denomination.addAttribute("xmlns:bru", "http://www.glory.co.jp/bruebox.xsd");
                    denomination.addAttribute("http://www.glory.co.jp/bruebox.xsd", "cc", denoms.getDevise().getISO4217());
                    denomination.addAttribute("http://www.glory.co.jp/bruebox.xsd", "fv", (int) (denoms.getValue() * 100));
                    denomination.addAttribute("http://www.glory.co.jp/bruebox.xsd", "devid", denoms.getDevid());
                    denomination.addProperty("http://www.glory.co.jp/bruebox.xsd", "Piece", "0");
                    denomination.addProperty("http://www.glory.co.jp/bruebox.xsd", "Status", "0");
                    cash.addSoapObject(denomination);
                }
            }
            request.addSoapObject(cash);
        }
        // Called only after Cash is attached, so the full body is in place when the base class
        // step runs.
        super.createSoapEnveloppe();
    }
}
