/*
 * Holds a receipt's nullable data and format strings, keyed for Gson.
 */
package com.alrotro

import com.google.gson.annotations.SerializedName

data class ReceiptTicket(
    @SerializedName("data")
    var `data`: String?,
    @SerializedName("format")
    var format: String?
)
