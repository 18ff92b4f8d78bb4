/*
 * Reads a stored cash-flow amount per payment mean from LocalPreferenceManager. Doubles are kept
 * as their long bit pattern and converted back here.
 */
package com.evvador.manager;

import android.content.Context;

import com.evvador.datas.payment.MovementConstant;
import com.evvador.preferences.LocalPreferenceManager;

public class CashFlowManager {
    public static final String TAG = "CashFlowManager";

    private static final String CASH_FLOW_VALUE = "cash_flow_value";

    /**
     * Cash, money and cashback share the single key cash_flow_value. Every other payment mean uses
     * its own key; for example, id 5 reads cash_flow_value_5.
     */
    public static float get(Context context, long idPaymentMean) {
        if(idPaymentMean == MovementConstant.CONSTANT_CASH || idPaymentMean == MovementConstant.CONSTANT_MONEY || idPaymentMean == MovementConstant.CONSTANT_CASHBACK){
            // The default is the bit pattern of 0.0, so a missing key gives 0. The stored double
            // is narrowed to float on return.
            return (float) Double.longBitsToDouble(LocalPreferenceManager.getInstance(context).getLong(CASH_FLOW_VALUE,
                    Double.doubleToLongBits(0)));
        } else {
            return (float) Double.longBitsToDouble(LocalPreferenceManager.getInstance(context).getLong(CASH_FLOW_VALUE + "_" + idPaymentMean,
                    Double.doubleToLongBits(0)));
        }
    }


}
