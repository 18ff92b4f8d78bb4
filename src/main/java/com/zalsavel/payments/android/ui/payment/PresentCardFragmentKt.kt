/*
 * Lazily creates the tagged logger, exposed as Log.presentCardFragment.
 */
package com.zalsavel.payments.android.ui.payment

import com.zalsavel.android.commons.util.Log

private val presentCardFragmentDelegate = lazy { Log.get("PresentCardFragment") }
internal val Log.Companion.presentCardFragment by presentCardFragmentDelegate
