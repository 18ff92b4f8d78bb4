/*
 * Holds the codes used as typePayment and the payment description choices offered in the dialog
 * dropdown.
 */
package com.normera

import com.evvador.R
import com.evvador.utility.MyApplication

class NormeraConstant {

    companion object {

        val TYPE_ADVANCE_PAYMENT = 1
        val TYPE_CREDIT_PAYMENT = 3
        val TYPE_ORDER_PAYMENT = 4

        /**
         * Each label is read from the app resources when the enum is first used, so MyApplication
         * must exist by then. toString returns the label for display.
         */
        enum class DescriptionPayment(val value:String) {
            FILL_ACCOUNT(MyApplication.getInstance().resources.getString(R.string.normera_desciption_payent_fill_account)),
            PAYMENT_ORDER(MyApplication.getInstance().resources.getString(R.string.normera_desciption_payent_payment_order)),
            PAYMENT_CREDIT(MyApplication.getInstance().resources.getString(R.string.normera_desciption_payent_payment_credit));

            override fun toString(): String {
                return value
            }
        }
    }
}
