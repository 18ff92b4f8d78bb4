/*
 * Supplies activation links as a map with a single entry: the read-more link, read from a string
 * resource.
 */
package com.zalsavel.android.qrc.venmo.activation

import android.content.Context
import com.zalsavel.android.qrc.ui.activation.QrcLinkType
import com.zalsavel.android.qrc.venmo.sdk.R

internal class VenmoQrcActivationInfoProviderImpl(
    private val context: Context
) : VenmoQrcActivationInfoProvider {

    private fun getReadMoreUrl(): String {
        return context.getString(R.string.venmo_qrc_url_read_more_us)
    }

    /**
     * Builds a new map on every read, so the string is looked up each time; toMap hands back a
     * read-only copy, so callers can't alter it.
     */
    override val activationLinks: Map<QrcLinkType, String> get() {
        val map = mutableMapOf<QrcLinkType, String>()
        map[QrcLinkType.READ_MORE] = getReadMoreUrl()
        return map.toMap()
    }
}
