/*
 * Per-reader update status, keyed by the reader's tag, where only InProgress carries a value: a
 * whole-number progress.
 */
package com.zalsavel.payments.android.readers.update

internal sealed class UpdateNotificationState(
    val tag: String
) {

    class NotUpdating(
        tag: String
    ) : UpdateNotificationState(tag)

    class InProgress(
        tag: String,
        val progress: Int
    ) : UpdateNotificationState(tag)

    class Rebooting(
        tag: String
    ) : UpdateNotificationState(tag)

    class Success(
        tag: String
    ) : UpdateNotificationState(tag)
}
