/*
 * Declares the listener an empty-state view notifies when its call-to-action button is clicked.
 */
package com.zalsavel.ui.components.emptystate

import android.view.View

interface EmptyStateComponentCallbacks{
    fun onCTAClicked(view: View)
}
