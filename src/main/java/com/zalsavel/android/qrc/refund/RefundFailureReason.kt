package com.zalsavel.android.qrc.refund

import android.os.Parcel
import android.os.Parcelable

/**
 * Reason why a refund initiation failed.
 */
sealed class RefundFailureReason : Parcelable {

    /**
     * The user needs to log in again.
     */
    class NotAuthenticated() : RefundFailureReason() {
        /**
         * No file descriptors are written, so the content flags stay 0.
         */
        override fun describeContents() = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            // There is no data to write, so a non-zero marker is written instead
            dest.writeInt(1)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<NotAuthenticated?> = object : Parcelable.Creator<NotAuthenticated?> {
                override fun createFromParcel(parcel: Parcel): NotAuthenticated? {
                    // The marker written by writeToParcel is read back here, so both must stay a
                    // single int; a zero in that slot yields null rather than an instance.
                    return if (parcel.readInt() != 0) NotAuthenticated() else null
                }

                // Elements start as null; the array type is nullable to match the Creator's
                // nullable type parameter.
                override fun newArray(size: Int): Array<NotAuthenticated?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    /**
     * The user is not allowed to perform a refund.
     */
    class NotAuthorized() : RefundFailureReason() {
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
            val CREATOR: Parcelable.Creator<NotAuthorized?> = object : Parcelable.Creator<NotAuthorized?> {
                override fun createFromParcel(parcel: Parcel): NotAuthorized? {
                    // Same marker contract as NotAuthenticated: one int in, one int out, and zero
                    // gives null.
                    return if (parcel.readInt() != 0) NotAuthorized() else null
                }

                override fun newArray(size: Int): Array<NotAuthorized?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    /**
     * Payment has already been refunded.
     */
    class AlreadyRefunded() : RefundFailureReason() {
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
            val CREATOR: Parcelable.Creator<AlreadyRefunded?> = object : Parcelable.Creator<AlreadyRefunded?> {
                override fun createFromParcel(parcel: Parcel): AlreadyRefunded? {
                    // Reads the single marker int; reading any other amount would misalign later
                    // values in the same Parcel.
                    return if (parcel.readInt() != 0) AlreadyRefunded() else null
                }

                override fun newArray(size: Int): Array<AlreadyRefunded?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    /**
     * The origin transaction could not be found.
     */
    class NotFound() : RefundFailureReason() {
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
            val CREATOR: Parcelable.Creator<NotFound?> = object : Parcelable.Creator<NotFound?> {
                override fun createFromParcel(parcel: Parcel): NotFound? {
                    // A fresh instance is returned on every read, so unparcelled values are never
                    // identical to the one written; compare by type, not by reference.
                    return if (parcel.readInt() != 0) NotFound() else null
                }

                override fun newArray(size: Int): Array<NotFound?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    /**
     * The requested amount is too high to refund.
     */
    class AmountTooHigh() : RefundFailureReason() {
        override fun describeContents() = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            // There is no data to write, so a non-zero marker is written instead
            dest.writeInt(1)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<AmountTooHigh?> = object : Parcelable.Creator<AmountTooHigh?> {
                override fun createFromParcel(parcel: Parcel): AmountTooHigh? {
                    // Reads back the marker int written above; zero maps to null.
                    return if (parcel.readInt() != 0) AmountTooHigh() else null
                }

                override fun newArray(size: Int): Array<AmountTooHigh?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    /**
     * A partial refund was attempted but is not supported.
     */
    class PartialRefundNotSupported() : RefundFailureReason() {
        override fun describeContents() = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            // There is no data to write, so a non-zero marker is written instead
            dest.writeInt(1)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<PartialRefundNotSupported?> =
                object : Parcelable.Creator<PartialRefundNotSupported?> {
                    override fun createFromParcel(parcel: Parcel): PartialRefundNotSupported? {
                        // Reads back the marker int written above; zero maps to null.
                        return if (parcel.readInt() != 0) PartialRefundNotSupported() else null
                    }

                    override fun newArray(size: Int): Array<PartialRefundNotSupported?> {
                        return arrayOfNulls(size)
                    }
                }
        }
    }

    class InsufficientFunds() : RefundFailureReason() {
        override fun describeContents() = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            // There is no data to write, so a non-zero marker is written instead
            dest.writeInt(1)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<InsufficientFunds?> = object : Parcelable.Creator<InsufficientFunds?> {
                override fun createFromParcel(parcel: Parcel): InsufficientFunds? {
                    // Reads back the marker int written above; zero maps to null.
                    return if (parcel.readInt() != 0) InsufficientFunds() else null
                }

                override fun newArray(size: Int): Array<InsufficientFunds?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    /**
     * The origin transaction is too old to refund.
     */
    class RefundExpired() : RefundFailureReason() {
        override fun describeContents() = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            // There is no data to write, so a non-zero marker is written instead
            dest.writeInt(1)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<RefundExpired?> = object : Parcelable.Creator<RefundExpired?> {
                override fun createFromParcel(parcel: Parcel): RefundExpired? {
                    // Reads back the marker int written above; zero maps to null.
                    return if (parcel.readInt() != 0) RefundExpired() else null
                }

                override fun newArray(size: Int): Array<RefundExpired?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    class TechnicalError() : RefundFailureReason() {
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

    class NetworkError() : RefundFailureReason() {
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

    class Failed() : RefundFailureReason() {
        override fun describeContents() = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            // There is no data to write, so a non-zero marker is written instead
            dest.writeInt(1)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Failed?> = object : Parcelable.Creator<Failed?> {
                override fun createFromParcel(parcel: Parcel): Failed? {
                    // Reads back the marker int written above; zero maps to null.
                    return if (parcel.readInt() != 0) Failed() else null
                }

                override fun newArray(size: Int): Array<Failed?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }
}
