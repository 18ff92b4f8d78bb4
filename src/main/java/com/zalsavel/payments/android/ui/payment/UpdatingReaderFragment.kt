/*
 * Shows a card reader's update screen (reader picture, progress bar, percentage text, status line
 * and optional alternate-payment controls) for three view-model states: updating, rebooting and
 * update failed. Each state callback sets every one of these widgets, so the screen looks the same
 * whichever state came before. Views and the alternate-payments flag are set up in onViewCreated,
 * so the callbacks rely on running after it. Each callback also releases the enter transition that
 * onCreate postpones.
 */
package com.zalsavel.payments.android.ui.payment

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import com.zalsavel.payments.android.models.payment.PaymentViewModel
import com.zalsavel.payments.android.readers.core.resources.toReaderResources
import com.zalsavel.payments.android.ui.R
import java.util.concurrent.TimeUnit
import kotlin.jvm.functions.Function0

/**
 * This is the fragment that will be used to display the spinner for the updating reader state.
 */
internal class UpdatingReaderFragment : PaymentFragment() {

    /**
     * The companion is itself a function that returns a new fragment, so it can be passed wherever
     * a () -> UpdatingReaderFragment factory is expected.
     */
    companion object Factory : () -> UpdatingReaderFragment {
        override fun invoke() = UpdatingReaderFragment()
    }

    /**
     * These lateinit views are assigned in onViewCreated. Touching them earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var readerImage: ImageView
    private lateinit var progressBar: ProgressBar
    private lateinit var progressText: TextView
    private lateinit var statusText: TextView
    private lateinit var alternatePaymentsLabel: View
    private lateinit var alternatePaymentsButton: View
    /**
     * Stays false until onViewCreated reads it from the activity's intent.
     */
    private var hasAlternatePaymentMethods: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The enter transition waits until a state callback calls startPostponedEnterTransition,
        // or one second passes. This stops the fragment from animating in before its widgets are
        // filled.
        postponeEnterTransition(1, TimeUnit.SECONDS)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(
            R.layout.payment_fragment_updating_reader,
            container,
            false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        readerImage = view.findViewById(R.id.payment_updating_reader_image)
        progressBar = view.findViewById(R.id.payment_updating_progress)
        progressText = view.findViewById(R.id.payment_updating_progress_value)
        statusText = view.findViewById(R.id.payment_updating_status_text)
        alternatePaymentsLabel = view.findViewById(R.id.payment_updating_hint)
        alternatePaymentsButton = view.findViewById(R.id.payment_updating_alternate_payments)

        // Choosing another payment method is sent as a Cancel intent, the same intent the back
        // button sends.
        alternatePaymentsButton.setOnClickListener {
            viewIntent(PaymentViewModel.ViewIntent.Cancel)
        }

        view.findViewById<View>(R.id.back_button).setOnClickListener {
            viewIntent(PaymentViewModel.ViewIntent.Cancel)
        }

        // If the extra is missing the value is false, which hides the alternate-payment label and
        // button in every state.
        hasAlternatePaymentMethods =
            requireActivity().intent.getBooleanExtra("CardPaymentActivity::Request::HasAlternatePaymentMethods", false)
    }

    override fun onUpdateFailed(state: PaymentViewModel.State.UpdateFailed) {
        // The reader picture is chosen from the reader's model and colour.
        val resources = state.cardReaderInfo.model.toReaderResources(
            state.cardReaderInfo.color
        )
        readerImage.setImageResource(resources.image)
        // No progress is known after a failure, so the bar spins indeterminately with progress
        // reset to 0. The tint is a muted background colour instead of the brand colour.
        progressBar.isIndeterminate = true
        progressBar.progress = 0
        progressBar.setTint(R.color.backgroundGroupedSecondary)
        // INVISIBLE rather than GONE keeps the text's space in the layout, so nearby views don't
        // shift between states.
        progressText.visibility = View.INVISIBLE
        statusText.setText(R.string.reader_update_fail_subtitle_network)
        statusText.setTextColor(ContextCompat.getColor(requireContext(), R.color.textError))
        // Both branches set visibility, so a value left by an earlier callback never lingers.
        if (hasAlternatePaymentMethods) {
            alternatePaymentsButton.visibility = View.VISIBLE
            alternatePaymentsLabel.visibility = View.VISIBLE
        } else {
            alternatePaymentsButton.visibility = View.GONE
            alternatePaymentsLabel.visibility = View.GONE
        }
        startPostponedEnterTransition()
    }

    override fun onReaderUpdating(state: PaymentViewModel.State.ReaderUpdating) {
        val resources = state.cardReaderInfo.model.toReaderResources(
            state.cardReaderInfo.color
        )
        readerImage.setImageResource(resources.image)
        progressBar.isIndeterminate = false
        // The same value drives the bar and the label. For example, progress 42 sets the bar to 42
        // and formats R.string.percentage with 42.
        progressBar.progress = state.progress
        progressBar.setTint(R.color.brandLilac)
        progressText.text = getString(R.string.percentage, state.progress)
        progressText.visibility = View.VISIBLE
        statusText.setText(R.string.reader_update_payment_description)
        statusText.setTextColor(ContextCompat.getColor(requireContext(), R.color.textSecondary))
        if (hasAlternatePaymentMethods) {
            alternatePaymentsButton.visibility = View.VISIBLE
            alternatePaymentsLabel.visibility = View.VISIBLE
        } else {
            alternatePaymentsButton.visibility = View.GONE
            alternatePaymentsLabel.visibility = View.GONE
        }
        startPostponedEnterTransition()
    }

    override fun onReaderRebooting(state: PaymentViewModel.State.ReaderRebooting) {
        val resources = state.cardReaderInfo.model.toReaderResources(
            state.cardReaderInfo.color
        )
        readerImage.setImageResource(resources.image)
        // While the reader reboots the bar spins indeterminately in the brand tint, and the
        // percentage text is hidden.
        progressBar.isIndeterminate = true
        progressBar.progress = 0
        progressBar.setTint(R.color.brandLilac)
        progressText.visibility = View.INVISIBLE
        statusText.setText(R.string.reader_update_reader_restarting)
        statusText.setTextColor(ContextCompat.getColor(requireContext(), R.color.textSecondary))
        if (hasAlternatePaymentMethods) {
            alternatePaymentsButton.visibility = View.VISIBLE
            alternatePaymentsLabel.visibility = View.VISIBLE
        } else {
            alternatePaymentsButton.visibility = View.GONE
            alternatePaymentsLabel.visibility = View.GONE
        }
        startPostponedEnterTransition()
    }

    /**
     * Tints both the progress and indeterminate drawables, skipping the work if the
     * same color was already applied.
     */
    private fun ProgressBar.setTint(@ColorRes color: Int) {
        // The tag holds the colour resource id applied last. On the first call the tag is null, so
        // the tint is applied. Later calls compare the boxed Int with equals.
        if (getTag(R.id.progress_bar_tint_color) == color) return

        val resolvedTint = ContextCompat.getColor(context, color)
        val progressDrawable: Drawable = DrawableCompat.wrap(progressDrawable)
        val indeterminateDrawable: Drawable = DrawableCompat.wrap(indeterminateDrawable)

        DrawableCompat.setTint(progressDrawable, resolvedTint)
        DrawableCompat.setTint(indeterminateDrawable, resolvedTint)

        // The colour is recorded only after tinting. Repeated calls with the same colour, such as
        // one per progress update, then skip resolving and wrapping.
        setTag(R.id.progress_bar_tint_color, color)
    }
}
