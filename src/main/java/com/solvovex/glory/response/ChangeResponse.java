/*
 * Reads the SOAP reply to a change request. The base constructor parses the result code, then
 * getPayment walks the reply's Cash blocks and turns each into a total in currency units. Type "1"
 * blocks set the inserted total and type "2" blocks set the over-payment total. Success and the
 * change-shortage case are worked out from the stored result code each time they are asked for.
 */
package com.solvovex.glory.response;

import android.content.Context;

import com.solvovex.glory.DenominationGlory;

import java.util.List;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class ChangeResponse extends Response {

    private final String TAG = "ChangeResponse";

    private float totalCoinInserted;
    private float totalOverPm;
    private List<DenominationGlory> coinInserted;
    private List<DenominationGlory> overPm;

    private boolean isCase10 = false;

    public ChangeResponse(Context ctx, SoapObject response) {
        super(ctx, response);

        getPayment();
    }


    @Override
    public boolean isSuccess() {
        // Recomputed from the parsed result on each call and stored in the inherited flag.
        isSuccess = Integer.valueOf(result) == SUCCESS;
        return isSuccess;
    }


    public boolean getIsCase10() {
        // This field is set only here, from whether the result code equals CHANGE_SHORTAGE.
        isCase10 = Integer.valueOf(result) == CHANGE_SHORTAGE;
        return isCase10;
    }
    public float getTotalCoinInserted() {
        return totalCoinInserted;
    }

    public float getTotalOverPm() {
        return totalOverPm;
    }

    /**
     * Properties not named Cash are skipped, and a ClassCastException on one property is printed
     * before the loop moves on. A later block of the same type replaces the earlier total instead
     * of adding to it.
     */
    private void getPayment() {
        for (int i = 0; i < response.getPropertyCount(); i++) {

            try {
                PropertyInfo status = response.getPropertyInfo(i);
                status.getName();
                if(!status.getName().equals("Cash")) {
                    continue;
                }else{
                    SoapObject sPayment = (SoapObject) status.getValue();
                    String type = sPayment.getAttributeAsString("type");
                    float total = getTotalPerType(sPayment);
                    if(type.equals("1")) {
                        totalCoinInserted = total;
                    } else if(type.equals("2") && !isCase10) {
                        totalOverPm = total;
                    }
                }
            } catch (ClassCastException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Sums piece count times face value over every denomination child of one Cash block. A
     * non-numeric Piece or fv throws NumberFormatException, which the caller's ClassCastException
     * handler does not catch.
     */
    private float getTotalPerType(SoapObject sPayment) {
        float total = 0f;
        for(int j=0; j<sPayment.getPropertyCount(); j++) {
            SoapObject denom = (SoapObject) sPayment.getProperty(j);
            String pieces = ((SoapPrimitive) denom.getProperty("Piece")).toString();
            int piece = Integer.valueOf(pieces);

            String faceValue = (String) denom.getAttribute("fv");

            // The casts make the division floating point, so 3 pieces with fv "50" add 3 * 50 /
            // 100 = 1.5.
            total += (float) piece * (float) Integer.valueOf(faceValue) / 100;
        }
        return total;
    }

}
