/*
 * Carries nullable format and data strings under matching Gson JSON keys.
 */
package com.alrotro

import com.google.gson.annotations.SerializedName

data class PrintRequest(
    @SerializedName("format")
    var format: String?,
    @SerializedName("data")
    var data: String?
)
