/*
 * Shows the QR code and formatted total for an in-progress payment. onCreate postpones the enter
 * transition, and onInProgress or onStarting later releases it. onInProgress queues its work on
 * the QR image view, so it runs after layout, when measured sizes are known. Views are bound in
 * onViewCreated and must exist before either call. Subclasses draw the code through
 * setImageBitmap.
 */
package com.zalsavel.android.qrc.ui.payment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.zalsavel.android.qrc.sdk.api.R
import com.zalsavel.ui.components.totalamount.OttoTotalAmountComponent
import com.zalsavel.ui.extentions.isScreenReaderOn
import com.zalsavel.ui.text.CurrencyFormatter
import com.paypal.android.p2pmobile.qrcode.generator.CodeGenerator
import com.paypal.android.p2pmobile.qrcode.generator.CodeGeneratorImpl
import java.util.Locale
import java.util.concurrent.TimeUnit

abstract class QrCodeFragment : Fragment() {

    private lateinit var titleText: OttoTotalAmountComponent
    private lateinit var subTitleText: TextView

    lateinit var qrCodeView: ImageView

    private var codeGenerator: CodeGenerator? = null
    private var currencyFormatter: CurrencyFormatter? = null

    abstract val fragmentResources: QrCodeFragmentResources
    abstract fun setImageBitmap(state: QrcPaymentState.InProgress, size: Int)

    private fun setupAccessibility() {
        subTitleText.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
    }

    /**
     * Returns the result of post, which is false when the work could not be queued; in that case
     * nothing is drawn.
     */
    fun onInProgress(state: QrcPaymentState.InProgress): Boolean {
        return qrCodeView.post {
            // The formatter is built once, from the first state's currency and the default locale,
            // and reused for later states.
            if (currencyFormatter == null) {
                currencyFormatter = CurrencyFormatter.Builder().currency(state.info.currency).locale(Locale.getDefault()).build()
            }

            // The square side is the smaller measured dimension: a 600 by 480 view gives 480.
            val qrSize = qrCodeView.measuredWidth.coerceAtMost(qrCodeView.measuredHeight)

            currencyFormatter?.formatAsOttoAmount(state.info.checkout.amount)?.let {
                titleText.setOttoAmount(it)
            }
            // The spoken description replaces the #TotalAmount placeholder with the plainly
            // formatted amount rather than the split display amount.
            if (requireContext().isScreenReaderOn()) {
                titleText.setAmountGroupContentDescription(
                    getString(R.string.qrc_payment_accessibility_total_amount).replace(
                        "#TotalAmount",
                        currencyFormatter?.format(state.info.checkout.amount).toString()
                    )
                )
            }

            setImageBitmap(state, qrSize)
            startPostponedEnterTransition()
        }
    }

    fun onStarting() {
        startPostponedEnterTransition()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // If neither release call arrives, the transition starts anyway after one second.
        postponeEnterTransition(1, TimeUnit.SECONDS)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        titleText = view.findViewById<OttoTotalAmountComponent>(R.id.qrc_payment_qr_code_title)
        subTitleText = view.findViewById<TextView>(R.id.qrc_payment_qr_code_sub_title)
        subTitleText.setText(fragmentResources.paymentReady)
        qrCodeView = view.findViewById<ImageView>(R.id.qrc_payment_qr_code_icon)

        codeGenerator = CodeGeneratorImpl()

        setupAccessibility()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.qrc_payment_qr_code_fragment, container, false)
    }
}
