/*
 * Presents a ViewPager2 through the older ViewPager API, so code written for ViewPager can read
 * and set the current page, read the page count and listen for page changes. Current-item calls go
 * straight to the ViewPager2. The adapter is wrapped so its count comes from the RecyclerView
 * adapter. Page-change listeners are collected in one ViewPager2 callback that forwards each event
 * to them.
 */
package com.zalsavel.android.qrc.ui.activation

import android.view.View
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import androidx.viewpager2.widget.ViewPager2
import java.util.LinkedHashSet

class ViewPagerWrapper(
        private val viewPager2: ViewPager2,
        adapter: ViewPagerAdapter
) : ViewPager(viewPager2.context) {

    /**
     * Registers itself with the ViewPager2 when the listener count goes from 0 to 1, and
     * unregisters when it drops back to 0. No callback stays attached while nobody listens.
     */
    class PageCallbackWrapper(private val viewPager: ViewPager2) : ViewPager2.OnPageChangeCallback() {

        /**
         * Insertion-ordered and duplicate-free, so listeners are notified in the order they were
         * added, each once.
         */
        private val listeners = LinkedHashSet<ViewPager.OnPageChangeListener>()

        override fun onPageScrollStateChanged(state: Int) {
            super.onPageScrollStateChanged(state)

            // Converts ViewPager2 scroll-state constants to ViewPager ones. An unrecognised state
            // maps to null, and no listener is called.
            when (state) {
                ViewPager2.SCROLL_STATE_DRAGGING -> ViewPager.SCROLL_STATE_DRAGGING
                ViewPager2.SCROLL_STATE_IDLE -> ViewPager.SCROLL_STATE_IDLE
                ViewPager2.SCROLL_STATE_SETTLING -> ViewPager.SCROLL_STATE_SETTLING
                else -> null
            }?.also { listeners.forEach { listener -> listener.onPageScrollStateChanged(it) } }

        }

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            listeners.forEach { it.onPageScrolled(position, positionOffset, positionOffsetPixels) }
        }

        override fun onPageSelected(position: Int) {
            super.onPageSelected(position)

            listeners.forEach { it.onPageSelected(position) }
        }

        fun add(listener: ViewPager.OnPageChangeListener) {
            listeners.add(listener)
            if (listeners.size == 1)
                viewPager.registerOnPageChangeCallback(this)
        }

        fun remove(listener: ViewPager.OnPageChangeListener) {
            listeners.remove(listener)

            if (listeners.size == 0)
                viewPager.unregisterOnPageChangeCallback(this)
        }

    }

    private val pageCallbackWrapper = PageCallbackWrapper(viewPager2)

    /**
     * Only supplies the page count and accepts any view as belonging to any object. The count is
     * read from the RecyclerView adapter on every call, so it follows content changes.
     */
    class PagerAdapterWrapper(private val adapter: ViewPagerAdapter) : PagerAdapter() {

        override fun getCount(): Int = adapter.itemCount

        override fun isViewFromObject(view: View, obj: Any): Boolean = true
    }

    private val adapterWrapper = PagerAdapterWrapper(adapter)

    override fun setCurrentItem(position: Int) {
        // ViewPager2's single-argument setCurrentItem scrolls smoothly to the page.
        viewPager2.setCurrentItem(position)
    }

    override fun getCurrentItem(): Int = viewPager2.currentItem

    override fun getAdapter(): PagerAdapter = adapterWrapper

    override fun addOnPageChangeListener(listener: OnPageChangeListener) {
        pageCallbackWrapper.add(listener)
    }

    override fun removeOnPageChangeListener(listener: OnPageChangeListener) {
        pageCallbackWrapper.remove(listener)
    }

}
