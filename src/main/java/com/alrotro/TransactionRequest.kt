/*
 * Describes one transaction as Gson-mapped fields, each under a JSON key equal to its name, with
 * nested objects mapped the same way.
 */
package com.alrotro

import com.google.gson.annotations.SerializedName

/**
 * Only amount is non-nullable; a receipt may come as an object or as a JSON string.
 */
data class TransactionRequest(
    @SerializedName("amount")
    var amount: Int,
    @SerializedName("cartId")
    var cartId: String?,
    @SerializedName("currencyCode")
    var currencyCode: String?,
    @SerializedName("customer")
    var customer: Customer?,
    @SerializedName("giftAmount")
    var giftAmount: Int?,
    @SerializedName("medium")
    var medium: String?,
    @SerializedName("receiptTicket")
    var receiptTicket: ReceiptTicket?,
    @SerializedName("receiptTicketJson")
    var receiptTicketJson: String?,
    @SerializedName("reference")
    var reference: String?,
    @SerializedName("transactionType")
    var transactionType: String?,
    @SerializedName("vendor")
    var vendor: Vendor?
)
