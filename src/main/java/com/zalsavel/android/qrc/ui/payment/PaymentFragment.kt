/*
 * Drives a payment screen from a QrcPaymentState. setState picks one open handler per state; each
 * handler sets the toolbar and info button, then swaps in a child fragment built by a subclass
 * factory. The toolbar and info button are bound in onViewCreated, so setState must not run before
 * the view exists. The info screen differs from the state children: it is added over the activity
 * content with a back stack entry, while state children replace each other without one.
 */
package com.zalsavel.android.qrc.ui.payment

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import com.zalsavel.android.qrc.sdk.api.R

abstract class PaymentFragment : Fragment() {

    /**
     * Class name of the child now shown; navigateTo compares new children against it.
     */
    private var lastTag: String? = null
    private lateinit var infoButton: View

    lateinit var toolbar: Toolbar

    abstract fun onCreateLoadingFragment(): LoadingFragment

    abstract fun onCreateFailedFragment(): FailedFragment

    abstract fun onCreateInfoFragment(): InfoFragment

    abstract fun onCreateQrCodeFragment(): QrCodeFragment

    abstract val fragmentResources: PaymentFragmentResources

    /**
     * Skips children of the same class: Starting then Scanned both build a LoadingFragment, so the
     * second call returns early and the loading child stays. The commit runs synchronously, so
     * lastTag matches what is actually shown once this returns.
     */
    private fun navigateTo(fragment: Fragment) {
        val tag = fragment::class.java.name
        if (lastTag == tag) {
            return
        }

        childFragmentManager
            .beginTransaction()
            .disallowAddToBackStack()
            .setReorderingAllowed(true)
            .replace(R.id.child_container, fragment)
            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
            .commitNowAllowingStateLoss()

        lastTag = tag
    }

    @SuppressLint("WrongConstant")
    private fun setVisible(view: View, visible: Boolean) {
        // INVISIBLE keeps the button's space in the toolbar; disabling it stops a hidden button
        // from taking clicks.
        view.visibility = if (visible) View.VISIBLE else View.INVISIBLE
        view.isEnabled = visible
        // important for accessibility, to prevent utter strings
        view.importantForAccessibility = if (visible) View.IMPORTANT_FOR_ACCESSIBILITY_AUTO else View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        toolbar = view.findViewById(R.id.toolbar) as Toolbar
        toolbar.title = getString(fragmentResources.title)
        // Back navigation is handed to the activity.
        toolbar.setNavigationOnClickListener { requireActivity().onBackPressed() }

        toolbar.inflateMenu(R.menu.qrc_payment_menu)
        toolbar.setOnMenuItemClickListener { item ->
            if (item.itemId == R.id.qrc_payment_more_info) {
                onShowInfoFragment()
            }

            // Every menu click reports handled, including ids other than the info item.
            true
        }

        // The menu must be inflated first, since this view only exists for the inflated menu item.
        this.infoButton = toolbar.findViewById(R.id.qrc_payment_more_info)
        this.infoButton.contentDescription = getString(fragmentResources.learnMoreContentDesc)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.qrc_payment_fragment, container, false)
    }

    /**
     * The back stack entry lets Back pop the info screen, playing the last two animations in
     * reverse.
     */
    fun onShowInfoFragment() {
        parentFragmentManager
            .beginTransaction()
            .setCustomAnimations(
                R.anim.slide_in_right,
                R.anim.slide_out_left,
                R.anim.slide_in_left,
                R.anim.slide_out_right
            )
            .add(android.R.id.content, onCreateInfoFragment())
            .addToBackStack(null)
            .commitAllowingStateLoss()
    }

    /**
     * Initial, Completed and Invalid reach the empty branch and leave the screen unchanged.
     */
    fun setState(state: QrcPaymentState) {
        when (state) {
            is QrcPaymentState.Starting -> onStarting()
            is QrcPaymentState.InProgress -> onInProgress()
            is QrcPaymentState.Scanned -> onScanned()
            is QrcPaymentState.Authorizing -> onAuthorizing()
            is QrcPaymentState.Failed -> onFailed(state)
            else -> {}
        }
    }

    /**
     * Authorizing hides the whole toolbar, while Starting and Scanned keep it and only hide the
     * info button; InProgress alone shows the info button.
     */
    open fun onAuthorizing() {
        toolbar.visibility = View.INVISIBLE
        toolbar.isEnabled = false

        setVisible(infoButton, false)

        navigateTo(onCreateLoadingFragment())
    }

    open fun onInProgress() {
        toolbar.visibility = View.VISIBLE
        toolbar.isEnabled = true

        setVisible(infoButton, true)

        navigateTo(onCreateQrCodeFragment())
    }

    open fun onScanned() {
        toolbar.visibility = View.VISIBLE
        toolbar.isEnabled = true

        setVisible(infoButton, false)

        navigateTo(onCreateLoadingFragment())
    }

    open fun onStarting() {
        toolbar.visibility = View.VISIBLE
        toolbar.isEnabled = true

        setVisible(infoButton, false)

        navigateTo(onCreateLoadingFragment())
    }

    open fun onFailed(state: QrcPaymentState.Failed) {
        toolbar.visibility = View.INVISIBLE
        toolbar.isEnabled = false

        setVisible(infoButton, false)

        // With finish set, the toolbar is hidden but the current child stays, and no failure
        // screen is shown.
        if (!state.finish) {
            navigateTo(onCreateFailedFragment())
        }
    }
}
