package com.zalsavel.android.auth

import android.app.Activity
import androidx.annotation.ColorInt

/**
 * Interface that declares contracts for Spec to initialize a web based auth task.
 */
interface BrowserAuthTaskSpec {

    /**
     * Scopes requested by the web auth task.
     */
    val scopes: Array<String>

    val activity: Activity

    val queryParams: Map<String, String>

    /**
     * An ARGB colour value, not a resource id.
     */
    @get:ColorInt
    val toolbarColor: Int
}
