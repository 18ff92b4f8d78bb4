/*
 * Holds, for a FundLocation and a FundType, a BigDecimal value, a currency string and five int
 * levels: low stop, high stop, low warning, high warning and base level. Each field has a setter
 * and getter, and toJson and toString render all nine fields in declaration order. The levels are
 * stored exactly as given; the class neither orders them nor checks them against each other.
 */
package fr.renvovex.generated.structure;

import fr.renvovex.api.model.QtMatcher;
import fr.renvovex.api.model.QtStructure;
import fr.renvovex.generated.enumeration.FundLocation;
import fr.renvovex.generated.enumeration.FundType;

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


	public Threshold() {
		super();
	}

	public Threshold(FundLocation location, FundType fund_type, BigDecimal value, String currency, int low_stop, int high_stop, int low_warning, int high_warning, int base_level) {
		super();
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
	
    public void setValue(BigDecimal value){
        this.value=value;
    }
    public void setLocation(FundLocation location){
        this.location=location;
    }
    public void setHigh_warning(int high_warning){
        this.high_warning=high_warning;
    }
    public void setFund_type(FundType fund_type){
        this.fund_type=fund_type;
    }
    public void setLow_warning(int low_warning){
        this.low_warning=low_warning;
    }
    public void setLow_stop(int low_stop){
        this.low_stop=low_stop;
    }
    public void setCurrency(String currency){
        this.currency=currency;
    }
    public void setBase_level(int base_level){
        this.base_level=base_level;
    }
    public void setHigh_stop(int high_stop){
        this.high_stop=high_stop;
    }

    public BigDecimal getValue(){
        return this.value;
    }
    public FundLocation getLocation(){
        return this.location;
    }
    public int getHigh_warning(){
        return this.high_warning;
    }
    public FundType getFund_type(){
        return this.fund_type;
    }
    public int getLow_warning(){
        return this.low_warning;
    }
    public int getLow_stop(){
        return this.low_stop;
    }
    public String getCurrency(){
        return this.currency;
    }
    public int getBase_level(){
        return this.base_level;
    }
    public int getHigh_stop(){
        return this.high_stop;
    }

    /**
     * Builds comma-separated members without braces. Ints and the BigDecimal come out bare, enums
     * come out as their getValue result, and only currency is quoted.
     */
    public String toJson(){
		String json = "";
	    	 // A null value gives the bare word null; otherwise BigDecimal.toString keeps the
	    	 // scale, so 100.00 stays 100.00.
	    	 json+="\"idc_value\":" + this.value;
	        json+=",";
            // Both location and fund_type must be non-null at this point, because getValue is
            // called on each. toString, by contrast, prints the enums directly and turns a null
            // into the text null.
            json+="\"ie_location\":" + this.location.getValue();
	        json+=",";
            json+="\"ii_high_warning\":" + this.high_warning;
	        json+=",";
            json+="\"ie_fund_type\":" + this.fund_type.getValue();
	        json+=",";
            json+="\"ii_low_warning\":" + this.low_warning;
	        json+=",";
            json+="\"ii_low_stop\":" + this.low_stop;
	        json+=",";
            // A null currency yields the quoted text "null", not a JSON null.
            json+="\"is_currency\":\"" + this.currency + "\"";
	        json+=",";
            json+="\"ii_base_level\":" + this.base_level;
	        json+=",";
            json+="\"ii_high_stop\":" + this.high_stop;
	    return json;
    }

    /**
     * Prints one field per line, and since every line starts with a newline, the result begins
     * with a line break.
     */
    public String toString(){
        String str = "";
	    	 str+="\n" + " idc_value : " + this.value;
            str+="\n" + " ie_location : " + this.location;
            str+="\n" + " ii_high_warning : " + this.high_warning;
            str+="\n" + " ie_fund_type : " + this.fund_type;
            str+="\n" + " ii_low_warning : " + this.low_warning;
            str+="\n" + " ii_low_stop : " + this.low_stop;
            str+="\n" + " is_currency : " + this.currency;
            str+="\n" + " ii_base_level : " + this.base_level;
            str+="\n" + " ii_high_stop : " + this.high_stop;
	    return str;
    }

}
