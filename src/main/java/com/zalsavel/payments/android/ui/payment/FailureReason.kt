/*
 * Models why a payment failed as a closed set of Parcelable subclasses, so a reason can cross
 * process or bundle boundaries and be matched exhaustively with `when`. Five subclasses carry no
 * data: they write nothing to the parcel and rebuild a fresh instance on read. TechnicalError
 * alone carries a description string, written and read back as one value. None overrides equals,
 * so two deserialized reasons are distinct objects and should be told apart with `is`, not `==`.
 */
package com.zalsavel.payments.android.ui.payment

import android.os.Parcel
import android.os.Parcelable

/**
 * The reason for failure.
 */
sealed class FailureReason : Parcelable {
    /**
     * Wrong usage of the reader, check the error dump and parameters
     */
    class IllegalArguments : FailureReason() {
        /**
         * Zero tells Android the parcel holds no file descriptors.
         */
        override fun describeContents(): Int = 0

        /**
         * Writes nothing, which matches createFromParcel reading nothing; adding a field means
         * changing both sides in the same order.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) = Unit

        /**
         * Naming the companion CREATOR makes Kotlin expose it as the static CREATOR field that
         * Android's Parcelable unmarshalling looks up.
         */
        companion object CREATOR : Parcelable.Creator<IllegalArguments> {
            /**
             * Ignores the parcel's contents and returns a new instance each time.
             */
            override fun createFromParcel(source: Parcel?): IllegalArguments {
                return IllegalArguments()
            }

            /**
             * Returns an array of the requested size filled with nulls, as the Creator contract
             * allows.
             */
            override fun newArray(size: Int): Array<IllegalArguments?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Failed to authenticate
     */
    class NotAuthorized : FailureReason() {
        override fun describeContents(): Int = 0

        /**
         * Same empty payload as IllegalArguments, so the parcel only identifies the type.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) = Unit

        companion object CREATOR : Parcelable.Creator<NotAuthorized> {
            override fun createFromParcel(source: Parcel?): NotAuthorized {
                return NotAuthorized()
            }

            override fun newArray(size: Int): Array<NotAuthorized?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Declined due to amount above maximum limit
     */
    class AboveMaximum : FailureReason() {
        override fun describeContents(): Int = 0

        /**
         * Empty payload; the subclass type alone distinguishes this reason from BelowMinimum.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) = Unit

        companion object CREATOR : Parcelable.Creator<AboveMaximum> {
            override fun createFromParcel(source: Parcel?): AboveMaximum {
                return AboveMaximum()
            }

            override fun newArray(size: Int): Array<AboveMaximum?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Declined due to amount below minimum limit
     */
    class BelowMinimum : FailureReason() {
        override fun describeContents(): Int = 0

        override fun writeToParcel(dest: Parcel, flags: Int) = Unit

        companion object CREATOR : Parcelable.Creator<BelowMinimum> {
            override fun createFromParcel(source: Parcel?): BelowMinimum {
                return BelowMinimum()
            }

            override fun newArray(size: Int): Array<BelowMinimum?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Either device or backend could not establish connection to payment server
     */
    class NetworkError : FailureReason() {
        override fun describeContents(): Int = 0

        /**
         * Empty payload, as for the other data-free reasons.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) = Unit

        companion object CREATOR : Parcelable.Creator<NetworkError> {
            override fun createFromParcel(source: Parcel?): NetworkError {
                return NetworkError()
            }

            override fun newArray(size: Int): Array<NetworkError?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Malformed response, faulty software, etc
     */
    class TechnicalError(private val description: String) : FailureReason() {
        /**
         * Includes the description so logs show more than the class name.
         */
        override fun toString(): String {
            return "TechnicalError[$description]"
        }

        /**
         * Writes exactly one string, which is the single value createFromParcel reads back.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(description)
        }

        override fun describeContents(): Int = 0

        companion object CREATOR : Parcelable.Creator<TechnicalError> {
            // Yields null when the parcel or its description is missing
            override fun createFromParcel(source: Parcel?): TechnicalError? {
                return source?.readString()?.let { TechnicalError(it) }
            }

            override fun newArray(size: Int): Array<TechnicalError?> {
                return arrayOfNulls(size)
            }
        }
    }
}
