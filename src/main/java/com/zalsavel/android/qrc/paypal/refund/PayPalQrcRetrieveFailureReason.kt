package com.zalsavel.android.qrc.paypal.refund

import android.os.Parcel
import android.os.Parcelable

/**
 * Each subclass carries no state, so two instances of the same reason are interchangeable and only
 * the runtime type matters to callers.
 */
sealed class PayPalQrcRetrieveFailureReason(
    private val toString: String
) : Parcelable {
    /**
     * Gives log-friendly output such as "PayPalQrcRetrieveFailureReason#NotFound", since these
     * plain classes get no generated toString.
     */
    override fun toString(): String = "PayPalQrcRetrieveFailureReason#$toString"

    /**
     * This result occurs when a refund retrieval process
     * was unable to retrieve the required information from the server due to
     * a connection error.
     */
    class NetworkError : PayPalQrcRetrieveFailureReason("NetworkError") {
        override fun describeContents(): Int = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // Writes a single non-zero marker so createFromParcel can tell a real instance from an
            // empty slot; the same scheme is used in every subclass.
            parcel.writeInt(1)
        }

        companion object CREATOR : Parcelable.Creator<NetworkError> {
            /**
             * Returns null when the marker read is 0, so a parcel written with a zero marker, as
             * for a null entry, reads back as null rather than an instance.
             */
            override fun createFromParcel(parcel: Parcel): NetworkError? =
                if (parcel.readInt() != 0) {
                    NetworkError()
                } else {
                    null
                }

            /**
             * Elements start as null and are filled by the framework when an array of this type is
             * read back.
             */
            override fun newArray(size: Int): Array<NetworkError?> = arrayOfNulls(size)
        }
    }

    /**
     * This result occurs when a refund retrieval process
     * was unable to retrieve the required information from the server due to
     * an unexpected error.
     */
    class TechnicalError : PayPalQrcRetrieveFailureReason("TechnicalError") {
        override fun describeContents(): Int = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(1)
        }

        companion object CREATOR : Parcelable.Creator<TechnicalError> {
            override fun createFromParcel(parcel: Parcel): TechnicalError? =
                if (parcel.readInt() != 0) {
                    TechnicalError()
                } else {
                    null
                }

            override fun newArray(size: Int): Array<TechnicalError?> = arrayOfNulls(size)
        }
    }

    /**
     * This result occurs when a refund retrieval process
     * failed because the client is not authenticated.
     */
    class NotAuthenticated : PayPalQrcRetrieveFailureReason("NotAuthenticated") {
        override fun describeContents(): Int = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(1)
        }

        companion object CREATOR : Parcelable.Creator<NotAuthenticated> {
            override fun createFromParcel(parcel: Parcel): NotAuthenticated? =
                if (parcel.readInt() != 0) {
                    NotAuthenticated()
                } else {
                    null
                }

            override fun newArray(size: Int): Array<NotAuthenticated?> = arrayOfNulls(size)
        }
    }

    /**
     * This result occurs when a refund retrieval process
     * failed because the client is not authorized to use the service.
     */
    class NotAuthorized : PayPalQrcRetrieveFailureReason("NotAuthorized") {
        override fun describeContents(): Int = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(1)
        }

        companion object CREATOR : Parcelable.Creator<NotAuthorized> {
            override fun createFromParcel(parcel: Parcel): NotAuthorized? =
                if (parcel.readInt() != 0) {
                    NotAuthorized()
                } else {
                    null
                }

            override fun newArray(size: Int): Array<NotAuthorized?> = arrayOfNulls(size)
        }
    }

    /**
     * This result occurs when a refund retrieval process
     * failed because no matching refund was found.
     */
    class NotFound : PayPalQrcRetrieveFailureReason("NotFound") {
        override fun describeContents(): Int = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(1)
        }

        companion object CREATOR : Parcelable.Creator<NotFound> {
            override fun createFromParcel(parcel: Parcel): NotFound? =
                if (parcel.readInt() != 0) {
                    NotFound()
                } else {
                    null
                }

            override fun newArray(size: Int): Array<NotFound?> = arrayOfNulls(size)
        }
    }
}
