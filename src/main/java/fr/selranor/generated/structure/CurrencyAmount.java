/*
 * Pairs a currency string with a decimal amount. toJson() writes them as the body of a JSON object
 * and toString() writes one line each.
 */
package fr.selranor.generated.structure;

import fr.selranor.api.model.QtMatcher;
import fr.selranor.api.model.QtStructure;

import java.math.BigDecimal;

public class CurrencyAmount extends QtStructure {

    @QtMatcher(id = "idc_amount", index = 1)
    private BigDecimal amount;
    @QtMatcher(id = "is_currency", index = 0)
    private String currency;

    public CurrencyAmount() {}

    /**
     * The currency comes first, matching its QtMatcher index 0, although amount is declared and
     * serialised first.
     */
    public CurrencyAmount(String currency, BigDecimal amount) {
        this.amount = amount;
        this.currency = currency;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public BigDecimal getAmount() {
        return this.amount;
    }

    public String getCurrency() {
        return this.currency;
    }

    public String toJson() {
        var ret = "";
        // For amount 3.10 and currency USD the result is "idc_amount":3.10,"is_currency":"USD". A
        // null amount gives a bare null, and a null currency gives the quoted text "null".
        ret += "\"idc_amount\":" + this.amount;
        ret += "," + "\"is_currency\":\"" + this.currency + "\"";
        return ret;
    }

    @Override
    public String toString() {
        String ret = "";
        ret += "\n idc_amount : " + amount;
        ret += "\n is_currency : " + currency;
        return ret;
    }
}
