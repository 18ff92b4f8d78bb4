/*
 * Holds one parsed update step: commands to issue, protocol state and conversation context.
 */
package com.zalsavel.payments.android.readers.vendors.datecs.update

import com.zalsavel.payments.android.readers.core.ParametrisedCommand

internal class UpdatePayload(
    val commands: List<ParametrisedCommand>,
    val state: String?,
    val context: String?,
)
