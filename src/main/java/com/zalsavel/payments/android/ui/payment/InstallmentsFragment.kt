/*
 * Shows a payment's installment and account choices as a grid of buttons and reports the tapped
 * option back as a view intent. onSelectInstallment receives the state and picks one of three item
 * layouts from how many distinct card types and installment counts the options hold. It then fills
 * the total amount and installs an Adapter whose GridLayoutManager makes each button span a full
 * or half row. onViewCreated must run first, because it binds the list and total views that
 * onSelectInstallment writes to. It also shrinks the total amount's font as the app bar collapses,
 * and sets the collapsing toolbar's height once the view has been measured.
 */
package com.zalsavel.payments.android.ui.payment

import android.content.Context
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.TextView.BufferType
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.core.text.HtmlCompat.FROM_HTML_MODE_LEGACY
import androidx.core.widget.TextViewCompat
import androidx.interpolator.view.animation.FastOutLinearInInterpolator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.zalsavel.payments.android.models.payment.PaymentViewModel.State
import com.zalsavel.payments.android.models.payment.PaymentViewModel.ViewIntent
import com.zalsavel.payments.android.payment.CardType
import com.zalsavel.payments.android.payment.InstallmentOption
import com.zalsavel.payments.android.payment.TransactionInfo
import com.zalsavel.payments.android.ui.R
import com.zalsavel.payments.android.ui.util.formatCurrency
import java.util.concurrent.TimeUnit
import kotlin.math.abs

class InstallmentsFragment : PaymentFragment() {

    /**
     * The companion object is itself a no-argument function type, so it can be passed wherever a
     * () -> InstallmentsFragment factory is expected, and Factory() builds a new fragment.
     */
    companion object Factory : () -> InstallmentsFragment {
        override fun invoke() = InstallmentsFragment()
    }

    /**
     * Assigned in onViewCreated; reading either field before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var list: RecyclerView
    private lateinit var totalAmount: TextView

    /**
     * Used when the options differ only by card type: a header, then a debit button, then a credit
     * button. Each first call throws NoSuchElementException if no option of that card type exists.
     */
    private fun onSelectAccount(options: List<InstallmentOption>): List<Adapter.Item> {
        return buildList {
            add(Adapter.Item.SectionHeader(getString(R.string.one_installment)))
            options.first { it.cardType == CardType.Debit }.let { option ->
                add(Adapter.Item.FullSizeButton(option, getString(R.string.account_type_selection_debit)))
                options.first { it.cardType == CardType.Credit }.let { option ->
                    add(Adapter.Item.FullSizeButton(option, getString(R.string.account_type_selection_credit)))
                }
            }
        }
    }

    /**
     * Used when both card types and installment counts vary: single-installment debit and credit
     * buttons, then a second header and one half-width button for every option with more than one
     * installment, whatever its card type.
     */
    private fun onSelectAccountAndInstallments(info: TransactionInfo, options: List<InstallmentOption>): List<Adapter.Item> {
        return buildList {
            add(Adapter.Item.SectionHeader(getString(R.string.one_installment)))
            options.first { it.cardType == CardType.Debit && it.installments == 1 }.let { option ->
                add(Adapter.Item.FullSizeButton(option, getString(R.string.account_type_selection_debit)))
                options.first { it.cardType == CardType.Credit && it.installments == 1 }.let { option ->
                    add(Adapter.Item.FullSizeButton(option, getString(R.string.account_type_selection_credit)))
                    add(Adapter.Item.SectionHeader(getString(R.string.installments_title)))
                    options.filter { it.installments > 1 }.map { option ->
                        val text = "${option.installments} x ${formatCurrency(info.currency, info.amount / option.installments)}"
                        // The span starts right after the "N x " prefix, so only the amount part
                        // is drawn in textSecondary. For "3 x 100" the prefix is 4 characters
                        // long, so the colored part runs from index 4 to the end.
                        val spanned = SpannableStringBuilder(HtmlCompat.fromHtml(text, FROM_HTML_MODE_LEGACY)).apply {
                            setSpan(
                                ForegroundColorSpan(ContextCompat.getColor(requireContext(), R.color.textSecondary)),
                                "${option.installments} x ".length,
                                text.length,
                                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                            )
                        }
                        // SPANNABLE is passed so that setText keeps the color span on the button.
                        Adapter.Item.HalfSizeButton(option, spanned, BufferType.SPANNABLE)
                    }.also { addAll(it) }
                }
            }
        }
    }

    /**
     * Used when only one card type exists: a full-width one-installment button with no header
     * above it, then the installments header and the half-width multi-installment buttons.
     */
    private fun onSelectInstallments(info: TransactionInfo, options: List<InstallmentOption>): List<Adapter.Item> {
        return buildList {
            options.first { it.installments == 1 }.let { option ->
                add(Adapter.Item.FullSizeButton(option, getString(R.string.one_installment)))
                add(Adapter.Item.SectionHeader(getString(R.string.installments_title)))
                options.filter { it.installments > 1 }.map { option ->
                    val text = "${option.installments} x ${formatCurrency(info.currency, info.amount / option.installments)}"
                    val spanned = SpannableStringBuilder(HtmlCompat.fromHtml(text, FROM_HTML_MODE_LEGACY)).apply {
                        setSpan(
                            ForegroundColorSpan(ContextCompat.getColor(requireContext(), R.color.textSecondary)),
                            "${option.installments} x ".length,
                            text.length,
                            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                        )
                    }
                    Adapter.Item.HalfSizeButton(option, spanned, BufferType.SPANNABLE)
                }.also { addAll(it) }
            }
        }
    }

    /**
     * Sizes are in pixels with a 1 px step. The upper autosize bound is the target clamped to at
     * least min + 1, because the autosize API rejects a maximum that is not above the minimum.
     * With min 20 and max 40, a target of 10 gives 21 and a target of 30 gives 30.
     */
    private fun setAutoSizeText(textView: TextView, minSize: Float, maxSize: Float, targetSize: Float) {
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
            textView,
            minSize.toInt(),
            targetSize.toInt().coerceIn(minSize.toInt() + 1, maxSize.toInt()),
            1, TypedValue.COMPLEX_UNIT_PX
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Holds the enter transition for up to one second. onSelectInstallment starts it as soon
        // as the list is filled.
        postponeEnterTransition(1, TimeUnit.SECONDS)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.payment_fragment_installments, container, false)
    }

    override fun onSelectInstallment(state: State.SelectInstallment) {

        // Counting distinct values picks the layout. For example, debit×1, credit×1 and credit×3
        // give two card types and two counts, which selects the account-and-installments layout. A
        // single type with a single count reaches the AssertionError.
        val isManyAccount = state.options.map { it.cardType }.toSet().size > 1
        val isManyInstallments = state.options.map { it.installments }.toSet().size > 1

        val items = when (isManyAccount to isManyInstallments) {
            true to true -> onSelectAccountAndInstallments(state.info, state.options)
            false to true -> onSelectInstallments(state.info, state.options)
            true to false -> onSelectAccount(state.options)
            else -> throw AssertionError("Not supported state")
        }

        totalAmount.text = formatCurrency(state.info.currency, state.info.amount)

        // A new adapter and layout manager are built for every state, and a tap on any button
        // sends SelectInstallment with that button's option.
        Adapter(requireContext(), items) { option ->
            viewIntent(ViewIntent.SelectInstallment(option))
        }.also { adapter ->
            list.layoutManager = adapter.layoutManager
            list.adapter = adapter
        }

        startPostponedEnterTransition()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        list = view.findViewById(R.id.listInstallmentsOptions)
        totalAmount = view.findViewById(R.id.totalAmount)
        // Reads a fractional value from an integer resource through TypedValue. It is later
        // multiplied by the fragment height to size the collapsing toolbar.
        val listGuideDelta = TypedValue().apply {
            requireContext().resources.getValue(R.integer.guide_line_outer_area_bottom, this, true)
        }.float

        val maxTotalAmountFontSize = requireContext().resources.getDimension(R.dimen.installments_font_size_max)
        val minTotalAmountFontSize = requireContext().resources.getDimension(R.dimen.installments_font_size_min)

        val totalText = view.findViewById<TextView>(R.id.totalHeader)
        val layoutTotalAmount = view.findViewById<AppBarLayout>(R.id.appBarLayout)
        val collapsingToolbar = view.findViewById<CollapsingToolbarLayout>(R.id.collapsingToolbar)
        val backButton = view.findViewById<View>(R.id.backButton)

        val interpolator = FastOutLinearInInterpolator()

        // Once the remaining app bar height drops below the back button area, the header hides
        // and the total amount shrinks along with the collapse.
        layoutTotalAmount.addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {
            // Example: a scroll range of 300 and an offset of -250 leave 50 px of bar, and an 80
            // px back button gives a threshold of 100. Since 50 is below the threshold, the header
            // is hidden and the font target becomes the interpolation of 0.5 times the maximum
            // size.
            override fun onOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {
                val collapsed = abs(verticalOffset.toFloat())
                val remains = layoutTotalAmount.totalScrollRange - collapsed
                val threshold = backButton.height * 1.25f
                if (remains >= threshold) {
                    totalText.visibility = View.VISIBLE
                    setAutoSizeText(totalAmount, minTotalAmountFontSize, maxTotalAmountFontSize, maxTotalAmountFontSize)
                } else {
                    totalText.visibility = View.INVISIBLE
                    val ratio = remains / threshold
                    val fontScale = interpolator.getInterpolation(ratio)
                    setAutoSizeText(totalAmount, minTotalAmountFontSize, maxTotalAmountFontSize, fontScale * maxTotalAmountFontSize)
                }
            }
        })

        backButton.setOnClickListener {
            viewIntent(ViewIntent.Cancel)
        }

        // Posted so that view.height has been measured before it is used; at this point in
        // onViewCreated the height is not yet known.
        view.post {
            val maxTotalLayoutHeight = view.height * listGuideDelta
            collapsingToolbar.layoutParams = collapsingToolbar.layoutParams.apply {
                height = maxTotalLayoutHeight.toInt()
            }
            collapsingToolbar.requestLayout()
        }
    }

    class Adapter(
        val context: Context,
        val items: List<Item>,
        val onSelect: (InstallmentOption) -> Unit
    ) : RecyclerView.Adapter<Adapter.ViewHolder>() {

        /**
         * A two-span grid in which full-width buttons and headers take both spans and half-width
         * buttons take one, so the multi-installment buttons sit two to a row.
         */
        val layoutManager: RecyclerView.LayoutManager = GridLayoutManager(context, 2).also { manager ->
            manager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int = when (getItemViewType(position)) {
                    0 -> 2
                    1 -> 1
                    2 -> 2
                    else -> throw AssertionError("Unknown viewType ${getItemViewType(position)}")
                }
            }
        }

        override fun getItemCount() = items.size

        /**
         * The view type comes from each Item subclass (0 full, 1 half, 2 header). The span lookup
         * and onCreateViewHolder must use the same numbers.
         */
        override fun getItemViewType(position: Int): Int = items[position].viewType

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            when (val item = items[position]) {
                is Item.FullSizeButton -> holder.content.onButton(item.text, item.textType, item.option)
                is Item.HalfSizeButton -> holder.content.onButton(item.text, item.textType, item.option)
                is Item.SectionHeader -> holder.content.onHeader(item.text, item.textType)
            }
        }

        /**
         * The click listener is set again on each bind, so a recycled view always reports the
         * option of the item it currently shows.
         */
        private fun TextView.onButton(text: CharSequence, bufferType: BufferType, option: InstallmentOption) {
            setOnClickListener {
                onSelect.invoke(option)
            }
            setText(text, bufferType)
        }

        private fun TextView.onHeader(text: CharSequence, bufferType: BufferType) {
            setText(text, bufferType)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val layout = when (viewType) {
                // Full- and half-width buttons share one layout; only their span count makes their
                // widths differ.
                0 -> R.layout.payment_item_installment_option
                1 -> R.layout.payment_item_installment_option
                2 -> R.layout.payment_item_installment_header
                else -> throw AssertionError("Unknown viewType $viewType")
            }
            val view = View.inflate(context, layout, null)
            return ViewHolder(view)
        }

        class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val content: TextView = view.findViewById(R.id.content)
        }

        /**
         * Each subclass fixes its view type through the constructor, so an item's type cannot
         * change after it is created.
         */
        sealed class Item(val viewType: Int) {
            class FullSizeButton(
                val option: InstallmentOption,
                val text: CharSequence,
                val textType: BufferType = BufferType.NORMAL
            ) : Item(0)

            class HalfSizeButton(
                val option: InstallmentOption,
                val text: CharSequence,
                val textType: BufferType = BufferType.NORMAL
            ) : Item(1)

            class SectionHeader(
                val text: CharSequence,
                val textType: BufferType = BufferType.NORMAL
            ) : Item(2)
        }
    }
}
