/*
 * Resizes a ViewPager2 to fit the natural height of one child view.
 */
package com.evvador.tools

import android.view.View
import android.view.ViewGroup
import androidx.viewpager2.widget.ViewPager2

class ViewPager2Manager {

    fun updatePagerHeightForChild(view: View, pager: ViewPager2) {
        // Posting defers the work until after layout, so view.width is set; measuring at that
        // exact width with an unspecified height yields the content height.
        view.post {
            val wMeasureSpec = View.MeasureSpec.makeMeasureSpec(view.width, View.MeasureSpec.EXACTLY)
            val hMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            view.measure(wMeasureSpec, hMeasureSpec)
            val layoutParams: ViewGroup.LayoutParams = pager.layoutParams
            layoutParams.height = view.measuredHeight
            pager.layoutParams = layoutParams
            pager.invalidate()
        }
    }

}
