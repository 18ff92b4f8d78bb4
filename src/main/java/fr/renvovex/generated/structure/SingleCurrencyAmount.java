/*
 * Pairs a FundType with a BigDecimal value and an int quantity, exposing them through setters,
 * getters, a bare JSON form and a labelled text form.
 */
package fr.renvovex.generated.structure;

import fr.renvovex.api.model.QtMatcher;
import fr.renvovex.api.model.QtStructure;
import fr.renvovex.generated.enumeration.FundType;

import java.math.BigDecimal;

public class SingleCurrencyAmount extends QtStructure {

    @QtMatcher(id = "idc_value", index = 1)
	 private BigDecimal value;

    @QtMatcher(id = "ii_qty", index = 2)
	 private int qty;

    @QtMatcher(id = "ie_fund_type", index = 0)
	 private FundType fund_type;



    public SingleCurrencyAmount() {
		super();
	}

	public SingleCurrencyAmount(FundType fund_type, BigDecimal value, int qty) {
		super();
        this.value = value;
        this.qty = qty;
        this.fund_type = fund_type;
	}
	
    public void setValue(BigDecimal value){
        this.value=value;
    }
    public void setQty(int qty){
        this.qty=qty;
    }
    public void setFund_type(FundType fund_type){
        this.fund_type=fund_type;
    }

    public BigDecimal getValue(){
        return this.value;
    }
    public int getQty(){
        return this.qty;
    }
    public FundType getFund_type(){
        return this.fund_type;
    }

    public String toJson(){
		String json = "";
	    	 // The BigDecimal is written through its toString, so its scale is kept and 12.50
	    	 // stays 12.50. A null value gives the bare word null.
	    	 json+="\"idc_value\":" + this.value;
	        json+=",";
            json+="\"ii_qty\":" + this.qty;
	        json+=",";
            // The fund type is written through getValue rather than its name, so fund_type must be
            // set before toJson is called. toString prints the enum itself instead.
            json+="\"ie_fund_type\":" + this.fund_type.getValue();
	    return json;
    }

    public String toString(){
        String str = "";
	    	 str+="\n" + " idc_value : " + this.value;
            str+="\n" + " ii_qty : " + this.qty;
            str+="\n" + " ie_fund_type : " + this.fund_type;
	    return str;
    }

}
