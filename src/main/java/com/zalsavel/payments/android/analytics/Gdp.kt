/*
 * Defines the parts of one analytics destination: an event made of domain, subdomain, page and
 * action with a JSON payload, an adapter factory taking user config state and app info, a
 * timestamp formatter factory, and a session type whose companion object is itself a shared
 * instance.
 */
package com.zalsavel.payments.android.analytics

import com.zalsavel.android.auth.model.UserConfig
import com.zalsavel.android.commons.state.State
import com.zalsavel.payments.android.core.AppInfo
import org.json.JSONObject
import java.util.concurrent.TimeUnit

interface Gdp {

    class Event(
        val domain: String,
        val subdomain: String,
        val page: String,
        val action: String,
        val payload: JSONObject
    ) : Analytics.Event

    interface Adapter : Analytics.Adapter {
        companion object {
            fun create(userConfig: State<UserConfig>, appInfo: AppInfo): Adapter =
                GdpAdapterImpl(userConfig, appInfo)
        }
    }

    interface DataFormatter {
        fun format(timestamp: Long): String

        companion object {
            fun create(): DataFormatter = SynchronizedDataFormatterImpl()
        }
    }

    interface Session {
        fun next(timestamp: Long): String

        /**
         * Every Session.Instance.next call goes to the same SessionImpl, created once with a
         * five-minute span.
         */
        companion object Instance :
            Session by SessionImpl(5L, TimeUnit.MINUTES)
    }
}
