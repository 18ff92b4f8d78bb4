/*
 * Immutable holder for a QR session's id, payload, amount and URLs.
 */
package com.zalsavel.android.qrc.transaction

class QrcSession(val id: String, val payload: String, val amount: Long, val url: String, val wssUrl: String)
