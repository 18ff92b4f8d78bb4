/*
 * Parses a scale's concatenated barcode string into order lines. The constructor drops the first
 * character, and analyze splits the rest into fixed 24-character rows. Each row gives a total
 * price, a two-character code, a four-digit account ID, a quantity and a unit price. The account
 * ID is looked up for the stored sale method, and a match is added to the activity with the
 * scanned unit price as its base price. A row that fails to parse is logged and skipped, and the
 * following rows are still processed.
 */
package com.evvador.datas.scans;

import com.evvador.activities.TakeOrderInterface;
import com.evvador.datas.Orderable;
import com.evvador.tools.Tools;
import com.evvador.utility.AnalyticsManager;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;

public class ExaQRScan {

    private final String sequence;
    private final TakeOrderInterface activity;
    private final long saleMethod;
    public static String TAG = "ExaQRScan";
    public static int ROW_LENGTH = 24;

    /**
     * exa code barre retour balance
     * prix 6 - code produit 2 - code article 4 - quantité 6 - prix unité 6
     * avec prix unité en centimes
     * code lecteur à enlever
     * @param sequence sequence
     */
    public ExaQRScan(TakeOrderInterface activity, String sequence, long saleMethod) {
        // The leading character is removed before any length check, so the row arithmetic applies
        // only to the remainder; an empty input makes substring(1) throw.
        this.sequence = sequence.substring(1);
        this.activity = activity;
        this.saleMethod = saleMethod;
    }

    // renvois true si expression correspondante
    public boolean analyze() {
        Debug.d(TAG, "analyze is called");
        Debug.d(TAG, "sequence = " + sequence);
        int lengthTotal = sequence.length() ;
        // Only a remainder whose length is an exact multiple of 24 counts as a scale ticket. An
        // empty remainder also passes, with zero rows, so analyze still records the analytic and
        // returns true.
        if (lengthTotal % ROW_LENGTH == 0) {
            Debug.d(TAG, "lengthTotal % ROW_LENGTH == 0");
            int nbItems = lengthTotal / ROW_LENGTH;
            Debug.d(TAG, "nbItems = " + nbItems);
            for(int i = 0 ; i < nbItems ; i++) {
                try {
                    // Row offsets are 0-6 total in cents, 6-8 code, 8-12 account ID, 12-18
                    // quantity and 18-24 unit price in cents; for example "001250" parses to 12.5.
                    float priceTotal = Float.parseFloat(sequence.substring(i * ROW_LENGTH, i * ROW_LENGTH + 6)) / 100f;
                    String code = sequence.substring(i * ROW_LENGTH + 6, i * ROW_LENGTH + 8);
                    long accountID = Long.parseLong(sequence.substring(i * ROW_LENGTH + 8, i * ROW_LENGTH + 12));
                    float qty = Float.parseFloat(sequence.substring(i * ROW_LENGTH + 12, i * ROW_LENGTH + 18));
                    float priceUnit = Float.parseFloat(sequence.substring(i * ROW_LENGTH + 18, i * ROW_LENGTH + 24)) / 100f;
                    String details = priceTotal + " " + code + " " + accountID + " " + qty + " " + priceUnit;
                    Debug.d(TAG,  details);
                    // Account ID 0 is skipped without any database lookup.
                    if (accountID > 0) {
                        Orderable orderable = MyApplication.getInstance().getDatabase().productHelper.getOrderableByAccountID(accountID, saleMethod);
                        if (orderable != null) {
                            orderable.setBasePrice(priceUnit);
                            // Exact float equality picks the whole-unit path: unit 2.5, quantity 5
                            // and total 12.5 add the item with count 5 and decimal quantity 1.
                            // Otherwise the quantity is total/unit rounded to four places, so
                            // total 3.75 at unit 2.5 gives count 1 and 1.5.
                            if (priceUnit * qty == priceTotal)
                                activity.addOrderable(orderable, false, (int)qty, 1);
                            else {
                                float qtyDecimal = Tools.round(priceTotal / priceUnit, 4);
                                Debug.d(TAG, "qtyDecimal = " + qtyDecimal);
                                activity.addOrderable(orderable, false, 1, qtyDecimal);
                            }
                        }
                    }
                // broken sequence
                } catch (NumberFormatException e) {
                    Debug.e(TAG, "NumberFormatException", e);
                }
            }
            // The analytic is recorded once per accepted sequence, even when every row failed to
            // parse or matched no product.
            AnalyticsManager.INSTANCE.addCustomAnalytic(activity.getContext(),"exa_barcode", "scales");
            return true;
        } else {
            return false;
        }
    }

}
