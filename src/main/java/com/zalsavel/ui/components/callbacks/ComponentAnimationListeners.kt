package com.zalsavel.ui.components.callbacks

import androidx.annotation.Keep

/**
 * To Implement Listeners events for elements which need to wait
 * for animations to complete
 */
@Keep
interface ComponentAnimationListeners {
    /**
     * Called once the element's animation has finished, so work that must wait for it can run
     * here.
     */
    fun onAnimationEnd()
}
