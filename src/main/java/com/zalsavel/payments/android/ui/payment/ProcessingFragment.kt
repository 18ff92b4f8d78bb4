/*
 * Shows the in-progress payment screen while a payment is authorizing. onViewCreated inflates and
 * binds the views and builds a spinning progress drawable, and the Authorizing state then fills in
 * the reader image, the amount and an optional installment line. The enter transition is postponed
 * in onCreate and is released only once that state has been rendered, or after one second. The
 * progress animation starts on Authorizing and is stopped when the view is destroyed or the
 * fragment is detaching.
 */
package com.zalsavel.payments.android.ui.payment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat
import androidx.swiperefreshlayout.widget.CircularProgressDrawable

import com.zalsavel.android.commons.accessibility.disableAccessibilityForNestedViews
import com.zalsavel.payments.android.models.payment.PaymentViewModel
import com.zalsavel.payments.android.readers.core.resources.toReaderResources
import com.zalsavel.payments.android.ui.R
import com.zalsavel.payments.android.ui.util.formatCurrencyAsOttoAmount
import com.zalsavel.ui.components.totalamount.OttoTotalAmountComponent

import java.util.concurrent.TimeUnit

internal class ProcessingFragment : PaymentFragment() {

    /**
     * Reads the lateinit views, so it must run after onViewCreated; before that, Kotlin throws
     * UninitializedPropertyAccessException.
     */
    override fun onAuthorizing(state: PaymentViewModel.State.Authorizing) {
        readerImage.setImageResource(state.cardReaderInfo.model.toReaderResources(state.cardReaderInfo.color).image)
        viewAmount.setOttoAmount(state.info.currency.formatCurrencyAsOttoAmount(state.info.amount))

        // The spinner only begins animating here, not when it is created in onViewCreated.
        progressDrawable.start()

        val installmentOption = formatInstallments(state.info)

        // A null result hides the line with GONE so it takes no layout space; any text shows it.
        if (installmentOption != null) {
            installmentsOptionView.apply {
                text = installmentOption
                visibility = View.VISIBLE
            }
        } else {
            installmentsOptionView.visibility = View.GONE
        }

        // Releases the transition postponed in onCreate now that the screen has content.
        startPostponedEnterTransition()
    }

    override fun currentReaderBackground() = 5

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Waits up to one second for content before running the enter transition.
        postponeEnterTransition(1, TimeUnit.SECONDS)
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Stops the spinner so its animation does not keep running once the view is gone.
        progressDrawable.stop()
    }

    private lateinit var viewAmount: OttoTotalAmountComponent

    private lateinit var installmentsOptionView: TextView

    private lateinit var readerImage: ImageView
    private lateinit var progressDrawable: CircularProgressDrawable

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.payment_fragment_processing, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        readerImage = view.findViewById(R.id.payment_processing_reader_image)

        viewAmount = view.findViewById(R.id.payment_processing_amount)
        viewAmount.disableAccessibilityForNestedViews()

        installmentsOptionView = view.findViewById(R.id.payment_processing_installment_option)

        // Stroke width and colour come from resources; the drawable is then set on the progress
        // ImageView below.
        progressDrawable = CircularProgressDrawable(requireContext()).apply {
            strokeWidth = resources.getDimension(R.dimen.card_reading_progress_stroke)
            setColorSchemeColors(
                ResourcesCompat.getColor(resources, R.color.actionPrimaryBackgroundDefault, null)
            )
        }
        view.findViewById<ImageView>(R.id.payment_processing_progress).setImageDrawable(progressDrawable)
    }

    override fun onDetaching() {
        super.onDetaching()

        // Also stops the spinner here, which covers detaching as well as view teardown.
        progressDrawable.stop()
    }

    /**
     * Implementing a no-argument function type lets the companion be passed wherever a fragment
     * factory lambda is expected; each invoke builds a new instance.
     */
    companion object Factory : () -> ProcessingFragment {

        override fun invoke(): ProcessingFragment {
            return ProcessingFragment()
        }
    }
}
