/*
 * Click callbacks that dismiss the panel by default on option selection or cancel; Parcelable, but
 * nothing is written, so implementers parcel no state.
 */
package com.zalsavel.ui.components.actionpanel

import android.os.Parcel
import android.os.Parcelable

interface IOttoActionPanelComponentClickListeners : Parcelable {

    fun onOptionSelected(dialog: OttoActionPanelComponent, option: OttoActionPanelOption, position: Int) {
        dialog.dismiss()
    }

    fun onCancelCTAClicked(dialog: OttoActionPanelComponent) {
        dialog.dismiss()
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
    }
}
