package com.alrotro

import com.google.gson.annotations.SerializedName

/**
 * JSON-serialized vendor block that goes in each Alrotro transaction request.
 */
data class Vendor(
    @SerializedName("softwareName")
    var softwareName: String?,
    @SerializedName("softwareVersion")
    var softwareVersion: String?
)
