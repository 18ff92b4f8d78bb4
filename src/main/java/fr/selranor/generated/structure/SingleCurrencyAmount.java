/*
 * Holds a fund type, a BigDecimal value and an integer quantity, rendered as comma-joined
 * "key":value pairs by toJson or as newline-led lines by toString. Each QtMatcher index equals the
 * field's position in the constructor, with fund_type first.
 */
package fr.selranor.generated.structure;

import fr.selranor.api.model.QtMatcher;
import fr.selranor.api.model.QtStructure;
import fr.selranor.generated.enumeration.FundType;

import java.math.BigDecimal;

public class SingleCurrencyAmount extends QtStructure {

    @QtMatcher(id = "idc_value", index = 1)
    private BigDecimal value;
    @QtMatcher(id = "ii_qty", index = 2)
    private int qty;
    @QtMatcher(id = "ie_fund_type", index = 0)
    private FundType fund_type;

    public SingleCurrencyAmount() { }

    public SingleCurrencyAmount(FundType fund_type, BigDecimal value, int qty) {
        this.value = value;
        this.qty = qty;
        this.fund_type = fund_type;
    }

    public void setValue(BigDecimal value) {
        this.value = value;
    }
    public void setQty(int qty) {
        this.qty = qty;
    }
    public void setFund_type(FundType fund_type) {
        this.fund_type = fund_type;
    }

    public BigDecimal getValue() {
        return value;
    }
    public int getQty() {
        return qty;
    }
    public FundType getFund_type() {
        return fund_type;
    }

    public String toJson() {
        // The value is written unquoted through BigDecimal.toString, so new BigDecimal("12.50")
        // gives 12.50 and a null value gives a bare null.
        String value = "\"idc_value\":" + this.value;
        String qty = "\"ii_qty\":" + this.qty;
        // fund_type must be non-null here, since getValue is called on it; toString prints it
        // without that call.
        String fund_type = "\"ie_fund_type\":" + this.fund_type.getValue();

        return (value + "," + qty + ","
                + fund_type);
    }

    @Override
    public String toString() {
        String value = "\n idc_value : " + this.value;
        String qty = "\n ii_qty : " + this.qty;
        String fund_type = "\n ie_fund_type : " + this.fund_type;

        return (value + qty
                + fund_type);
    }
}
