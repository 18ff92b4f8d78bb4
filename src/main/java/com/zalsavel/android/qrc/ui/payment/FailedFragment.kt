/*
 * Shows a payment failure screen whose strings and dismiss action come from the subclass through
 * fragmentResources and onDismissButtonClicked. onViewCreated binds the title, subtitle and
 * dismiss button and labels the button; setState then maps a Failed state's reason to a title and
 * optional body. Because setState uses lateinit views, it must only be called after onViewCreated
 * has run. An activity-scoped A11yPaymentViewModel records whether the failure title has already
 * been given accessibility focus, so it is focused at most once.
 */
package com.zalsavel.android.qrc.ui.payment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import com.zalsavel.android.commons.accessibility.requestAccessibilityFocus
import com.zalsavel.android.qrc.sdk.api.R
import com.zalsavel.android.qrc.transaction.QrcTransactionFailureReason

abstract class FailedFragment : Fragment() {
    internal abstract val fragmentResources: FailedFragmentResources
    internal abstract fun onDismissButtonClicked()

    /**
     * Scoped to the activity rather than the fragment, so the focus flag is shared with other
     * fragments of that activity and outlives recreation of this fragment.
     */
    private val a11yViewModel by viewModels<A11yPaymentViewModel>({ requireActivity() })

    private lateinit var titleText: TextView
    private lateinit var subTitleText: TextView
    private lateinit var dismissBtn: Button

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.qrc_payment_failed_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        titleText = view.findViewById(R.id.qrc_payment_failure_title)
        subTitleText = view.findViewById(R.id.qrc_payment_failure_sub_title)
        dismissBtn = view.findViewById(R.id.qrc_payment_failure_dismiss)

        dismissBtn.setText(fragmentResources.dismissButton)
        // The same string is used as content description, so screen readers announce exactly the
        // visible label.
        dismissBtn.contentDescription = getString(fragmentResources.dismissButton)
    }

    /**
     * Null and non-Failed states are ignored and leave the views unchanged.
     */
    internal fun setState(state: QrcPaymentState?) {
        if (state !is QrcPaymentState.Failed) {
            return
        }

        // The click listener is attached only once a Failed state arrives, so before that the
        // button does nothing.
        dismissBtn.setOnClickListener {
            onDismissButtonClicked()
        }

        val title: Int
        val body: Int?
        when (state.reason) {
            is QrcTransactionFailureReason.Timeout -> {
                title = fragmentResources.previouslyTimeoutTitle
                body = fragmentResources.previouslyTimeoutBody
            }
            is QrcTransactionFailureReason.CancelledByMerchant -> {
                title = fragmentResources.cancelledTitle
                body = null
            }
            is QrcTransactionFailureReason.CancelledByBuyer -> {
                title = fragmentResources.cancelledTitle
                body = fragmentResources.cancelledByCustomerBody
            }
            is QrcTransactionFailureReason.ActivationNotCompleted -> {
                title = fragmentResources.onboardingNotCompletedTitle
                body = fragmentResources.onboardingNotCompletedBody
            }
            is QrcTransactionFailureReason.NetworkError -> {
                title = fragmentResources.noInternetConnectionTitle
                body = fragmentResources.noInternetConnectionSubTitle
            }
            is QrcTransactionFailureReason.LocationFetchFailed -> {
                title = fragmentResources.locationFetchingTitle
                body = null
            }
            is QrcTransactionFailureReason.ProductWithoutDescription -> {
                title = fragmentResources.productWithoutDescriptionTitle
                body = fragmentResources.productWithoutDescriptionBody
            }
            else -> {
                title = fragmentResources.technicalErrorTitle
                body = fragmentResources.technicalErrorBody
            }
        }

        titleText.visibility = View.VISIBLE
        titleText.setText(title)

        if (body != null) {
            subTitleText.setText(body)
            subTitleText.visibility = View.VISIBLE
            subTitleText.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_YES
        } else {
            // INVISIBLE keeps the subtitle's layout space, so the title does not shift when there
            // is no body, and the hidden text is excluded from accessibility.
            subTitleText.visibility = View.INVISIBLE
            subTitleText.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
        }
        // Runs on every Failed state, but the shared flag limits the actual focus request to the
        // first one.
        requestInitialFocus()
    }

    /**
     * Request accessibility focus for the failure title after a short delay, unless that's
     * already been done.
     */
    private fun requestInitialFocus() = titleText.postDelayed({
        // The flag is checked inside the delayed runnable, so even several pending posts lead to a
        // single focus request.
        if (a11yViewModel.isFailedMessageFocused) return@postDelayed
        a11yViewModel.isFailedMessageFocused = true

        titleText.requestAccessibilityFocus()
    }, 100L)
}
