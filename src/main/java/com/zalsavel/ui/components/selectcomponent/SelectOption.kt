/*
 * Holds one selectable entry with its name, optional description and icon, a state and an
 * identity, and writes itself to and from a Parcel by hand. Each nullable field is written as a 1
 * or 0 flag, followed by the value only when the flag is 1. The creator reads the fields back in
 * exactly the same order.
 */
package com.zalsavel.ui.components.selectcomponent

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.DrawableRes
import java.util.UUID

data class SelectOption(
    val name: String,
    val description: String?,
    @DrawableRes val iconResId: Int?,
    var state: SelectOptionState? = SelectOptionState.DEFAULT,
    val uuid: UUID = UUID.randomUUID()
) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(name)
        writeString(description)
        if (iconResId != null) {
            writeInt(1)
            writeInt(iconResId)
        } else {
            writeInt(0)
        }
        if (state != null) {
            writeInt(1)
            // The state is written by its enum name and restored with valueOf.
            writeString(state?.name)
        } else {
            writeInt(0)
        }
        writeSerializable(uuid)
    }

    class Creator : Parcelable.Creator<SelectOption> {

        override fun createFromParcel(source: Parcel): SelectOption =
            SelectOption(
                source.readString(),
                source.readString(),
                if (source.readInt() != 0) source.readInt() else null,
                if (source.readInt() != 0) SelectOptionState.valueOf(source.readString()) else null,
                source.readSerializable() as UUID
            )

        override fun newArray(size: Int): Array<SelectOption?> =
            arrayOfNulls(size)
    }

    companion object {

        @JvmField
        @Suppress("unused")
        val CREATOR: Parcelable.Creator<SelectOption> = Creator()
    }
}
