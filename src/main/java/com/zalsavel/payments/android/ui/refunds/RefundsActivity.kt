/*
 * Shows a confirmation screen for refunding a card payment and hands the outcome back to the
 * caller as an activity result. IntentBuilder packs a RefundInfo and optional tax amount, receipt
 * number and toolbar color into intent extras. Absent numbers are stored as sentinel values, and
 * the activity reads every extra back on each access. onCreate presets a Canceled result, fills
 * the header and footer rows and starts observing the view model, while onStart and onStop send
 * Start and Stop intents. Each state change updates the confirm button and back handling, and
 * Failed or Completed overwrite the result and finish the screen.
 */
package com.zalsavel.payments.android.ui.refunds

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.text.HtmlCompat
import androidx.lifecycle.Observer
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import com.zalsavel.payments.android.models.refunds.PaymentRefundsViewModel
import com.zalsavel.payments.android.payment.TransactionReference
import com.zalsavel.payments.android.payment.refunds.CardPaymentPayload
import com.zalsavel.payments.android.payment.refunds.RefundInfo
import com.zalsavel.payments.android.ui.R
import com.zalsavel.payments.android.ui.util.formatCurrency
import com.zalsavel.payments.android.ui.util.getDingbatForCardType
import java.text.DateFormat
import java.util.Currency
import java.util.Date

internal class RefundsActivity : AppCompatActivity() {

    class IntentBuilder(
        private val context: Context
    ) {

        private var cardPayment: CardPaymentPayload? = null
        private var reference: TransactionReference? = null
        private var receiptNumber: String? = null
        private var taxAmount: Long? = null
        private var refundAmount: Long? = null
        /**
         * Int.MIN_VALUE means no color was set, because getVerifyToolbarColor turns that exact
         * value back into null, so it can never be passed as a real color.
         */
        private var verifyToolbarColor: Int = Int.MIN_VALUE

        fun cardPayment(value: CardPaymentPayload) = apply { cardPayment = value }
        fun receiptNumber(value: String?) = apply { receiptNumber = value }
        fun refundAmount(value: Long) = apply { refundAmount = value }
        fun reference(value: TransactionReference) = apply { reference = value }
        fun taxAmount(value: Long) = apply { taxAmount = value }
        fun toolbarColor(value: Int) = apply { verifyToolbarColor = value }

        /**
         * requireNotNull throws IllegalArgumentException when the card payment or reference was
         * never set. Without a refundAmount call the whole payment is refunded: a payment of 2500
         * with no refundAmount gives a RefundInfo amount of 2500.
         */
        fun build(): Intent {

            val nonNullCardPayment = requireNotNull(cardPayment) { "Card payment must be specified" }
            val nonNullReference = requireNotNull(reference) { "Reference must be specified" }

            val cardPaymentPayloadWrapper = RefundInfo.Builder(nonNullCardPayment)
                .reference(nonNullReference)
                .amount(refundAmount ?: nonNullCardPayment.amount)
                .build()

            return Intent(context, RefundsActivity::class.java)
                .apply {
                    putExtra(REQUEST_EXTRA_REFUND_INFO, cardPaymentPayloadWrapper)
                    // A long extra cannot hold null, so a missing tax amount is written as -1 and
                    // getTaxAmount maps it back to null, which means a real tax of -1 cannot be
                    // passed.
                    putExtra(REQUEST_EXTRA_TAX_AMOUNT, taxAmount ?: -1L)
                    putExtra(REQUEST_EXTRA_RECEIPT_NUMBER, receiptNumber)
                    putExtra(REQUEST_EXTRA_VERIFY_TOOLBAR_COLOR, verifyToolbarColor)
                }
        }
    }

    private val viewModel: RefundsViewModel by viewModels()

    private lateinit var taxDescTextView: TextView
    private lateinit var taxAmountTextView: TextView
    private lateinit var amountTextView: TextView
    private lateinit var amountDescTextView: TextView

    private lateinit var confirmRefundButton: Button

    private lateinit var dateInfoContainer: View
    private lateinit var cardInfoContainer: View
    private lateinit var receiptInfoContainer: View

    private lateinit var toolbar: Toolbar

    /**
     * Parses the extra again on every call, so each of the repeated calls in onCreate and onStart
     * reads the same stored value; it throws if the extra is absent.
     */
    private fun getRefundInfo(): RefundInfo {
        return intent.getParcelableExtra(REQUEST_EXTRA_REFUND_INFO)
            ?: throw IllegalArgumentException("Card payment must be specified")
    }

    // -1 marks a missing tax amount
    private fun getTaxAmount(): Long? {
        val value = intent.getLongExtra(REQUEST_EXTRA_TAX_AMOUNT, -1L)
        return if (value != -1L) value else null
    }

    private fun getReceiptNumber(): String? {
        return intent.getStringExtra(REQUEST_EXTRA_RECEIPT_NUMBER)
    }

    private fun getVerifyToolbarColor(): Int? {
        val value = intent.getIntExtra(REQUEST_EXTRA_VERIFY_TOOLBAR_COLOR, Int.MIN_VALUE)
        return if (value != Int.MIN_VALUE) value else null
    }

    /**
     * Starts false, so back presses are ignored until the first observed state. The observer then
     * keeps it false only while Refunding, so the user cannot leave during a refund. Toolbar
     * navigation also goes through onBackPressed.
     */
    private var isBackButtonEnabled = false
    override fun onBackPressed() {
        if (isBackButtonEnabled) {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (resources.getBoolean(R.bool.payment_is_portrait_only)) {
            requestedOrientation = SCREEN_ORIENTATION_PORTRAIT
        }

        // Set before anything else so that leaving by back or any other finish reports Canceled
        // together with the request extras; only onFailed and onCompleted replace it.
        prepareResult(RefundResult.Canceled())

        setContentView(R.layout.refunds_activity)

        taxDescTextView = findViewById(R.id.refunds_tax)
        taxAmountTextView = findViewById(R.id.refunds_tax_amount)
        amountTextView = findViewById(R.id.refunds_amount)
        amountDescTextView = findViewById(R.id.refunds_amount_description)
        confirmRefundButton = findViewById(R.id.refunds_button_confirm)

        dateInfoContainer = findViewById(R.id.refunds_info_container_date)
        cardInfoContainer = findViewById(R.id.refunds_info_container_card)
        receiptInfoContainer = findViewById(R.id.refunds_info_container_receipt)

        toolbar = findViewById(R.id.toolbar)

        prepareHeader(
            getRefundInfo().cardPayment.currency,
            getRefundInfo().amount,
            getRefundInfo().cardPayment.amount,
            getTaxAmount()
        )
        prepareFooter(
            getRefundInfo().cardPayment.date,
            getRefundInfo().cardPayment.cardLastDigits,
            getRefundInfo().cardPayment.cardType,
            getReceiptNumber()
        )

        // Stays disabled until the observer receives WaitingConfirmation.
        confirmRefundButton.isEnabled = false
        confirmRefundButton.setOnClickListener {
            // Passes this activity and the optional toolbar color along with the confirm request.
            viewModel.viewIntent(PaymentRefundsViewModel.ViewIntent.Confirm(this, getVerifyToolbarColor()))
        }

        toolbar.setNavigationOnClickListener { onBackPressed() }

        // The observer is tied to this activity's lifecycle, so state updates only reach it while
        // the activity is active.
        viewModel.state.observe(this, observer)
    }

    override fun onStart() {
        super.onStart()
        // Sent on every start and paired with Stop in onStop, so the view model is started again
        // each time the screen comes back into view.
        viewModel.viewIntent(PaymentRefundsViewModel.ViewIntent.Start(getRefundInfo()))
    }

    override fun onStop() {
        super.onStop()
        viewModel.viewIntent(PaymentRefundsViewModel.ViewIntent.Stop)
    }

    /**
     * Both amounts are formatted with the payment's currency. The description string is expected
     * to contain two %@ markers, filled in order: first the refund amount, then the original
     * amount, each bolded and parsed as HTML. A refund of 1000 on a 2500 payment puts the 1000
     * text first and the 2500 text second. The tax row and its label appear only when a tax amount
     * was supplied.
     */
    private fun prepareHeader(currency: Currency, amount: Long, original: Long, taxAmount: Long?) {
        val refundAmount = formatCurrency(currency, amount)
        val originalAmount = formatCurrency(currency, original)

        amountTextView.text = refundAmount
        amountDescTextView.text = HtmlCompat.fromHtml(
            getString(R.string.refunds_amount_description)
                .replaceFirst("%@", "<b>$refundAmount</b>")
                .replaceFirst("%@", "<b>$originalAmount</b>"),
            HtmlCompat.FROM_HTML_MODE_COMPACT
        )

        if (taxAmount != null) {
            taxAmountTextView.text = formatCurrency(currency, taxAmount)
            taxAmountTextView.visibility = View.VISIBLE
            taxDescTextView.visibility = View.VISIBLE
        } else {
            taxAmountTextView.visibility = View.GONE
            taxDescTextView.visibility = View.GONE
        }
    }

    /**
     * Each of the three rows appears only when its value is non-null; otherwise its container is
     * hidden. The date uses a long date and a short time in the default locale.
     */
    private fun prepareFooter(date: Date?, cardLastDigits: String?, cardType: String?, receiptNumber: String?) {
        if (date != null) {
            val timeFormat = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT)

            val iconTime = VectorDrawableCompat.create(resources, R.drawable.otto_icon_symbols_date_m, theme)
            val label = getString(R.string.refunds_date)
            val time = timeFormat.format(date)

            addInfoItem(dateInfoContainer, iconTime, null, label, time)
        } else {
            dateInfoContainer.visibility = View.GONE
        }

        if (cardLastDigits != null) {
            val iconCard = VectorDrawableCompat.create(resources, R.drawable.otto_icon_symbols_card_m, theme)

            // The card type chooses the end icon and also becomes that icon's content description,
            // so a null type gives no description.
            val cardTypeDingbat = VectorDrawableCompat.create(resources, getDingbatForCardType(cardType), theme)
            val iconCardTypeDingbatWithDescription = DrawableWithDescription(cardType, cardTypeDingbat)

            val label = getString(R.string.refunds_card)
            // Four bullet characters, a space, then the stored digits, so "1234" gives "••••
            // 1234".
            val content = "\u2022\u2022\u2022\u2022 $cardLastDigits"

            addInfoItem(cardInfoContainer, iconCard, iconCardTypeDingbatWithDescription, label, content)
        } else {
            cardInfoContainer.visibility = View.GONE
        }

        if (receiptNumber != null) {
            val iconReceipt = VectorDrawableCompat.create(resources, R.drawable.otto_icon_symbols_receipt_m, theme)
            val label = getString(R.string.refunds_receipt_number)

            addInfoItem(receiptInfoContainer, iconReceipt, null, label, receiptNumber)
        } else {
            receiptInfoContainer.visibility = View.GONE
        }
    }

    data class DrawableWithDescription(val contentDescription: String?, val icon: Drawable?)

    /**
     * Looks up the child views inside the given container, so each container must hold those four
     * ids. It makes the container visible, sets the title, content and start icon, and shows the
     * end icon only when rightIcon is non-null.
     */
    private fun addInfoItem(
        itemView: View,
        leftIcon: Drawable?,
        rightIcon: DrawableWithDescription?,
        text: String,
        content: String?
    ) {
        val iconStartImageView = itemView.findViewById<ImageView>(R.id.refunds_info_item_icon_start)
        val iconEndImageView = itemView.findViewById<ImageView>(R.id.refunds_info_item_icon_end)
        val titleTextView = itemView.findViewById<TextView>(R.id.refunds_info_item_title)
        val contentTextView = itemView.findViewById<TextView>(R.id.refunds_info_item_content)

        itemView.visibility = View.VISIBLE
        titleTextView.text = text
        contentTextView.text = content

        iconStartImageView.setImageDrawable(leftIcon)
        iconEndImageView.setImageDrawable(rightIcon?.icon)
        iconEndImageView.contentDescription = rightIcon?.contentDescription
        iconEndImageView.visibility = when {
            rightIcon != null -> View.VISIBLE
            else -> View.GONE
        }
    }

    /**
     * Known states are dispatched to their handlers and any other state is ignored. Back is
     * enabled for every state except Refunding, including states that are ignored.
     */
    private val observer = Observer<PaymentRefundsViewModel.State> { state ->

        when (state) {
            is PaymentRefundsViewModel.State.WaitingConfirmation -> onWaitingConfirmation()
            is PaymentRefundsViewModel.State.Refunding -> onRefunding()
            is PaymentRefundsViewModel.State.Failed -> onFailed(state)
            is PaymentRefundsViewModel.State.Completed -> onCompleted(state)
            else -> {}
        }

        isBackButtonEnabled = when (state) {
            is PaymentRefundsViewModel.State.Refunding -> false
            else -> true
        }
    }

    private fun onWaitingConfirmation() {
        confirmRefundButton.setText(R.string.refunds_confirm_button)
        confirmRefundButton.isEnabled = true
    }

    private fun onRefunding() {
        confirmRefundButton.setText(R.string.refunds_confirm_button_please_wait)
        confirmRefundButton.isEnabled = false
    }

    /**
     * Replaces the preset Canceled result with the failure reason, then closes the screen.
     */
    private fun onFailed(state: PaymentRefundsViewModel.State.Failed) {
        prepareResult(RefundResult.Failed(state.reason))
        finish()
    }

    /**
     * Replaces the preset result with the completed payload, then closes the screen.
     */
    private fun onCompleted(state: PaymentRefundsViewModel.State.Completed) {
        prepareResult(RefundResult.Completed(state.payload))
        finish()
    }

    /**
     * The result code is always RESULT_OK, so the caller tells outcomes apart by the RefundResult
     * payload. The original request extras are echoed back so the caller can match the result to
     * its request.
     */
    private fun prepareResult(result: RefundResult) {
        val intent = Intent()
        intent.putExtra(RESULT_EXTRA_REQUEST, getIntent().extras)
        intent.putExtra(RESULT_EXTRA_PAYLOAD, result)
        setResult(RESULT_OK, intent)
    }

    /**
     * Intent extra keys shared by IntentBuilder, the getters and prepareResult.
     */
    companion object {

        const val REQUEST_EXTRA_REFUND_INFO = "RefundsActivity::Request::CardPayment"
        const val REQUEST_EXTRA_TAX_AMOUNT = "RefundsActivity::Request::TaxAmount"
        const val REQUEST_EXTRA_RECEIPT_NUMBER = "RefundsActivity::Request::ReceiptNumber"
        const val REQUEST_EXTRA_VERIFY_TOOLBAR_COLOR = "RefundsActivity::Request::VerifyToolbarColor"

        const val RESULT_EXTRA_REQUEST = "RefundsActivity::Result::Request"
        const val RESULT_EXTRA_PAYLOAD = "RefundsActivity::Result::Payload"
    }
}
