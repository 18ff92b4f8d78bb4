package com.zalsavel.android.qrc.ui.activation

import android.content.Intent
import androidx.lifecycle.LiveData

internal interface QrcActivationViewModel {

    /**
     * The current state of QrcActivation
     */
    val state: LiveData<QrcActivationState>

    /**
     * Called when the view starts
     */
    fun onStart()

    /**
     * Called when the activate button is clicked
     */
    fun onActivateClick()

    /**
     * Called when a page changes in the paged view.
     */
    fun onPageChanged(position: Int, isLastPage: Boolean)

    /**
     * Called when the view is disposed.
     */
    fun onDispose()

    /**
     * Called on switch changed.
     */
    fun onSwitchChanged(enabled: Boolean)

    /**
     * Called on bottom sheet fully expanded.
     */
    fun onBottomSheetExpanded()

    /**
     * Called on link click; returns the [Intent] that handles the link of the given [type].
     */
    fun onLinkClick(type: QrcLinkType): Intent?
}
