/*
 * Holds thirteen values: a transaction amount in plain and rounded form, a currency string, an
 * ExchangeRates object, two lists of Amount entries, merchant and customer balances, a rounding
 * gain, and real and unrounded cash-in and cash-out figures. Each field has a setter and getter.
 * toJson and toString write all fields in declaration order, which differs from the @QtMatcher
 * index order the constructor follows. No figure is computed from another here; every total and
 * balance is stored exactly as supplied.
 */
package fr.renvovex.generated.structure;

import fr.renvovex.api.model.QtMatcher;
import fr.renvovex.api.model.QtStructure;

import java.math.BigDecimal;
import java.util.ArrayList;

public class TransactionBalance extends QtStructure {

    @QtMatcher(id = "idc_cashout_unrounded", index = 12)
	 private BigDecimal cashout_unrounded;

    @QtMatcher(id = "idc_merchant_balance", index = 6)
	 private BigDecimal merchant_balance;

    @QtMatcher(id = "idc_rounding_gain", index = 8)
	 private BigDecimal rounding_gain;

    @QtMatcher(id = "idc_cashin_real", index = 9)
	 private BigDecimal cashin_real;

    @QtMatcher(id = "idc_cashout_real", index = 10)
	 private BigDecimal cashout_real;

    @QtMatcher(id = "idc_transaction_amount_rounded", index = 1)
	 private BigDecimal transaction_amount_rounded;

    @QtMatcher(id = "idc_cashin_unrounded", index = 11)
	 private BigDecimal cashin_unrounded;

    @QtMatcher(id = "ilst_cashin_realList", index = 4)
	 private ArrayList<Amount> cashin_realList;

    @QtMatcher(id = "ilst_cashout_realList", index = 5)
	 private ArrayList<Amount> cashout_realList;

    @QtMatcher(id = "iobj_exchange_rates", index = 3)
	 private ExchangeRates exchange_rates;

    @QtMatcher(id = "idc_customer_balance", index = 7)
	 private BigDecimal customer_balance;

    @QtMatcher(id = "idc_transaction_amount", index = 0)
	 private BigDecimal transaction_amount;

    @QtMatcher(id = "is_currency", index = 2)
	 private String currency;


	public TransactionBalance() {
		super();
	}

	public TransactionBalance(BigDecimal transaction_amount, BigDecimal transaction_amount_rounded, String currency, ExchangeRates exchange_rates, ArrayList<Amount> cashin_realList, ArrayList<Amount> cashout_realList, BigDecimal merchant_balance, BigDecimal customer_balance, BigDecimal rounding_gain, BigDecimal cashin_real, BigDecimal cashout_real, BigDecimal cashin_unrounded, BigDecimal cashout_unrounded) {
		super();
        this.cashout_unrounded = cashout_unrounded;
        this.merchant_balance = merchant_balance;
        this.rounding_gain = rounding_gain;
        this.cashin_real = cashin_real;
        this.cashout_real = cashout_real;
        this.transaction_amount_rounded = transaction_amount_rounded;
        this.cashin_unrounded = cashin_unrounded;
        this.cashin_realList = cashin_realList;
        this.cashout_realList = cashout_realList;
        this.exchange_rates = exchange_rates;
        this.customer_balance = customer_balance;
        this.transaction_amount = transaction_amount;
        this.currency = currency;
	}
	
    public void setCashout_unrounded(BigDecimal cashout_unrounded){
        this.cashout_unrounded=cashout_unrounded;
    }
    public void setMerchant_balance(BigDecimal merchant_balance){
        this.merchant_balance=merchant_balance;
    }
    public void setRounding_gain(BigDecimal rounding_gain){
        this.rounding_gain=rounding_gain;
    }
    public void setCashin_real(BigDecimal cashin_real){
        this.cashin_real=cashin_real;
    }
    public void setCashout_real(BigDecimal cashout_real){
        this.cashout_real=cashout_real;
    }
    public void setTransaction_amount_rounded(BigDecimal transaction_amount_rounded){
        this.transaction_amount_rounded=transaction_amount_rounded;
    }
    public void setCashin_unrounded(BigDecimal cashin_unrounded){
        this.cashin_unrounded=cashin_unrounded;
    }
    public void setCashin_realList(ArrayList<Amount> cashin_realList){
        this.cashin_realList=cashin_realList;
    }
    public void setCashout_realList(ArrayList<Amount> cashout_realList){
        this.cashout_realList=cashout_realList;
    }
    public void setExchange_rates(ExchangeRates exchange_rates){
        this.exchange_rates=exchange_rates;
    }
    public void setCustomer_balance(BigDecimal customer_balance){
        this.customer_balance=customer_balance;
    }
    public void setTransaction_amount(BigDecimal transaction_amount){
        this.transaction_amount=transaction_amount;
    }
    public void setCurrency(String currency){
        this.currency=currency;
    }

    public BigDecimal getCashout_unrounded(){
        return this.cashout_unrounded;
    }
    public BigDecimal getMerchant_balance(){
        return this.merchant_balance;
    }
    public BigDecimal getRounding_gain(){
        return this.rounding_gain;
    }
    public BigDecimal getCashin_real(){
        return this.cashin_real;
    }
    public BigDecimal getCashout_real(){
        return this.cashout_real;
    }
    public BigDecimal getTransaction_amount_rounded(){
        return this.transaction_amount_rounded;
    }
    public BigDecimal getCashin_unrounded(){
        return this.cashin_unrounded;
    }
    /**
     * Returns the stored list itself, so changes made through it alter this object's state; the
     * same holds for the cash-out list getter.
     */
    public ArrayList<Amount> getCashin_realList(){
        return this.cashin_realList;
    }
    public ArrayList<Amount> getCashout_realList(){
        return this.cashout_realList;
    }
    public ExchangeRates getExchange_rates(){
        return this.exchange_rates;
    }
    public BigDecimal getCustomer_balance(){
        return this.customer_balance;
    }
    public BigDecimal getTransaction_amount(){
        return this.transaction_amount;
    }
    public String getCurrency(){
        return this.currency;
    }

    /**
     * Builds comma-separated members without braces. BigDecimal fields are written through
     * toString, so a null one gives bare null and the scale is kept, with 5.10 staying 5.10.
     */
    public String toJson(){
		String json = "";
	    	 json+="\"idc_cashout_unrounded\":" + this.cashout_unrounded;
	        json+=",";
            json+="\"idc_merchant_balance\":" + this.merchant_balance;
	        json+=",";
            json+="\"idc_rounding_gain\":" + this.rounding_gain;
	        json+=",";
            json+="\"idc_cashin_real\":" + this.cashin_real;
	        json+=",";
            json+="\"idc_cashout_real\":" + this.cashout_real;
	        json+=",";
            json+="\"idc_transaction_amount_rounded\":" + this.transaction_amount_rounded;
	        json+=",";
            json+="\"idc_cashin_unrounded\":" + this.cashin_unrounded;
	        json+=",";
            // The Amount lists are written through ArrayList.toString, which joins each element's
            // toString with a comma and a space inside brackets, as in [a, b]. An empty list gives
            // [], and a null list gives null.
            json+="\"ilst_cashin_realList\":" + this.cashin_realList;
	        json+=",";
            json+="\"ilst_cashout_realList\":" + this.cashout_realList;
	        json+=",";
            // The exchange rates object is likewise written through its toString, and a null one
            // becomes the text null through string concatenation.
            json+="\"iobj_exchange_rates\":" + this.exchange_rates;
	        json+=",";
            json+="\"idc_customer_balance\":" + this.customer_balance;
	        json+=",";
            json+="\"idc_transaction_amount\":" + this.transaction_amount;
	        json+=",";
            // Currency is the only quoted member here, and a null currency gives the quoted text
            // "null".
            json+="\"is_currency\":\"" + this.currency + "\"";
	    return json;
    }

    /**
     * Lists every field on its own line, each line preceded by a newline. The lists and the rates
     * object appear through their toString, as they do in toJson.
     */
    public String toString(){
        String str = "";
	    	 str+="\n" + " idc_cashout_unrounded : " + this.cashout_unrounded;
            str+="\n" + " idc_merchant_balance : " + this.merchant_balance;
            str+="\n" + " idc_rounding_gain : " + this.rounding_gain;
            str+="\n" + " idc_cashin_real : " + this.cashin_real;
            str+="\n" + " idc_cashout_real : " + this.cashout_real;
            str+="\n" + " idc_transaction_amount_rounded : " + this.transaction_amount_rounded;
            str+="\n" + " idc_cashin_unrounded : " + this.cashin_unrounded;
            str+="\n" + " ilst_cashin_realList : " + this.cashin_realList;
            str+="\n" + " ilst_cashout_realList : " + this.cashout_realList;
            str+="\n" + " iobj_exchange_rates : " + this.exchange_rates;
            str+="\n" + " idc_customer_balance : " + this.customer_balance;
            str+="\n" + " idc_transaction_amount : " + this.transaction_amount;
            str+="\n" + " is_currency : " + this.currency;
	    return str;
    }

}
