/*
 * Shows paged activation content in a ViewPager2 with a dot indicator under it. setContent fills
 * the adapter, shows the indicator only for several pages and binds it through a wrapper of pager
 * and adapter. Each page change then refreshes the indicator's accessibility labels and may notify
 * one listener. Whether the indicator hides its navigation controls is recomputed at start and on
 * every configuration change. The listener is tied to a lifecycle owner and cleared when that
 * owner is destroyed.
 */
package com.zalsavel.android.qrc.ui.activation

import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.zalsavel.android.commons.accessibility.isFontScaleEnabled
import com.zalsavel.android.qrc.sdk.api.R
import com.zalsavel.android.qrc.ui.observer.onDestroyed
import com.zalsavel.ui.components.pagerindicator.OttoPagerIndicator
import com.zalsavel.ui.extentions.isScreenReaderOn

internal class ActivationPagerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : ConstraintLayout(context, attrs, defStyle) {

    private var listener: Listener? = null
    private lateinit var pagerView: ViewPager2
    private lateinit var dotIndicator: OttoPagerIndicator
    private lateinit var pagerAdapter: ViewPagerAdapter
    private lateinit var dotIndicatorAdapter: ViewPagerWrapper

    init {
        inflate(context, R.layout.activation_pager_view, this)
        pagerView = findViewById(R.id.activation_viewpager)
        dotIndicator = findViewById(R.id.activation_pager_indicator)
        pagerAdapter = ViewPagerAdapter()

        // Stays hidden until setContent gives more than one page; INVISIBLE still keeps its layout
        // space.
        dotIndicator.visibility = View.INVISIBLE
        pagerView.adapter = pagerAdapter
        pagerView.registerOnPageChangeCallback(object: ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)
                    updateContentDescription()
                    // One-page content never reaches the listener; with 3 pages, selecting
                    // position 2 reports isLastPage as true.
                    if (pagerAdapter.itemCount > 1) {
                        val isLastPage = position == pagerAdapter.itemCount - 1
                        listener?.onPageChanged(position, isLastPage)
                    }
                }
            }
        )
        dotIndicatorAdapter = ViewPagerWrapper(pagerView, pagerAdapter)
        // ViewPager2 keeps its pages in an inner RecyclerView as the first child; over-scroll is
        // turned off there, and the type check skips this if that child is anything else.
        val recyclerView = pagerView.getChildAt(0)
        if (recyclerView is RecyclerView) {
            recyclerView.overScrollMode = OVER_SCROLL_NEVER
        }
        setupConfiguration()
    }

    private fun setupConfiguration() {
        // Controls are hidden only when the resource flag is set and neither font scaling nor a
        // screen reader is on, so users of either keep the navigation buttons.
        dotIndicator.setHideNavigationCta(resources.getBoolean(R.bool.activation_hide_dot_indicator_cta) && !context.isFontScaleEnabled && !context.isScreenReaderOn())
    }

    private fun updateContentDescription() {
        // Labels count from 1: on the first of four pages both strings get "1" and "4".
        val currentIndex = "${pagerView.currentItem + 1}"
        val count = pagerAdapter.itemCount.toString()
        dotIndicator.navRightContentDescription = context.getString(R.string.accessibility_dot_indicator_navigate_next_page, currentIndex, count)
        dotIndicator.navLeftContentDescription = context.getString(R.string.accessibility_dot_indicator_navigate_previous_page, currentIndex, count)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        setupConfiguration()
    }

    fun setContent(content: ActivationPagerContent) {
        pagerAdapter.content = content
        dotIndicator.visibility = if (pagerAdapter.itemCount > 1) View.VISIBLE else View.INVISIBLE
        dotIndicator.setupWithViewPager(dotIndicatorAdapter)
        updateContentDescription()
    }

    fun setListener(
        owner: LifecycleOwner,
        block: Listener
    ) {
        owner.lifecycle.onDestroyed {
            // Clears only if this block is still the current one, so destroying an earlier owner
            // does not remove a listener set later.
            if (this.listener === block) {
                this.listener = null
            }
        }
        this.listener = block
    }

    interface Listener {
        fun onPageChanged(position: Int, isLastPage: Boolean)
    }
}
