/*
 * Holds the shared dependencies and turns them into the factory functions that ReaderSettings and
 * ReaderModelPicker call. Each factory is passed as a function reference, not as an instance.
 * Scanners, bonders, pickers and info loaders are built only when the receiving object asks for
 * them, and each call gets new dependencies wired from the same fields.
 */
package com.zalsavel.payments.android.readers.pairing

import com.zalsavel.android.auth.model.UserConfig
import com.zalsavel.android.commons.state.State
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.payments.android.analytics.Analytics
import com.zalsavel.payments.android.bluetooth.Bluetooth
import com.zalsavel.payments.android.readers.core.ReaderModel
import com.zalsavel.payments.android.readers.core.RequirementsChecker
import com.zalsavel.payments.android.readers.manager.ReadersManager
import com.zalsavel.payments.android.readers.storage.EncryptionKeysStorage
import java.util.UUID

internal class PairingManagerImpl(
    private val readersManager: ReadersManager,
    private val analytics: Analytics,
    private val requirementsChecker: RequirementsChecker,
    private val keysStorage: EncryptionKeysStorage,
    private val bluetooth: Bluetooth,
    private val userConfig: State<UserConfig>,
    private val eventsLoop: EventsLoop
) : PairingManager {

    /**
     * Only the Device's name, address and color reach the bonder. Its rssi, code and power flag
     * are not passed on.
     */
    private fun createReaderBonder(model: ReaderModel, device: Device) =
        ReaderBonder.create(
            bluetooth,
            readersManager,
            keysStorage,
            model,
            device.name,
            device.address,
            device.color
        )

    private fun createReaderInfoLoader() =
        ReadersInfoLoader.create(eventsLoop, requirementsChecker, readersManager)

    /**
     * Passes the scanner factory along, so the picker can build a scanner for each model it
     * handles.
     */
    private fun createReaderModelPicker() =
        ReaderModelPicker.create(userConfig, eventsLoop, ::createReaderScanner)

    private fun createReaderScanner(model: ReaderModel) =
        ReaderScanner.create(model, bluetooth, requirementsChecker)

    /**
     * Each call gets its own random UUID.
     */
    override fun createReaderSettings(): ReaderSettings =
        ReaderSettings.create(
            UUID.randomUUID(),
            readersManager,
            analytics,
            ::createReaderInfoLoader,
            ::createReaderModelPicker,
            ::createReaderScanner,
            ::createReaderBonder,
            eventsLoop
        )
}
