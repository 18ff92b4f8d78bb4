/*
 * Hosts an in-app tipping flow by reading the request values from its arguments and creating a
 * TippingViewModel for the given tipping type. It observes the view model's state from onCreate.
 * Offer and amount-entry states swap the matching child screen into the container, and an entered
 * amount or a cancellation is sent back to the caller as a fragment result. The lastFragmentTag
 * field is kept between navigation calls, so a repeated state does not rebuild the screen already
 * shown. Arguments must be set through newInstance before any lazy property is read.
 */
package com.zalsavel.android.tipping.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.setFragmentResult
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import com.zalsavel.android.auth.model.CurrencyId
import com.zalsavel.android.tipping.core.TippingType
import com.zalsavel.android.tipping.core.TippingViewModel

/**
 * This is the Fragment that will be showed when in-app tipping is used.
 * This fragment is hosting all in-app tipping flow screens.
 * You can use it like this:
 *
 * childFragmentManager
 *  .beginTransaction()
 *  .replace(R.id.fragmentContainer, InAppTippingUiFragment.newInstance(...), "tipping")
 *  .addToBackStack(null)
 *  .commit()
 *
 * The result will be provided in (RESULT, RESULT_GRATUITY) pair using Fragment Result API.
 * You can get access to the result by using FragmentResultListener:
 *
 *  childFragmentManager.setFragmentResultListener(InAppTippingUiFragment.RESULT, this) { requestKey, data ->
 *      if (data.containsKey(InAppTippingUiFragment.RESULT_GRATUITY)) {
 *           val gratuity = data.getLong(InAppTippingUiFragment.RESULT_GRATUITY)
 *           // gratuity for the purchase
 *      } else {
 *          // CANCELLED
 *      }
 *  }
 */
class InAppTippingUiFragment : Fragment() {

    /**
     * Each lazy property reads its value from the arguments bundle on first use, and
     * requireArguments throws if the fragment was built without arguments.
     */
    private val tippingType: TippingType by lazy {
        requireArguments().getSerializable(REQUEST_EXTRA_TIPPING_TYPE) as TippingType
    }
    private val originalAmount: Long by lazy {
        requireArguments().getLong(REQUEST_EXTRA_ORIGINAL_AMOUNT)
    }
    private val maxPercentage: Int by lazy {
        requireArguments().getInt(REQUEST_EXTRA_MAX_PERCENTAGE)
    }
    private val currencyId: CurrencyId by lazy {
        requireArguments().getSerializable(REQUEST_EXTRA_CURRENCY) as CurrencyId
    }
    private val allowCents: Boolean by lazy {
        requireArguments().getBoolean(REQUEST_EXTRA_ALLOW_CENTS)
    }

    /**
     * The factory reads tippingType, so the view model can only be created once arguments are
     * present; the first access happens in onCreate.
     */
    private val viewModel: TippingViewModel by viewModels {
        TippingViewModel.Factory(tippingType)
    }
    /**
     * Only the two final states publish a result. Every other state goes to navigate, which
     * ignores any state it has no screen for.
     */
    private val observer = Observer<TippingViewModel.State> { state ->
        when (state) {
            is TippingViewModel.State.TipAmountEntered -> onTippingResult(state.gratuity)
            is TippingViewModel.State.Cancelled -> onTippingResult(null)
            else -> navigate(state)
        }
    }
    /**
     * Holds the class name of the child fragment last placed in the container, or null before the
     * first navigation; each new instance starts at null.
     */
    private var lastFragmentTag: String? = null

    private fun navigate(state: TippingViewModel.State) {
        when (state) {
            is TippingViewModel.State.OfferTipping -> replaceIfNeeded(TippingOfferFragment::class.java) {
                TippingOfferFragment.newInstance(originalAmount, currencyId)
            }
            is TippingViewModel.State.EnteringTipAmount -> replaceIfNeeded(TippingAmountFragment::class.java) {
                TippingAmountFragment.newInstance(
                    type = tippingType,
                    originalAmount = originalAmount,
                    maxPercentage = maxPercentage,
                    currencyId = currencyId,
                    allowCents = allowCents
                )
            }
            else -> {
                // do nothing
            }
        }
    }

    /**
     * A cancellation is sent as an empty bundle. Callers tell the two cases apart with
     * containsKey, because getLong on a missing key would return 0.
     */
    private fun onTippingResult(gratuity: Long?) {
        val bundle = Bundle()
        if (gratuity != null) {
            bundle.putLong(RESULT_GRATUITY, gratuity)
        }
        setFragmentResult(RESULT, bundle)
    }

    /**
     * If EnteringTipAmount arrives twice in a row, the second call finds the same tag and returns,
     * so the screen and the input in it are kept. commitNowAllowingStateLoss runs the swap
     * synchronously, even after state has been saved.
     */
    private fun <T : Fragment> replaceIfNeeded(clazz: Class<out T>, factory: () -> T) {
        val tag = clazz.name
        if (lastFragmentTag == tag) {
            return
        }
        childFragmentManager
            .beginTransaction()
            .replace(R.id.fragmentContainer, factory(), tag)
            .commitNowAllowingStateLoss()

        // The tag is recorded only after the transaction has run, so an exception from the factory
        // leaves the previous tag in place.
        lastFragmentTag = tag
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With the fragment as owner, states arrive only while it is at least started. By then
        // onCreateView has inflated the container that navigate replaces into.
        viewModel.state.observe(this, observer)
    }

    /**
     * The inflated layout provides the fragmentContainer view that holds every child screen.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ) = inflater.inflate(R.layout.fragment_tipping, container, false)

    companion object {

        const val RESULT = "InAppTippingFragment::Result"
        const val RESULT_GRATUITY = "InAppTippingFragment::Result::Gratuity"

        // These keys are private and are only read by the lazy properties above.
        private const val REQUEST_EXTRA_TIPPING_TYPE = "InAppTippingUiFragment::Request::TippingType"
        private const val REQUEST_EXTRA_ORIGINAL_AMOUNT = "InAppTippingUiFragment::Request::OriginalAmount"
        private const val REQUEST_EXTRA_MAX_PERCENTAGE = "InAppTippingUiFragment::Request::MaxPercentage"
        private const val REQUEST_EXTRA_CURRENCY = "InAppTippingUiFragment::Request::CurrencyId"
        private const val REQUEST_EXTRA_ALLOW_CENTS = "InAppTippingUiFragment::Request::AllowCents"

        fun newInstance(
            tippingType: TippingType,
            originalAmount: Long,
            maxPercentage: Int,
            currencyId: CurrencyId,
            allowCents: Boolean,
        ): InAppTippingUiFragment {
            // Zero is rejected as well as negatives, so an originalAmount of 0 throws before any
            // fragment exists. The type, currency and allowCents values are stored without checks.
            if (originalAmount <= 0) {
                throw IllegalArgumentException("Invalid originalAmount: $originalAmount")
            }
            if (maxPercentage <= 0) {
                throw IllegalArgumentException("Invalid maxPercentage $maxPercentage")
            }
            val fragment = InAppTippingUiFragment()
            val bundle = Bundle()
            bundle.putSerializable(REQUEST_EXTRA_TIPPING_TYPE, tippingType)
            bundle.putLong(REQUEST_EXTRA_ORIGINAL_AMOUNT, originalAmount)
            bundle.putInt(REQUEST_EXTRA_MAX_PERCENTAGE, maxPercentage)
            bundle.putSerializable(REQUEST_EXTRA_CURRENCY, currencyId)
            bundle.putBoolean(REQUEST_EXTRA_ALLOW_CENTS, allowCents)
            // Values passed as arguments are restored when the framework recreates the fragment,
            // unlike constructor parameters.
            fragment.arguments = bundle
            return fragment
        }
    }
}
