/*
 * Wraps the action panel options in one value that can be parcelled.
 */
package com.zalsavel.ui.components.actionpanel

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class OttoActionPanelOptionList(
    val options: List<OttoActionPanelOption>
) : Parcelable
