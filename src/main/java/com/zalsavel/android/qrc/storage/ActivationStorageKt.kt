package com.zalsavel.android.qrc.storage

import android.content.Context

/**
 * Not used by ActivationStorageImpl, which repeats the same literal; changing one does not change
 * the other.
 */
private const val KEY_ENABLED = "enabled"

/**
 * Creates an instance of the activation storage implementation
 * @param context the application context
 * @param preferencesName the name to use
 * @return an ActivationStorage implementation
 */
fun ActivationStorage.Companion.create(context: Context, preferencesName: String): ActivationStorage =
        ActivationStorageImpl(context
                .getSharedPreferences(preferencesName, Context.MODE_PRIVATE))
