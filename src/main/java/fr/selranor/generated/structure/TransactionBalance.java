/*
 * Holds one transaction balance in sixteen fields: eleven BigDecimal amounts, among them the
 * transaction amount and its rounded form, a currency string, an exchange-rate object, two lists
 * of Amount and one list of CurrencyAmount. toJson renders every field as a comma-joined
 * "key":value pair in field declaration order, with no outer braces. Nested objects are built from
 * their own toJson and wrapped in braces here. toString gives one newline-led line per field using
 * each value's toString. Each QtMatcher index equals the field's position in the full constructor,
 * and the keys equal the annotation ids.
 */
package fr.selranor.generated.structure;

import fr.selranor.api.model.QtMatcher;
import fr.selranor.api.model.QtStructure;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.stream.Collectors;

public class TransactionBalance extends QtStructure {

    /**
     * Index 12 is cashout_net's position among the sixteen constructor parameters. Indexes run
     * from 0 to 15 without gaps or repeats and match the constructor order, which differs from
     * this declaration order and from the toJson order.
     */
    @QtMatcher(id = "idc_cashout_net", index = 12)
    private BigDecimal cashout_net;
    @QtMatcher(id = "idc_merchant_balance", index = 7)
    private BigDecimal merchant_balance;
    @QtMatcher(id = "idc_cashin_merchant", index = 14)
    private BigDecimal cashin_merchant;
    @QtMatcher(id = "idc_cashout_merchant", index = 15)
    private BigDecimal cashout_merchant;
    @QtMatcher(id = "idc_transaction_amount_rounded", index = 1)
    private BigDecimal transaction_amount_rounded;
    @QtMatcher(id = "idc_cashout_raw", index = 11)
    private BigDecimal cashout_raw;
    /**
     * The element type here is Amount, while over_dispensingList holds CurrencyAmount. toJson
     * calls toJson on each element of either list, so both types must provide it.
     */
    @QtMatcher(id = "ilst_cashin_rawList", index = 5)
    private ArrayList<Amount> cashin_rawList;
    @QtMatcher(id = "idc_over_dispensing", index = 13)
    private BigDecimal over_dispensing;
    @QtMatcher(id = "ilst_over_dispensingList", index = 4)
    private ArrayList<CurrencyAmount> over_dispensingList;
    @QtMatcher(id = "iobj_exchange_rates", index = 3)
    private ExchangeRates exchange_rates;
    @QtMatcher(id = "idc_transaction_amount", index = 0)
    private BigDecimal transaction_amount;
    @QtMatcher(id = "idc_customer_balance", index = 8)
    private BigDecimal customer_balance;
    @QtMatcher(id = "is_currency", index = 2)
    private String currency;
    @QtMatcher(id = "idc_cashin_raw", index = 10)
    private BigDecimal cashin_raw;
    /**
     * This class computes none of its totals: rounding gain, balances and net amounts are each
     * stored as given, and nothing here checks that they agree with one another.
     */
    @QtMatcher(id = "idc_transaction_rounding_gain", index = 9)
    private BigDecimal transaction_rounding_gain;
    @QtMatcher(id = "ilst_cashout_rawList", index = 6)
    private ArrayList<Amount> cashout_rawList;

    /**
     * A default-constructed object still passes through toJson without throwing: BigDecimal fields
     * become a bare null, lists and exchange_rates become null, and currency becomes the quoted
     * word null.
     */
    public TransactionBalance() { }

    /**
     * Parameters follow annotation indexes 0 to 15. Its eleven BigDecimal parameters are passed by
     * position, so swapping two of them, for example merchant_balance and customer_balance, still
     * compiles. Lists and exchange_rates are stored as the same references the caller passed.
     */
    public TransactionBalance(BigDecimal transaction_amount, BigDecimal transaction_amount_rounded, String currency, ExchangeRates exchange_rates, ArrayList<CurrencyAmount> over_dispensingList, ArrayList<Amount> cashin_rawList, ArrayList<Amount> cashout_rawList, BigDecimal merchant_balance, BigDecimal customer_balance, BigDecimal transaction_rounding_gain, BigDecimal cashin_raw, BigDecimal cashout_raw, BigDecimal cashout_net, BigDecimal over_dispensing, BigDecimal cashin_merchant, BigDecimal cashout_merchant) {
        this.cashout_net = cashout_net;
        this.merchant_balance = merchant_balance;
        this.cashin_merchant = cashin_merchant;
        this.cashout_merchant = cashout_merchant;
        this.transaction_amount_rounded = transaction_amount_rounded;
        this.cashout_raw = cashout_raw;
        this.cashin_rawList = cashin_rawList;
        this.over_dispensing = over_dispensing;
        this.over_dispensingList = over_dispensingList;
        this.exchange_rates = exchange_rates;
        this.transaction_amount = transaction_amount;
        this.customer_balance = customer_balance;
        this.currency = currency;
        this.cashin_raw = cashin_raw;
        this.transaction_rounding_gain = transaction_rounding_gain;
        this.cashout_rawList = cashout_rawList;
    }

    public void setCashout_net(BigDecimal cashout_net) {
        this.cashout_net = cashout_net;
    }
    public void setMerchant_balance(BigDecimal merchant_balance) {
        this.merchant_balance = merchant_balance;
    }
    public void setCashin_merchant(BigDecimal cashin_merchant) {
        this.cashin_merchant = cashin_merchant;
    }
    public void setCashout_merchant(BigDecimal cashout_merchant) {
        this.cashout_merchant = cashout_merchant;
    }
    public void setTransaction_amount_rounded(BigDecimal transaction_amount_rounded) {
        this.transaction_amount_rounded = transaction_amount_rounded;
    }
    public void setCashout_raw(BigDecimal cashout_raw) {
        this.cashout_raw = cashout_raw;
    }
    /**
     * Stores the caller's list itself, so adding to it afterwards changes what getCashin_rawList
     * returns and what toJson writes; the same holds for the other two list setters.
     */
    public void setCashin_rawList(ArrayList<Amount> cashin_rawList) {
        this.cashin_rawList = cashin_rawList;
    }
    public void setOver_dispensing(BigDecimal over_dispensing) {
        this.over_dispensing = over_dispensing;
    }
    public void setOver_dispensingList(ArrayList<CurrencyAmount> over_dispensingList) {
        this.over_dispensingList = over_dispensingList;
    }
    public void setExchange_rates(ExchangeRates exchange_rates) {
        this.exchange_rates = exchange_rates;
    }
    public void setTransaction_amount(BigDecimal transaction_amount) {
        this.transaction_amount = transaction_amount;
    }
    public void setCustomer_balance(BigDecimal customer_balance) {
        this.customer_balance = customer_balance;
    }
    public void setCurrency(String currency) {
        this.currency = currency;
    }
    public void setCashin_raw(BigDecimal cashin_raw) {
        this.cashin_raw = cashin_raw;
    }
    public void setTransaction_rounding_gain(BigDecimal transaction_rounding_gain) {
        this.transaction_rounding_gain = transaction_rounding_gain;
    }
    public void setCashout_rawList(ArrayList<Amount> cashout_rawList) {
        this.cashout_rawList = cashout_rawList;
    }

    public BigDecimal getCashout_net() {
        return cashout_net;
    }
    public BigDecimal getMerchant_balance() {
        return merchant_balance;
    }
    public BigDecimal getCashin_merchant() {
        return cashin_merchant;
    }
    public BigDecimal getCashout_merchant() {
        return cashout_merchant;
    }
    public BigDecimal getTransaction_amount_rounded() {
        return transaction_amount_rounded;
    }
    public BigDecimal getCashout_raw() {
        return cashout_raw;
    }
    /**
     * Returns the stored list itself, so a caller's changes to it alter this object's state.
     */
    public ArrayList<Amount> getCashin_rawList() {
        return cashin_rawList;
    }
    public BigDecimal getOver_dispensing() {
        return over_dispensing;
    }
    public ArrayList<CurrencyAmount> getOver_dispensingList() {
        return over_dispensingList;
    }
    public ExchangeRates getExchange_rates() {
        return exchange_rates;
    }
    public BigDecimal getTransaction_amount() {
        return transaction_amount;
    }
    public BigDecimal getCustomer_balance() {
        return customer_balance;
    }
    public String getCurrency() {
        return currency;
    }
    public BigDecimal getCashin_raw() {
        return cashin_raw;
    }
    public BigDecimal getTransaction_rounding_gain() {
        return transaction_rounding_gain;
    }
    public ArrayList<Amount> getCashout_rawList() {
        return cashout_rawList;
    }

    public String toJson() {
        // Each BigDecimal is written unquoted through BigDecimal.toString, so a cashout_net of
        // 5.20 gives "idc_cashout_net":5.20, and a null gives a bare null rather than failing.
        String cashout_net = "\"idc_cashout_net\":" + this.cashout_net;
        String merchant_balance = "\"idc_merchant_balance\":" + this.merchant_balance;
        String cashin_merchant = "\"idc_cashin_merchant\":" + this.cashin_merchant;
        String cashout_merchant = "\"idc_cashout_merchant\":" + this.cashout_merchant;
        String transaction_amount_rounded = "\"idc_transaction_amount_rounded\":" + this.transaction_amount_rounded;
        String cashout_raw = "\"idc_cashout_raw\":" + this.cashout_raw;
        // Each list is written as a JSON array of its elements' own JSON objects, and
        // exchange_rates as an object built from its toJson.
        String cashin_rawList = "\"ilst_cashin_rawList\":" + (this.cashin_rawList == null ? "null" : this.cashin_rawList.stream()
                .map(a -> a == null ? "null" : "{" + a.toJson() + "}").collect(Collectors.joining(",", "[", "]")));
        String over_dispensing = "\"idc_over_dispensing\":" + this.over_dispensing;
        // A null list is written as null, an empty one as [], and a null element inside a list as
        // null. For two elements a and b the result is [{a.toJson()},{b.toJson()}], with commas
        // only between elements.
        String over_dispensingList = "\"ilst_over_dispensingList\":" + (this.over_dispensingList == null ? "null" : this.over_dispensingList.stream()
                .map(a -> a == null ? "null" : "{" + a.toJson() + "}").collect(Collectors.joining(",", "[", "]")));
        // A null exchange_rates is written as null, without calling its toJson.
        String exchange_rates = "\"iobj_exchange_rates\":" + (this.exchange_rates == null ? "null" : "{" + this.exchange_rates.toJson() + "}");
        String transaction_amount = "\"idc_transaction_amount\":" + this.transaction_amount;
        String customer_balance = "\"idc_customer_balance\":" + this.customer_balance;
        // currency is the only quoted scalar in this record and is not escaped; a null currency
        // becomes the quoted word null.
        String currency = "\"is_currency\":\"" + this.currency+ "\"";
        String cashin_raw = "\"idc_cashin_raw\":" + this.cashin_raw;
        String transaction_rounding_gain = "\"idc_transaction_rounding_gain\":" + this.transaction_rounding_gain;
        String cashout_rawList = "\"ilst_cashout_rawList\":" + (this.cashout_rawList == null ? "null" : this.cashout_rawList.stream()
                .map(a -> a == null ? "null" : "{" + a.toJson() + "}").collect(Collectors.joining(",", "[", "]")));

        // The sixteen pairs are joined in field declaration order, beginning with cashout_net and
        // ending with cashout_rawList, which differs from the index order that begins with
        // transaction_amount.
        return (cashout_net + "," + merchant_balance + ","
                + cashin_merchant + ","
                + cashout_merchant + ","
                + transaction_amount_rounded + ","
                + cashout_raw + ","
                + cashin_rawList + ","
                + over_dispensing + ","
                + over_dispensingList + ","
                + exchange_rates + ","
                + transaction_amount + ","
                + customer_balance + ","
                + currency + ","
                + cashin_raw + ","
                + transaction_rounding_gain + ","
                + cashout_rawList);
    }

    @Override
    public String toString() {
        String cashout_net = "\n idc_cashout_net : " + this.cashout_net;
        String merchant_balance = "\n idc_merchant_balance : " + this.merchant_balance;
        String cashin_merchant = "\n idc_cashin_merchant : " + this.cashin_merchant;
        String cashout_merchant = "\n idc_cashout_merchant : " + this.cashout_merchant;
        String transaction_amount_rounded = "\n idc_transaction_amount_rounded : " + this.transaction_amount_rounded;
        String cashout_raw = "\n idc_cashout_raw : " + this.cashout_raw;
        // Lists are printed through ArrayList.toString, so they appear as [x, y] using each
        // element's own toString, not its toJson.
        String cashin_rawList = "\n ilst_cashin_rawList : " + this.cashin_rawList;
        String over_dispensing = "\n idc_over_dispensing : " + this.over_dispensing;
        String over_dispensingList = "\n ilst_over_dispensingList : " + this.over_dispensingList;
        // exchange_rates is printed through its toString, and a null one as null, so this method
        // needs none of the null checks that toJson makes.
        String exchange_rates = "\n iobj_exchange_rates : " + this.exchange_rates;
        String transaction_amount = "\n idc_transaction_amount : " + this.transaction_amount;
        String customer_balance = "\n idc_customer_balance : " + this.customer_balance;
        String currency = "\n is_currency : " + this.currency;
        String cashin_raw = "\n idc_cashin_raw : " + this.cashin_raw;
        String transaction_rounding_gain = "\n idc_transaction_rounding_gain : " + this.transaction_rounding_gain;
        String cashout_rawList = "\n ilst_cashout_rawList : " + this.cashout_rawList;

        // Every line starts with a newline, so the result begins with one; the field order matches
        // toJson.
        return (cashout_net + merchant_balance
                + cashin_merchant
                + cashout_merchant
                + transaction_amount_rounded
                + cashout_raw
                + cashin_rawList
                + over_dispensing
                + over_dispensingList
                + exchange_rates
                + transaction_amount
                + customer_balance
                + currency
                + cashin_raw
                + transaction_rounding_gain
                + cashout_rawList);
    }
}
