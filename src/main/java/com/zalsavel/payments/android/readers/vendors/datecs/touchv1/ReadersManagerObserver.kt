package com.zalsavel.payments.android.readers.vendors.datecs.touchv1

import com.zalsavel.android.commons.state.StateObserver
import com.zalsavel.payments.android.readers.core.CardReaderInfo
import com.zalsavel.payments.android.readers.core.Reader
import com.zalsavel.payments.android.readers.core.ReaderCapabilities
import com.zalsavel.payments.android.readers.core.ReaderColor
import com.zalsavel.payments.android.readers.core.ReaderModel
import com.zalsavel.payments.android.readers.core.ReaderSoftwareInfo
import com.zalsavel.payments.android.readers.manager.ReadersManager

internal class ReadersManagerObserver(
    private val info: DatecsReaderTouchV1Info,
    private val readersManager: ReadersManager,
    private val factory: () -> Reader
) : StateObserver<ReadersManager.State> {

    /**
     * Only an Empty or HasReaders state can lead to a save; any other state is ignored.
     */
    override fun onNext(value: ReadersManager.State) {
        // Skip if the reader is already registered
        when (value) {
            is ReadersManager.State.Empty -> { }
            is ReadersManager.State.HasReaders -> if (value.readers.any { it.tag == this.info.tag }) return
            else -> return
        }

        // A placeholder info is saved, with an unknown colour, empty serial and software fields,
        // and fixed capabilities. The reader's name goes into the info name, while the save itself
        // is keyed by the tag.
        readersManager.action(action = ReadersManager.Action.Save(
            tag = this.info.tag,
            info = CardReaderInfo(
                model = ReaderModel.DatecsTouchV1,
                name = this.info.name,
                color = ReaderColor.Unknown,
                serial = "",
                capabilities = ReaderCapabilities(
                    hasMagstripe = false,
                    hasContactless = true,
                    hasGratuitySupport = false,
                    isIntegratedReader = true,
                    hasBarcodeScanner = false
                ),
                software = ReaderSoftwareInfo(
                    softwareVersionCode = 0L,
                    softwareVersionName = "",
                    firmwareVersion = ""
                )
            ),
            reader = factory.invoke()
        ))
    }
}
