/*
 * Shows a keypad screen where the user enters a tip, either as a new total or as an extra, and
 * hands the accepted amount to the parent fragment's TippingViewModel. The values that newInstance
 * stores in the arguments Bundle are read lazily and feed both the formatted original amount and
 * the TippingAmountViewModel factory. Key presses go to TippingAmountViewModel, whose amount and
 * validationResult LiveData drive the shown total and whether pay or skip is visible. A tap on
 * either button checks the current validation result and either forwards the amount or shows an
 * error message.
 */
package com.zalsavel.android.tipping.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import com.zalsavel.android.auth.model.CurrencyId
import com.zalsavel.android.tipping.core.GratuityAmountValidator.Result
import com.zalsavel.android.tipping.core.TippingType
import com.zalsavel.android.tipping.core.TippingViewModel
import com.zalsavel.android.tipping.core.TippingViewModel.ViewIntent
import com.zalsavel.android.tipping.ui.keypad.KeypadView
import com.zalsavel.ui.components.totalamount.OttoTotalAmountComponent
import com.zalsavel.ui.text.CurrencyFormatter
import java.util.Currency
import java.util.Locale

class TippingAmountFragment : Fragment() {

    /**
     * requireArguments throws if the fragment has no arguments, and each cast throws if its key
     * holds another type, so the fragment must be created through newInstance.
     */
    private val tippingType: TippingType by lazy { requireArguments().getSerializable(REQUEST_EXTRA_TIPPING_TYPE) as TippingType }
    private val originalAmount: Long by lazy { requireArguments().getLong(REQUEST_EXTRA_ORIGINAL_AMOUNT) }
    private val maxPercentage: Int by lazy { requireArguments().getInt(REQUEST_EXTRA_MAX_PERCENTAGE) }
    private val currencyId: CurrencyId by lazy { requireArguments().getSerializable(REQUEST_EXTRA_CURRENCY) as CurrencyId }
    private val allowCents: Boolean by lazy { requireArguments().getBoolean(REQUEST_EXTRA_ALLOW_CENTS) }
    /**
     * The owner is requireParentFragment(), so this fragment must be hosted as a child fragment,
     * and its intents reach the same TippingViewModel instance that the parent uses.
     */
    private val parentViewModel: TippingViewModel by viewModels(ownerProducer = { requireParentFragment() })
    /**
     * The factory reads the lazy argument properties, so the Bundle values are read when this view
     * model is first created.
     */
    private val viewModel: TippingAmountViewModel by viewModels {
        TippingAmountViewModel.Factory(tippingType, originalAmount, maxPercentage, allowCents)
    }
    private lateinit var toolbar: Toolbar
    private lateinit var originalAmountText: TextView
    private lateinit var totalAmountComponent: OttoTotalAmountComponent
    private lateinit var errorText: TextView
    private lateinit var keyPadView: KeypadView
    private lateinit var payButton: Button
    private lateinit var skipButton: Button

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            inflater.inflate(R.layout.fragment_tipping_amount, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        toolbar = view.findViewById(R.id.toolbar)
        originalAmountText = view.findViewById(R.id.original_amount)
        totalAmountComponent = view.findViewById(R.id.total_amount)
        errorText = view.findViewById(R.id.error_text)
        keyPadView = view.findViewById(R.id.keypad_view)
        payButton = view.findViewById(R.id.button_pay)
        skipButton = view.findViewById(R.id.button_skip)

        toolbar.setNavigationOnClickListener { parentViewModel.intent(ViewIntent.Cancel) }

        // The original amount is in minor units and is formatted once; Currency.getInstance throws
        // if currencyId.name is not a valid ISO 4217 code.
        originalAmountText.text = CurrencyFormatter.Builder()
                .currency(Currency.getInstance(currencyId.name))
                .locale(Locale.getDefault())
                .build().format(originalAmount)

        keyPadView.setKeypadMode(KeypadView.Mode.DOUBLE_ZERO)
        keyPadView.setAction(KeypadView.Action.BACK)
        // Every key press hides the error, so an over-limit or under-limit message disappears as
        // soon as the amount is edited, and INVISIBLE keeps its layout space.
        keyPadView.setKeyPadPressListener { viewModel.onKeyPadPress(it); errorText.visibility = View.INVISIBLE }

        payButton.setOnClickListener { onPayButtonClicked() }
        // Both buttons share one handler, and which button is visible depends on the validation
        // result, so a skip goes through the same Skipped branch below.
        skipButton.setOnClickListener { onPayButtonClicked() }

        // The when has no else, so a new TippingType value would need its own label here.
        val labelId = when (tippingType) {
            TippingType.Total -> R.string.in_app_tipping_enter_total
            TippingType.Extra -> R.string.in_app_tipping_enter_extra
        }
        totalAmountComponent.setSecondaryTextTop(getString(labelId))
        // Each emitted amount, in minor units, is formatted with a freshly built formatter for the
        // same currency and the current default locale.
        viewModel.amount.observe(viewLifecycleOwner, Observer { minorUnits: Long ->
            totalAmountComponent.setOttoAmount(CurrencyFormatter.Builder()
                    .currency(Currency.getInstance(currencyId.name))
                    .locale(Locale.getDefault())
                    .build().formatAsOttoAmount(minorUnits))
        })
        // Exactly one of pay or skip is shown at any time, and INVISIBLE keeps the layout from
        // shifting when they swap.
        viewModel.validationResult.observe(viewLifecycleOwner, Observer { result ->
            val isSkipButtonVisible = result == Result.Skipped
            payButton.visibility = if (isSkipButtonVisible) View.INVISIBLE else View.VISIBLE
            skipButton.visibility = if (isSkipButtonVisible) View.VISIBLE else View.INVISIBLE
        })
    }

    /**
     * For example, TooHigh sets the over-limit text and the line below makes it visible, while
     * Valid sends EnterTipAmount with the current amount and hides the error; any other result, or
     * none, leaves the text as it was.
     */
    private fun onPayButtonClicked() {
        val validationResult = viewModel.validationResult.value
        validationResult?.let { result ->
            when (result) {
                Result.Valid, Result.Skipped ->
                    parentViewModel.intent(ViewIntent.EnterTipAmount(viewModel.amount.value!!))
                Result.TooHigh -> errorText.setText(R.string.gratuity_over_limit_title)
                Result.TooLow -> errorText.setText(R.string.gratuity_under_limit_title)
                else -> Unit
            }
        }
        // The error stays shown for every result that does not let the payment proceed, including a missing one
        errorText.isVisible = validationResult != Result.Valid && validationResult != Result.Skipped
    }

    companion object {

        /**
         * These keys link newInstance to the lazy getters above, so a key must match on both
         * sides.
         */
        private const val REQUEST_EXTRA_TIPPING_TYPE = "TippingAmountFragment::Request::TippingType"
        private const val REQUEST_EXTRA_ORIGINAL_AMOUNT = "TippingAmountFragment::Request::OriginalAmount"
        private const val REQUEST_EXTRA_MAX_PERCENTAGE = "TippingAmountFragment::Request::MaxPercentage"
        private const val REQUEST_EXTRA_CURRENCY = "TippingAmountFragment::Request::CurrencyId"
        private const val REQUEST_EXTRA_ALLOW_CENTS = "TippingAmountFragment::Request::AllowCents"

        /**
         * Packs all five request values into the Bundle that the lazy properties read back after
         * recreation.
         */
        fun newInstance(
            type: TippingType,
            originalAmount: Long,
            maxPercentage: Int,
            currencyId: CurrencyId,
            allowCents: Boolean
        ) =
                TippingAmountFragment().apply {
                    arguments = Bundle().apply {
                        putSerializable(REQUEST_EXTRA_TIPPING_TYPE, type)
                        putLong(REQUEST_EXTRA_ORIGINAL_AMOUNT, originalAmount)
                        putInt(REQUEST_EXTRA_MAX_PERCENTAGE, maxPercentage)
                        putSerializable(REQUEST_EXTRA_CURRENCY, currencyId)
                        putBoolean(REQUEST_EXTRA_ALLOW_CENTS, allowCents)
                    }
                }
    }
}
