/*
 * Builds the two known view models from the SDK's managers: PaymentViewModel gets the transactions
 * manager, and ReadersSettingsViewModel gets the pairing manager plus the injected events loop.
 */
package com.zalsavel.payments.android.models

import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.payments.android.models.payment.PaymentViewModel
import com.zalsavel.payments.android.models.readers.ReadersSettingsViewModel
import com.zalsavel.payments.android.sdk.ZalsaVelSDK

internal class ViewModelsFactoryImpl(
    private val zalsaVelSdk: ZalsaVelSDK,
    private val eventsLoop: EventsLoop
) : ViewModelsFactory {

    override fun <T : ViewModel<*, *>> create(modelClass: Class<T>): T {
        // Matches the exact Class object, so an implementation class such as PaymentViewModelImpl
        // does not match and falls to the else branch, which throws.
        val model = when (modelClass) {
            PaymentViewModel::class.java -> PaymentViewModel.create(zalsaVelSdk.transactionsManager)
            ReadersSettingsViewModel::class.java -> ReadersSettingsViewModel(
                zalsaVelSdk.pairingManager,
                eventsLoop
            )
            else -> throw IllegalArgumentException("Unknown view ViewModel class ${modelClass.simpleName}")
        }
        // Unchecked cast; it holds because each branch builds the type that its key names.
        return model as T
    }
}
