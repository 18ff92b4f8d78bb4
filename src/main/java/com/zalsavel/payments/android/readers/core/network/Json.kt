/*
 * Extension functions write device, app, location and byte data into org.json objects, and the
 * constants below name the keys and values those messages use. Each single-value helper goes
 * through putOpt, so a null value leaves its key out rather than writing JSON null, while the list
 * form of putBuffer always writes its key. Byte data becomes text through toHexString before it is
 * stored, and a location becomes a nested object built by a private helper. The private key
 * constants serve only these helpers; the internal ones are shared with other code in the module.
 */
package com.zalsavel.payments.android.readers.core.network

import com.zalsavel.android.commons.util.PlatformInfo
import com.zalsavel.payments.android.core.AppInfo
import com.zalsavel.payments.android.core.LocationData
import com.zalsavel.payments.android.core.toHexString

import org.json.JSONArray
import org.json.JSONObject

/**
 * A null array leaves the key absent and keeps any value already there; otherwise the string from
 * toHexString is stored, replacing any earlier value under the key.
 */
internal fun JSONObject.putBuffer(key: String, value: ByteArray?) {
    putOpt(key, value?.toHexString())
}

/**
 * A null location writes nothing, so no gpsCoordinates entry appears at all.
 */
internal fun JSONObject.putLastLocation(location: LocationData?) {
    putOpt(KEY_GPS_COORDINATES, location?.toJSON())
}

/**
 * Writes the fixed platform id plus name, model and locale from platformInfo; DEVICE_LOCALE and
 * APP_LANGUAGE both take platformInfo.deviceLocale, and any null field is skipped.
 */
internal fun JSONObject.putPlatformInfo(platformInfo: PlatformInfo) {
    putOpt(KEY_DEVICE_PLATFORM, ANDROID_DEVICE_PLATFORM_ID)
    putOpt(KEY_DEVICE_NAME, platformInfo.deviceName)
    putOpt(KEY_DEVICE_MODEL, platformInfo.deviceModelBrand)
    putOpt(KEY_DEVICE_LOCALE, platformInfo.deviceLocale)
    putOpt(KEY_APP_LANGUAGE, platformInfo.deviceLocale)
}

/**
 * Adds the app id, SDK version and device id from appInfo; a null field is not written, so a
 * reader of this JSON must treat each of these keys as optional.
 */
internal fun JSONObject.putSdkInfo(appInfo: AppInfo) {
    putOpt(KEY_APP_ID, appInfo.appId)
    putOpt(KEY_SDK_VERSION, appInfo.sdkVersion)
    putOpt(KEY_UNIQUE_DEVICE_ID, appInfo.deviceId)
}

/**
 * Builds the object nested under gpsCoordinates, with putOpt dropping any null field; being
 * private, it is reached only through putLastLocation.
 */
private fun LocationData.toJSON(): JSONObject =
    JSONObject().apply {
        putOpt(KEY_NEW_LONGITUDE, longitude)
        putOpt(KEY_NEW_LATITUDE, latitude)
        putOpt(KEY_ACCURACY_METERS, accuracy)
    }

/**
 * Unlike the single-value overload, this one always writes the key with put, so an empty list
 * yields an empty JSON array. Each element is appended in order, a null entry included, so index i
 * in the array matches index i in the list; for three buffers with the middle one null, the array
 * still has three entries.
 */
internal fun JSONObject.putBuffer(key: String, value: List<ByteArray?>) {
    // fold starts from one fresh JSONArray and threads it through each step; JSONArray.put returns
    // that same array, which becomes the accumulator for the next element.
    put(key, value.fold(JSONArray()) { jsonArray: JSONArray, bytes: ByteArray? ->
        jsonArray.put(bytes?.toHexString())
    })
}

/**
 * Value strings, as opposed to key names: account types, then EMV result and protocol state
 * values.
 */
internal const val ACCOUNT_TYPE_CREDIT = "CREDIT"
internal const val ACCOUNT_TYPE_DEBIT = "DEBIT"
/**
 * Private because putPlatformInfo is its only user and it is not visible outside this file.
 */
private const val ANDROID_DEVICE_PLATFORM_ID = "ANDROID"
internal const val EMV_RESULT_TRANSACTION_APPROVED = "TRANSACTION_APPROVED"
internal const val EMV_STATE_COMMUNICATION_FINISHED = "COMMUNICATION_FINISHED"
internal const val EMV_STATE_ISSUE_READER_COMMAND = "ISSUE_READER_COMMAND"
internal const val EMV_STATE_READY_TO_ISSUE_COMMAND = "READY_TO_ISSUE_COMMAND"
internal const val EMV_STATE_RESPONSE_FROM_READER = "RESPONSE_FROM_READER"
internal const val KEY_ACCOUNT_TYPE = "ACCOUNT_TYPE"
internal const val KEY_ACCOUNT_TYPE_SELECTION = "ACCOUNT_TYPE_SELECTION"
private const val KEY_ACCURACY_METERS = "accuracyMeters"
internal const val KEY_APPLICATION_IDENTIFIER = "APPLICATION_IDENTIFIER"
internal const val KEY_APPLICATION_NAME = "APPLICATION_NAME"
private const val KEY_APP_ID = "APP_ID"
private const val KEY_APP_LANGUAGE = "APP_LANGUAGE"
private const val KEY_APP_VERSION = "APP_VERSION"
internal const val KEY_AUTHORIZATION_CODE = "AUTHORIZATION_CODE"
internal const val KEY_CARDHOLDER_NAME = "CARDHOLDER_NAME"
internal const val KEY_CARDHOLDER_VERIFICATION_METHOD = "CARDHOLDER_VERIFICATION_METHOD"
internal const val KEY_CARD_HASH = "CARD_HASH"
internal const val KEY_CARD_ISSUING_BANK = "CARD_ISSUING_BANK"
internal const val KEY_CARD_LAST_DIGITS = "CARD_LAST_DIGITS"
internal const val KEY_CARD_PAYMENT_ENTRY_MODE = "CARD_PAYMENT_ENTRY_MODE"

/**
 * These keys are camelCase, unlike the upper-case keys around them, so matching names do not mean
 * matching strings: KEY_CARD_HASH is CARD_HASH while KEY_CARD_PAYMENT_INFO_CARD_HASH is cardHash.
 */
internal const val KEY_CARD_PAYMENT_INFO_AMOUNT = "amount"
internal const val KEY_CARD_PAYMENT_INFO_APPLICATION_IDENTIFIER = "applicationIdentifier"
internal const val KEY_CARD_PAYMENT_INFO_APPLICATION_NAME = "applicationName"
internal const val KEY_CARD_PAYMENT_INFO_CARD_HASH = "cardHash"
internal const val KEY_CARD_PAYMENT_INFO_CARD_LAST_4_DIGITS = "panLastDigits"
internal const val KEY_CARD_PAYMENT_INFO_CARD_PAYMENT_UUID = "cardPaymentUUID"
internal const val KEY_CARD_PAYMENT_INFO_CARD_TYPE = "cardType"
internal const val KEY_CARD_PAYMENT_INFO_DATE = "date"
internal const val KEY_CARD_PAYMENT_INFO_ENTRY_MODE = "cardPaymentEntryMode"
internal const val KEY_CARD_PAYMENT_INFO_IS_REFUNDABLE = "isRefundable"
internal const val KEY_CARD_PAYMENT_INFO_REFERENCE_NUMBER = "referenceNumber"

internal const val KEY_CARD_PAYMENT_UUID = "CARD_PAYMENT_UUID"
internal const val KEY_CARD_TYPE = "CARD_TYPE"
internal const val KEY_CHIP_LOCAL_SCHEME_AGREEMENT_BODY = "CHIP_LOCAL_SCHEME_AGREEMENT_BODY"
internal const val KEY_CHIP_LOCAL_SCHEME_AGREEMENT_LINK_TEXT =
    "CHIP_LOCAL_SCHEME_AGREEMENT_LINK_TEXT"
internal const val KEY_CHIP_LOCAL_SCHEME_AGREEMENT_TITLE = "CHIP_LOCAL_SCHEME_AGREEMENT_TITLE"
/**
 * Constant names and strings differ here: KEY_COMMAND holds EMV_COMMAND and KEY_COMMANDS holds
 * EMV_COMMANDS, so search by the string when matching JSON text.
 */
internal const val KEY_COMMAND = "EMV_COMMAND"
internal const val KEY_COMMANDS = "EMV_COMMANDS"
internal const val KEY_CONVERSATION_CONTEXT = "CONVERSATION_CONTEXT"
/**
 * Same string as NAMED_COMMAND_FETCH_DESCRIPTORS below, so the two constants compare equal.
 */
internal const val KEY_DESCRIPTORS_RESPONSE = "DESCRIPTORS_RESPONSE"
private const val KEY_DEVICE_LOCALE = "DEVICE_LOCALE"
private const val KEY_DEVICE_MODEL = "DEVICE_MODEL"
private const val KEY_DEVICE_NAME = "DEVICE_NAME"
private const val KEY_DEVICE_PLATFORM = "DEVICE_PLATFORM"
internal const val KEY_EMV_CONVERSATION_RESULT = "EMV_CONVERSATION_RESULT"
internal const val KEY_EMV_PROTOCOL_STATE = "EMV_PROTOCOL_STATE"
internal const val KEY_ERROR_MESSAGE_BODY_TEXT_KEY = "ERROR_MESSAGE_BODY_TEXT_KEY"
internal const val KEY_ERROR_MESSAGE_TITLE_TEXT_KEY = "ERROR_MESSAGE_TITLE_TEXT_KEY"
/**
 * Lower-case key under which putLastLocation nests the location object.
 */
private const val KEY_GPS_COORDINATES = "gpsCoordinates"
internal const val KEY_GRATUITY_CURRENCY_EXPONENT = "GRATUITY_CURRENCY_EXPONENT"
internal const val KEY_GRATUITY_MIN_PA = "GRATUITY_MIN_PA_VERSION"
internal const val KEY_GRATUITY_TYPE = "GRATUITY_TYPE"
internal const val KEY_INSTALLMENT_AMOUNT = "INSTALLMENT_AMOUNT"
internal const val KEY_INSTALLMENT_CONFIG = "INSTALLMENT_CONFIG"
/**
 * The strings MIN_AMOUNT and OPTIONS carry no INSTALLMENT prefix, unlike their constant names.
 */
internal const val KEY_INSTALLMENT_MIN_AMOUNT = "MIN_AMOUNT"
internal const val KEY_INSTALLMENT_OPTIONS = "OPTIONS"
internal const val KEY_LAST_RECEIPT_COUNTRY_CODE = "LAST_RECEIPT_COUNTRY_CODE"
internal const val KEY_LAST_RECEIPT_EMAIL = "LAST_RECEIPT_EMAIL"
internal const val KEY_LAST_RECEIPT_PHONE_NUMBER = "LAST_RECEIPT_PHONE_NUMBER"
internal const val KEY_MASKED_PAN = "MASKED_PAN"
internal const val KEY_MX_CARD_TYPE = "MX_CARD_TYPE"
internal const val KEY_MX_FIID = "MX_FIID"
internal const val KEY_MX_PAYMENT_METHOD = "MX_PAYMENT_METHOD"
internal const val KEY_NAMED_COMMAND_BLOCKS = "NAMED_COMMAND_BLOCKS"
internal const val KEY_NAMED_COMMAND_COMMANDS = "COMMANDS"
/**
 * Lower-case like the location keys; only the latitude and longitude keys are private, used by the
 * location helper.
 */
internal const val KEY_NEW_CURRENCY = "currency"
private const val KEY_NEW_LATITUDE = "latitude"
private const val KEY_NEW_LONGITUDE = "longitude"
/**
 * NR_INSTALLMENTS and NR_OF_INSTALLMENTS are different strings, not aliases, so each must be
 * matched to the message that uses it.
 */
internal const val KEY_NR_INSTALLMENTS = "NR_INSTALLMENTS"
internal const val KEY_NR_OF_INSTALLMENTS = "NR_OF_INSTALLMENTS"
internal const val KEY_PAYLOAD = "PAYLOAD"
internal const val KEY_PAYMENT_AMOUNT = "AMOUNT"
internal const val KEY_PIN_BYPASS_SUPPORT = "SUPPORTS_PIN_BYPASS"
internal const val KEY_READER_IDENTIFIER = "READER_IDENTIFIER"
internal const val KEY_READER_SERIAL_NUMBER = "READER_SERIAL_NUMBER"
internal const val KEY_REFERENCES = "REFERENCES"
/**
 * Sub-keys used under REFERENCES are camelCase and distinct from the top-level upper-case keys.
 */
internal const val KEY_REFERENCES_API_REFERENCE = "apiReference"
internal const val KEY_REFERENCES_GRATUTITY_AMOUNT = "gratuityAmount"
internal const val KEY_REFERENCES_LOCAL_TRANSACTION_UUID = "localUUID"
internal const val KEY_REFERENCES_PAYPAL_CLIENT_METADATA_ID = "magnesPaypalClientMetaDataId"
internal const val KEY_REFERENCES_READER_SOFTWARE_VERSION = "readerSwVersion"
internal const val KEY_REFERENCES_SHOPPING_CART = "shoppingCartUUID"
internal const val KEY_REFERENCE_NUMBER = "REFERENCE_NUMBER"
internal const val KEY_REFUND_AMOUNT = "REFUND_AMOUNT"
internal const val KEY_REFUND_RESULT = "RESULT"
internal const val KEY_RESPONSE_CODE = "RESPONSE_CODE"
internal const val KEY_RESPONSE_PAYLOADS = "RESPONSE_PAYLOADS"
internal const val KEY_REVERSAL_REASON = "REVERSAL_REASON"
private const val KEY_SDK_VERSION = "SDK_VERSION"
internal const val KEY_SIGNATURE_OPTIONAL = "SIGNATURE_OPTIONAL"
internal const val KEY_SIGNATURE_PERMISSIVE = "SIGNATURE_PERMISSIVE"
internal const val KEY_SIGNATURE_POINTS = "SIGNATURE_POINTS"
internal const val KEY_SIGNATURE_REQUIRED = "SIGNATURE_REQUIRED"
internal const val KEY_SIGNATURE_SKIPPED = "SIGNATURE_SKIPPED"
internal const val KEY_SOFTWARE_UPDATE = "READER_SOFTWARE_UPDATE"
internal const val KEY_SWIPE_DATA = "SWIPE_DATA"
internal const val KEY_TSI = "TSI"
internal const val KEY_TVR = "TVR"
private const val KEY_UNIQUE_DEVICE_ID = "UNIQUE_DEVICE_ID"

/**
 * Named command identifiers; several strings differ from their constant names, such as
 * NAMED_COMMAND_PRESENT_CARD_MESSAGE being INSERT_OR_SWIPE_CARD and
 * NAMED_COMMAND_INIT_CONTACTLESS_TRANSACTION being START_CONTACTLESS_TRANSACTION.
 */
internal const val NAMED_COMMAND_CAPTURE_GRATUITY = "CAPTURE_GRATUITY"
internal const val NAMED_COMMAND_CONFIGURATION = "CONFIGURATION"
internal const val NAMED_COMMAND_FETCH_DESCRIPTORS = "DESCRIPTORS_RESPONSE"
internal const val NAMED_COMMAND_INIT_CONTACTLESS_TRANSACTION = "START_CONTACTLESS_TRANSACTION"
internal const val NAMED_COMMAND_INIT_EMV_TRANSACTION = "START_EMV_TRANSACTION"
internal const val NAMED_COMMAND_INIT_TRANSACTION = "INIT_TRANSACTION"
/**
 * Credit and debit selection each have their own full string, separate from INIT_TRANSACTION.
 */
internal const val NAMED_COMMAND_INIT_TRANSACTION_CREDIT = "INIT_TRANSACTION_CREDIT_SELECTED"
internal const val NAMED_COMMAND_INIT_TRANSACTION_DEBIT = "INIT_TRANSACTION_DEBIT_SELECTED"
internal const val NAMED_COMMAND_PRESENT_CARD_MESSAGE = "INSERT_OR_SWIPE_CARD"
internal const val NAMED_COMMAND_RESET_DEVICE = "RESET_DEVICE"
/**
 * This is SOFTWARE_UPDATE, while KEY_SOFTWARE_UPDATE is READER_SOFTWARE_UPDATE, so the command
 * name and the key never match each other.
 */
internal const val NAMED_COMMAND_SOFTWARE_UPDATE = "SOFTWARE_UPDATE"
