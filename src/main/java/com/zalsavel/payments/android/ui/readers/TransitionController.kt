package com.zalsavel.payments.android.ui.readers

import android.content.Context
import android.view.View

import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction

/**
 * Interface for a [Fragment] that wants to build a scene transition.
 */
internal interface TransitionController {

    /**
     * A [Set] of origin [Fragment] transition names as they are known by the framework.
     *
     * These transition names will be used to build a [FragmentTransaction] in the
     * [FragmentManager.beginSharedElementTransaction] method.
     */
    val sharedElementTags: Set<String>

    /**
     * Build the [Fragment] exit transition for this [TransitionController].
     */
    fun onSetupExitTransition(
        enteringFragmentClass: Class<out Fragment>
    )

    /**
     * Build the [Fragment] enter transition for this [TransitionController].
     */
    fun onSetupEnterTransition(
        exitingFragmentClass: Class<out Fragment>
    )
}

/**
 * Build a [FragmentTransaction] for the current destination [Fragment] with shared element
 * support, which depends on the implementation of [TransitionController], which should be
 * implemented on both the origin [Fragment] and the destination [Fragment].
 *
 * @param context The host [Activity] context required to build a shared element pair instance.
 * @param origin Optional origin [Fragment] instance.
 * @param destination The destination [Fragment] instance.
 * @param onGetTransition Lambda to get an explicit transition, by origin and destination [Fragment].
 *
 * @return A [FragmentTransaction] with shared element support.
 */
internal fun FragmentManager.beginSharedElementTransaction(
    context: Context,
    origin: Fragment?,
    destination: Fragment,
    onGetTransition: (originFragmentClass: Class<out Fragment>, destinationFragmentClass: Class<out Fragment>) -> Int
) = beginTransaction().apply {
    // A null origin is treated as going back and gets the close animation.
    if (origin != null) {
        if (origin is TransitionController) {
            // The origin builds its exit transition before the shared elements are added to the
            // transaction.
            origin.onSetupExitTransition(destination::class.java)
            for (tag in origin.sharedElementTags) {
                addSharedElement(View(context).apply {
                    ViewCompat.setTransitionName(this, tag)
                }, tag)
            }
        }

        if (destination is TransitionController) {
            // Runs once the transaction commits, so the destination sets up its enter transition
            // after the swap, not while it is being built.
            runOnCommit {
                destination.onSetupEnterTransition(origin.javaClass)
            }
        }

        // The caller chooses the animation for each origin and destination class pair, and 0 means
        // no explicit transition is set.
        onGetTransition(origin::class.java, destination::class.java).let {
            if (it != 0) {
                setTransition(it)
            }
        }
    } else {
        setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE)
    }

    // Without overlap, the enter transition waits until the exit transition has finished.
    destination.allowEnterTransitionOverlap = false
    destination.allowReturnTransitionOverlap = false
    setReorderingAllowed(true)
}
