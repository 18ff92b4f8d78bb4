package com.zalsavel.android.qrc.ui.payment

import androidx.lifecycle.ViewModel

/**
 * Used to track whether certain accessibility related focuses have already been requested,
 * so that each accessibility-focus request is only made once.
 */
internal class A11yPaymentViewModel : ViewModel() {
    /**
     * Each flag starts false and is set to true once; nothing here resets it.
     */
    var isScannerFocused = false
    var isAuthorizingFocused = false
    var isFailedMessageFocused = false
}
