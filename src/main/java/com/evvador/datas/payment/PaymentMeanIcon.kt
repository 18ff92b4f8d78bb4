package com.evvador.datas.payment

import androidx.annotation.DrawableRes
import com.evvador.R

object PaymentMeanIcon {

    @DrawableRes
    fun getIconForName(paymentMean: PaymentMean): Int {

        // Grouped by fixed payment mean ids; an id listed in no branch falls through to 0.
        if (paymentMean.id == -39L || paymentMean.id == -18L ||
            paymentMean.id == -28L || paymentMean.id == -45L ||
            paymentMean.id == -50L || paymentMean.id == -26L
        ) {
            return R.drawable.ic_action_card_white
        } else if (paymentMean.id == -35L || paymentMean.id == -11L ||
            paymentMean.id == -25L || paymentMean.id == -24L ||
            paymentMean.id == -23L || paymentMean.id == -22L
        ) {
            // these payment means have no icon
            return 0
        } else if (paymentMean.id == -30L ||
            paymentMean.id == -15L
        ) {
            return R.drawable.ic_action_client_white
        } else if (paymentMean.id == -9L ||
            paymentMean.id == -10L ||
            paymentMean.id == -46L
        ) {
            return R.drawable.ic_action_money
        } else if (paymentMean.id == -51L) {
            return R.drawable.ic_action_giftcard
        } else if (paymentMean.id == -27L) {
            return R.drawable.ic_action_account_balance
        }

        // 0 means no icon, the same value the explicit no-icon branch returns, so callers must
        // treat 0 as absent.
        return 0
    }

}
