/*
 * Shows the confirmation screen for refunding a QR-code payment, driven by the view model's state.
 * onViewCreated binds the views, sets up the footer list, and wires the confirm button and toolbar
 * navigation to the view model, then observes state. Ready and Refunding both rebuild the amount
 * header and the footer, and differ only in whether the confirm button is enabled and in its
 * label. Subclasses supply the view model and the footer rows.
 */
package com.zalsavel.android.qrc.ui.refund

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.DrawableRes
import androidx.appcompat.widget.Toolbar
import androidx.core.text.HtmlCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.zalsavel.android.qrc.model.QrcPayment
import com.zalsavel.android.qrc.refund.RefundType
import com.zalsavel.android.qrc.sdk.api.R
import com.zalsavel.ui.components.totalamount.OttoTotalAmountComponent
import com.zalsavel.ui.text.CurrencyFormatter

import java.util.Currency
import java.util.Locale

abstract class QrcRefundFragment : Fragment() {

    private lateinit var amountDescTextView: TextView
    private lateinit var amountTextView: OttoTotalAmountComponent
    private lateinit var confirmRefundButton: Button
    private lateinit var footerContainer: RecyclerView
    private lateinit var toolbar: Toolbar
    /**
     * Built on the first header render from that payment's currency, then reused for later states.
     */
    private var formatter: CurrencyFormatter? = null
    private lateinit var adapter: Adapter
    abstract val viewModel: QrcRefundViewModel

    /**
     * Called on every Ready or Refunding state; the returned list replaces the whole footer.
     */
    abstract fun onCreateFooterItems(payment: QrcPayment): List<FooterItem>

    private fun onReady(state: QrcRefundViewModel.State.Ready) {
        prepareHeader(state.payment)
        prepareFooter(state.payment)
        confirmRefundButton.apply {
            isEnabled = true
            text = getString(R.string.qrc_refunds_confirm_button)
        }
    }

    private fun onRefunding(state: QrcRefundViewModel.State.Refunding) {
        prepareHeader(state.payment)
        prepareFooter(state.payment)
        confirmRefundButton.apply {
            isEnabled = false
            text = getString(R.string.qrc_refunds_confirm_button_please_wait)
        }
    }

    private fun prepareFooter(payment: QrcPayment) {
        val footerItems = onCreateFooterItems(payment)
        adapter.content = footerItems
    }

    private fun prepareHeader(payment: QrcPayment) {
        val request = viewModel.request
        val formatter = formatter ?: CurrencyFormatter.Builder()
            .currency(toCurrency(payment.currency))
            .locale(Locale.getDefault())
            .build().also { this.formatter = it }

        // Full refunds the whole payment and Partial refunds its own amount. For example, a 1000
        // payment with Partial 250 shows -250 as the main amount, with 250 and 1000 in the
        // description.
        val refundAmount: Long = when (val refundType = request.refundType) {
            is RefundType.Full -> payment.amount
            is RefundType.Partial -> refundType.amount
        }
        // Negated so the refund is shown as an outgoing amount.
        amountTextView.setOttoAmount(formatter.formatAsOttoAmount(-1 * refundAmount))

        val vatAmount = payment.commission?.vatAmount
        // The tax line is set only when VAT is non-zero. Nothing here clears it, so it stays for
        // later states.
        if (vatAmount != null && vatAmount != 0L) {
            amountTextView.secondaryTextBottom = getString(R.string.qrc_refunds_taxes, formatter.format(vatAmount))
        }

        // The resource uses %@ placeholders instead of Android format specifiers, so they are
        // filled in order by hand: the refund amount first, then the payment amount. Each is
        // wrapped in bold tags that fromHtml renders.
        val description = getString(R.string.qrc_refunds_amount_description)
            .replaceFirst("%@", "<b>${formatter.format(refundAmount)}</b>")
            .replaceFirst("%@", "<b>${formatter.format(payment.amount)}</b>")

        amountDescTextView.text = HtmlCompat.fromHtml(description, HtmlCompat.FROM_HTML_MODE_COMPACT)
    }

    /**
     * Falls back to the default locale's currency, because getInstance throws for a null code or
     * one it does not know.
     */
    private fun toCurrency(currencyCode: String?): Currency {
        return try {
            Currency.getInstance(currencyCode)
        } catch (e: Exception) {
            Currency.getInstance(Locale.getDefault())
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.qrc_refund_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        amountTextView = view.findViewById(R.id.qrc_refund_amount)
        amountDescTextView = view.findViewById(R.id.qrc_refund_amount_description)
        confirmRefundButton = view.findViewById(R.id.qrc_refund_button_confirm)
        footerContainer = view.findViewById(R.id.qrc_refund_info_container)
        toolbar = view.findViewById(R.id.toolbar)

        toolbar.setTitle(R.string.qrc_refunds_toolbar_title)
        adapter = Adapter(layoutInflater)
        footerContainer.adapter = adapter
        footerContainer.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)

        // Stays disabled until the first Ready state, so confirm cannot be clicked before the
        // payment is shown.
        confirmRefundButton.isEnabled = false
        confirmRefundButton.setOnClickListener {
            viewModel.onConfirmClick(requireActivity())
        }

        toolbar.setNavigationOnClickListener {
            viewModel.onBackPressed()
        }

        // Bound to viewLifecycleOwner, so observation ends with the view. States other than Ready
        // and Refunding leave the screen as it is.
        viewModel.state.observe(viewLifecycleOwner, Observer { state ->
            when(state) {
                is QrcRefundViewModel.State.Ready -> onReady(state)
                is QrcRefundViewModel.State.Refunding -> onRefunding(state)
                else -> {}
            }
        })
    }

    class FooterItem(@DrawableRes val icon: Int, val title: String, val content: String)

    class Adapter(private val inflater: LayoutInflater) : RecyclerView.Adapter<ViewHolder>() {

        /**
         * Each new list redraws every row through notifyDataSetChanged.
         */
        var content: List<FooterItem> = emptyList()
            set(value) {
                field = value
                notifyDataSetChanged()
            }

        override fun getItemCount(): Int = content.size

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val item = content[position]
            holder.apply {
                icon.setImageResource(item.icon)
                title.setText(item.title)
                content.setText(item.content)
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = inflater.inflate(R.layout.qrc_refund_info_item, parent, false)
            return ViewHolder(view)
        }

    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val icon: ImageView = view.findViewById(R.id.refunds_info_item_icon_start)
        val title: TextView = view.findViewById(R.id.refunds_info_item_title)
        val content: TextView = view.findViewById(R.id.refunds_info_item_content)
    }

}
