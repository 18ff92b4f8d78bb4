/*
 * Parses a scale's concatenated barcode string into order lines. analyze cuts the string into
 * 24-character rows and reads total price, code, account ID, quantity and unit price from each
 * row. It looks up the orderable for the account ID and sale method, sets its base price and adds
 * it to the activity. Rows that fail to parse are logged and skipped without stopping the loop.
 */
package com.evvador.datas.scans;

import com.evvador.activities.TakeOrderInterface;
import com.evvador.datas.Orderable;
import com.evvador.tools.Tools;
import com.evvador.utility.AnalyticsManager;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;

public class HelmacQRScan {

    private final String sequence;
    private final TakeOrderInterface activity;
    private final long saleMethod;
    public static String TAG = "HelmacQRScan";
    public static int ROW_LENGTH = 24;

    /**
     * helmac code barre retour balance
     * prix 6 - code produit 2 - code article 4 - quantité 6 - prix unité 6
     * @param sequence sequence
     */
    public HelmacQRScan(TakeOrderInterface activity, String sequence, long saleMethod) {
        // The whole string is kept, so its own length must be a multiple of 24.
        this.sequence = sequence;
        this.activity = activity;
        this.saleMethod = saleMethod;
    }

    // renvois true si expression correspondante
    public boolean analyze() {
        Debug.d(TAG, "analyze is called");
        int lengthTotal = sequence.length();
        // A string whose length is not a multiple of 24 is rejected with false and nothing is
        // added. An empty string passes with zero rows and still returns true.
        if (lengthTotal % ROW_LENGTH == 0) {
            Debug.d(TAG, "lengthTotal % ROW_LENGTH == 0");
            int nbItems = lengthTotal / ROW_LENGTH;
            Debug.d(TAG, "nbItems = " + nbItems);
            for(int i = 0 ; i < nbItems ; i++) {
                try {
                    // Offsets within each row are 0-6 total in cents, 6-8 code, 8-12 account ID,
                    // 12-18 quantity and 18-24 unit price in cents.
                    float priceTotal = Float.parseFloat(sequence.substring(i * ROW_LENGTH, i * ROW_LENGTH + 6)) / 100f;
                    String code = sequence.substring(i * ROW_LENGTH + 6, i * ROW_LENGTH + 8);
                    long accountID = Long.parseLong(sequence.substring(i * ROW_LENGTH + 8, i * ROW_LENGTH + 12));
                    float qty = Float.parseFloat(sequence.substring(i * ROW_LENGTH + 12, i * ROW_LENGTH + 18));
                    float priceUnit = Float.parseFloat(sequence.substring(i * ROW_LENGTH + 18, i * ROW_LENGTH + 24)) / 100f;
                    String details = priceTotal + " " + code + " " + accountID + " " + qty + " " + priceUnit;
                    Debug.d(TAG,  details);
                    // Every parsed account ID is looked up, including 0, and a null result
                    // silently drops the row.
                    Orderable orderable = MyApplication.getInstance().getDatabase().productHelper.getOrderableByAccountID(accountID, saleMethod);
                    if (orderable != null) {
                        orderable.setBasePrice(priceUnit);
                        // When unit times quantity equals the total exactly, the integer quantity
                        // is passed with multiplier 1. Otherwise count 1 is used with total/unit
                        // rounded to four places; for example, 3.75/2.5 gives 1.5.
                        if (priceUnit * qty == priceTotal)
                            activity.addOrderable(orderable, false, (int)qty, 1);
                        else {
                            float qtyDecimal = Tools.round(priceTotal / priceUnit, 4);
                            Debug.d(TAG, "qtyDecimal = " + qtyDecimal);
                            activity.addOrderable(orderable, false, 1, qtyDecimal);
                        }
                    }
                // broken sequence
                } catch (NumberFormatException e) {
                    Debug.e(TAG, "NumberFormatException", e);
                }
            }
            // The analytic is logged once per accepted string, whatever happened to the individual
            // rows.
            AnalyticsManager.INSTANCE.addCustomAnalytic(activity.getContext(),"helmac_barcode", "scales");
            return true;
        } else {
            return false;
        }
    }
}
