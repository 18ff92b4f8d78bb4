package com.zalsavel.android.auth.model

enum class TaxationType {
    VAT,
    SALES_TAX,
    NONE
}
