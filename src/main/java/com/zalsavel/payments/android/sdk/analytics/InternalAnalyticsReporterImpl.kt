/*
 * Turns each InternalAnalyticsReporter.Event into exactly one Gdp.Event sent to Analytics.
 * report(event) passes each event type to a private on* handler, which picks the subdomain, page
 * and action and then calls one of two private report overloads. The overload without transaction
 * data defaults the domain to CardReader and may add reader state or a reader count. The one with
 * a TransactionInfo adds purchase, reader, entry mode and reason extras. Each dispatch builds a
 * fresh JSONObject, so calls share nothing but the analytics instance.
 */
package com.zalsavel.payments.android.sdk.analytics

import com.zalsavel.payments.android.analytics.Analytics
import com.zalsavel.payments.android.analytics.Gdp
import com.zalsavel.payments.android.payment.CardEntryMode
import com.zalsavel.payments.android.payment.PurchaseInfo
import com.zalsavel.payments.android.payment.SelectedReaderInfo
import com.zalsavel.payments.android.payment.TransactionInfo
import com.zalsavel.payments.android.readers.CardReaderState
import org.json.JSONObject

@Suppress("TooManyFunctions")
internal class InternalAnalyticsReporterImpl(private val analytics: Analytics) :
    InternalAnalyticsReporter {

  /**
   * No transactionInfo is passed, so this resolves to the first overload and the domain falls back
   * to DOMAIN_CARD_READER.
   */
  private fun onClickedBuyReader() {
    report(subdomain = SUB_DOMAIN_PAIRING, page = PAGE_WIZARD, action = ACTION_CLICKED_BUY_READER)
  }

  /**
   * Uses the same action as onClickedBuyReader; only the page (HelpView instead of Wizard) tells
   * the two apart.
   */
  private fun onClickedBuyReaderInHelpView() {
    report(
            subdomain = SUB_DOMAIN_PAIRING,
            page = PAGE_HELP_VIEW,
            action = ACTION_CLICKED_BUY_READER,
    )
  }

  /**
   * Passing transactionInfo selects the second overload. The fixed reason ends up under the
   * "reason" key, and no reader keys are written because no reader info is given.
   */
  private fun onClickedCancelPaymentInPinEntrance(info: TransactionInfo) {
    report(
            domain = DOMAIN_PAYMENTS,
            subdomain = PAGE_CARD,
            page = PAGE_BACKGROUND,
            action = ACTION_CANCELLED_BY_USER,
            transactionInfo = info,
            reason = "PinCancelledInApp",
    )
  }

  private fun onClickedContactSupport() {
    report(
            subdomain = SUB_DOMAIN_PAIRING,
            page = PAGE_HELP_VIEW,
            action = ACTION_CLICKED_CONTACT_SUPPORT
    )
  }

  /**
   * Both transaction and reader info are passed, so the extras hold the purchase keys plus reader
   * type, version and serial.
   */
  private fun onClickedEraseSignature(info: TransactionInfo, readerInfo: SelectedReaderInfo) {
    report(
            domain = DOMAIN_PAYMENTS,
            subdomain = SUB_DOMAIN_CARD,
            page = PAGE_CARD,
            action = ACTION_ERASED_SIGNATURE,
            transactionInfo = info,
            cardReaderInfo = readerInfo,
    )
  }

  /**
   * Shares subdomain and page with onViewedForgetPopup and differs only in action. Both add reader
   * type, serial and connection state from the given state.
   */
  private fun onClickedForgetReader(state: CardReaderState) {
    report(
            subdomain = SUB_DOMAIN_SETTINGS,
            page = PAGE_FORGET_POPUP,
            action = ACTION_CLICKED_FORGET_POPUP,
            state = state
    )
  }

  private fun onViewedForgetPopup(state: CardReaderState) {
    report(
            subdomain = SUB_DOMAIN_SETTINGS,
            page = PAGE_FORGET_POPUP,
            action = ACTION_VIEWED_FORGET_POPUP,
            state = state
    )
  }

  private fun onViewedReaderDetails(state: CardReaderState) {
    report(
            subdomain = SUB_DOMAIN_SETTINGS,
            page = PAGE_READER_DETAILS,
            action = ACTION_VIEWED_READER_DETAILS,
            state = state
    )
  }

  /**
   * For example, three states give readersCount 3. An empty list still dispatches, with
   * readersCount 0.
   */
  private fun onViewedReaderList(states: List<CardReaderState>) {
    report(
            subdomain = SUB_DOMAIN_SETTINGS,
            page = PAGE_READER_LIST,
            action = ACTION_VIEWED_READER_LIST,
            readerCount = states.size
    )
  }

  /**
   * The reader type is derived from the model together with its capabilities, so the same model
   * can report different identifiers.
   */
  private fun JSONObject.putCardReaderInfo(info: SelectedReaderInfo) {
    put(KEY_READER_TYPE, info.model.identifier(info.capabilities))
    put(KEY_READER_SOFTWARE_VERSION, info.software.softwareVersionName)
    put(KEY_READER_SERIAL_NUMBER, info.serial)
  }

  private fun JSONObject.putPurchaseInfo(info: PurchaseInfo) {
    put(KEY_PAYMENT_LOCAL_ID, info.id)
    // putOpt leaves the key out when the reference id is null, instead of failing.
    putOpt(KEY_PAYMENT_REFERENCE, info.reference.id)
    put(KEY_PAYMENT_AMOUNT, info.amount)
  }

  /**
   * As a when expression without else, this compiles only while the three branches cover every
   * CardReaderState, so any new state needs a branch here.
   */
  private fun toConnectionStateDescription(state: CardReaderState) =
          when (state) {
            is CardReaderState.Disconnected -> "DISCONNECTED"
            is CardReaderState.Sleeping -> "SLEEPING"
            is CardReaderState.Connected -> "CONNECTED"
          }

  /**
   * For example, Contactless becomes "CONTACTLESS_EMV". Like the state mapping, this must stay
   * exhaustive.
   */
  private fun toEntryDescription(mode: CardEntryMode) =
          when (mode) {
            CardEntryMode.Chip -> ENTRY_MODE_EMV
            CardEntryMode.Magstripe -> ENTRY_MODE_MAGSTRIPE
            CardEntryMode.Contactless -> ENTRY_MODE_CONTACTLESS
          }

  /**
   * Each event maps to one handler, and each handler makes one dispatch.
   */
  override fun report(event: InternalAnalyticsReporter.Event) {
    when (event) {
      is InternalAnalyticsReporter.Event.ClickedBuyReader -> onClickedBuyReader()
      is InternalAnalyticsReporter.Event.ViewedReaderList -> onViewedReaderList(event.states)
      is InternalAnalyticsReporter.Event.ViewedReaderDetails -> onViewedReaderDetails(event.state)
      is InternalAnalyticsReporter.Event.ViewedForgetPopup -> onViewedForgetPopup(event.state)
      is InternalAnalyticsReporter.Event.ClickedForgetReader -> onClickedForgetReader(event.state)
      is InternalAnalyticsReporter.Event.ErasedSignature ->
              onClickedEraseSignature(event.info, event.readerInfo)
      is InternalAnalyticsReporter.Event.ClickedBuyReaderInHelpView -> onClickedBuyReaderInHelpView()
      is InternalAnalyticsReporter.Event.ClickedContactSupport -> onClickedContactSupport()
      is InternalAnalyticsReporter.Event.ClickedCancelPaymentInPinEntrance -> onClickedCancelPaymentInPinEntrance(event.info)
    }
  }

  /**
   * Chosen whenever a call has no transactionInfo argument, because the other overload requires
   * it.
   */
  private fun report(
          domain: String = DOMAIN_CARD_READER,
          subdomain: String,
          page: String,
          action: String,
          state: CardReaderState? = null,
          readerCount: Int? = null
  ) {
    val extras = JSONObject()
    extras.put(KEY_SDK_VERSION, "1.30.1")
    // Inside run, info is the state's own info and this is the state. A null state adds no reader
    // keys.
    state?.run {
      extras.put(KEY_READER_TYPE, info.model.identifier(info.capabilities))
      extras.put(KEY_SERIAL_NUMBER, info.serial)
      extras.put(KEY_CONNECTION_STATE, toConnectionStateDescription(this))
    }
    // A null count is skipped, but zero is still written.
    readerCount?.run { extras.put(KEY_READER_COUNT, this) }
    analytics.dispatch(Gdp.Event(domain, subdomain, page, action, extras))
  }

  /**
   * The transactionInfo parameter has no default, so any call that passes it resolves here and
   * must also name its domain.
   */
  private fun report(
          domain: String,
          subdomain: String,
          page: String,
          action: String,
          transactionInfo: TransactionInfo,
          cardReaderInfo: SelectedReaderInfo? = null,
          entryMode: CardEntryMode? = null,
          reason: String? = null
  ) {
    val extras = JSONObject()

    extras.put(KEY_SDK_VERSION, "1.30.1")
    // Always runs because transactionInfo is non-null. Since a TransactionInfo is accepted where a
    // PurchaseInfo is expected, it must be a subtype of PurchaseInfo.
    extras.putPurchaseInfo(transactionInfo)
    cardReaderInfo?.run { extras.putCardReaderInfo(this) }
    entryMode?.run { extras.put(KEY_PAYMENT_METHOD, toEntryDescription(this)) }
    reason?.run { extras.put(KEY_FAILURE_REASON, this) }
    analytics.dispatch(Gdp.Event(domain, subdomain, page, action, extras))
  }
}
