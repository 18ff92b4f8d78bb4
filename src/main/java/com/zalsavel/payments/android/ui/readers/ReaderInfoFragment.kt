/*
 * Shows the details of the card reader held in the activity-scoped view model and lets the user
 * forget that reader. The observer registered in onViewCreated receives each ReaderSelected state
 * and rebuilds the whole row list. The list has an optional header row chosen by connection and
 * software update state, followed by model, serial, software, firmware and optional Bluetooth
 * detail rows, and goes to the adapter. The adapter's forget callback opens a confirmation dialog
 * whose OK button sends ForgetReader to the view model. The enter transition is postponed when the
 * view is created and resumed after the list update is posted.
 */
package com.zalsavel.payments.android.ui.readers

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat

import com.zalsavel.android.commons.ext.state.toLiveData
import com.zalsavel.payments.android.models.readers.ReadersSettingsViewModel.State
import com.zalsavel.payments.android.models.readers.ReadersSettingsViewModel.State.ReaderSelected
import com.zalsavel.payments.android.models.readers.ReadersSettingsViewModel.ViewIntent
import com.zalsavel.payments.android.readers.CardReaderState
import com.zalsavel.payments.android.readers.ReaderSoftwareUpdateState
import com.zalsavel.payments.android.readers.core.ReaderModel
import com.zalsavel.payments.android.readers.core.resources.toReaderResources
import com.zalsavel.payments.android.sdk.InternalDependencyHolder
import com.zalsavel.payments.android.sdk.analytics.InternalAnalyticsReporter
import com.zalsavel.payments.android.ui.R

import java.util.concurrent.TimeUnit
import kotlin.math.ceil

/**
 * Stripped together with a trailing space from the start of reader names in both the header title
 * and the toolbar.
 */
private const val ZALSAVEL_NAME_PREFIX = "zalsaVel"

private const val VIEW_TYPE_DETAIL_TEXT = 0
private const val VIEW_TYPE_INFO_PRESENTATION = 1
private const val VIEW_TYPE_UPDATING = 2

/**
 * The toolbar, recycler view and adapter are set in onViewCreated, and onReaderSelected uses all
 * three, so states must not reach onReaderSelected before that method has run.
 */
class ReaderInfoFragment : Fragment() {

    companion object {
        fun newInstance(): Fragment = ReaderInfoFragment()
    }

    /**
     * Because the owner is the activity, this view model outlives the fragment and is shared with
     * anything else in the same activity that requests it.
     */
    private val viewModel by viewModels<CardReadersViewModel>(ownerProducer = { requireActivity() })
    private lateinit var toolbar: Toolbar
    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter: ReaderInfoAdapter
    /**
     * Kept so onDestroyView can dismiss a dialog still on screen; each forget action replaces it
     * with the newly created dialog.
     */
    private var forgetDialog: AlertDialog? = null
    /**
     * Held as the Lazy object rather than as a delegated property so onDestroyView can check
     * isInitialized without forcing creation; if create returns null, apply is skipped and value
     * is null.
     */
    private val updateInProgressDrawable = lazy {
        AnimatedVectorDrawableCompat.create(
            requireContext(),
            R.drawable.pairing_update_in_progress_bullet
        )?.apply {
            start()
        }
    }

    // Reported only once, then cleared
    private var reportViewedReaderDetails: ((CardReaderState) -> Unit)? = { readerState ->
        InternalAnalyticsReporter.Event.ViewedReaderDetails(readerState).also(InternalDependencyHolder.getInstance().analyticsReporter::report)
        reportViewedReaderDetails = null
    }
    /**
     * Unlike the details event this is never cleared, so it is reported every time the dialog is
     * shown.
     */
    private var reportViewedForgetPopup: (CardReaderState) -> Unit = { readerState ->
        InternalAnalyticsReporter.Event.ViewedForgetPopup(readerState)
            .also(InternalDependencyHolder.getInstance().analyticsReporter::report)
    }
    /**
     * Reported on each OK press, with the reader captured when the dialog was opened.
     */
    private var reportClickedForgetPopup: (CardReaderState) -> Unit = { readerState ->
        InternalAnalyticsReporter.Event.ClickedForgetReader(readerState)
            .also(InternalDependencyHolder.getInstance().analyticsReporter::report)
    }

    /**
     * The message swaps the literal "%@" for the reader name, so "Forget %@?" with name "R1"
     * becomes "Forget R1?". On OK, the intent is sent first, then the dialog closes, then the
     * event is reported.
     */
    private fun onForgetReader(reader: CardReaderState) {
        forgetDialog = AlertDialog.Builder(requireActivity(), R.style.ZalsaVel_Theme_Dialog)
            .setTitle(getString(R.string.pairing_reader_info_forget_reader_dialog_title))
            .setMessage(
                getString(R.string.pairing_reader_info_forget_reader_dialog_message)
                    .replace("%@", reader.info.name)
            )
            .setPositiveButton(getString(android.R.string.ok)) { dialog, _ ->
                viewModel.intent(ViewIntent.ForgetReader)
                dialog.dismiss()
                reportClickedForgetPopup(reader)
            }
            .setNegativeButton(getString(android.R.string.cancel)) { dialog, _ ->
                dialog.dismiss()
            }
            .create().also(AlertDialog::show).also { reportViewedForgetPopup(reader) }
    }

    /**
     * States other than ReaderSelected are ignored, so the list keeps showing the last selected
     * reader.
     */
    private val observer = Observer<State> { state ->
        when (state) {
            is ReaderSelected -> onReaderSelected(state)
            else -> {}
        }
    }

    /**
     * Builds the rows from scratch on every call in a fixed order: zero or one header row, then
     * model, serial, software version and firmware version, and a Bluetooth row only when a
     * version exists.
     */
    private fun onReaderSelected(state: ReaderSelected) {
        val list = mutableListOf<ReaderInfoAdapter.ItemType>()
        // The value passed to the header rows is the negation of capabilities.isIntegratedReader.
        val integratedReader = state.reader.info.capabilities.isIntegratedReader.not()
        val resources = state.reader.info.model.toReaderResources(state.reader.info.color)
        // Title string, a space, then the reader name; the prefix removal below runs on this
        // combined text.
        var readerName =
            "${getString(R.string.pairing_paired_readers_title)} ${state.reader.info.name}"
        // Both the leading prefix and any later "zalsaVel " occurrence are removed, so a name like
        // "Reader zalsaVel Reader" loses the inner word as well.
        readerName = readerName.removePrefix("$ZALSAVEL_NAME_PREFIX ").replace("zalsaVel ", "")

        // For this model the whole computed name, title included, is replaced by a fixed string
        // resource.
        if (state.reader.info.model == ReaderModel.DatecsTouchV1) {
            readerName = getString(R.string.card_reader_datecs_touch_V1)
        }

        when (val reader = state.reader) {
            is CardReaderState.Connected -> {
                // Unknown adds no header row, so the list begins with the model row.
                when (val updateState = reader.updateState) {
                    is ReaderSoftwareUpdateState.Unknown -> {
                        // do nothing
                    }
                    is ReaderSoftwareUpdateState.UpToDate -> {
                        // The final true marks a connected reader; the non-connected branch below
                        // passes false.
                        list.add(
                            ReaderInfoAdapter.ItemType.InfoPresentation(
                                resources.image,
                                readerName,
                                integratedReader,
                                reader,
                                true
                            )
                        )
                    }
                    is ReaderSoftwareUpdateState.InProgress -> {
                        // ceil rounds the progress up, so 42.1 gives 43 and the text "43%"; the
                        // same rounded number is passed as the row's progress.
                        val text = getString(R.string.pairing_reader_info_update_update_in_progress)
                            .replace("%@", "${ceil(updateState.progress).toInt()}%")
                        list.add(
                            ReaderInfoAdapter.ItemType.Updating(
                                ceil(updateState.progress).toInt(),
                                text,
                                R.color.actionPrimaryBackgroundDefault,
                                resources.image,
                                R.string.pairing_reader_info_update_update_in_progress_description,
                                readerName,
                                integratedReader,
                                reader
                            )
                        )
                    }
                    is ReaderSoftwareUpdateState.Failed -> {
                        // Failed reuses the in-progress text with "0%" and a different colour
                        // resource.
                        val text =
                            getString(R.string.pairing_reader_info_update_update_in_progress).replace(
                                "%@",
                                "0%"
                            )
                        list.add(
                            ReaderInfoAdapter.ItemType.Updating(
                                0,
                                text,
                                R.color.backgroundGroupedSecondary,
                                resources.image,
                                R.string.pairing_reader_info_update_update_in_progress_description,
                                readerName,
                                integratedReader,
                                reader
                            )
                        )
                    }
                    is ReaderSoftwareUpdateState.Rebooting -> {
                        val text =
                            getString(R.string.pairing_reader_info_update_update_restarting)
                        // Rebooting passes -1 as progress and no description, which differs from
                        // the 0 used for Failed.
                        list.add(
                            ReaderInfoAdapter.ItemType.Updating(
                                -1,
                                text,
                                R.color.actionPrimaryBackgroundDefault,
                                resources.image,
                                null,
                                readerName,
                                integratedReader,
                                reader
                            )
                        )
                    }
                }
            }
            else -> {
                // Every state other than Connected gets a header row flagged false, whatever its
                // update state.
                list.add(
                    ReaderInfoAdapter.ItemType.InfoPresentation(
                        resources.image,
                        readerName,
                        integratedReader,
                        reader,
                        false
                    )
                )
            }
        }

        // The model name resource comes from the same model and colour mapping that supplied the
        // header image.
        val modelName = getString(resources.textModelName)
        list.add(
            ReaderInfoAdapter.ItemType.DetailText(
                R.string.pairing_reader_info_model_name,
                modelName
            )
        )
        list.add(ReaderInfoAdapter.ItemType.DetailText(R.string.pairing_reader_info_serial_number, state.reader.info.serial))
        list.add(
            ReaderInfoAdapter.ItemType.DetailText(
                R.string.pairing_reader_info_software_version,
                state.reader.info.software.softwareVersionName
            )
        )
        list.add(
            ReaderInfoAdapter.ItemType.DetailText(
                R.string.pairing_reader_info_firmware_version,
                state.reader.info.software.firmwareVersion
            )
        )
        // The Bluetooth row is added only when the version is non-null.
        state.reader.info.software.bluetoothVersion?.let { version ->
            list.add(
                ReaderInfoAdapter.ItemType.DetailText(
                    R.string.pairing_reader_info_bluetooth_version,
                    version
                )
            )
        }
        // The adapter receives a new list on each state, not incremental changes.
        adapter.update(list)

        // Only the leading prefix is removed here, so the toolbar may still contain "zalsaVel"
        // inside the name, unlike the header title.
        toolbar.title = state.reader.info.name.removePrefix("$ZALSAVEL_NAME_PREFIX ")
        // Copies the toolbar title into the accessibility description.
        toolbar.contentDescription = toolbar.title.toString()

        // Posted to the view's message queue so the transition resumes after the current work,
        // which includes the list update just made.
        recyclerView.post {
            startPostponedEnterTransition()
        }

        // The lambda sets this field to null on its first run, so later states skip the report
        // through the safe call.
        reportViewedReaderDetails?.invoke(state.reader)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.pairing_fragment_reader_info, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops the animation only if the drawable was created; otherwise reading value would
        // create and start it.
        updateInProgressDrawable.takeIf { it.isInitialized() }?.value?.stop()
        // Closes a forget dialog still on screen so it does not outlive the fragment's view.
        forgetDialog?.dismiss()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // If no ReaderSelected state arrives to resume it, the transition starts anyway after one
        // second.
        postponeEnterTransition(1, TimeUnit.SECONDS)
        toolbar = view.findViewById(R.id.toolbar)
        toolbar.setNavigationOnClickListener { activity?.onBackPressed() }

        recyclerView = view.findViewById(R.id.pairing_reader_info_list)
        // The forget callback passed to the adapter is onForgetReader, which opens the
        // confirmation dialog.
        adapter = ReaderInfoAdapter(layoutInflater, ::onForgetReader)
        recyclerView.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
        recyclerView.adapter = adapter

        // Registered last, after the views and adapter are assigned, because LiveData hands its
        // latest value to an observer once the owner is active; viewLifecycleOwner ends the
        // observation when the view is destroyed.
        viewModel.state.toLiveData().observe(viewLifecycleOwner, observer)
    }

}
