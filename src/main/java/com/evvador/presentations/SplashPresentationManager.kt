/*
 * Wraps one SplashPresentation on a secondary screen. The display is chosen once at construction
 * from the media router's selected live-video route, and the presentation is created only when
 * that display exists and isDistantSofware does not flag its name. It is created hidden. Unlike
 * the other presentation managers, this one has no dismiss method: updatePresentation(false) is
 * the only way to close it. Without an eligible display every call is a no-op.
 */
package com.evvador.presentations

import android.app.Activity
import android.content.Context
import android.media.MediaRouter
import android.view.Display
import com.evvador.presentations.internals.PresentationConstant
import com.evvador.presentations.internals.SplashPresentation
import com.evvador.utility.Debug

/**
 * Manages android.app.Presentation provided by connected display.
 */
class SplashPresentationManager(activity: Activity) {
    /**
     * Null when no eligible display was found; never reassigned after the constructor.
     */
    private var mPresentation: SplashPresentation? = null

    init {
        Debug.d(TAG, "init() is called")
        Debug.d(TAG, activity.toString())

        // Get the media router service.
        val mMediaRouter = activity.getSystemService(Context.MEDIA_ROUTER_SERVICE) as MediaRouter?
        if (mMediaRouter != null) {
            // Get the current route and its presentation display.
            val route = mMediaRouter.getSelectedRoute(MediaRouter.ROUTE_TYPE_LIVE_VIDEO)
            var presentationDisplay: Display? = null
            if (route != null) {
                // No presentation display on the route means nothing is created below.
                presentationDisplay = route.presentationDisplay
            }

            // Create the presentation unless the display belongs to a remote software.
            if (presentationDisplay != null) {
                Debug.d(
                    TAG,
                    "Showing presentation on display name: " + presentationDisplay.name
                )
                // A flagged display name leaves mPresentation null.
                if (!PresentationConstant.isDistantSofware(presentationDisplay.name)) {
                    Debug.d(TAG, "Showing presentation on display: $presentationDisplay")
                    mPresentation = SplashPresentation(activity, presentationDisplay)
                }
            }
        }
    }

    /**
     * Updates the presentation.
     */
    fun updatePresentation(show: Boolean) {
        Debug.d(TAG, "updatePresentation() is called")
        Debug.d(TAG, "show = $show")
        // true shows the splash and false dismisses it; this is also the only path that closes it.
        notifyDisplay(show)
    }

    /**
     * show and dismiss failures, for example a display removed since construction, are logged
     * instead of propagated.
     */
    private fun notifyDisplay(show: Boolean){
        try {
            if (mPresentation != null) {
                if(show){
                    Debug.d(TAG, "mPresentation.show()")
                    mPresentation!!.show()
                } else {
                    Debug.d(TAG, "mPresentation.dismiss()")
                    mPresentation!!.dismiss()
                }
            }
        } catch (e: Exception) {
            Debug.e(TAG, "Couldn't show presentation!  Display was removed in " +
                    "the meantime.", e)
        }
    }

    companion object {
        const val TAG = "SplashPresentationManager"
    }
}
