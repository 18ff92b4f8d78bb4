/*
 * Defines the closed set of internal reader and payment events and the single report entry point
 * that accepts them. Some events carry reader states or transaction data, which the implementation
 * turns into extras. The companion create returns that implementation bound to the given
 * Analytics.
 */
package com.zalsavel.payments.android.sdk.analytics

import com.zalsavel.payments.android.analytics.Analytics
import com.zalsavel.payments.android.payment.SelectedReaderInfo
import com.zalsavel.payments.android.payment.TransactionInfo
import com.zalsavel.payments.android.readers.CardReaderState

internal interface InternalAnalyticsReporter {
  /**
   * Reports gdp event for specified [Event]
   */
  fun report(event: Event)

  /**
   * List of events dispatched via [InternalAnalyticsReporter] instance
   */
  sealed class Event {

    object ClickedBuyReader : Event()

    // Only the size of this list reaches the event, not the states themselves.
    class ViewedReaderList(val states: List<CardReaderState>) : Event()

    class ViewedReaderDetails(val state: CardReaderState) : Event()

    class ViewedForgetPopup(val state: CardReaderState) : Event()

    class ClickedForgetReader(val state: CardReaderState) : Event()

    class ErasedSignature(
            val info: TransactionInfo,
            val readerInfo: SelectedReaderInfo,
    ) : Event()

    object ClickedContactSupport : Event()

    object ClickedBuyReaderInHelpView : Event()

    class ClickedCancelPaymentInPinEntrance(val info: TransactionInfo) : Event()
  }

  companion object {
    fun create(analytics: Analytics): InternalAnalyticsReporter {
      return InternalAnalyticsReporterImpl(analytics)
    }
  }
}
