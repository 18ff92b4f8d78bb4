/*
 * Pairs a view with the bounds used to hit-test touches against it.
 */
package com.zalsavel.payments.android.models.view

import android.graphics.RectF
import android.view.View

data class ClickableItem(val view: View, val rect: RectF)
