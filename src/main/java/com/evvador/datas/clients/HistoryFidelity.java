/*
 * Read-only record of one fidelity history entry, with every value kept as a string from the
 * constructor. getDescription is the only derived value, built from identification, quantity and
 * detail name.
 */
package com.evvador.datas.clients;

public class HistoryFidelity {

    private String date;
    private String id;
    private String identification;
    private String quantity;
    private String detailName;
    private String cashflow_old;
    private String cashflow_now;
    private String amount;
    private String description;

    public String getIdTicket(){
        return id;
    }

    public String getIdentification() {
        return identification;
    }

    /**
     * Rebuilds the text on every call and stores it in description. An empty quantity gives "T1 /
     * Coffee"; otherwise the result is "T1 / 2 X Coffee". quantity must be non-null.
     */
    public String getDescription() {
        description = "";

        description = identification;
        // il n'y a pas de quantité
        if(quantity.isEmpty()) {
            description = description + " / " + detailName;
        }
        // il y a une quantité
        else{
            description = description + " / " + quantity + " X " + detailName;
        }

        return description;
    }

    public String getCashflow_old(){
        return cashflow_old;
    }

    public String getCashflow_now(){
        return cashflow_now;
    }

    public String getAmount() {
        return  amount;
    }

    public String getDate() {
        return date;
    }

    /**
     * description is not a constructor argument; it holds a value only after getDescription has
     * been called.
     */
    public HistoryFidelity(String date, String id, String identification, String quantity, String detailName, String cashflow_old, String cashflow_now, String amount){
        this.date = date;
        this.id = id;
        this.identification = identification;
        this.quantity = quantity;
        this.detailName = detailName;
        this.cashflow_old = cashflow_old;
        this.cashflow_now = cashflow_now;
        this.amount = amount;
    }
}
