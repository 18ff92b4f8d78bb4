/*
 * Shows a card-reader help screen: a toolbar that goes back, a button that opens a buy-a-reader
 * link, and a contact-support text whose link depends on the reader model. The view model is
 * shared through the activity, and its state is observed once the views are found. Only a
 * State.Info value wires up the contact-support tap, so the text does nothing until one arrives.
 * Each tap first reports an analytics event and then opens a localized URL with ACTION_VIEW, only
 * logging if no app can handle it.
 */
package com.zalsavel.payments.android.ui.readers

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.transition.TransitionInflater

import com.zalsavel.android.commons.ext.state.toLiveData
import com.zalsavel.android.commons.util.Log
import com.zalsavel.payments.android.models.readers.ReadersSettingsViewModel.State
import com.zalsavel.payments.android.readers.core.ReaderModel
import com.zalsavel.payments.android.readers.core.Translations.LocaleSource
import com.zalsavel.payments.android.sdk.InternalDependencyHolder
import com.zalsavel.payments.android.sdk.analytics.InternalAnalyticsReporter
import com.zalsavel.payments.android.ui.R

class InfoFragment : Fragment() {

    companion object {

        fun newInstance(): Fragment = InfoFragment()
    }

    /**
     * The owner passed is the activity, so this instance is the one any other fragment of the same
     * activity gets with the same owner.
     */
    private val viewModel: CardReadersViewModel by viewModels({ requireActivity() })

    private var transitionInflater: TransitionInflater? = null
    /**
     * These views are assigned in onViewCreated; reading them earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var contactSupport: TextView
    private lateinit var buyCardReader: Button
    private lateinit var toolbar: Toolbar

    /**
     * Other states are ignored, so a listener set by an earlier Info state stays in place.
     */
    private val observer = object : Observer<State> {
        override fun onChanged(state: State) {
            if (state is State.Info) {
                onInfo(state)
            }
        }
    }

    /**
     * The URL is translated for the account locale; if no activity can open it, the error is only
     * logged and the user sees nothing.
     */
    private fun onBuyReaderClick() {
        val url = InternalDependencyHolder.getInstance().translations
            .translate(LocaleSource.Account, R.string.url_buy_card_reader)
        try {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (exception: ActivityNotFoundException) {
            Log.infoFragment.e("Error, no activity found to handle $url", exception)
        }
    }

    private fun onInfo(state: State.Info) {
        // Only DatecsV2 gets the v2 support page; every other model falls back to the v1 page.
        val isV2Reader = state.model == ReaderModel.DatecsV2

        // The listener is replaced on each Info state, so the latest model decides which page
        // opens.
        contactSupport.setOnClickListener {
            reportClickedContactSupport()
            onReaderSupportClick(isV2Reader)
        }
    }

    private fun onReaderSupportClick(isV2Reader: Boolean) {
        val url = InternalDependencyHolder.getInstance().translations.translate(LocaleSource.Account,
            if (isV2Reader) R.string.url_reader_v2_support else R.string.url_reader_v1_support)
        try {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (exception: ActivityNotFoundException) {
            Log.infoFragment.e("Error, no activity found to handle $url", exception)
        }
    }

    private fun reportClickedBuyReader() {
        InternalDependencyHolder.getInstance().analyticsReporter.report(InternalAnalyticsReporter.Event.ClickedBuyReaderInHelpView)
    }

    private fun reportClickedContactSupport() {
        InternalDependencyHolder.getInstance().analyticsReporter.report(InternalAnalyticsReporter.Event.ClickedContactSupport)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.pairing_fragment_info, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        toolbar = view.findViewById(R.id.toolbar)
        // activity is null once the fragment is detached, and then the tap does nothing.
        toolbar.setNavigationOnClickListener { activity?.onBackPressed() }
        toolbar.setTitle(R.string.pairing_scanning_reader_help_title)

        buyCardReader = view.findViewById(R.id.pairing_available_reader_buy_reader_button)
        buyCardReader.setOnClickListener {
            reportClickedBuyReader()
            onBuyReaderClick()
        }

        contactSupport = view.findViewById(R.id.pairing_info_text_contact_support)

        // onInfo reads contactSupport, so this must come after it is assigned; tying it to
        // viewLifecycleOwner drops the observer when the view is destroyed and registers it again
        // in the next onViewCreated.
        viewModel.state.toLiveData().observe(viewLifecycleOwner, observer)
    }
}

/**
 * The logger is created on first use and then reused by every access through infoFragment.
 */
private val infoFragmentLazy = lazy { Log.get("InfoFragment") }
internal val Log.Companion.infoFragment:Log get() = infoFragmentLazy.value
