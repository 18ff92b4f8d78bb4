/*
 * Holds one threshold record: a fund location, a fund type, a BigDecimal value with its currency
 * string, and five integer levels for low and high stops, low and high warnings, and a base level.
 * toJson renders them as comma-joined "key":value pairs in field declaration order with no
 * surrounding braces, and toString renders them as newline-led lines. Each QtMatcher index equals
 * the field's position in the full constructor, and the keys in both output methods equal the
 * annotation ids.
 */
package fr.selranor.generated.structure;

import fr.selranor.api.model.QtMatcher;
import fr.selranor.api.model.QtStructure;
import fr.selranor.generated.enumeration.FundLocation;
import fr.selranor.generated.enumeration.FundType;

import java.math.BigDecimal;

public class Threshold extends QtStructure {

    @QtMatcher(id = "idc_value", index = 2)
    private BigDecimal value;
    @QtMatcher(id = "ie_location", index = 0)
    private FundLocation location;
    @QtMatcher(id = "ii_high_warning", index = 7)
    private int high_warning;
    @QtMatcher(id = "ie_fund_type", index = 1)
    private FundType fund_type;
    @QtMatcher(id = "ii_low_warning", index = 6)
    private int low_warning;
    @QtMatcher(id = "ii_low_stop", index = 4)
    private int low_stop;
    @QtMatcher(id = "is_currency", index = 3)
    private String currency;
    @QtMatcher(id = "ii_base_level", index = 8)
    private int base_level;
    @QtMatcher(id = "ii_high_stop", index = 5)
    private int high_stop;

    /**
     * With this constructor the int levels start at 0 and the object references at null, so
     * location and fund_type must be set before toJson is called.
     */
    public Threshold() { }

    /**
     * Parameters follow annotation index order, from location at 0 through base_level at 8. Four
     * int levels sit side by side, so swapping two of them, such as low_stop and high_stop, still
     * compiles. Nothing checks how the levels relate to each other or to value.
     */
    public Threshold(FundLocation location, FundType fund_type, BigDecimal value, String currency, int low_stop, int high_stop, int low_warning, int high_warning, int base_level) {
        this.value = value;
        this.location = location;
        this.high_warning = high_warning;
        this.fund_type = fund_type;
        this.low_warning = low_warning;
        this.low_stop = low_stop;
        this.currency = currency;
        this.base_level = base_level;
        this.high_stop = high_stop;
    }

    public void setValue(BigDecimal value) {
        this.value = value;
    }
    public void setLocation(FundLocation location) {
        this.location = location;
    }
    public void setHigh_warning(int high_warning) {
        this.high_warning = high_warning;
    }
    public void setFund_type(FundType fund_type) {
        this.fund_type = fund_type;
    }
    public void setLow_warning(int low_warning) {
        this.low_warning = low_warning;
    }
    public void setLow_stop(int low_stop) {
        this.low_stop = low_stop;
    }
    public void setCurrency(String currency) {
        this.currency = currency;
    }
    public void setBase_level(int base_level) {
        this.base_level = base_level;
    }
    public void setHigh_stop(int high_stop) {
        this.high_stop = high_stop;
    }

    public BigDecimal getValue() {
        return value;
    }
    public FundLocation getLocation() {
        return location;
    }
    public int getHigh_warning() {
        return high_warning;
    }
    public FundType getFund_type() {
        return fund_type;
    }
    public int getLow_warning() {
        return low_warning;
    }
    public int getLow_stop() {
        return low_stop;
    }
    public String getCurrency() {
        return currency;
    }
    public int getBase_level() {
        return base_level;
    }
    public int getHigh_stop() {
        return high_stop;
    }

    public String toJson() {
        // value is written bare through BigDecimal.toString, so 100.00 stays 100.00 and null
        // becomes a bare null.
        String value = "\"idc_value\":" + this.value;
        // location and fund_type are written through getValue, so a null in either throws a
        // NullPointerException before any text is returned.
        String location = "\"ie_location\":" + this.location.getValue();
        String high_warning = "\"ii_high_warning\":" + this.high_warning;
        String fund_type = "\"ie_fund_type\":" + this.fund_type.getValue();
        String low_warning = "\"ii_low_warning\":" + this.low_warning;
        String low_stop = "\"ii_low_stop\":" + this.low_stop;
        // currency is the only quoted value here and is not escaped; a null one becomes the quoted
        // word null.
        String currency = "\"is_currency\":\"" + this.currency+ "\"";
        String base_level = "\"ii_base_level\":" + this.base_level;
        String high_stop = "\"ii_high_stop\":" + this.high_stop;

        // A threshold with value 100.00, high_warning 80 and high_stop 95 gives text beginning
        // "idc_value":100.00. The location comes next, then "ii_high_warning":80 ahead of the fund
        // type, with "ii_high_stop":95 last, because pairs follow field declaration order rather
        // than constructor order.
        return (value + "," + location + ","
                + high_warning + ","
                + fund_type + ","
                + low_warning + ","
                + low_stop + ","
                + currency + ","
                + base_level + ","
                + high_stop);
    }

    @Override
    public String toString() {
        String value = "\n idc_value : " + this.value;
        // Enums are printed through their own toString, so unlike toJson this method prints null
        // for an unset location or fund type instead of throwing.
        String location = "\n ie_location : " + this.location;
        String high_warning = "\n ii_high_warning : " + this.high_warning;
        String fund_type = "\n ie_fund_type : " + this.fund_type;
        String low_warning = "\n ii_low_warning : " + this.low_warning;
        String low_stop = "\n ii_low_stop : " + this.low_stop;
        String currency = "\n is_currency : " + this.currency;
        String base_level = "\n ii_base_level : " + this.base_level;
        String high_stop = "\n ii_high_stop : " + this.high_stop;

        return (value + location
                + high_warning
                + fund_type
                + low_warning
                + low_stop
                + currency
                + base_level
                + high_stop);
    }
}
