/*
 * Ties a decimal value, a fund type and a currency to a FundLocation. toJson() writes the body of
 * a JSON object with both enums given as their getValue() results, and toString() writes one line
 * per field.
 */
package fr.selranor.generated.structure;

import fr.selranor.api.model.QtMatcher;
import fr.selranor.api.model.QtStructure;
import fr.selranor.generated.enumeration.FundLocation;
import fr.selranor.generated.enumeration.FundType;

import java.math.BigDecimal;

public class DenominationLocation extends QtStructure {

    @QtMatcher(id = "idc_value", index = 2)
    private BigDecimal value;
    @QtMatcher(id = "ie_location", index = 0)
    private FundLocation location;
    @QtMatcher(id = "ie_fund_type", index = 1)
    private FundType fund_type;
    @QtMatcher(id = "is_currency", index = 3)
    private String currency;

    public DenominationLocation() {}

    /**
     * Parameters follow QtMatcher index order: location, fund type, value, then currency.
     */
    public DenominationLocation(FundLocation location, FundType fund_type, BigDecimal value, String currency) {
        this.value = value;
        this.location = location;
        this.fund_type = fund_type;
        this.currency = currency;
    }

    public void setValue(BigDecimal value) {
        this.value = value;
    }

    public void setLocation(FundLocation location) {
        this.location = location;
    }

    public void setFund_type(FundType fund_type) {
        this.fund_type = fund_type;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public BigDecimal getValue() {
        return this.value;
    }

    public FundLocation getLocation() {
        return this.location;
    }

    public FundType getFund_type() {
        return this.fund_type;
    }

    public String getCurrency() {
        return this.currency;
    }

    public String toJson() {
        var ret = "";
        ret += "\"idc_value\":" + this.value;
        // The location is written before the fund type, so a null location throws
        // NullPointerException first, and a null in either enum stops the method.
        ret += "," + "\"ie_location\":" + this.location.getValue();
        ret += "," + "\"ie_fund_type\":" + this.fund_type.getValue();
        ret += "," + "\"is_currency\":\"" + this.currency + "\"";
        return ret;
    }

    @Override
    public String toString() {
        String ret = "";
        ret += "\n idc_value : " + value;
        // Both enums print through toString() here, so null fields print as null instead of
        // failing as they do in toJson().
        ret += "\n ie_location : " + location;
        ret += "\n ie_fund_type : " + fund_type;
        ret += "\n is_currency : " + currency;
        return ret;
    }
}
