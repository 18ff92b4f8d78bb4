/*
 * Wraps the mutable list of options handed to the dialog and parcels it as a count, followed by
 * each option's own record, written with SelectOption.writeToParcel and read back through
 * SelectOption.CREATOR in the same order.
 */
package com.zalsavel.ui.components.selectcomponent

import android.os.Parcel
import android.os.Parcelable

data class SelectOptionList(var selectOptions: MutableList<SelectOption>) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(selectOptions.size)
        selectOptions.forEach {
            it.writeToParcel(dest, 0)
        }
    }

    class Creator : Parcelable.Creator<SelectOptionList> {

        override fun createFromParcel(source: Parcel): SelectOptionList {
            val size = source.readInt()
            return SelectOptionList(ArrayList<SelectOption>(size).apply {
                // For size 0 the range 1..0 is empty, so an empty list reads back empty; for size
                // 3, three records are read.
                for (i in 1..size) {
                    val selectOption = SelectOption.CREATOR.createFromParcel(source)
                    add(selectOption)
                }
            })
        }

        override fun newArray(size: Int): Array<SelectOptionList?> =
            arrayOfNulls(size)
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<SelectOptionList> = Creator()
    }
}
