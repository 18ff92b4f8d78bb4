/*
 * Shows the signature step of a payment and turns the user's actions on it into view intents. The
 * enter transition is postponed in onCreate and released in onRequireSignature, after the amount,
 * card and merchant texts have been filled. The SignatureView's content-changed callback turns the
 * Next and Clear controls on and off. Next sends the drawn signature as UploadSignature, and the
 * back arrow sends Cancel. onRequireSignature also stores the erased-signature analytics event,
 * which each Clear click then reports.
 */
package com.zalsavel.payments.android.ui.payment

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Shader
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityManager
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import com.zalsavel.android.commons.accessibility.announceText
import com.zalsavel.payments.android.models.payment.PaymentViewModel
import com.zalsavel.payments.android.models.payment.PaymentViewModel.ViewIntent
import com.zalsavel.payments.android.models.view.SignatureView
import com.zalsavel.payments.android.sdk.InternalDependencyHolder
import com.zalsavel.payments.android.sdk.analytics.InternalAnalyticsReporter
import com.zalsavel.payments.android.ui.R
import com.zalsavel.payments.android.ui.util.getDingbatForCardType
import com.zalsavel.payments.android.ui.util.formatCurrency
import com.zalsavel.ui.extentions.setAccessibleTouchTarget
import java.util.concurrent.TimeUnit

internal class SignatureFragment : PaymentFragment() {
    @SuppressLint("CheckResult")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Holds the enter animation until startPostponedEnterTransition runs in
        // onRequireSignature, or for at most one second, whichever comes first.
        postponeEnterTransition(1, TimeUnit.SECONDS)
    }

    private lateinit var signatureView: SignatureView
    private lateinit var cardLastDigitsTextView: TextView
    private lateinit var signatureAmountTextView: TextView
    private lateinit var signatureMerchantNameTextView: TextView
    /**
     * Stays null until onRequireSignature runs, so a Clear click before then reports nothing
     * because run on null is skipped.
     */
    private var erasedSignatureEvent: InternalAnalyticsReporter.Event.ErasedSignature? = null
    /**
     * The lambda reads the field when it is called, not when it is created, so it always reports
     * the event built from the latest state.
     */
    private var reportErasedSignatureEvent: () -> Unit = {
        erasedSignatureEvent?.run { InternalDependencyHolder.getInstance().analyticsReporter.report(this) }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.payment_fragment_signature, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        signatureView = view.findViewById(R.id.payment_signature_widget)
        cardLastDigitsTextView = view.findViewById(R.id.signature_card_last_four_digits)
        signatureAmountTextView = view.findViewById(R.id.payment_signature_amount)
        signatureMerchantNameTextView = view.findViewById(R.id.payment_signature_merchant_name)

        (requireContext().getSystemService(Context.ACCESSIBILITY_SERVICE) as? AccessibilityManager)?.run {
            announceText(getString(R.string.speech_signature_header))
        }

        view.findViewById<TextView>(R.id.payment_signature_clear).apply {
            setOnClickListener {
                signatureView.clear()
                reportErasedSignatureEvent()
            }
            setAccessibleTouchTarget()
        }

        view.findViewById<ImageView>(R.id.payment_signature_arrow_back).setOnClickListener {
            viewIntent(ViewIntent.Cancel)
        }

        view.findViewById<Button>(R.id.payment_signature_next).run {
            setOnClickListener {
                viewIntent(ViewIntent.UploadSignature(signatureView.signature))
            }
        }

        // When the flag is true, Next is disabled and Clear is disabled and made INVISIBLE, which
        // keeps its layout space. When it is false, both are enabled and Clear is shown again.
        signatureView.setOnContentChangedListener {
            view.findViewById<View>(R.id.payment_signature_next).isEnabled = !it
            (view.findViewById<View>(R.id.payment_signature_clear) as TextView).apply {
                isEnabled = !it
                visibility = when (it) {
                    true -> View.INVISIBLE
                    false -> View.VISIBLE
                }
            }
        }

        // The !! throws if the background vector cannot be created, so the drawable must exist in
        // resources.
        val tileDrawable = TileDrawable(
            VectorDrawableCompat.create(resources, R.drawable.payment_signature_background_pattern, null)!!,
            Shader.TileMode.REPEAT
        )

        signatureView.background = tileDrawable
    }

    override fun onRequireSignature(state: PaymentViewModel.State.RequireSignature) {
        signatureAmountTextView.text = formatCurrency(state.info.currency, state.info.amount)
        // Divides the amount by 100.0 for the spoken text, so an amount of 1250 with currency EUR
        // is read as "12.5 EUR".
        signatureAmountTextView.contentDescription = "${state.info.amount / 100.0} ${state.info.currency}"

        cardLastDigitsTextView.run {
            text = state.cardInfo.cardLastDigits
            setCompoundDrawablesRelativeWithIntrinsicBounds(getDingbatForCardType(state.cardInfo.cardType), 0, 0, 0)
            contentDescription = "${state.cardInfo.cardType}, ${state.cardInfo.cardLastDigits}"
        }

        signatureMerchantNameTextView.text = state.merchantInfo.publicName

        // Captures this payment's info and card reader info so that later Clear clicks report
        // against them.
        erasedSignatureEvent = InternalAnalyticsReporter.Event.ErasedSignature(state.info, state.cardReaderInfo)
        startPostponedEnterTransition()
    }

    /**
     * Implementing Function0 lets the SignatureFragment companion be passed wherever a () ->
     * SignatureFragment is expected, and each call creates a new fragment.
     */
    companion object Factory : Function0<SignatureFragment> {
        override fun invoke(): SignatureFragment = SignatureFragment()
    }
}
