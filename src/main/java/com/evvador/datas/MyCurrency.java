package com.evvador.datas;

import android.content.Context;

import com.evvador.datas.account.MerchantAccount;

/**
 * The merchant account's currency.
 */
public class MyCurrency {

    /**
     * The ISO 4217 code, such as EUR.
     */
    public static String getISO4217(Context context) {
        // Read from the merchant account singleton, the same source the SumUp checkout uses for
        // its currency.
        return MerchantAccount.Companion.getInstance().getCurrency().getCode();
    }
}
