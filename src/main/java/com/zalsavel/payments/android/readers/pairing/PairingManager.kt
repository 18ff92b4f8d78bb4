/*
 * Public entry point for reader pairing. Internal code builds it through create, which returns
 * PairingManagerImpl holding all shared dependencies. Callers then obtain a fresh ReaderSettings
 * for each pairing flow from createReaderSettings.
 */
package com.zalsavel.payments.android.readers.pairing

import com.zalsavel.android.auth.model.UserConfig
import com.zalsavel.android.commons.state.State
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.payments.android.analytics.Analytics
import com.zalsavel.payments.android.bluetooth.Bluetooth
import com.zalsavel.payments.android.readers.core.RequirementsChecker
import com.zalsavel.payments.android.readers.manager.ReadersManager
import com.zalsavel.payments.android.readers.storage.EncryptionKeysStorage

interface PairingManager {

    fun createReaderSettings(): ReaderSettings

    companion object {

        internal fun create(
            readersManager: ReadersManager,
            analytics: Analytics,
            requirementsChecker: RequirementsChecker,
            keysStorage: EncryptionKeysStorage,
            bluetooth: Bluetooth,
            userConfig: State<UserConfig>,
            eventsLoop: EventsLoop
        ): PairingManager {
            return PairingManagerImpl(
                readersManager,
                analytics,
                requirementsChecker,
                keysStorage,
                bluetooth,
                userConfig,
                eventsLoop
            )
        }
    }
}
