package com.zalsavel.android.qrc.paypal.ui.refund

import androidx.fragment.app.activityViewModels
import com.zalsavel.android.qrc.model.QrcPayment
import com.zalsavel.android.qrc.paypal.sdk.R
import com.zalsavel.android.qrc.ui.refund.QrcRefundFragment

/**
 * The refund confirmation of a PayPal or Venmo QRC payment; it shares the view model that
 * PayPalQrcRefundActivity creates, and lists the payment method and the transaction id below the
 * amount.
 */
internal class PayPalQrcRefundFragment : QrcRefundFragment() {

    /**
     * activityViewModels, so this is the activity's instance, not a fragment-owned one.
     */
    override val viewModel: PayPalQrcRefundViewModel by activityViewModels()

    /**
     * listOfNotNull drops the transaction row when details or its id is null; the payment method
     * row always shows, empty when type is null.
     */
    override fun onCreateFooterItems(payment: QrcPayment): List<FooterItem> = listOfNotNull(
        FooterItem(R.drawable.paypal_qrc_qr_code_inner_icon, getString(R.string.qrc_refund_footer_payment_method), payment.type.orEmpty()),
        payment.details?.transactionId?.let {
            FooterItem(R.drawable.paypal_qrc_qr_code_inner_icon, getString(R.string.qrc_refund_footer_transaction_id), it)
        }
    )
}
