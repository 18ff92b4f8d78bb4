package com.zalsavel.android.qrc.refund

import android.os.Parcel
import android.os.Parcelable

/**
 * Reason why the retrieval of transaction for refund initiation failed.
 */
sealed class RetrieveFailureReason : Parcelable {

    /**
     * The user needs to log in again.
     */
    class NotAuthenticated() : RetrieveFailureReason() {
        override fun describeContents() = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            // There is no data to write, so a non-zero marker is written instead
            dest.writeInt(1)
        }

        companion object {
            /**
             * Static CREATOR is required for the platform to rebuild this subclass from a Parcel.
             */
            @JvmField
            val CREATOR: Parcelable.Creator<NotAuthenticated?> = object : Parcelable.Creator<NotAuthenticated?> {
                override fun createFromParcel(parcel: Parcel): NotAuthenticated? {
                    // The marker written by writeToParcel is read back here, so both must stay a
                    // single int; a zero in that slot yields null.
                    return if (parcel.readInt() != 0) NotAuthenticated() else null
                }

                override fun newArray(size: Int): Array<NotAuthenticated?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    /**
     * The user is not allowed to perform a refund.
     */
    class NotAuthorized() : RetrieveFailureReason() {
        override fun describeContents() = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            // There is no data to write, so a non-zero marker is written instead
            dest.writeInt(1)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<NotAuthorized?> = object : Parcelable.Creator<NotAuthorized?> {
                override fun createFromParcel(parcel: Parcel): NotAuthorized? {
                    // Reads back the marker int written above; zero maps to null.
                    return if (parcel.readInt() != 0) NotAuthorized() else null
                }

                override fun newArray(size: Int): Array<NotAuthorized?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    /**
     * The origin transaction could not be found.
     */
    class NotFound() : RetrieveFailureReason() {
        override fun describeContents() = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            // There is no data to write, so a non-zero marker is written instead
            dest.writeInt(1)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<NotFound?> = object : Parcelable.Creator<NotFound?> {
                override fun createFromParcel(parcel: Parcel): NotFound? {
                    // A fresh instance is returned on every read, so compare unparcelled values by
                    // type, not by reference.
                    return if (parcel.readInt() != 0) NotFound() else null
                }

                override fun newArray(size: Int): Array<NotFound?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    /**
     * Carries no data; the Parcel holds only the marker int.
     */
    class TechnicalError() : RetrieveFailureReason() {
        override fun describeContents() = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            // There is no data to write, so a non-zero marker is written instead
            dest.writeInt(1)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<TechnicalError?> = object : Parcelable.Creator<TechnicalError?> {
                override fun createFromParcel(parcel: Parcel): TechnicalError? {
                    // Reads back the marker int written above; zero maps to null.
                    return if (parcel.readInt() != 0) TechnicalError() else null
                }

                override fun newArray(size: Int): Array<TechnicalError?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    /**
     * Carries no data; the Parcel holds only the marker int.
     */
    class NetworkError() : RetrieveFailureReason() {
        override fun describeContents() = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            // There is no data to write, so a non-zero marker is written instead
            dest.writeInt(1)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<NetworkError?> = object : Parcelable.Creator<NetworkError?> {
                override fun createFromParcel(parcel: Parcel): NetworkError? {
                    // Reads back the marker int written above; zero maps to null.
                    return if (parcel.readInt() != 0) NetworkError() else null
                }

                override fun newArray(size: Int): Array<NetworkError?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }
}
