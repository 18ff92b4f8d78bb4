/*
 * Shows the outcome of pairing a card reader. It observes the state of a view model scoped to the
 * activity and shows a check or a cross, a status title and the reader model name. On a success or
 * failure result it schedules a single delayed Handler message, which presses back to leave the
 * screen. That message is cancelled when the state moves to anything else or the view is
 * destroyed. The enter transition is held until the first result's text has been posted, or for at
 * most one second.
 */
package com.zalsavel.payments.android.ui.readers

import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.transition.TransitionInflater
import com.zalsavel.android.commons.ext.state.toLiveData
import com.zalsavel.payments.android.models.readers.ReadersSettingsViewModel
import com.zalsavel.payments.android.readers.core.resources.toReaderResources
import com.zalsavel.payments.android.readers.pairing.ReaderBonder
import com.zalsavel.payments.android.ui.R
import java.util.concurrent.TimeUnit

class BondStatusFragment : Fragment() {

    /**
     * The owner is the activity, so every viewModels call made with that activity as owner gets
     * this same instance.
     */
    private val viewModel: CardReadersViewModel by viewModels({ requireActivity() })

    private lateinit var titleText: TextView
    private lateinit var statusImage: ImageView
    private lateinit var toolbar: Toolbar

    companion object {
        fun newInstance(): Fragment = BondStatusFragment()
        /**
         * Value for Message.what that marks the auto-exit timer, so only that message is checked
         * and removed.
         */
        private const val DISCONNECT_DELAYED = 101010
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        enterTransition = TransitionInflater.from(requireContext()).inflateTransition(R.transition.pairing_bonding_status_enter_animation)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.pairing_fragment_bonding_status, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clears a pending exit so it cannot call onBackPressed after the view is gone.
        handler.removeMessages(DISCONNECT_DELAYED)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Delays the enter animation until a bond result has filled in the screen, giving up after
        // one second if none arrives.
        postponeEnterTransition(1L, TimeUnit.SECONDS)

        titleText = view.findViewById(R.id.pairing_bonding_status_title)
        statusImage = view.findViewById(R.id.pairing_bonding_status_image)
        toolbar = view.findViewById(R.id.toolbar)
        toolbar.setNavigationOnClickListener { activity?.onBackPressed() }

        // Tied to the view lifecycle, so the observer detaches in onDestroyView and is attached
        // again if the view is recreated.
        viewModel.state.toLiveData().observe(viewLifecycleOwner, observer)
    }

    private val observer = Observer<ReadersSettingsViewModel.State> { state ->
        when (state) {
            is ReadersSettingsViewModel.State.BondSuccess -> onBondSuccess(state)
            is ReadersSettingsViewModel.State.BondFailed -> onBondFailed(state)
            else -> onNotReady()
        }
    }

    private fun onBondFailed(state: ReadersSettingsViewModel.State.BondFailed) {
        // Only CodeRejected and ConfirmCodeTimeout get their own message; any other error falls
        // back to the connection problem text.
        val pairingBondingFailedTitle = when (state.error) {
            ReaderBonder.Error.CodeRejected -> R.string.pairing_bonding_failed_code_rejected
            ReaderBonder.Error.ConfirmCodeTimeout -> R.string.pairing_bonding_failed_session_timeout
            else -> R.string.pairing_bonding_failed_connection_problem
        }
        val readerResources = state.model.toReaderResources(state.device.color)

        toolbar.setTitle(readerResources.textModelName)
        statusImage.setImageResource(R.drawable.pairing_bonding_failed_cross)
        titleText.setText(pairingBondingFailedTitle)
        // Posting waits for the next message-queue pass after the text change before the
        // transition starts.
        titleText.post { startPostponedEnterTransition() }

        // The guard stops repeated results from restarting the timer, so the first deadline
        // stands. For example, with a 3000 ms duration and a second emission at 1000 ms, the exit
        // still happens at 3000 ms.
        if (!handler.hasMessages(DISCONNECT_DELAYED)) {
            val duration = resources.getInteger(R.integer.pairing_bonding_status_timeout_duration)
                .toLong()
            handler.sendMessageDelayed(handler.obtainMessage(DISCONNECT_DELAYED), duration)
        }
    }

    private fun onBondSuccess(state: ReadersSettingsViewModel.State.BondSuccess) {
        val readerResources = state.info.model.toReaderResources(state.info.color)

        toolbar.setTitle(readerResources.textModelName)
        statusImage.setImageResource(R.drawable.pairing_bonding_success_check)
        titleText.setText(R.string.pairing_bonding_success_title)
        titleText.post { startPostponedEnterTransition() }

        if (!handler.hasMessages(DISCONNECT_DELAYED)) {
            val duration = resources.getInteger(R.integer.pairing_bonding_status_timeout_duration).toLong()
            handler.sendMessageDelayed(handler.obtainMessage(DISCONNECT_DELAYED), duration)
        }
    }

    // Leaves the status screen once the delayed message fires
    private val handler = Handler(Handler.Callback(::onMessage))

    private fun onMessage(message: Message): Boolean {
        // Returns true for every message, so the handler's own handleMessage is never called.
        if (message.what == DISCONNECT_DELAYED) activity?.onBackPressed()
        return true
    }

    private fun onNotReady() {
        // Any state other than a bond result cancels the pending exit, so the screen stays open.
        handler.removeMessages(DISCONNECT_DELAYED)
    }
}
