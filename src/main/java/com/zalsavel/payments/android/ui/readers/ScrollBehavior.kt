/*
 * Lets the app bar join nested scrolling only when the attached RecyclerView uses a
 * LinearLayoutManager, has an adapter and holds more than two items. In every other case the start
 * is refused and the app bar does not react to the scroll.
 */
package com.zalsavel.payments.android.ui.readers

import android.view.View

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.appbar.AppBarLayout

internal class ScrollBehavior(private val recyclerView: RecyclerView) :
    AppBarLayout.Behavior() {

    override fun onStartNestedScroll(
        parent: CoordinatorLayout,
        child: AppBarLayout,
        directTargetChild: View,
        target: View,
        nestedScrollAxes: Int,
        type: Int
    ): Boolean {
        val linearLayoutManager = (recyclerView.layoutManager as? LinearLayoutManager)
            ?: return false
        val adapter = recyclerView.adapter ?: return false

        // With ScanningReadersAdapter, two items are just the header and footer with no readers,
        // so there is nothing for the app bar to scroll.
        if (adapter.itemCount <= 2) return false

        return super.onStartNestedScroll(
            parent,
            child,
            directTargetChild,
            target,
            nestedScrollAxes,
            type
        )
    }
}
