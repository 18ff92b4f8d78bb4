/*
 * Maps a payment mean to a drawable resource for its icon by comparing its id against
 * MovementConstant values, with 0 as the "no icon" result.
 */
package com.evvador.datas.payment

import androidx.annotation.DrawableRes
import com.evvador.R

object PaymentMeanIcon {

    @DrawableRes
    fun getIconForName(paymentMean: PaymentMean): Int {

        // The id is tested group by group and the first group that matches wins. Card-type means
        // give the card icon, and voucher-style means fall through to 0 in the next branch.
        // Because 0 is not a valid drawable, callers have to check for it before using the result
        // as a resource. Adding a new payment mean means adding its constant to one of these
        // groups.
        if (paymentMean.id == MovementConstant.CONSTANT_SUMUP || paymentMean.id == MovementConstant.CONSTANT_CREDIT_CARD ||
            paymentMean.id == MovementConstant.CONSTANT_AMERICAN_EXPRESS || paymentMean.id == MovementConstant.CONSTANT_CARTE_DEJEUNER_CALEDONIEN ||
            paymentMean.id == MovementConstant.CONSTANT_CARTE_RESTAURANT || paymentMean.id == MovementConstant.CONSTANT_DINERS_CLUB
        ) {
            return R.drawable.ic_action_card_white
        } else if (paymentMean.id == MovementConstant.CONSTANT_CHEQUE_INTERFLORA || paymentMean.id == MovementConstant.CONSTANT_TICKET_RESTAURANT ||
            paymentMean.id == MovementConstant.CONSTANT_PASS_RESTAURANT || paymentMean.id == MovementConstant.CONSTANT_CHEQUE_TABLE ||
            paymentMean.id == MovementConstant.CONSTANT_CHEQUE_VACANCES || paymentMean.id == MovementConstant.CONSTANT_CHEQUE_DEJEUNER
        ) {
            // these payment means have no icon
            return 0
        } else if (paymentMean.id == MovementConstant.CONSTANT_CREDIT_CLIENT ||
            paymentMean.id == MovementConstant.CONSTANT_CLIENT_ACCOUNT
        ) {
            return R.drawable.ic_action_client_white
        } else if (paymentMean.id == MovementConstant.CONSTANT_CASH ||
            paymentMean.id == MovementConstant.CONSTANT_MONEY ||
            paymentMean.id == MovementConstant.CONSTANT_CASHBACK
        ) {
            return R.drawable.ic_action_money
        } else if (paymentMean.id == MovementConstant.CONSTANT_CHEQUE_CADEAU) {
            return R.drawable.ic_action_giftcard
        } else if (paymentMean.id == MovementConstant.CONSTANT_TRANSFER) {
            return R.drawable.ic_action_account_balance
        }

        // Any id not listed above, including unknown or newly added ones, also gets 0.
        return 0
    }

}
