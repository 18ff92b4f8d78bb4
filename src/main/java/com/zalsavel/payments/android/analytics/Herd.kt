package com.zalsavel.payments.android.analytics

import com.zalsavel.android.auth.model.UserConfig
import com.zalsavel.android.commons.state.State
import com.zalsavel.payments.android.core.AppInfo

/**
 * Timed outcome events (a payment, a QR-code payment) for the performance tracking.
 */
interface Herd {

    sealed class Type(val name: String) {
        class Payment(val entryMode: String) : Type("CardPayment")
        class PayPalQrc(val variant: String) : Type("QrcPayment")
    }

    sealed class Result {
        object Success : Result()
        class Failure(val reason: String) : Result()
    }

    class Event(val type: Type, val start: Long, val end: Long, val result: Result) : Analytics.Event

    interface Adapter : Analytics.Adapter {
        companion object {
            fun create(userConfig: State<UserConfig>, appInfo: AppInfo): Adapter = HerdAdapterImpl(userConfig, appInfo)
        }
    }
}
