/*
 * Reads the SOAP reply that ends a replenishment from the entrance. The constructor always scans
 * the reply, whatever its result code. For the first Cash block of type "1", it records how many
 * pieces were inserted for each denomination (currency code and face value). The scan stops after
 * that block, so any later type "1" block is ignored. A property that fails a cast is printed and
 * skipped.
 */
package com.solvovex.glory.response;

import android.content.Context;

import com.solvovex.glory.DenominationGlory;

import java.util.HashMap;
import java.util.Map;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class EndReplenishmentFromEntranceResponse extends Response {

    /**
     * Initialised at declaration, which runs before initialize() in the constructor, so the map is
     * empty rather than null when no type "1" block exists.
     */
    private Map<DenominationGlory, Integer> pieceInserted = new HashMap<>();
    public EndReplenishmentFromEntranceResponse(Context ctx, SoapObject response) {
        super(ctx, response);
        initialize();
    }

    public Map<DenominationGlory, Integer> getPieceInserted() {
        return pieceInserted;
    }

    private void initialize() {
        for (int i = 0; i < response.getPropertyCount(); i++) {

            try {
                PropertyInfo status = response.getPropertyInfo(i);
                status.getName();
                if(!status.getName().equals("Cash")) {
                    continue;
                }else{
                    SoapObject sCoin = (SoapObject) status.getValue();
                    String type = sCoin.getAttributeAsString("type");
                    if (!type.equals("1"))
                        continue;

                    for (int j = 0; j < sCoin.getPropertyCount(); j++) {
                        SoapObject denom = (SoapObject) sCoin.getProperty(j);
                        // Piece is read as the text of a primitive value. A non-numeric value
                        // throws NumberFormatException, which the ClassCastException handler below
                        // does not catch.
                        String pieces = ((SoapPrimitive) denom.getProperty("Piece")).toString();
                        int piece = Integer.valueOf(pieces);

                        String faceValue = (String) denom.getAttribute("fv");

                        String cc = (String) denom.getAttribute("cc");
                        // The face value comes in cents, as in the other replies.
                        DenominationGlory dg = new DenominationGlory(cc, Integer.valueOf(faceValue));
                        pieceInserted.put(dg, piece);

                    }
                    // Leaves the whole scan after the first type "1" block, skipping any
                    // properties that remain.
                    return;
                }
            } catch (ClassCastException e) {
                e.printStackTrace();
            }
        }
    }
}
