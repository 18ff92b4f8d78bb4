package com.zalsavel.android.auth.model

import android.os.Parcelable

interface ReceiptSettings : Parcelable {
    val showLegalDisclaimer: Boolean
    val isEmailSuggestionsDisabled: Boolean
    val isPhoneSuggestionsDisabled: Boolean
}
