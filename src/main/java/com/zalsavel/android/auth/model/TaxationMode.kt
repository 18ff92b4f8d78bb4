package com.zalsavel.android.auth.model

enum class TaxationMode {
    INCLUSIVE,
    EXCLUSIVE
}
