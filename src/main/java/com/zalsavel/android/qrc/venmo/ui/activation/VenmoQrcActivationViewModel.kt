/*
 * Wraps a QrcActivationViewModelBase as an Android ViewModel. Every QrcActivationViewModel call is
 * delegated to that base, and the base is disposed when the ViewModel is cleared. The nested
 * Factory builds the base from a new id and from manager, info provider and reporter instances
 * looked up in ZettleGlobalContext under the Venmo tag.
 */
package com.zalsavel.android.qrc.venmo.ui.activation

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.zalsavel.android.qrc.activation.QrcActivationManager
import com.zalsavel.android.qrc.analytics.ActivationAnalyticsReporter
import com.zalsavel.android.qrc.ui.activation.QrcActivationViewModel
import com.zalsavel.android.qrc.ui.activation.QrcActivationViewModelBase
import com.zalsavel.android.qrc.util.UUIDFactory
import com.zalsavel.android.sdk.core.context.KeyTag
import com.zalsavel.android.sdk.core.context.ZettleGlobalContext
import com.zalsavel.android.qrc.venmo.activation.VenmoQrcInfoProvider

class VenmoQrcActivationViewModel constructor(private val delegate: QrcActivationViewModelBase) : ViewModel(),
    QrcActivationViewModel by delegate {

    override fun onCleared() {
        super.onCleared()
        // The delegate is released only when the ViewModel's owner clears it, so it lives exactly
        // as long as that scope.
        delegate.onDispose()
    }

    class Factory : ViewModelProvider.Factory {

        /**
         * modelClass is never inspected; a VenmoQrcActivationViewModel is cast to T.
         */
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {

            // One new id per created view model, given both to the base and to the reporter
            // lookup.
            val uuid = UUIDFactory.createUUID1()

            val manager by lazy { ZettleGlobalContext.get<QrcActivationManager>(KeyTag(QrcActivationManager::class.java, tag)) }

            val infoProvider by lazy { ZettleGlobalContext.get<VenmoQrcInfoProvider>(KeyTag(VenmoQrcInfoProvider::class.java, tag)) }
            val reporter by lazy { ZettleGlobalContext.get<ActivationAnalyticsReporter>(KeyTag(ActivationAnalyticsReporter::class.java, tag)) { listOf(uuid) } }

            // Passing the lazy values as arguments reads them, so all three lookups run inside
            // create.
            val viewModel = QrcActivationViewModelBase(uuid, reporter, manager, infoProvider)

            return VenmoQrcActivationViewModel(viewModel) as T
        }
    }
}
