/*
 * Collects service-charge values through chained setters, each of which returns the same builder,
 * and turns them into a parcelable service charge when build is called.
 */
package com.zalsavel.android.qrc.model

class QrcCheckoutServiceChargeBuilder {
    /**
     * Every field starts as null; only quantity must be set before build, and the others pass
     * through as null if left unset.
     */
    private var title: String? = null
    private var amount: Long? = null
    private var percentage: Double? = null
    private var vatPercentage: Double? = null
    private var quantity: Double? = null

    fun amount(amount: Long): QrcCheckoutServiceChargeBuilder {
        this.amount = amount
        return this
    }

    fun build(): QrcCheckout.ServiceCharge {
        // Throws IllegalArgumentException with "This field is mandatory" when quantity was never
        // set.
        return QrcCheckoutServiceChargeImpl(title, amount, percentage, vatPercentage,
                requireNotNull(quantity) { "This field is mandatory" })
    }

    fun percentage(percentage: Double): QrcCheckoutServiceChargeBuilder {
        this.percentage = percentage
        return this
    }

    fun quantity(quantity: Double): QrcCheckoutServiceChargeBuilder {
        this.quantity = quantity
        return this
    }

    fun title(title: String?): QrcCheckoutServiceChargeBuilder {
        this.title = title
        return this
    }

    fun vatPercentage(vatPercentage: Double): QrcCheckoutServiceChargeBuilder {
        this.vatPercentage = vatPercentage
        return this
    }
}
