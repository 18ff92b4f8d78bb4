/*
 * Groups user info, a transaction config and a hash string for each, and parcels them in the fixed
 * order info, info hash, config hash, config. Nested objects go through writeParcelable and are
 * read back with their own class loaders. All four fields must be present, because the Parcel
 * constructor asserts each is non-null.
 */
package com.zalsavel.android.auth.model

import android.os.Parcel
import android.os.Parcelable

import java.util.Objects

internal class UserConfigImpl(
    override val userInfo: UserInfoImpl,
    override val userInfoHash: String,
    override val transactionConfigHash: String,
    override val transactionConfig: TransactionConfigImpl
) : UserConfig, Parcelable {

    constructor(parcel: Parcel) : this(
        parcel.readParcelable(UserInfoImpl::class.java.classLoader)!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readParcelable(TransactionConfigImpl::class.java.classLoader)!!
    )

    override fun equals(other: Any?): Boolean =
        other is UserConfigImpl &&
                other.userInfo == userInfo &&
                other.userInfoHash == userInfoHash &&
                other.transactionConfigHash == transactionConfigHash &&
                other.transactionConfig == transactionConfig

    override fun hashCode(): Int =
        Objects.hash(userInfo, userInfoHash, transactionConfigHash, transactionConfig)

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(userInfo, flags)
        parcel.writeString(userInfoHash)
        parcel.writeString(transactionConfigHash)
        parcel.writeParcelable(transactionConfig, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<UserConfigImpl> {
        override fun createFromParcel(parcel: Parcel): UserConfigImpl {
            return UserConfigImpl(parcel)
        }

        override fun newArray(size: Int): Array<UserConfigImpl?> {
            return arrayOfNulls(size)
        }
    }
}
