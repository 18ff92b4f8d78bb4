/*
 * Holds a fund type, a decimal value and a currency, together with four boolean flags: acceptable,
 * dispensable, acceptance locked and dispensation locked. toJson() writes them as the body of a
 * JSON object in the order the fields are declared, and toString() writes one line per field.
 */
package fr.selranor.generated.structure;

import fr.selranor.api.model.QtMatcher;
import fr.selranor.api.model.QtStructure;
import fr.selranor.generated.enumeration.FundType;

import java.math.BigDecimal;

public class CashUnitInfo extends QtStructure {

    @QtMatcher(id = "ib_dispensation_locked", index = 6)
    private boolean dispensation_locked;
    @QtMatcher(id = "idc_value", index = 1)
    private BigDecimal value;
    @QtMatcher(id = "ib_dispensable", index = 4)
    private boolean dispensable;
    @QtMatcher(id = "ib_acceptance_locked", index = 5)
    private boolean acceptance_locked;
    @QtMatcher(id = "ie_fund_type", index = 0)
    private FundType fund_type;
    @QtMatcher(id = "ib_acceptable", index = 3)
    private boolean acceptable;
    @QtMatcher(id = "is_currency", index = 2)
    private String currency;

    /**
     * With this constructor the four flags start false and the other fields start null, so
     * toJson() throws until a fund type is set.
     */
    public CashUnitInfo() {}

    /**
     * Parameters run in QtMatcher index order, from fund_type at 0 to dispensation_locked at 6,
     * which differs from the declaration order in which the fields are assigned and serialised.
     */
    public CashUnitInfo(FundType fund_type, BigDecimal value, String currency, boolean acceptable, boolean dispensable, boolean acceptance_locked, boolean dispensation_locked) {
        this.dispensation_locked = dispensation_locked;
        this.value = value;
        this.dispensable = dispensable;
        this.acceptance_locked = acceptance_locked;
        this.fund_type = fund_type;
        this.acceptable = acceptable;
        this.currency = currency;
    }

    public void setDispensation_locked(boolean dispensation_locked) {
        this.dispensation_locked = dispensation_locked;
    }

    public void setValue(BigDecimal value) {
        this.value = value;
    }

    public void setDispensable(boolean dispensable) {
        this.dispensable = dispensable;
    }

    public void setAcceptance_locked(boolean acceptance_locked) {
        this.acceptance_locked = acceptance_locked;
    }

    public void setFund_type(FundType fund_type) {
        this.fund_type = fund_type;
    }

    public void setAcceptable(boolean acceptable) {
        this.acceptable = acceptable;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public boolean getDispensation_locked() {
        return this.dispensation_locked;
    }

    public BigDecimal getValue() {
        return this.value;
    }

    public boolean getDispensable() {
        return this.dispensable;
    }

    public boolean getAcceptance_locked() {
        return this.acceptance_locked;
    }

    public FundType getFund_type() {
        return this.fund_type;
    }

    public boolean getAcceptable() {
        return this.acceptable;
    }

    public String getCurrency() {
        return this.currency;
    }

    /**
     * With all flags false, value 5.00 and currency EUR, the output starts
     * "ib_dispensation_locked":false,"idc_value":5.00 and ends
     * "ib_acceptable":false,"is_currency":"EUR", with the fund type's unquoted getValue() in
     * between.
     */
    public String toJson() {
        var ret = "";
        ret += "\"ib_dispensation_locked\":" + this.dispensation_locked;
        ret += "," + "\"idc_value\":" + this.value;
        ret += "," + "\"ib_dispensable\":" + this.dispensable;
        ret += "," + "\"ib_acceptance_locked\":" + this.acceptance_locked;
        // A null fund_type throws NullPointerException here, and nothing is returned.
        ret += "," + "\"ie_fund_type\":" + this.fund_type.getValue();
        ret += "," + "\"ib_acceptable\":" + this.acceptable;
        ret += "," + "\"is_currency\":\"" + this.currency + "\"";
        return ret;
    }

    @Override
    public String toString() {
        String ret = "";
        ret += "\n ib_dispensation_locked : " + dispensation_locked;
        ret += "\n idc_value : " + value;
        ret += "\n ib_dispensable : " + dispensable;
        ret += "\n ib_acceptance_locked : " + acceptance_locked;
        // Enums go through their own toString() here, not getValue(), so a null field prints as
        // null instead of throwing.
        ret += "\n ie_fund_type : " + fund_type;
        ret += "\n ib_acceptable : " + acceptable;
        ret += "\n is_currency : " + currency;
        return ret;
    }
}
