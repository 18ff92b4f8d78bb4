/*
 * Reads the SOAP reply to a collect request. Only when the result code counts as success does the
 * constructor scan the Cash blocks of type "8" or "2". For each denomination it adds the
 * denomination's value to a running total and stores its piece count in a map keyed by currency
 * code and face value. On any other result the total stays 0 and the map stays empty.
 */
package com.solvovex.glory.response;

import android.content.Context;

import com.solvovex.glory.DenominationGlory;

import java.util.HashMap;
import java.util.Map;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class CollectResponse extends Response {

    private final String TAG = "CollectResponse";

    private float total = 0;
    private Map<DenominationGlory, Integer> listDenominationCollected;

    public CollectResponse(Context ctx, SoapObject response) {
        super(ctx, response);
        // Created before the scan, so the getter returns an empty map rather than null when the
        // result is not success.
        listDenominationCollected = new HashMap<>();
        if(isSuccess())
            getDenominationsCollected();
    }

    public float getTotal() { return total; }

    public Map<DenominationGlory, Integer> getListDenominationCollected() {
        return listDenominationCollected;
    }

    /**
     * Compares the raw result code with 12 directly, without going through getResult.
     */
    public boolean isCollectDenominaitonFull() {
        return result == 12;
    }

    /**
     * Fills and returns the same field map, and the constructor ignores the returned value.
     */
    private Map<DenominationGlory, Integer> getDenominationsCollected() {
        for (int i = 0; i < response.getPropertyCount(); i++) {

            try {
                PropertyInfo status = response.getPropertyInfo(i);
                status.getName();
                if(!status.getName().equals("Cash")) {
                    continue;
                }else{
                    SoapObject sPayment = (SoapObject) status.getValue();
                    String type = sPayment.getAttributeAsString("type");
                    if(!type.equals("8") && !type.equals("2"))
                        continue;

                    // The total adds up every matching block, as the map keeps the entries of each.
                    for(int j=0; j<sPayment.getPropertyCount(); j++) {
                        SoapObject denom = (SoapObject) sPayment.getProperty(j);
                        String pieces = ((SoapPrimitive) denom.getProperty("Piece")).toString();
                        int piece = Integer.valueOf(pieces);

                        String faceValue = (String) denom.getAttribute("fv");

                        // The amount is divided by 100 as in the other replies, so 4 pieces with
                        // fv "200" add 8.0.
                        this.total += (float) piece * (float) Integer.valueOf(faceValue) / 100;

                        DenominationGlory denomG = new DenominationGlory((String) denom.getAttribute("cc"), Integer.valueOf(faceValue));
                        listDenominationCollected.put(denomG, piece);

                    }
                }
            } catch (ClassCastException e) {
                e.printStackTrace();
            }
        }
        return listDenominationCollected;
    }

}
