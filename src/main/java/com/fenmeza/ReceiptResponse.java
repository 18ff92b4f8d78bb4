/*
 * Holds the customer and merchant receipt texts, turning a null argument into an empty string at
 * construction.
 */
package com.fenmeza;

public class ReceiptResponse {
    public String customerTicket;
    public String merchantTicket;

    public ReceiptResponse(String customerT, String merchantT){
        if(merchantT == null){
            merchantT = "";
        }
        if(customerT == null){
            customerT = "";
        }
        this.customerTicket = customerT;
        this.merchantTicket = merchantT;
    }
}
