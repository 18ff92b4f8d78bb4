/*
 * Lists the activation screen states; QrcActivationActivity.setState acts only on Starting and
 * Invalid, while the others carry an error, a start time and step, or a switch value.
 */
package com.zalsavel.android.qrc.ui.activation

import com.zalsavel.android.qrc.activation.QrcActivationFailureReason

sealed class QrcActivationState {
    object Initial : QrcActivationState()
    object Starting : QrcActivationState()
    class NotActivated(val error: QrcActivationFailureReason?) : QrcActivationState()
    class Activating(val startTime: Long, val subtitleStep: Int) : QrcActivationState()
    class Activated(val enabled: Boolean) : QrcActivationState()
    object Invalid : QrcActivationState()
}
