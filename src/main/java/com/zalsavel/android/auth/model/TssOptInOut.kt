package com.zalsavel.android.auth.model

enum class TssOptInOut {
    TSS_OPT_IN,
    TSS_OPT_OUT,
    NO_TSS_OPT_IN_OUT_DECISION
}
