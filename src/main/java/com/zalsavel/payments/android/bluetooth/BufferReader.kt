package com.zalsavel.payments.android.bluetooth

/**
 * A reader's place in a DataBuffer.
 */
interface BufferReader
