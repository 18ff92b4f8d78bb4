package com.zalsavel.android.auth.model

import android.os.Parcel
import android.os.Parcelable
import java.util.Date

data class OAuthTokens(
    val accessToken: String,
    val refreshToken: String,
    val expirationDate: Date,
    val scopes: List<String>
) : Parcelable {

    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        Date(parcel.readLong()),
        parcel.createStringArrayList()!!
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(accessToken)
        parcel.writeString(refreshToken)
        parcel.writeLong(expirationDate.time)
        parcel.writeStringList(scopes)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<OAuthTokens> {
        override fun createFromParcel(parcel: Parcel) = OAuthTokens(parcel)

        override fun newArray(size: Int): Array<OAuthTokens?> = arrayOfNulls(size)
    }
}
