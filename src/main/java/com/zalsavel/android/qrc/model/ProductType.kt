/*
 * Annotation limiting String values to the TYPE_PRODUCT or TYPE_GIFTCARD constants of
 * QrcCheckout.Product, checked only by lint because retention is SOURCE.
 */
package com.zalsavel.android.qrc.model

import androidx.annotation.StringDef
import com.zalsavel.android.qrc.model.QrcCheckout.Product.Companion.TYPE_GIFTCARD
import com.zalsavel.android.qrc.model.QrcCheckout.Product.Companion.TYPE_PRODUCT
import kotlin.annotation.AnnotationRetention

@StringDef(TYPE_PRODUCT, TYPE_GIFTCARD)
@Retention(AnnotationRetention.SOURCE)
annotation class ProductType
