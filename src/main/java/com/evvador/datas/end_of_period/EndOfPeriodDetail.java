/*
 * One printable invoice line: a left label, plus a right text derived once at construction from
 * the price and the free flag.
 */
package com.evvador.datas.end_of_period;

import android.content.Context;

import com.evvador.R;
import com.evvador.datas.account.MerchantAccount;
import com.evvador.tools.Tools;

public class EndOfPeriodDetail {
    public String left;
    public float price;
    public String right;
    public boolean free;

    EndOfPeriodDetail(Context ctx, String left, float price, boolean free){
        this.left = left;
        this.price = price;
        this.free = free;
        // Free lines show the free label although price still holds the line total; other lines
        // show the rounded price followed by the currency symbol.
        this.right = free ? ctx.getString(R.string.free) : Tools.roundDecimals(ctx, price) + MerchantAccount.Companion.getInstance().currency.getSymbol();
    }
}
