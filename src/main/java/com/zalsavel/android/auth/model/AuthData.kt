/*
 * Bundles OAuth tokens with a user configuration, so both travel together through a Parcel as
 * nested parcelables.
 */
package com.zalsavel.android.auth.model

import android.os.Parcel
import android.os.Parcelable

data class AuthData(
    val tokens: OAuthTokens,
    val userConfig: UserConfig
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(tokens, flags)
        parcel.writeParcelable(userConfig, flags)
    }

    override fun describeContents(): Int = 0

    internal companion object CREATOR : Parcelable.Creator<AuthData> {
        override fun createFromParcel(parcel: Parcel): AuthData = AuthData(parcel)

        override fun newArray(size: Int): Array<AuthData?> = arrayOfNulls(size)
    }

    /**
     * Reads tokens then config, in the order writeToParcel wrote them; a missing entry throws
     * through the !!. The config is read with UserConfigImpl's class loader.
     */
    constructor(parcel: Parcel) : this(
        parcel.readParcelable(OAuthTokens::class.java.classLoader)!!,
        parcel.readParcelable(UserConfigImpl::class.java.classLoader)!!
    )
}
