/*
 * Reports true only for a 14-character sequence starting with "04", logging the input and its
 * prefix; a null sequence throws on length().
 */
package com.drabenia;

import com.evvador.utility.Debug;

public class CashlessManager {


    protected static String TAG = "CashlessManager";

    public static boolean isMifareUltralight(String sequence) {

        Debug.d(TAG, "isMifareUltralight is called = "+sequence);

        if(sequence.length() == 14){
            Debug.d(TAG, "sequence.substring(0,2) = "+sequence.substring(0, 2));
            if(sequence.substring(0, 2).equals("04")){
                return true;
            }
        }

        return false;
    }

}
