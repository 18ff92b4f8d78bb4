package com.zalsavel.android.qrc.model

/**
 * @suppress
 */
@Retention(AnnotationRetention.SOURCE)
internal annotation class TaxRateType
