package com.zalsavel.payments.android.models.readers

import com.zalsavel.android.commons.util.Log

/**
 * Lazy, so the logger is built and enabled once, on first use.
 */
private val readersSettingsViewModelDelegate = lazy { Log["ReadersSettingsViewModel"].apply { enabled = true } }

val Log.Companion.ReadersSettingsViewModel by readersSettingsViewModelDelegate
