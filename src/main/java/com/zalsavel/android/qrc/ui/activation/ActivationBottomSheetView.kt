/*
 * Hosts an activation screen in a bottom sheet: it inflates a fixed layout, offers slots for a
 * header and for scrollable content, and drives the BottomSheetBehavior of the view itself.
 * Sliding the sheet fades the drag indicator and shadow, and scrolling the content cross-fades the
 * divider with its shadow. Tapping the header toggles between expanded and collapsed, and reaching
 * the expanded state is reported to one listener. The behavior is assigned only in
 * onAttachedToWindow, so the view must be attached before the header is tapped.
 */
package com.zalsavel.android.qrc.ui.activation

import android.content.Context
import android.content.res.Resources
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.widget.NestedScrollView
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import androidx.lifecycle.LifecycleOwner
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.zalsavel.android.qrc.sdk.api.R
import com.zalsavel.android.qrc.ui.observer.onDestroyed
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

class ActivationBottomSheetView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) :
        FrameLayout(context, attrs, defStyleAttr) {

    private lateinit var bottomSheetBehavior: BottomSheetBehavior<View>

    private var listener: Listener? = null

    private val bottomSheetCallback = object : BottomSheetBehavior.BottomSheetCallback() {

        private val interpolator = FastOutSlowInInterpolator()

        override fun onSlide(bottomSheet: View, slideOffset: Float) {
            // Drag indicator and shadow fade out as the sheet approaches the expanded state
            val clamped = interpolator.getInterpolation(max(0.0f, min(1.0f, abs(1 - slideOffset))))

            bottomSheetDragIndicator.alpha = clamped
            bottomSheetShadow.alpha = clamped
        }

        override fun onStateChanged(bottomSheet: View, newState: Int) {
            when (newState) {
                // Other states are ignored, so collapsing or dragging sends no callback.
                BottomSheetBehavior.STATE_EXPANDED -> listener?.onBottomSheetExpanded()
            }
        }
    }

    private val scrollViewOnScrollChangeListener = object : NestedScrollView.OnScrollChangeListener {

        private val interpolator = FastOutSlowInInterpolator()
        // 40dp in pixels using the system display density, e.g. 80px at density 2.0.
        private val topZone = (40 * Resources.getSystem().displayMetrics.density).toInt()

        override fun onScrollChange(v: NestedScrollView, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
            // Cross-fade the divider into its shadow while scrolling through the top zone
            val clamped = interpolator.getInterpolation(max(0.0f, min(1.0f, abs(scrollY.toFloat() / topZone))))

            bottomSheetDividerShadow.alpha = clamped
            bottomSheetDivider.alpha = 1 - clamped
        }
    }

    private lateinit var bottomSheetHeaderContainer: ViewGroup
    private lateinit var bottomSheetShadow: View
    private lateinit var bottomSheetDivider: View
    private lateinit var bottomSheetDividerShadow: View
    private lateinit var bottomSheetDragIndicator: View
    private lateinit var bottomSheetRoot: View
    private lateinit var bottomSheetHeaderClickArea: View
    private lateinit var bottomSheetScrollView: NestedScrollView

    init {
        inflate(context, R.layout.activation_bottom_sheet_view, this)
        bottomSheetHeaderContainer = findViewById(R.id.activation_bottom_sheet_header_container)
        bottomSheetShadow = findViewById(R.id.activation_fragment_bottom_sheet_shadow)
        bottomSheetDivider = findViewById(R.id.activation_bottom_sheet_content_divider)
        bottomSheetDividerShadow = findViewById(R.id.activation_bottom_sheet_content_divider_shadow)
        bottomSheetDragIndicator = findViewById(R.id.activation_bottom_sheet_content_drag_indicator)
        bottomSheetRoot = findViewById(R.id.activation_bottom_sheet_content_root)
        bottomSheetHeaderClickArea = findViewById(R.id.activation_bottom_sheet_header_click_area)

        bottomSheetScrollView = findViewById(R.id.activation_bottom_sheet_scroll_view)
        bottomSheetScrollView.setOnScrollChangeListener(scrollViewOnScrollChangeListener)

        bottomSheetHeaderClickArea.setOnClickListener {
            // Any state other than expanded, including dragging or settling, leads to expanded.
            bottomSheetBehavior.state = if (bottomSheetBehavior.state == BottomSheetBehavior.STATE_EXPANDED)
                BottomSheetBehavior.STATE_COLLAPSED
            else
                BottomSheetBehavior.STATE_EXPANDED
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // BottomSheetBehavior.from throws IllegalArgumentException unless this view's layout
        // params are CoordinatorLayout params carrying a BottomSheetBehavior. Setting the peek
        // height to the header height means the collapsed sheet shows just the header.
        bottomSheetBehavior = BottomSheetBehavior.from(this)
        bottomSheetBehavior.peekHeight = resources.getDimensionPixelSize(R.dimen.qrc_activation_header_height)
        bottomSheetBehavior.addBottomSheetCallback(bottomSheetCallback)
    }

    fun setContentView(view: View) {
        // NestedScrollView accepts a single direct child, so a second call throws
        // IllegalStateException.
        bottomSheetScrollView.addView(view)
    }

    fun setHeaderView(view: View) {
        bottomSheetHeaderContainer.addView(view)
    }

    fun setListener(owner: LifecycleOwner, block: Listener) {
        // The block clears the listener only if it is still this one, so a newer listener from
        // another owner survives the old owner's destruction.
        owner.lifecycle.onDestroyed {
            if (listener == block) {
                listener = null
            }
        }
        listener = block
    }

    interface Listener {
        fun onBottomSheetExpanded()
    }
}
