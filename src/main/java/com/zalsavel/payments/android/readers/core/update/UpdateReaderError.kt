package com.zalsavel.payments.android.readers.core.update

/**
 * This is the reason carried by UpdateReaderStates.Failed.
 */
enum class UpdateReaderError {
    EmptyDescriptor,
    EmptyResponse,
    BackendError,
    EmptyContext,
    EmptyPayload,
    EmptyCommands,
    UnsupportedConversation,
    NetworkError,
    AuthRequired
}
