/*
 * Runs an activation screen whose layout is picked once, in onCreate, from the device's
 * accessibility settings. In the default layout the header and content views go into a bottom
 * sheet that bounces in. In the accessibility layout they go into fixed containers inside a scroll
 * view. Subclasses supply the resources, the pager pages and the content view, and they receive
 * page, switch, expand and activate events forwarded from the child views. Activate first shows a
 * location requirements check. Subclasses then move the header through onNotActivated,
 * onActivating and onActivated.
 */
package com.zalsavel.android.qrc.ui.activation

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.view.animation.OvershootInterpolator
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentResultListener
import com.zalsavel.android.commons.accessibility.requestAccessibilityFocus
import com.zalsavel.android.commons.network.Scope
import com.zalsavel.android.qrc.activation.QrcActivationFailureReason
import com.zalsavel.android.qrc.sdk.api.R
import com.zalsavel.android.sdk.core.requirements.Requirement
import com.zalsavel.android.sdk.core.requirements.RequirementsFragment

abstract class ActivationFragment : Fragment() {
    private lateinit var toolbar: Toolbar
    private lateinit var bottomSheetHeaderView: ActivationBottomSheetHeaderView
    /**
     * Set only by the default layout, and still null if the lookup finds no sheet, so every use
     * goes through a safe call.
     */
    private var bottomSheetView: ActivationBottomSheetView? = null
    private lateinit var bottomSheetContentView: View
    /**
     * Holds the previous header state so focus moves only on NotActivated to Activating and on
     * Activating to Activated; it is null before the first state call, so that call never moves
     * focus.
     */
    private var bottomSheetLastState: ActivationBottomSheetHeaderView.ScreenState? = null
    private lateinit var pagerView: ActivationPagerView
    /**
     * Fixed in onCreate and read in both onCreateView and onViewCreated, so the inflated layout
     * and the setup path always match.
     */
    private lateinit var activationLayoutType: ActivationLayoutType

    abstract val fragmentResources: ActivationFragmentResources
    abstract val activationPagerContent: ActivationPagerContent
    abstract fun onBottomSheetExpanded()
    abstract fun onSwitchChanged(isChecked: Boolean)
    abstract fun onActivateClicked()
    abstract fun onCreateBottomSheetContentView(): View
    abstract fun onPageChanged(position: Int, isLastPage: Boolean)
    /**
     * A null intent is ignored.
     */
    fun onOpenLink(intent: Intent?) {
        intent?.let { startActivity(it) }
    }

    fun onActivating(subtitleStep: Int) {
        val updated = ActivationBottomSheetHeaderView.ScreenState.Activating(subtitleStep)
        bottomSheetHeaderView.setScreenState(updated)
        if (bottomSheetLastState is ActivationBottomSheetHeaderView.ScreenState.NotActivated) {
            // Posting defers the focus request until after the current UI work, so it runs once
            // the new state has been applied.
            bottomSheetHeaderView.post {
                bottomSheetHeaderView.requestAccessibilityFocus(
                    forced = true
                )
            }
        }
        bottomSheetLastState = updated
    }

    fun onActivated(enabled: Boolean) {
        val updated = ActivationBottomSheetHeaderView.ScreenState.Activated(enabled)
        bottomSheetHeaderView.setScreenState(updated)
        if (bottomSheetLastState is ActivationBottomSheetHeaderView.ScreenState.Activating) {
            // Announces the activated string only when leaving Activating; an Activated state
            // reached from any other state stays silent.
            bottomSheetHeaderView.post {
                bottomSheetHeaderView.requestAccessibilityFocus(
                    getString(fragmentResources.activatedAnnouncement),
                    forced = true
                )
            }
        }
        bottomSheetLastState = updated
    }

    /**
     * Never moves focus; it only records the state, so a later onActivating can spot the
     * NotActivated to Activating step.
     */
    fun onNotActivated(error: QrcActivationFailureReason?) {
        val updated = ActivationBottomSheetHeaderView.ScreenState.NotActivated(error)
        bottomSheetHeaderView.setScreenState(updated)
        bottomSheetLastState = updated
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before onCreateView, which reads this lateinit field.
        activationLayoutType = requireContext().toLayoutType()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?,
    ): View? {
        val layoutRes = when (activationLayoutType) {
            ActivationLayoutType.Default -> R.layout.activation_fragment
            ActivationLayoutType.Accessibility -> R.layout.activation_fragment_accessibility
        }
        return inflater.inflate(layoutRes, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        pagerView = view.findViewById(R.id.activation_pager_view)
        pagerView.setContent(activationPagerContent)
        pagerView.setListener(
            this,
            object : ActivationPagerView.Listener {
                override fun onPageChanged(position: Int, isLastPage: Boolean) {
                    this@ActivationFragment.onPageChanged(position, isLastPage)
                }
            }
        )

        toolbar = view.findViewById(R.id.toolbar)
        toolbar.title = getString(fragmentResources.title)
        // Navigation finishes the whole host activity, not only this fragment.
        toolbar.setNavigationOnClickListener { requireActivity().finish() }

        // Both layouts create the header and the content view here; they differ only in where
        // those views are attached.
        bottomSheetHeaderView = onCreateBottomSheetHeaderView()
        bottomSheetHeaderView.setListener(this, bottomSheetHeaderListener)
        bottomSheetContentView = onCreateBottomSheetContentView()

        when (activationLayoutType) {
            ActivationLayoutType.Default -> setupDefaultLayout(view)
            ActivationLayoutType.Accessibility -> setupAccessibilityLayout(view)
        }
    }

    private fun onCreateBottomSheetHeaderView(): ActivationBottomSheetHeaderView {
        return ActivationBottomSheetHeaderView.create(requireContext(), fragmentResources)
    }

    private fun setupDefaultLayout(view: View) {
        // The nullable lookup means a missing sheet silently skips the listener, the attached
        // views and the animation.
        bottomSheetView =
            view.findViewById<ActivationBottomSheetView>(R.id.activation_bottom_sheet)?.apply {
                setListener(this@ActivationFragment, bottomSheetViewListener)
            }

        bottomSheetView?.setHeaderView(bottomSheetHeaderView)
        bottomSheetView?.setContentView(bottomSheetContentView)

        val animation =
            AnimationUtils.loadAnimation(requireContext(), R.anim.bottom_sheet_bounce).apply {
                // A tension of 2.5, above the default 2.0, overshoots further and gives the
                // bounce.
                interpolator = OvershootInterpolator(2.5f)
            }

        bottomSheetView?.startAnimation(animation)
    }

    private fun setupAccessibilityLayout(view: View) {
        view.findViewById<ViewGroup>(R.id.activation_header_container)
            .addView(bottomSheetHeaderView)

        view.findViewById<ViewGroup>(R.id.activation_content_container)
            .addView(bottomSheetContentView)

        view.findViewById<ViewGroup>(R.id.activation_scrollview).let { scrollView ->
            scrollView.post {
                val headerHeight =
                    resources.getDimensionPixelSize(R.dimen.qrc_activation_header_height)
                pagerView.layoutParams =
                    pagerView.layoutParams.apply {
                        height =
                            scrollView.height -
                                headerHeight
                    }
            }
        }
    }

    private val bottomSheetViewListener: ActivationBottomSheetView.Listener =
        object : ActivationBottomSheetView.Listener {
            override fun onBottomSheetExpanded() {
                this@ActivationFragment.onBottomSheetExpanded()
            }
        }

    private val bottomSheetHeaderListener: ActivationBottomSheetHeaderView.Listener =
        object : ActivationBottomSheetHeaderView.Listener {
            override fun onActivateClicked() {
                // A failed or cancelled requirements check drops the click, so subclasses see only
                // gated activations.
                onRequestLocationPermission {
                    this@ActivationFragment.onActivateClicked()
                }
            }

            override fun onEnableSwitchChanged(isEnabled: Boolean) {
                this@ActivationFragment.onSwitchChanged(isEnabled)
            }
        }

    /**
     * Pushes a RequirementsFragment over the activity content view and waits for its result on the
     * parent fragment manager, with this fragment as the lifecycle owner, so the result is
     * delivered only once it is at least started. Registering under the same key replaces any
     * earlier listener, so repeated clicks keep a single callback.
     */
    internal fun onRequestLocationPermission(onGranted: () -> Unit) {
        val fragmentManager = parentFragmentManager
        // The class name doubles as the transaction tag, so the result handler can find and pop
        // this fragment.
        val tag = RequirementsFragment::class.java.name
        val fragment = RequirementsFragment.Builder()
            .requirement(Requirement.FineLocationPermission)
            .requirement(Requirement.LocationEnabled)
            .scope(Scope.Payment)
            .build()

        fragmentManager.setFragmentResultListener(
            "RequirementsFragment:RESULT_TAG",
            this,
            FragmentResultListener { _, bundle ->

                val resultCode = bundle.getInt(
                    "RequirementsFragment:RESULT_EXTRA_CODE",
                    0
                )

                // Pops only while the tagged fragment is still present, so a late result cannot
                // pop an unrelated back stack entry.
                fragmentManager.findFragmentByTag(tag)?.let {
                    fragmentManager.popBackStackImmediate()
                }

                // A result code of 1 means the requirements were met
                if (resultCode == 1) {
                    // Runs after the pop, so the requirements screen is gone before activation
                    // starts; a missing code reads as 0 and skips this.
                    onGranted()
                }
            }
        )

        // addToBackStack is what popBackStackImmediate undoes; commitAllowingStateLoss still
        // commits after state is saved, though the change may be lost on restore.
        fragmentManager.beginTransaction()
            .add(android.R.id.content, fragment, tag)
            .addToBackStack(null)
            .commitAllowingStateLoss()
    }
}
