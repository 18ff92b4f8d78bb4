package com.zalsavel.android.qrc.model

class QrcCheckoutBuilder {

  /**
   * Null means "never set"; build() turns a null products list into an IllegalArgumentException
   * instead of defaulting to empty.
   */
  private var products: List<QrcCheckout.Product>? = null
  private var discounts: List<QrcCheckout.Discount>? = null
  private var serviceCharge: QrcCheckout.ServiceCharge? = null
  private var references: QrcReferences? = null
  /**
   * Boxed so a missing amount can be told apart from an amount of zero, which is accepted.
   */
  private var amount: Long? = null

  /**
   * Add another discount to the list of discounts
   */
  fun addDiscount(discount: QrcCheckout.Discount) = apply { discounts = (discounts ?: listOf()) + discount }

  /**
   * Add another product to the list of products
   */
  fun addProduct(product: QrcCheckout.Product) = apply { products = (products ?: listOf()) + product }

  /**
   * Set the total checkout amount
   *
   * @param amount The requested payment amount in minor units
   */
  fun amount(amount: Long) = apply { this.amount = amount }

  /**
   * Builds a QrcCheckout instance; products and amount are mandatory
   */
  fun build(): QrcCheckout = QrcCheckoutImpl(
    products = requireNotNull(products) { "This field is mandatory" },
    discounts = discounts,
    serviceCharge = serviceCharge,
    references = references,
    amount = requireNotNull(amount) { "This field is mandatory"}
  )

  /**
   * Set the list of discounts applied to the sale
   *
   * @param discounts a list of discounts
   */
  fun discounts(discounts: List<QrcCheckout.Discount>?) = apply { this.discounts = discounts }

  /**
   * Set the list of products
   *
   * @param products the products sold
   */
  fun products(products: List<QrcCheckout.Product>?) = apply { this.products = products }

  /**
   * Set the references for the checkout
   */
  fun references(references: QrcReferences?) = apply { this.references = references }

  /**
   * Set the service charge for the sale
   */
  fun serviceCharge(serviceCharge: QrcCheckout.ServiceCharge?) = apply {
    // Passing null clears a previously set service charge.
    this.serviceCharge = serviceCharge
  }
}
