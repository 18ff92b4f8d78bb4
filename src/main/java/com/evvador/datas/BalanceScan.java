/*
 * Decodes a 13-character scale barcode. Characters 2 to 6 are the product account id and
 * characters 7 to 11 a price in minor units, scaled by the app's decimal count. analyze looks up
 * the matching Orderable for the given sale method and works out a weight quantity from the
 * product's base price. Its return value is null; callers read the outcome through getOrderable
 * and getQtyDecimal.
 */
package com.evvador.datas;

import android.content.Context;

import com.evvador.tools.Tools;
import com.evvador.utility.AnalyticsManager;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;

public class BalanceScan {
    private final String sequence;
    private final long saleMethod;
    private float qtyDecimal;
    private float price;
    private Orderable orderable;
    private long id;

    public Orderable getOrderable() {
        return orderable;
    }

    public float getQtyDecimal() {
        return qtyDecimal;
    }

    public static String TAG = "BalanceScan";

    public BalanceScan(String sequence, long saleMethod) {
        this.sequence = sequence;
        this.saleMethod = saleMethod;
    }

    public Orderable analyze(Context context) {
        int sequenceLength = sequence.length();
        // Any other length leaves all fields unchanged.
        if (sequenceLength == 13) {
            try {
                // For "2100042001505", the id is "00042", which gives 42, and the price digits are
                // "00150", which with 2 decimals gives 150 / 100 = 1.50.
                id = Integer.valueOf(sequence.substring(2, 7));
                float exp = Float.valueOf(sequence.substring(7, 12));
                price = (float) (exp / Math.pow(10, MyApplication.getDecimals()));
                orderable = null;
                // An id of 0 leaves orderable null, so no lookup is made.
                if (id > 0) {
                    orderable = MyApplication
                            .getInstance()
                            .getDatabase()
                            .productHelper
                            .getOrderableByAccountID(id, saleMethod);
                }

                if (orderable != null) {
                    Debug.d(TAG, "id = " + id + " / price = " + price);
                    AnalyticsManager.INSTANCE.addCustomAnalytic(context, "ean13_barcode", "scales");

                    qtyDecimal = 1f;
                    // Quantity is the price divided by the base price, rounded to 4 places; for
                    // example 1.50 / 3.00 gives 0.5. With no base price, the scanned price becomes
                    // the product's base price and the quantity stays 1.
                    if(orderable.getBasePrice() > 0) {
                        qtyDecimal = Tools.round(price / orderable.getBasePrice(), 4);
                    } else{
                        orderable.setBasePrice(price);
                    }
                }
            } catch (NumberFormatException e) {
                Debug.e(TAG, "NumberFormatException", e);
            }
        }
        return null;
    }
}
