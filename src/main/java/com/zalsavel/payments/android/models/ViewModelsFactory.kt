/*
 * Declares a factory that builds view models by class; create wires the default implementation to
 * the SDK and the main EventsLoop.
 */
package com.zalsavel.payments.android.models

import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.payments.android.sdk.ZalsaVelSDK

internal interface ViewModelsFactory {

    fun <T : ViewModel<*, *>> create(modelClass: Class<T>): T

    companion object {
        fun create(zalsaVelSdk: ZalsaVelSDK): ViewModelsFactory =
            ViewModelsFactoryImpl(
                zalsaVelSdk,
                EventsLoop.main
            )
    }
}
