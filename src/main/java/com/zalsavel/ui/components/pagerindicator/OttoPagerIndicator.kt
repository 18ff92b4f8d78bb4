package com.zalsavel.ui.components.pagerindicator

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.Button
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.viewpager.widget.ViewPager

/**
 * A row of OttoPagerIndicatorDots between a previous and a next button, following a ViewPager:
 * at most MAX_VISIBLE_DOTS dots show at once (see OttoPagerIndicatorVisibleWindow), and the
 * buttons move the pager one page back or forward.
 */
class OttoPagerIndicator @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayoutCompat(context, attrs, defStyleAttr), ViewPager.OnPageChangeListener {

    private val navLeft = Button(context).apply { text = "‹" }
    private val navRight = Button(context).apply { text = "›" }
    private val dots = LinearLayoutCompat(context).apply { gravity = Gravity.CENTER }
    private var viewPager: ViewPager? = null
    private var window = OttoPagerIndicatorVisibleWindow()
    private var hideNavigationCta = false

    var navLeftContentDescription: String? = null
        set(value) {
            field = value
            navLeft.contentDescription = value
        }

    var navRightContentDescription: String? = null
        set(value) {
            field = value
            navRight.contentDescription = value
        }

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER
        // Buttons are visible only where a neighbouring page exists (see updateNavigation).
        navLeft.setOnClickListener { viewPager?.let { it.currentItem = it.currentItem - 1 } }
        navRight.setOnClickListener { viewPager?.let { it.currentItem = it.currentItem + 1 } }
        addView(navLeft)
        addView(dots)
        addView(navRight)
        // No pager is set yet, so the count is 0 and both buttons start invisible; INVISIBLE keeps
        // their space so the dots do not shift.
        updateNavigation()
    }

    fun setHideNavigationCta(hide: Boolean) {
        hideNavigationCta = hide
        updateNavigation()
    }

    /**
     * Builds one dot per page of the pager's adapter and follows its page changes from then on.
     */
    fun setupWithViewPager(viewPager: ViewPager) {
        // A pager set up earlier stops moving these dots, so only the current pager drives them.
        this.viewPager?.removeOnPageChangeListener(this)
        this.viewPager = viewPager
        viewPager.addOnPageChangeListener(this)

        // A pager without an adapter counts as zero pages: no dots, and both buttons stay hidden.
        val count = viewPager.adapter?.count ?: 0
        // The selected index is kept within 0..count-1, so a pager at item 7 with 3 pages selects
        // dot 2; with no pages the range is 0..0.
        window = OttoPagerIndicatorVisibleWindow(
            maxVisibleDots = minOf(MAX_VISIBLE_DOTS, count),
            totalDots = (0 until count).associateWith { OttoPagerIndicatorDotStates.NORMAL }.toMutableMap(),
            currentSelectedDotIndex = viewPager.currentItem.coerceIn(0, maxOf(count - 1, 0))
        )
        dots.removeAllViews()
        repeat(count) { dots.addView(OttoPagerIndicatorDot(context)) }
        // States go to the dots by child index, so they are applied only after every dot has been
        // added.
        applyDotStates()
        updateNavigation()
    }

    override fun onPageSelected(position: Int) {
        // The window works out the new dot states; they are then pushed to the dot views.
        window.setCurrentSelectedIndex(position)
        applyDotStates()
        updateNavigation()
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) = Unit

    override fun onPageScrollStateChanged(state: Int) = Unit

    private fun applyDotStates() {
        window.totalDots.forEach { (index, state) ->
            (dots.getChildAt(index) as? OttoPagerIndicatorDot)?.setState(state)
        }
    }

    /**
     * A button shows only where there is a page to go to, and neither shows when hidden.
     */
    private fun updateNavigation() {
        val count = viewPager?.adapter?.count ?: 0
        val current = viewPager?.currentItem ?: 0
        // With one page or none, both buttons hide: current 0 is <= 0 on the left and >= count - 1
        // on the right.
        navLeft.visibility = if (hideNavigationCta || current <= 0) INVISIBLE else VISIBLE
        navRight.visibility = if (hideNavigationCta || current >= count - 1) INVISIBLE else VISIBLE
    }

    private companion object {
        const val MAX_VISIBLE_DOTS = 5
    }
}
