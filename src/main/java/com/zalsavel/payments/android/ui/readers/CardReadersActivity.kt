/*
 * Hosts the card-reader settings and pairing flow in one activity, showing one fragment at a time
 * to match the state of a CardReadersViewModel. The view model's state stream is observed as
 * LiveData, and the observer maps each state to a fragment class and swaps it in through
 * replaceIfNeeded. Consecutive states that map to the same fragment class leave the fragment on
 * screen in place. Transition animations come from a fixed table of origin and destination
 * fragment classes. Back presses either close the activity or are sent to the view model as a
 * Return intent, depending on the latest state and on how the activity was launched.
 */
package com.zalsavel.payments.android.ui.readers

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.Observer
import com.zalsavel.android.commons.ext.state.toLiveData
import com.zalsavel.payments.android.models.readers.ReadersSettingsViewModel
import com.zalsavel.payments.android.ui.R

class CardReadersActivity : AppCompatActivity() {
    private val viewModel: CardReadersViewModel by viewModels()
    /**
     * Read from the launching intent on first use; defaults to false when the extra is absent.
     */
    private val startFromPayment: Boolean by lazy {
        intent.getBooleanExtra(ARG_STARTED_FROM_PAYMENT, false)
    }

    /**
     * Recomputed on every state the observer receives, and checked in onBackPressed to choose
     * between finishing and sending Return to the view model.
     */
    private var closeOnBackPress = false

    /**
     * Tag of the fragment currently shown. It is null until the first replacement and is compared
     * against the next tag to skip redundant swaps.
     */
    private var lastFragmentTag: String? = null

    /**
     * Several states share one fragment. For example, Bonding, AdvertisingStopNeeded and
     * FinalizingBonding all map to BondingFragment, so moving between them keeps the fragment
     * already shown. States not listed here change nothing on screen.
     */
    private val observer = Observer<ReadersSettingsViewModel.State> { state ->
        when (state) {
            is ReadersSettingsViewModel.State.RequirementsDenied -> replaceIfNeeded(RationaleFragment::class.java) { RationaleFragment.newInstance() }
            is ReadersSettingsViewModel.State.Readers -> replaceIfNeeded(PairedReadersFragment::class.java) { PairedReadersFragment.newInstance() }
            is ReadersSettingsViewModel.State.ReaderSelected -> replaceIfNeeded(ReaderInfoFragment::class.java) { ReaderInfoFragment.newInstance() }
            is ReadersSettingsViewModel.State.SelectModel -> replaceIfNeeded(AvailableModelsFragment::class.java) { AvailableModelsFragment.newInstance() }
            is ReadersSettingsViewModel.State.ShowPowerOnInstructions -> replaceIfNeeded(PairSetupFragment::class.java) { PairSetupFragment.newInstance() }
            is ReadersSettingsViewModel.State.ShowPairingModeInstructions -> replaceIfNeeded(PairSetupFragment::class.java) { PairSetupFragment.newInstance() }
            is ReadersSettingsViewModel.State.Scanning -> replaceIfNeeded(ScanningFragment::class.java) { ScanningFragment.newInstance() }
            is ReadersSettingsViewModel.State.Bonding -> replaceIfNeeded(BondingFragment::class.java) { BondingFragment.newInstance() }
            is ReadersSettingsViewModel.State.AdvertisingStopNeeded -> replaceIfNeeded(BondingFragment::class.java) { BondingFragment.newInstance() }
            is ReadersSettingsViewModel.State.ConfirmCode -> replaceIfNeeded(BondingCodeFragment::class.java) { BondingCodeFragment.newInstance() }
            is ReadersSettingsViewModel.State.ConfirmCodeOnReader -> replaceIfNeeded(BondingCodeFragment::class.java) { BondingCodeFragment.newInstance() }
            is ReadersSettingsViewModel.State.FinalizingBonding -> replaceIfNeeded(BondingFragment::class.java) { BondingFragment.newInstance() }
            is ReadersSettingsViewModel.State.BondSuccess -> replaceIfNeeded(BondStatusFragment::class.java) { BondStatusFragment.newInstance() }
            is ReadersSettingsViewModel.State.BondFailed -> replaceIfNeeded(BondStatusFragment::class.java) { BondStatusFragment.newInstance() }
            is ReadersSettingsViewModel.State.Info -> replaceIfNeeded(InfoFragment::class.java) { InfoFragment.newInstance() }
            is ReadersSettingsViewModel.State.Invalid -> onInvalid()
            else -> {}
        }
        // Runs after the switch for every state. For example, launched from a payment and now in
        // BondSuccess gives true. Any later state, such as Readers, sets it back to false.
        closeOnBackPress = startFromPayment && state is ReadersSettingsViewModel.State.BondSuccess
    }

    // Transition animation to use when going from the first fragment to the second
    private val transitionRules = listOf(
        Triple(PairedReadersFragment::class.java, ReaderInfoFragment::class.java, FragmentTransaction.TRANSIT_FRAGMENT_OPEN),
        Triple(ReaderInfoFragment::class.java, PairedReadersFragment::class.java, FragmentTransaction.TRANSIT_FRAGMENT_CLOSE),
        Triple(ReaderInfoFragment::class.java, AvailableModelsFragment::class.java, FragmentTransaction.TRANSIT_FRAGMENT_CLOSE),
        Triple(PairedReadersFragment::class.java, AvailableModelsFragment::class.java, FragmentTransaction.TRANSIT_FRAGMENT_OPEN),
        Triple(AvailableModelsFragment::class.java, PairedReadersFragment::class.java, FragmentTransaction.TRANSIT_FRAGMENT_CLOSE),
        Triple(AvailableModelsFragment::class.java, PairSetupFragment::class.java, FragmentTransaction.TRANSIT_FRAGMENT_OPEN),
        Triple(PairSetupFragment::class.java, AvailableModelsFragment::class.java, FragmentTransaction.TRANSIT_FRAGMENT_CLOSE),
        Triple(AvailableModelsFragment::class.java, ScanningFragment::class.java, FragmentTransaction.TRANSIT_FRAGMENT_OPEN),
        Triple(ScanningFragment::class.java, AvailableModelsFragment::class.java, FragmentTransaction.TRANSIT_FRAGMENT_CLOSE),
        Triple(BondingFragment::class.java, ScanningFragment::class.java, FragmentTransaction.TRANSIT_FRAGMENT_CLOSE),
        Triple(BondStatusFragment::class.java, ScanningFragment::class.java, FragmentTransaction.TRANSIT_FRAGMENT_CLOSE),
        Triple(BondStatusFragment::class.java, AvailableModelsFragment::class.java, FragmentTransaction.TRANSIT_FRAGMENT_CLOSE),
        Triple(BondStatusFragment::class.java, PairedReadersFragment::class.java, FragmentTransaction.TRANSIT_FRAGMENT_CLOSE),
        Triple(PairedReadersFragment::class.java, RationaleFragment::class.java, FragmentTransaction.TRANSIT_FRAGMENT_OPEN),
        Triple(RationaleFragment::class.java, PairedReadersFragment::class.java, FragmentTransaction.TRANSIT_FRAGMENT_CLOSE),
        Triple(ReaderInfoFragment::class.java, RationaleFragment::class.java, FragmentTransaction.TRANSIT_FRAGMENT_OPEN),
        Triple(RationaleFragment::class.java, ReaderInfoFragment::class.java, FragmentTransaction.TRANSIT_FRAGMENT_CLOSE),
        Triple(ScanningFragment::class.java, RationaleFragment::class.java, FragmentTransaction.TRANSIT_FRAGMENT_OPEN),
        Triple(RationaleFragment::class.java, ScanningFragment::class.java, FragmentTransaction.TRANSIT_FRAGMENT_CLOSE),
        Triple(ScanningFragment::class.java, InfoFragment::class.java, FragmentTransaction.TRANSIT_FRAGMENT_OPEN),
        Triple(InfoFragment::class.java, ScanningFragment::class.java, FragmentTransaction.TRANSIT_FRAGMENT_CLOSE),
    )

    /**
     * Direction matters: BondingFragment to ScanningFragment gives TRANSIT_FRAGMENT_CLOSE.
     * ScanningFragment to BondingFragment is not in the table, so it falls back to TRANSIT_NONE.
     * When several entries could match, the first one listed is used.
     */
    private fun onGetTransition(origin: Class<out Fragment>, dest: Class<out Fragment>): Int {
        return transitionRules.firstOrNull { it.first == origin && it.second == dest }?.third
            ?: FragmentTransaction.TRANSIT_NONE
    }

    private fun onInvalid() {
        finish()
    }

    /**
     * The tag is the fragment class name. The factory is only invoked when the class differs from
     * the one shown, so no instance is built for a repeated class.
     */
    private fun <T : Fragment> replaceIfNeeded(clazz: Class<out T>, factory: () -> T) {
        val tag = clazz.name

        if (lastFragmentTag == tag) {
            return
        }

        val fragment = factory()
        // Looked up with the previous tag, before lastFragmentTag is overwritten below, so this is
        // the outgoing fragment.
        val current = supportFragmentManager.findFragmentByTag(lastFragmentTag)

        // The outgoing and incoming fragments plus the transition lookup are passed in, so the
        // animation can depend on the pair of fragment classes. commitNowAllowingStateLoss applies
        // the swap synchronously and does not throw if the state has already been saved.
        supportFragmentManager
            .beginSharedElementTransaction(applicationContext, current, fragment, ::onGetTransition)
            .replace(android.R.id.content, fragment, tag)
            .commitNowAllowingStateLoss()

        // Set only after the commit, so a later call compares against the fragment actually
        // placed.
        lastFragmentTag = tag
    }

    /**
     * When closeOnBackPress is false, back navigation is decided by the view model, which answers
     * with a new state through the observer.
     */
    override fun onBackPressed() {
        if (closeOnBackPress) {
            finish()
        } else {
            viewModel.intent(ReadersSettingsViewModel.ViewIntent.Return)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The orientation lock is chosen by a boolean resource, so it can vary by resource
        // qualifier.
        if (resources.getBoolean(R.bool.pairing_is_portrait_only)) {
            @Suppress("SourceLockedOrientationActivity")
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        // The observation is bound to this activity's lifecycle, so states are only delivered
        // while it is at least started.
        viewModel.state.toLiveData().observe(this, observer)
    }

    companion object {
        private const val ARG_STARTED_FROM_PAYMENT = "ARG_STARTED_FROM_PAYMENT"

        /**
         * Public entry point; it always builds the intent with startedFromPayment set to false.
         */
        @JvmStatic
        fun newIntent(context: Context): Intent {
            return newIntent(context, false)
        }

        /**
         * Only code in the same module can request the close-on-back behaviour after a successful
         * bond.
         */
        internal fun newIntent(context: Context, startedFromPayment: Boolean): Intent {
            return Intent(context, CardReadersActivity::class.java)
                .putExtra(ARG_STARTED_FROM_PAYMENT, startedFromPayment)
        }
    }
}
