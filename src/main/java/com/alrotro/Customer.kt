package com.alrotro

import com.google.gson.annotations.SerializedName

/**
 * Customer block of an Alrotro transaction request; the payment app may send the receipt to the e-mail or phone.
 */
data class Customer(
    @SerializedName("firstName")
    var firstName: String?,
    @SerializedName("lastName")
    var lastName: String?,
    @SerializedName("email")
    var email: String?,
    @SerializedName("phone")
    var phone: String?
)
