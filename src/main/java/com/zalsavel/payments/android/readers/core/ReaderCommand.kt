package com.zalsavel.payments.android.readers.core

/**
 * A request to a reader; each vendor's reader turns the commands it knows into its own actions.
 */
interface ReaderCommand {

    /**
     * Wakes a sleeping reader up.
     */
    object WakeUp : ReaderCommand {
        /**
         * Shared by every vendor, unlike the sealed vendor command sets.
         */
        override fun toString(): String = "WakeUp"
    }
}
