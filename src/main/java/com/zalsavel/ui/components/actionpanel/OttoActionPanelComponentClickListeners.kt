/*
 * Provides an open click-listener class with no fields, whose companion Parcelable.Creator
 * rebuilds it from a Parcel; the parcel constructor reads nothing, so each restored instance is a
 * fresh default instance.
 */
package com.zalsavel.ui.components.actionpanel

import android.os.Parcel
import android.os.Parcelable

open class OttoActionPanelComponentClickListeners() : IOttoActionPanelComponentClickListeners {
  constructor(parcel: Parcel) : this() {
  }

  companion object CREATOR : Parcelable.Creator<OttoActionPanelComponentClickListeners> {
    override fun createFromParcel(parcel: Parcel): OttoActionPanelComponentClickListeners {
      return OttoActionPanelComponentClickListeners(parcel)
    }

    override fun newArray(size: Int): Array<OttoActionPanelComponentClickListeners?> {
      return arrayOfNulls(size)
    }
  }

}
