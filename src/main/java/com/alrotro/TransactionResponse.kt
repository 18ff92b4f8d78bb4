package com.alrotro

import com.google.gson.annotations.SerializedName

/**
 * Result the Alrotro payment app returns in the "response" extra: status "ok" on success, amounts in minor units,
 * and the card tickets.
 */
data class TransactionResponse(
    @SerializedName("status")
    var status: String,
    @SerializedName("amount")
    var amount: Int,
    @SerializedName("giftAmount")
    var giftAmount: Int?,
    @SerializedName("clientCardTicket")
    var clientCardTicket: String?,
    @SerializedName("merchantCardTicket")
    var merchantCardTicket: String?
)
