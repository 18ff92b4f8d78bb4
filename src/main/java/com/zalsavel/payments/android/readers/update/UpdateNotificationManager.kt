/*
 * Declares the update notification state, either Active with a reader tag and its notification
 * builder, or Inactive. The invoke factory builds the implementation, handing the same readers
 * events loop to the service linker, the state observer and the implementation.
 */
package com.zalsavel.payments.android.readers.update

import android.content.Context
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.payments.android.readers.manager.ReadersManager
import com.zalsavel.payments.android.readers.manager.readers

interface UpdateNotificationManager {
    companion object {
        operator fun invoke(context: Context, readersManager: ReadersManager, factory: NotificationFactory): UpdateNotificationManager {
            val eventsLoop = EventsLoop.readers
            return UpdateNotificationManagerImpl(
                        factory,
                    NotificationManagerWrapper(context),
                    UpdateNotificationServiceLinker(context, eventsLoop),
                    UpdateNotificationStateObserver(readersManager, eventsLoop),
                    eventsLoop
                )
        }
    }

    val state: com.zalsavel.android.commons.state.State<State>

    sealed class State {
        // The tag names the reader whose update is shown, so later updates can keep following it.
        internal class Active(internal val tag: String, internal val notification: NotificationBuilder): State()
        object Inactive: State()
    }
}
