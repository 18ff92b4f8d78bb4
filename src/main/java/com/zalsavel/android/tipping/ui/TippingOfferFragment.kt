/*
 * Shows the tipping offer screen: the original amount formatted in its currency, a button to add a
 * tip and one to skip it. Every user action is forwarded as a ViewIntent to a TippingViewModel
 * scoped to the parent fragment, so the parent decides what Cancel, AcceptTippingOffer or
 * DeclineTippingOffer lead to. Inputs travel in the arguments Bundle written by newInstance and
 * are read lazily. A fragment created without those arguments fails in requireArguments.
 */
package com.zalsavel.android.tipping.ui

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import com.zalsavel.android.auth.model.CurrencyId
import com.zalsavel.android.tipping.core.TippingViewModel
import com.zalsavel.android.tipping.core.TippingViewModel.ViewIntent
import com.zalsavel.ui.components.totalamount.OttoTotalAmountComponent
import com.zalsavel.ui.text.CurrencyFormatter
import java.util.Currency
import java.util.Locale

class TippingOfferFragment : Fragment() {

    // Shared with the parent fragment
    private val viewModel by viewModels<TippingViewModel>(ownerProducer = { requireParentFragment() })

    /**
     * This is read lazily on first access. If the key is absent, getLong returns 0.
     */
    private val originalAmount by lazy {
        requireArguments().getLong(REQUEST_EXTRA_ORIGINAL_AMOUNT)
    }

    private val currencyId by lazy {
        // The cast throws if the stored value is missing or is not a CurrencyId.
        requireArguments().getSerializable(REQUEST_EXTRA_CURRENCY) as CurrencyId
    }

    /**
     * Both views are assigned in onViewCreated, so reading them before the view exists throws.
     */
    private lateinit var toolbar: Toolbar
    private lateinit var totalAmountComponent: OttoTotalAmountComponent

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_tipping_offer, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        toolbar = view.findViewById(R.id.toolbar)

        totalAmountComponent = view.findViewById(R.id.totalAmount)

        toolbar.setNavigationOnClickListener {
            viewModel.intent(ViewIntent.Cancel)
        }

        // currencyId.name is passed to Currency.getInstance as a currency code, which throws
        // IllegalArgumentException for an unknown code. The device's default locale decides
        // separators and symbol placement.
        totalAmountComponent.setOttoAmount(
            CurrencyFormatter.Builder()
                .currency(Currency.getInstance(currencyId.name))
                .locale(Locale.getDefault())
                .build()
                .formatAsOttoAmount(originalAmount)
        )

        val addTip =  view.findViewById<Button>(R.id.tipping_add_tip)
        // The icon is tinted white through DrawableCompat. If the resource resolves to null,
        // drawable stays null.
        val drawable = ContextCompat.getDrawable(requireContext(), R.drawable.otto_icon_symbols_tips_m)?.let {
            val wrappedDrawable: Drawable = DrawableCompat.wrap(it)
            DrawableCompat.setTint(wrappedDrawable, ContextCompat.getColor(requireContext(), R.color.white))
            wrappedDrawable
        }
        // The drawable is set as the left compound drawable only, and a null drawable leaves the
        // button without an icon.
        addTip.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)

        val skipTip = view.findViewById<View>(R.id.tipping_skip_tip)

        addTip.setOnClickListener {
            viewModel.intent(ViewIntent.AcceptTippingOffer)
        }

        skipTip.setOnClickListener {
            viewModel.intent(ViewIntent.DeclineTippingOffer)
        }

    }

    companion object {
        private const val REQUEST_EXTRA_ORIGINAL_AMOUNT: String = "TippingOfferFragment::Request::OriginalAmount"
        private const val REQUEST_EXTRA_CURRENCY: String = "TippingOfferFragment::Request::CurrencyId"

        /**
         * Stores both inputs under the private keys that the lazy properties above read back.
         */
        fun newInstance(
            originalAmount: Long,
            currency: CurrencyId
        ) = TippingOfferFragment().apply {
            arguments = Bundle().apply {
                putLong(REQUEST_EXTRA_ORIGINAL_AMOUNT, originalAmount)
                putSerializable(REQUEST_EXTRA_CURRENCY, currency)
            }
        }
    }
}
