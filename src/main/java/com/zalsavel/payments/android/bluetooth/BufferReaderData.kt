/*
 * BufferReader that carries a mutable awaiting count.
 */
package com.zalsavel.payments.android.bluetooth

internal class BufferReaderData(var awaiting: Int) : BufferReader
