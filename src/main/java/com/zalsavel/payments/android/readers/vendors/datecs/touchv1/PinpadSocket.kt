/*
 * Combines close, command reading and value writing into a single channel type for talking to the
 * pinpad.
 */
package com.zalsavel.payments.android.readers.vendors.datecs.touchv1

import com.zalsavel.payments.android.bluetooth.CharacteristicValueWriter
import com.zalsavel.payments.android.readers.vendors.datecs.crone.CronePlainCommandReader
import java.io.Closeable

interface PinpadSocket: Closeable, CronePlainCommandReader, CharacteristicValueWriter
