/*
 * Holds a fund type, a decimal value, a currency, a quantity, a manual flag and a free text field.
 * Each field has a QtMatcher id and index: the ids are the keys toJson() writes, and the indexes
 * give the order of the full constructor's parameters. toJson() writes the body of a JSON object,
 * without the surrounding braces, in the order the fields are declared, while toString() writes
 * one line per field.
 */
package fr.selranor.generated.structure;

import fr.selranor.api.model.QtMatcher;
import fr.selranor.api.model.QtStructure;
import fr.selranor.generated.enumeration.FundType;

import java.math.BigDecimal;

public class Amount extends QtStructure {

    @QtMatcher(id = "idc_value", index = 1)
    private BigDecimal value;
    @QtMatcher(id = "ib_manual", index = 4)
    private boolean manual;
    @QtMatcher(id = "ii_qty", index = 3)
    private int qty;
    @QtMatcher(id = "ie_fund_type", index = 0)
    private FundType fund_type;
    @QtMatcher(id = "is_currency", index = 2)
    private String currency;
    @QtMatcher(id = "is_data", index = 5)
    private String data;

    public Amount() {}

    /**
     * Parameters come in QtMatcher index order, from fund_type at 0 up to data at 5, not in the
     * order the fields are declared.
     */
    public Amount(FundType fund_type, BigDecimal value, String currency, int qty, boolean manual, String data) {
        this.value = value;
        this.manual = manual;
        this.qty = qty;
        this.fund_type = fund_type;
        this.currency = currency;
        this.data = data;
    }

    public void setValue(BigDecimal value) {
        this.value = value;
    }

    public void setManual(boolean manual) {
        this.manual = manual;
    }

    public void setQty(int qty) {
        this.qty = qty;
    }

    public void setFund_type(FundType fund_type) {
        this.fund_type = fund_type;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setData(String data) {
        this.data = data;
    }

    public BigDecimal getValue() {
        return this.value;
    }

    public boolean getManual() {
        return this.manual;
    }

    public int getQty() {
        return this.qty;
    }

    public FundType getFund_type() {
        return this.fund_type;
    }

    public String getCurrency() {
        return this.currency;
    }

    public String getData() {
        return this.data;
    }

    /**
     * No braces are added, so a caller must wrap the result, as the other structures here do with
     * "{" + toJson() + "}".
     */
    public String toJson() {
        var ret = "";
        // BigDecimal keeps its scale, so a value of 12.50 is written as 12.50, and a null value is
        // written as a bare null.
        ret += "\"idc_value\":" + this.value;
        ret += "," + "\"ib_manual\":" + this.manual;
        ret += "," + "\"ii_qty\":" + this.qty;
        // The enum is written unquoted through getValue(), so a null fund_type throws
        // NullPointerException here.
        ret += "," + "\"ie_fund_type\":" + this.fund_type.getValue();
        ret += "," + "\"is_currency\":\"" + this.currency + "\"";
        ret += "," + "\"is_data\":\"" + this.data + "\"";
        return ret;
    }

    @Override
    public String toString() {
        String ret = "";
        ret += "\n idc_value : " + value;
        ret += "\n ib_manual : " + manual;
        ret += "\n ii_qty : " + qty;
        ret += "\n ie_fund_type : " + fund_type;
        ret += "\n is_currency : " + currency;
        ret += "\n is_data : " + data;
        return ret;
    }
}
