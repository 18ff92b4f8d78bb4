/*
 * Click listener that toggles the given header view's enable switch on every click.
 */
package com.zalsavel.android.qrc.ui.activation

import android.view.View

private class EnableSwitchToggleListener(private val owner: ActivationBottomSheetHeaderView) : View.OnClickListener {
    override fun onClick(view: View) {
        owner.enableSwitcher.toggle()
    }
}
