/*
 * Shows the reader models the user can pair, driven by the state of an activity-scoped view model.
 * onViewCreated postpones the enter transition, builds the adapter and one shared animated bullet
 * drawable, then observes state for the view's lifecycle. Each SelectModel state is mapped to
 * ReaderInfo rows, pushed to the adapter, and the transition is then released on a posted
 * callback. Clicking a model sends a SelectModel intent back to the view model; the buy button
 * opens a translated URL and reports an analytics event.
 */
package com.zalsavel.payments.android.ui.readers

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat
import com.zalsavel.android.commons.ext.state.toLiveData
import com.zalsavel.payments.android.models.readers.ReadersSettingsViewModel
import com.zalsavel.payments.android.readers.core.ReaderColor
import com.zalsavel.payments.android.readers.core.ReaderModel
import com.zalsavel.payments.android.readers.core.Translations
import com.zalsavel.payments.android.readers.core.resources.toReaderResources
import com.zalsavel.payments.android.readers.pairing.AvailableModel
import com.zalsavel.payments.android.sdk.InternalDependencyHolder
import com.zalsavel.payments.android.sdk.analytics.InternalAnalyticsReporter
import com.zalsavel.payments.android.ui.R
import com.zalsavel.payments.android.ui.util.AnimatableRestarter
import java.util.concurrent.TimeUnit

class AvailableModelsFragment : Fragment() {

    private lateinit var adapter: AvailableModelsAdapter
    /**
     * One drawable is shared by every detected row; it is created in onViewCreated and stopped in
     * onDestroyView.
     */
    private var detectedReadersDrawable: AnimatedVectorDrawableCompat? = null
    private lateinit var recyclerView: RecyclerView
    private lateinit var toolbar: Toolbar

    /**
     * Scoping to the activity means other fragments of the same activity get this same view model
     * instance.
     */
    private val viewModel: CardReadersViewModel by viewModels(ownerProducer = { requireActivity() })
    /**
     * Only SelectModel states change this screen; every other state is ignored.
     */
    private val observer = Observer<ReadersSettingsViewModel.State> {
        when (it) {
            is ReadersSettingsViewModel.State.SelectModel -> onSelectModel(it)
            else -> {}
        }
    }

    /**
     * Sends the ClickedBuyReader event through the shared analytics reporter.
     */
    private var reportClickedBuyReader = {
        InternalDependencyHolder
            .getInstance()
            .analyticsReporter
            .report(InternalAnalyticsReporter.Event.ClickedBuyReader)
    }

    private fun onBuyReaderClick() {
        val url = InternalDependencyHolder.getInstance().translations.translate(Translations.LocaleSource.Account, R.string.url_buy_card_reader)
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        // Reporting comes after startActivity, so the event is only sent if the launch did not
        // throw.
        reportClickedBuyReader()
    }

    private fun onReaderInfoClick(readerModel: ReaderModel) {
        viewModel.intent(ReadersSettingsViewModel.ViewIntent.SelectModel(readerModel))
    }

    private fun onSelectModel(state: ReadersSettingsViewModel.State.SelectModel) {
        // All rows are rebuilt from the state on every emission.
        adapter.update(state.availableModels.map { it.toReaderInfo() })
        // Posting lets the list take in the new rows before the postponed transition is released.
        recyclerView.post {
            startPostponedEnterTransition()
        }
    }

    private fun AvailableModel.toReaderInfo(): AvailableModelsAdapter.ReaderInfo {
        // Image and model name are looked up with ReaderColor.Unknown.
        val resources = readerModel.toReaderResources(ReaderColor.Unknown)
        // Only powered-on readers count: 3 detected with 2 powered on gives "2 " followed by the
        // plural text for 2.
        val detectedPowerOnReaders = detected.filter { it.isPowerOn }
        // The connection type is always the Bluetooth string. With no powered-on readers, both
        // detected fields are null, and the adapter then shows the connection type instead.
        return AvailableModelsAdapter.ReaderInfo(
            readerModel = readerModel,
            onClick = ::onReaderInfoClick,
            readerImage = resources.image,
            readerModelName = resources.textModelName,
            connectionTypeName = R.string.card_reader_connection_type_bt,
            detectedReaders = detectedPowerOnReaders.takeIf { it.isNotEmpty() }?.let { "${it.size} ${this@AvailableModelsFragment.resources.getQuantityString(R.plurals.pairing_select_reader_detected, detectedPowerOnReaders.size)}" },
            detectedReadersDrawable = detectedPowerOnReaders.takeIf { it.isNotEmpty() }?.let { detectedReadersDrawable }
        )
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.pairing_fragment_available_models, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Removing the callbacks drops the AnimatableRestarter that was given the old
        // recyclerView.
        detectedReadersDrawable?.clearAnimationCallbacks()
        detectedReadersDrawable?.stop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The transition waits until onSelectModel posts its release, or at most one second.
        postponeEnterTransition(1, TimeUnit.SECONDS)

        recyclerView = view.findViewById(R.id.pairing_available_models_list)

        toolbar = view.findViewById(R.id.toolbar)
        toolbar.setNavigationOnClickListener { activity?.onBackPressed() }

        adapter = AvailableModelsAdapter(layoutInflater, this::onBuyReaderClick)
        recyclerView.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)

        // create may return null, in which case detected rows get no bullet. The callback is
        // removed again in onDestroyView.
        detectedReadersDrawable = AnimatedVectorDrawableCompat
            .create(view.context, R.drawable.pairing_reader_detected_bullet)
            ?.apply { registerAnimationCallback(AnimatableRestarter(recyclerView, this)) }

        recyclerView.adapter = adapter
        // Observing with viewLifecycleOwner stops delivery once the view is destroyed, so
        // onSelectModel never touches a destroyed recyclerView.
        viewModel.state
            .toLiveData()
            .observe(viewLifecycleOwner, observer)
    }

    companion object {
        fun newInstance(): Fragment = AvailableModelsFragment()
    }
}
