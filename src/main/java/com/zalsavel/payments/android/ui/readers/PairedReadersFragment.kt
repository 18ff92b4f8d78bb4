/*
 * Shows the paired card readers as a list driven by a shared view model's state stream. Each
 * Readers state is sorted, turned into row data by toReaderInfo, pushed into the adapter, and may
 * be spoken through accessibility announcements. onViewCreated must set up the list, adapter and
 * accessibility manager before it starts observing, because onReaders uses all of them. A single
 * lazily created update bullet drawable is shared by all rows and stopped when the view is
 * destroyed, and the viewed-list analytics event is reported at most once per fragment instance.
 */
package com.zalsavel.payments.android.ui.readers

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityManager
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat
import com.zalsavel.android.commons.ext.state.toLiveData
import com.zalsavel.payments.android.models.readers.ReadersSettingsViewModel
import com.zalsavel.payments.android.readers.CardReaderState
import com.zalsavel.payments.android.readers.CardReaderState.Connected
import com.zalsavel.payments.android.readers.CardReaderState.Disconnected
import com.zalsavel.payments.android.readers.CardReaderState.Sleeping
import com.zalsavel.payments.android.readers.ReaderSoftwareUpdateState
import com.zalsavel.payments.android.readers.core.ReaderBatteryState
import com.zalsavel.payments.android.readers.core.ReaderModel
import com.zalsavel.payments.android.readers.core.resources.toReaderResources
import com.zalsavel.payments.android.sdk.InternalDependencyHolder
import com.zalsavel.payments.android.sdk.analytics.InternalAnalyticsReporter
import com.zalsavel.payments.android.ui.R
import java.util.concurrent.TimeUnit

private const val VIEW_TYPE_HEADER = 0

private const val VIEW_TYPE_READER = 1

private const val ZALSAVEL_NAME_PREFIX = "zalsaVel"

class PairedReadersFragment : Fragment() {
    private var accessibilityManager: AccessibilityManager? = null
    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter: PairedReadersAdapter
    private lateinit var toolbar: Toolbar
    /**
     * The owner is the activity, so this view model is shared with anything else in that activity
     * using the same owner, and it outlives this fragment's view.
     */
    private val viewModel: CardReadersViewModel by viewModels({ requireActivity() })
    /**
     * Created on first use, so screens with no updating reader never build it; every row needing a
     * bullet gets this same instance.
     */
    private val updateInProgressDrawable = lazy {
        AnimatedVectorDrawableCompat.create(requireContext(), R.drawable.pairing_update_in_progress_bullet)
    }
    /**
     * Reset to false on each view creation; flipped to true by the first announcement attempt made
     * while accessibility is enabled.
     */
    private var shouldSpeech = false
    /**
     * States other than Readers are ignored, leaving the list as it was.
     */
    private val observer = Observer<ReadersSettingsViewModel.State> {
        when (it) {
            is ReadersSettingsViewModel.State.Readers -> onReaders(it)
            else -> {}
        }
    }
    /**
     * Sets itself to null after the first call, so later emissions skip the report; because
     * nothing resets it in onViewCreated, a recreated view does not report again. The event gets
     * the unsorted list.
     */
    private var reportViewedReaderList: ((List<CardReaderState>) -> Unit)? = {
        InternalDependencyHolder.getInstance().analyticsReporter.report(InternalAnalyticsReporter.Event.ViewedReaderList(it))
        reportViewedReaderList = null
    }

    companion object {
        fun newInstance(): Fragment {
            return PairedReadersFragment()
        }
    }

    /**
     * Called for every reader on every Readers emission. A connected reader with Unknown battery
     * gives null, so nothing is spoken for it.
     */
    private fun announceState(state: CardReaderState) {
        val modelName = getString(state.info.model.toReaderResources(state.info.color).textModelName)
        // Drops the "zalsaVel " prefix, space included, so only the rest of the name is spoken;
        // names without it are read unchanged.
        val description = "$modelName, ${state.info.name.removePrefix("$ZALSAVEL_NAME_PREFIX ")}"
        val readerStateDescription = when (state) {
            is Disconnected -> "$description, ${getString(R.string.pairing_reader_status_disconnected)}"
            is Sleeping -> "$description, ${getString(R.string.pairing_reader_status_sleeping)}"
            is Connected -> {
                when (val batteryState = state.batteryState) {
                    is ReaderBatteryState.Unknown -> null
                    is ReaderBatteryState.Charging -> {
                        "$description, ${getString(R.string.pairing_reader_status_connected)}, ${getString(R.string.speech_battery_status_charging)}"
                    }
                    is ReaderBatteryState.NotCharging -> {
                        "$description, ${getString(R.string.pairing_reader_status_connected)}, ${getBatteryLevelContentDescription(batteryState)}"
                    }
                }
            }
        }
        announceText(readerStateDescription)
    }

    private fun announceText(text: String?) {
        if (text == null) {
            return
        }
        // With accessibility off, shouldSpeech stays false, so the first announcement after it is
        // turned on is still the one skipped.
        if (true == accessibilityManager?.isEnabled) {
            // The first announcement after the view is created is skipped
            if (shouldSpeech) {
                val event = AccessibilityEvent.obtain()
                event.eventType = AccessibilityEvent.TYPE_ANNOUNCEMENT
                event.text.add(text)
                accessibilityManager?.sendAccessibilityEvent(event)
            } else {
                shouldSpeech = true
            }
        }
    }

    private fun getBatteryLevelContentDescription(batteryState: ReaderBatteryState.NotCharging): String {
        // The "%@" placeholder in the resource string takes the level, so level 42 puts "42" into
        // the sentence; the result is followed by the not-charging text.
        val batteryLevelString = getString(R.string.speech_battery_status_percentage)
            .replace("%@", batteryState.level.toString())
        val notChargingBatteryDescription = getString(R.string.speech_battery_status_not_charging)
        return "$batteryLevelString, $notChargingBatteryDescription"
    }

    private fun onReaders(state: ReadersSettingsViewModel.State.Readers) {
        val groups = state
            .readers
            .asSequence()
            .sortedBy {
                // DatecsV2 sorts before DatecsV1 by this key.
                when (it.info.model) {
                    ReaderModel.DatecsV2 -> 0
                    ReaderModel.DatecsV1 -> 1
                    // Hitting this model aborts the whole list update with an exception.
                    ReaderModel.DatecsTouchV1 -> throw IllegalStateException("Should not appear in paired list")
                }
            }
            .sortedBy {
                it.info.name
            }
            .map(::toReaderInfo)
            .toList()

        adapter.update(groups)

        // Posted so the postponed enter transition starts after the list has taken the new rows;
        // it starts on every emission, which does nothing once the transition is running.
        recyclerView.post {
            startPostponedEnterTransition()
        }

        reportViewedReaderList?.invoke(state.readers)
    }

    private fun toReaderInfo(state: CardReaderState): PairedReadersAdapter.ReaderInfo {
        announceState(state)
        val readerResource = state.info.model.toReaderResources(state.info.color)
        val tag = state.tag
        val image = readerResource.image
        val name = state.info.name
        val modelName = readerResource.textModelName
        val status = when (state) {
            is Disconnected -> R.string.pairing_reader_status_disconnected
            is Sleeping -> R.string.pairing_reader_status_sleeping
            is Connected -> R.string.pairing_reader_status_connected
        }
        // Disconnected and Sleeping share the secondary text color, so only Connected stands out.
        val statusColor = when (state) {
            is Disconnected -> ContextCompat.getColor(requireContext(), R.color.textSecondary)
            is Sleeping -> ContextCompat.getColor(requireContext(), R.color.textSecondary)
            is Connected -> ContextCompat.getColor(requireContext(), R.color.textDefault)
        }
        val statusBullet = when (state) {
            is Connected -> {
                // Failed and Rebooting show the same animated bullet as InProgress; Unknown and
                // UpToDate show none.
                when (state.updateState) {
                    is ReaderSoftwareUpdateState.Unknown -> null
                    is ReaderSoftwareUpdateState.UpToDate -> null
                    is ReaderSoftwareUpdateState.InProgress -> updateInProgressDrawable.value
                    is ReaderSoftwareUpdateState.Failed -> updateInProgressDrawable.value
                    is ReaderSoftwareUpdateState.Rebooting -> updateInProgressDrawable.value
                }
            }
            else -> {
                null
            }
        }
        val batteryDrawable = when (state) {
            is Connected -> {
                when (val batteryState = state.batteryState) {
                    is ReaderBatteryState.Unknown -> null
                    is ReaderBatteryState.Charging -> R.drawable.pairing_battery_charging
                    is ReaderBatteryState.NotCharging -> when {
                        // Thresholds are strict: 86 gives three bars, 85 and 26 give two, 25 and
                        // 11 give one, 10 down to 1 give critical, and 0 or below gives empty.
                        batteryState.level > 85 -> R.drawable.pairing_battery_three_bars
                        batteryState.level > 25 -> R.drawable.pairing_battery_two_bars
                        batteryState.level > 10 -> R.drawable.pairing_battery_one_bar
                        batteryState.level > 0 -> R.drawable.pairing_battery_critical
                        else -> R.drawable.pairing_battery_empty
                    }
                }
            }

            else -> {
                null
            }
        }
        // Matches the battery part of announceState, so what the row describes and what is spoken
        // agree.
        val batteryDescription = when (state) {
            is Connected -> {
                when (val batteryState = state.batteryState) {
                    is ReaderBatteryState.Unknown -> null
                    is ReaderBatteryState.Charging -> getString(R.string.speech_battery_status_charging)
                    is ReaderBatteryState.NotCharging -> getBatteryLevelContentDescription(batteryState)
                }
            }

            else -> {
                null
            }
        }

        return PairedReadersAdapter.ReaderInfo(
            tag = tag,
            readerName = name,
            readerImage = image,
            readerModelName = modelName,
            connectionStateTextColor = statusColor,
            connectionStateDescription = status,
            batteryLevelImage = batteryDrawable,
            updateStateImage = statusBullet,
            batteryStateContentDescription = batteryDescription
        )
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.pairing_fragment_paired_readers, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Checked first so that destroying the view does not create the drawable only to stop it;
        // the instance stays in the lazy and is reused by the next view.
        if (updateInProgressDrawable.isInitialized()) {
            updateInProgressDrawable.value?.stop()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // If no Readers state arrives within one second, the transition starts anyway instead of
        // holding the screen back.
        postponeEnterTransition(1, TimeUnit.SECONDS)

        recyclerView = view.findViewById(R.id.pairing_paired_reader_list)
        toolbar = view.findViewById(R.id.toolbar)
        toolbar.setNavigationOnClickListener {
            activity?.onBackPressed()
        }

        // The safe cast leaves this null if the service is not an AccessibilityManager, and then
        // announceText never speaks.
        accessibilityManager = requireContext().getSystemService(Context.ACCESSIBILITY_SERVICE) as? AccessibilityManager
        shouldSpeech = false


        // A row tap sends that row's tag to the view model as a SelectReader intent.
        adapter = PairedReadersAdapter(layoutInflater) { tag ->
            viewModel.intent(ReadersSettingsViewModel.ViewIntent.SelectReader(tag))
        }
        recyclerView.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
        recyclerView.adapter = adapter

        // Must stay last, since a state can be delivered at once and onReaders needs the adapter
        // and list; viewLifecycleOwner removes the observer when the view is destroyed.
        viewModel.state.toLiveData().observe(viewLifecycleOwner, observer)
    }
}
