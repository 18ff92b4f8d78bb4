package com.zalsavel.android.qrc.network

import android.util.Base64
import java.util.UUID

private const val TRANCE_ID = "x-trace-id"

internal fun UUID.toEncoded(): String {
  val uuidString = toString()
  return try {
    // URL-safe and without line breaks so it fits a header. If encoding throws AssertionError, the
    // plain UUID text is used instead.
    Base64.encodeToString(uuidString.toByteArray(), Base64.URL_SAFE or Base64.NO_WRAP)
  } catch (e: AssertionError) {
    uuidString
  }
}
