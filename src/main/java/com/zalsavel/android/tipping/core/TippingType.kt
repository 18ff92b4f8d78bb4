/*
 * Total: the entered value includes the original amount. Extra: the tip alone.
 */
package com.zalsavel.android.tipping.core

enum class TippingType {
    Total,
    Extra
}
