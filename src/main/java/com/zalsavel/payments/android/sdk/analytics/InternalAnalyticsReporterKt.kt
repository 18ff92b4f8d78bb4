/*
 * Holds the shared strings for the analytics events built in this package: domains, subdomains,
 * pages, actions, extras keys and entry-mode labels. They are internal and top-level, so the
 * sign-in reporter and the internal reporter write identical DOMAIN_PAYMENTS, PAGE_BACKGROUND and
 * KEY_SDK_VERSION values. Changing any value changes the wording of every event that uses it.
 */
@file:JvmName("InternalAnalyticsReporterKt")

package com.zalsavel.payments.android.sdk.analytics

internal const val DOMAIN_PAYMENTS = "Payments"
internal const val DOMAIN_CARD_READER = "CardReader"
internal const val ACTION_CLICKED_BUY_READER = "ClickedBuyReader"
internal const val ACTION_VIEWED_READER_LIST = "ViewedReaderList"
internal const val ACTION_VIEWED_FORGET_POPUP = "ViewedForgetPopup"
internal const val ACTION_VIEWED_READER_DETAILS = "ViewedReaderDetails"
/**
 * The emitted value is "ClickedForgetReader", which matches the event name rather than this
 * constant's name.
 */
internal const val ACTION_CLICKED_FORGET_POPUP = "ClickedForgetReader"
internal const val ACTION_ERASED_SIGNATURE = "ErasedSignature"
internal const val ACTION_CLICKED_CONTACT_SUPPORT = "ClickedContactSupport"
internal const val ACTION_CANCELLED_BY_USER = "CancelledByUser"
internal const val KEY_SDK_VERSION = "sdkVersion"
internal const val KEY_READER_TYPE = "readerType"
internal const val KEY_SERIAL_NUMBER = "serialNumber"
internal const val KEY_CONNECTION_STATE = "connectionState"
internal const val KEY_PAYMENT_REFERENCE = "reference"
internal const val KEY_PAYMENT_LOCAL_ID = "paymentSessionId"
internal const val KEY_PAYMENT_AMOUNT = "amount"
internal const val KEY_PAYMENT_METHOD = "entryMode"
internal const val KEY_READER_COUNT = "readersCount"
internal const val KEY_READER_SOFTWARE_VERSION = "readerVersion"
/**
 * Same string as KEY_SERIAL_NUMBER, so serials land under one key whether they come from a reader
 * state or from selected reader info.
 */
internal const val KEY_READER_SERIAL_NUMBER = "serialNumber"
internal const val KEY_READER_IDENTIFIER = "readerType"
internal const val KEY_FAILURE_REASON = "reason"
/**
 * These labels are written only through toEntryDescription. For example, CardEntryMode.Chip maps
 * to "EMV".
 */
internal const val ENTRY_MODE_EMV = "EMV"
internal const val ENTRY_MODE_MAGSTRIPE = "MAGSTRIPE"
internal const val ENTRY_MODE_CONTACTLESS = "CONTACTLESS_EMV"

internal const val PAGE_READER_DETAILS = "ReaderDetails"
internal const val PAGE_READER_LIST = "ReaderList"
internal const val PAGE_FORGET_POPUP = "ForgetPopup"
internal const val PAGE_WIZARD = "Wizard"
internal const val PAGE_HELP_VIEW = "HelpView"
internal const val PAGE_CARD = "Card"
internal const val PAGE_BACKGROUND = "Background"
internal const val SUB_DOMAIN_PAIRING = "Pairing"
internal const val SUB_DOMAIN_CARD = "Card"
internal const val SUB_DOMAIN_SETTINGS = "Settings"
