/*
 * Lists the supported reader models with stable integer codes and maps each model to its text
 * identifiers. The code is written and read as a plain int or through a Parcel.
 */
package com.zalsavel.payments.android.readers.core

import android.os.Parcel
import android.os.Parcelable

private const val READER_IDENTIFIER_DATECS_V1 = "com.zalsavel.reader.datecs.1"
private const val READER_IDENTIFIER_DATECS_V1_NOT_CONTACTLESS = "com.zalsavel.reader.datecs.1.no_ctls"
private const val READER_IDENTIFIER_DATECS_V2 = "com.zalsavel.reader.datecs.2"
private const val READER_IDENTIFIER_DATECS_TOUCH_V1 = "com.zalsavel.reader.datecs.touch.1"

enum class ReaderModel(private val model: Int) : Parcelable {
    DatecsV1(1),
    DatecsV2(2),
    DatecsTouchV1(5)
    ;

    /**
     * Runs once for each constant when the enum initialises, so a constant given code 3 or 4 makes
     * the class fail to load.
     */
    init {
        if (model == 3 || model == 4) throw AssertionError("these values were used for Miura, should NOT use anymore")
    }

    /**
     * DatecsV1 matches two identifiers, the contactless one and the non-contactless one; each
     * other model matches one.
     */
    fun hasIdentifier(identifier: String): Boolean {
        return when (this) {
            DatecsV1 -> identifier == READER_IDENTIFIER_DATECS_V1 || identifier == READER_IDENTIFIER_DATECS_V1_NOT_CONTACTLESS
            DatecsV2 -> identifier == READER_IDENTIFIER_DATECS_V2
            DatecsTouchV1 -> identifier == READER_IDENTIFIER_DATECS_TOUCH_V1
        }
    }

    /**
     * Inverse of hasIdentifier: for DatecsV1, hasContactless picks the identifier, so
     * hasIdentifier on the result is always true.
     */
    fun identifier(capabilities: ReaderCapabilities): String {
        return when (this) {
            DatecsV1 -> if (capabilities.hasContactless) READER_IDENTIFIER_DATECS_V1 else READER_IDENTIFIER_DATECS_V1_NOT_CONTACTLESS
            DatecsV2 -> READER_IDENTIFIER_DATECS_V2
            DatecsTouchV1 -> READER_IDENTIFIER_DATECS_TOUCH_V1
        }
    }

    fun serialize(): Int = model

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(model)
    }

    companion object CREATOR : Parcelable.Creator<ReaderModel> {
        /**
         * Returns null for an unknown code, unlike ReaderColor, which throws.
         */
        @JvmStatic
        fun deserialize(model: Int): ReaderModel? {
            return ReaderModel.values().find { it.model == model }
        }

        override fun createFromParcel(parcel: Parcel): ReaderModel {
            // Turns that null into IllegalStateException, since a parcel should carry only codes
            // written by writeToParcel.
            return deserialize(parcel.readInt()) ?: throw IllegalStateException("Should never happen")
        }

        override fun newArray(size: Int): Array<ReaderModel?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * The text is spelled out for each constant, so renaming a constant does not change it.
     */
    override fun toString(): String {
        return when (this) {
            DatecsV1 -> "DatecsV1"
            DatecsV2 -> "DatecsV2"
            DatecsTouchV1 -> "DatecsTouchV1"
        }
    }

}
