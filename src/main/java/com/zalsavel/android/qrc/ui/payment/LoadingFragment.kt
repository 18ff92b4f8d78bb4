/*
 * Base fragment for the payment loading screen, which shows a spinning progress icon and switches
 * its title, subtitle and accessibility hints as the owner passes payment states to setState. The
 * enter transition is postponed in onCreate and released by whichever state handler runs first, or
 * after one second at most. Views are bound in onViewCreated, so setState must only be called
 * after that point. Accessibility focus is moved to the title at most once for the scanned state
 * and once for the authorizing state, tracked in a view model shared with the activity. Subclasses
 * provide the string resources for each state.
 */
package com.zalsavel.android.qrc.ui.payment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.swiperefreshlayout.widget.CircularProgressDrawable
import com.zalsavel.android.commons.accessibility.requestAccessibilityFocus
import com.zalsavel.android.qrc.sdk.api.R
import java.util.concurrent.TimeUnit

abstract class LoadingFragment : Fragment() {

    private lateinit var titleText: TextView
    private lateinit var subTitleText: TextView
    private lateinit var icon: ImageView

    /**
     * Nullable so onDestroyView can stop the animation safely even if the view was never created.
     */
    private var progressIcon: CircularProgressDrawable? = null
    /**
     * Scoped to the activity, so the focus flags survive this fragment being recreated and are
     * shared with other fragments that use the same view model.
     */
    private val a11yViewModel: A11yPaymentViewModel by viewModels ({ requireActivity() })

    /**
     * Only the icon is announced while starting; the texts are INVISIBLE rather than GONE, so the
     * layout keeps its size when they appear later.
     */
    private fun onStarting(state: QrcPaymentState.Starting) {
        icon.contentDescription = getString(R.string.qrc_payment_accessibility_loading_qr_code)
        icon.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_YES
        titleText.visibility = View.INVISIBLE
        titleText.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
        subTitleText.visibility = View.INVISIBLE
        subTitleText.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
        // Every state handler calls this, so the first state received ends the postponement that
        // onCreate set up.
        startPostponedEnterTransition()
    }

    /**
     * The spinner stays visible but is hidden from accessibility, so screen readers announce only
     * the scanned title.
     */
    private fun onScanned(state: QrcPaymentState.Scanned) {
        icon.contentDescription = null
        icon.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
        titleText.run {
            setText(fragmentResources.scanned)
            contentDescription = getString(fragmentResources.scanned)
            visibility = View.VISIBLE
            importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_YES
        }
        subTitleText.run {
            visibility = View.INVISIBLE
            importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
        }
        startPostponedEnterTransition()
        requestInitialScannedFocus()
    }

    private fun onAuthorizing(state: QrcPaymentState.Authorizing) {
        icon.contentDescription = null
        icon.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
        titleText.run {
            setText(fragmentResources.inProgress)
            contentDescription = getString(fragmentResources.inProgress)
            visibility = View.VISIBLE
            importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_YES
        }
        subTitleText.run {
            setText(fragmentResources.pleaseWait)
            visibility = View.VISIBLE
            importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_YES
        }
        startPostponedEnterTransition()
        requestInitialAuthorizingFocus()
    }

    /**
     * Returns what View.postDelayed returns: true when the runnable was queued. The 100 ms delay
     * gives the newly set text time to apply before focus is requested, and the flag stops later
     * Scanned states from moving focus again.
     */
    private fun requestInitialScannedFocus(): Boolean {
        return titleText.postDelayed({
            if (!a11yViewModel.isScannerFocused) {
                a11yViewModel.isScannerFocused = true
                titleText.requestAccessibilityFocus()
            }
        }, 100)
    }

    /**
     * Same as the scanned variant but uses its own flag, so focus moves once when scanning turns
     * into authorizing.
     */
    private fun requestInitialAuthorizingFocus(): Boolean {
        return titleText.postDelayed({
            if (!a11yViewModel.isAuthorizingFocused) {
                a11yViewModel.isAuthorizingFocused = true
                titleText.requestAccessibilityFocus()
            }
        }, 100)
    }

    /**
     * Read on each Scanned or Authorizing state, so a subclass may build it lazily but must not
     * return null.
     */
    abstract val fragmentResources: LoadingFragmentResources

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Holds the enter transition until a state handler starts it; after one second it starts
        // anyway.
        postponeEnterTransition(1, TimeUnit.SECONDS)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.qrc_payment_loading_fragment, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops the spinner animation once the view it draws into is gone.
        progressIcon?.stop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        titleText = view.findViewById(R.id.qrc_payment_loading_title)
        subTitleText = view.findViewById(R.id.qrc_payment_loading_sub_title)
        icon = view.findViewById(R.id.qrc_payment_loading_icon)

        // The spinner uses the primary action colour and starts running immediately, before any
        // state arrives.
        progressIcon = CircularProgressDrawable(requireContext()).apply {
            setStrokeWidth(resources.getDimension(R.dimen.qrc_payment_loading_stroke_width))
            setColorSchemeColors(ResourcesCompat.getColor(resources, R.color.actionPrimaryBackgroundDefault, null))
            start()
        }
        icon.setImageDrawable(progressIcon)
    }

    /**
     * Null, and any state other than these three, leaves the screen unchanged.
     */
    fun setState(state: QrcPaymentState?) {
        when (state) {
            is QrcPaymentState.Starting -> onStarting(state)
            is QrcPaymentState.Scanned -> onScanned(state)
            is QrcPaymentState.Authorizing -> onAuthorizing(state)
            else -> Unit
        }
    }
}
