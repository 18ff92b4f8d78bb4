package com.zalsavel.android.qrc.network

/**
 * Header name under which a payment reference is sent.
 */
private const val HEADER_REFERENCE_KEY =
  "X-Payment-Reference"
