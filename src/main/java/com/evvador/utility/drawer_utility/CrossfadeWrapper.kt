package com.evvador.utility.drawer_utility

import com.mikepenz.crossfader.Crossfader
import com.mikepenz.materialdrawer.interfaces.ICrossfader

/**
 * Lets the mini drawer open and close the full drawer through the crossfader.
 */
class CrossfadeWrapper(private val crossfader: Crossfader<*>) : ICrossfader {

    /**
     * Read from the crossfader on each access, so it follows changes made outside the drawer.
     */
    override val isCrossfaded: Boolean
        get() = crossfader.isCrossFaded

    override fun crossfade() {
        crossfader.crossFade()
    }
}
