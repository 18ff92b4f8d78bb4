package com.paypal.android.p2pmobile.qrcode.generator.qrcode.core

/**
 * Error correction level of a QR Code, from the lowest (L) to the highest (H).
 */
enum class QrcErrorCorrectionLevel { L, M, Q, H }
