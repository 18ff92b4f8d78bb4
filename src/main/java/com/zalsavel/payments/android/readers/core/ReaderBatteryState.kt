/*
 * Models a reader battery as charging, not charging or unknown, with a percentage level.
 */
package com.zalsavel.payments.android.readers.core

sealed class ReaderBatteryState {
    class NotCharging(val level: Int) : ReaderBatteryState()
    class Charging(val level: Int) : ReaderBatteryState()
    object Unknown : ReaderBatteryState()

    companion object {
        /**
         * A level outside 0..100 gives Unknown whatever the flag. For example, (true, 150) gives
         * Unknown and (false, 40) gives NotCharging(40).
         */
        fun create(isCharging: Boolean, level: Int) = when {
            level < 0 || 100 < level || !isCharging -> when {
                level < 0 || 100 < level || isCharging -> Unknown
                else -> NotCharging(level)
            }
            else -> Charging(level)
        }
    }
}
