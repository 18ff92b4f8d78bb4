/*
 * Collects a discount's optional amount, percentage and name through chained setters, then builds
 * a QrcCheckoutDiscountImpl that has exactly one of amount or percentage.
 */
package com.zalsavel.android.qrc.model

class QrcCheckoutDiscountBuilder {

  private var amount: Long? = null
  private var percentage: Double? = null
  private var name: String? = null

  fun amount(amount: Long) = apply { this.amount = amount }

  /**
   * The checks run on the new instance before it is returned, so setting both (for example 500 and
   * 10.0) or neither throws IllegalArgumentException.
   */
  fun build(): QrcCheckout.Discount = QrcCheckoutDiscountImpl(amount = amount, percentage = percentage, name = name).apply {
    require(!(amount != null && percentage != null)) { "Either amount or percentage allowed, not both" }
    require(amount != null || percentage != null) { "Either amount or percentage must be set" }
  }

  fun name(name: String) = apply { this.name = name }

  fun percentage(percentage: Double) = apply { this.percentage = percentage }
}
