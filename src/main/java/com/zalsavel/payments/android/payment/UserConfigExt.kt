package com.zalsavel.payments.android.payment

import com.zalsavel.android.auth.model.UserConfig

/**
 * An exact, case-sensitive match against the user's beta feature names.
 */
internal fun UserConfig.hasBetaFeature(name: String): Boolean = name in userInfo.betaFeatures
