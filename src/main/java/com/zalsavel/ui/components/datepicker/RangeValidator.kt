/*
 * Calendar date validator that accepts only dates within an inclusive range. It is parcelable, so
 * the calendar constraints holding it can be saved and restored.
 */
package com.zalsavel.ui.components.datepicker

import android.os.Parcel
import android.os.Parcelable
import com.google.android.material.datepicker.CalendarConstraints

class RangeValidator(
    private var minDate: Long = 0L,
    private var maxDate: Long = 0L
) : CalendarConstraints.DateValidator {

    /**
     * @return true if the date lies between minDate and maxDate, both inclusive, otherwise false.
     */
    override fun isValid(date: Long): Boolean {
        // Example: with minDate 100 and maxDate 200, both 100 and 200 pass and 201 fails; the
        // defaults of 0 accept only 0.
        return minDate <= date && maxDate >= date
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(minDate)
        parcel.writeLong(maxDate)
    }

    companion object CREATOR : Parcelable.Creator<RangeValidator> {
        override fun createFromParcel(parcel: Parcel): RangeValidator {
            // Arguments are evaluated left to right, so the reads match writeToParcel's order:
            // minDate, then maxDate.
            return RangeValidator(parcel.readLong(), parcel.readLong())
        }

        override fun newArray(size: Int): Array<RangeValidator?> {
            return arrayOfNulls(size)
        }
    }

}
