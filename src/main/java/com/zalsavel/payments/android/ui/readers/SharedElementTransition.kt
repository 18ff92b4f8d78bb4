package com.zalsavel.payments.android.ui.readers

import android.content.Context
import android.view.View

import androidx.annotation.IdRes
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction

/**
 * Interface for a [Fragment] that wants to perform a shared element transition.
 */
internal interface SharedElementTransition {

    /**
     * A [Set] of transition names as they are known by the framework.
     *
     * These transition names will be used to build a [FragmentTransaction] in the
     * [FragmentManager.beginSharedElementTransaction] method.
     */
    val sharedElementTags: Set<String>
}

/**
 * Build a [FragmentTransaction] for the current destination [Fragment] with shared element
 * support, which depends on the implementation of [SharedElementTransition], which should be
 * implemented on the origin [Fragment], i.e. the [Fragment] that currently occupies the
 * [containerId].
 *
 * @param context The host [Activity] context required to build a shared element pair instance.
 * @param containerId The id of the fragment container in the layout.
 * @param destination The destination [Fragment].
 *
 * @return A [FragmentTransaction] with shared element support.
 */
internal fun FragmentManager.beginSharedElementTransaction(
    context: Context,
    @IdRes containerId: Int,
    destination: Fragment
) = beginTransaction().apply {
    // The fragment currently in the container is the origin whose shared element names are used.
    val fragment = findFragmentById(containerId)

    if (fragment is SharedElementTransition && fragment.sharedElementTags.isNotEmpty()) {
        // Current fragment on backstack supports shared elements!
        for (tag in fragment.sharedElementTags) {
            // A detached placeholder view carries each name; only the transition name is used to
            // pair with the destination view of the same name.
            addSharedElement(View(context).apply {
                ViewCompat.setTransitionName(this, tag)
            }, tag)
        }
    } else {
        // Falls back to the standard open animation when the origin has no shared elements.
        setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
    }

    destination.allowEnterTransitionOverlap = false
    destination.allowReturnTransitionOverlap = false
    // Reordering must be allowed for the shared element transition to run between the fragments.
    setReorderingAllowed(true)
}
