package com.zalsavel.ui.components.actionpanel

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * Used to build the action panel option UI.
 */
@Parcelize
data class OttoActionPanelOption(
    /**
     * The text of the option button.
     */
    val optionLabel: String,

    /**
     * Optional parameter to set the trailing icon of the option.
     * If set to null a right arrow icon is displayed instead.
     * Must be an id of a drawable.
     */
    val optionIconResId: Int? = null,

    /**
     * The contentDescription for this option.
     */
    val optionContentDescription: String,

    /**
     * Optional parameter.
     * Set to true to highlight the option as a destructive action.
     * Default: false.
     */
    val optionIsDestructive: Boolean = false
) : Parcelable
