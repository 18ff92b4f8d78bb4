/*
 * Exposes general info links as a map holding one entry, the read-more link taken from a string
 * resource.
 */
package com.zalsavel.android.qrc.venmo.activation

import android.content.Context
import com.zalsavel.android.qrc.ui.activation.QrcLinkType
import com.zalsavel.android.qrc.venmo.sdk.R

internal class VenmoQrcInfoProviderImpl(
    private val context: Context
) : VenmoQrcInfoProvider {

    private fun getReadMoreUrl(): String {
        return context.getString(R.string.venmo_qrc_url_read_more_us)
    }

    /**
     * Rebuilt on each access, so the resource is resolved every time; the result is a read-only
     * copy.
     */
    override val links: Map<QrcLinkType, String> get() {
        val map = mutableMapOf<QrcLinkType, String>()
        map[QrcLinkType.READ_MORE] = getReadMoreUrl()
        return map.toMap()
    }
}
