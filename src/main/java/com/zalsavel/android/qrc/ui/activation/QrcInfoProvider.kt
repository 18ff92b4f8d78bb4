/*
 * Supplies the URL for each link type; a value may be null.
 */
package com.zalsavel.android.qrc.ui.activation

interface QrcInfoProvider {

    val links: Map<QrcLinkType, String?>

    companion object

}
