/*
 * Tracks whether a card has reached the reader, and by which route.
 */
package com.zalsavel.payments.android.readers.core

enum class CardPresenceState {
    Unknown,
    NotPresented,
    CardInserted,
    CardSwiped,
    CtlsCardRead;

    /**
     * True only for CardInserted, CardSwiped and CtlsCardRead, so Unknown counts as not presented.
     */
    val isCardPresented: Boolean get() = this != Unknown && this != NotPresented
}
