package com.zalsavel.payments.android.readers.core

/**
 * Follows the state of every known reader and commands it; readers are registered when they
 * become known and forgotten when they go.
 */
interface ReaderStateManager {

    /**
     * The tag is the key that forget takes.
     */
    fun register(tag: String, model: ReaderModel, reader: Reader)

    fun forget(tag: String)
}
