/*
 * Carries a payment's amount in minor currency units, its currency and its transaction type. The
 * main constructor converts the amount and may change a VOID to CREDIT. The second constructor
 * builds the Currency from its code parts and picks VOID when inverse is set, DEBIT otherwise.
 */
package com.fenmeza;

import com.sylavex.common.client.model.Currency;
import com.sylavex.common.client.model.TransactionType;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TransactionObject {
    private final String TAG = "TransactionObject";

    private long amount = 0;
    private TransactionType transactionType;
    private final Currency currency;

    public TransactionObject(float amount, Currency currency, TransactionType transaction_type, String paymentDate) {
        // Converts major units to minor units by the currency's decimals, for example 12.345f with
        // 2 decimals becomes 1235 (12.345 × 100 rounded).
        this.amount = Math.round(amount * (float) Math.pow(10, currency.getFraction()));
        this.currency = currency;
        this.transactionType = transaction_type;
        // A VOID is kept only when the payment's day matches today's local day in yyyy-MM-dd form.
        // Otherwise the transaction is sent as CREDIT.
        if (transaction_type == TransactionType.VOID) {
            String today = (new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())).format(new Date());
            // paymentDate must start with a yyyy-MM-dd day followed by a space. With no space,
            // indexOf gives -1 and substring throws.
            String checkDate = paymentDate.substring(0, paymentDate.indexOf(" "));
            if (!today.equals(checkDate)) {
                this.transactionType = TransactionType.CREDIT;
            }
        }
    }

    public TransactionType getTransactionType() {
        return transactionType;
    }

    public TransactionObject(float amount, String alphaCode, int numCode, int exp, boolean inverse, String paymentDate) {
        this(amount, new Currency(alphaCode, numCode, exp), inverse ? TransactionType.VOID : TransactionType.DEBIT, paymentDate);
    }

    public long getAmount() {
        return amount;
    }

    public Currency getCurrency() {
        return currency;
    }
}
