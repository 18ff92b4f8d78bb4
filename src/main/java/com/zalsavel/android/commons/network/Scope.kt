package com.zalsavel.android.commons.network

/**
 * The access a request needs; it selects the token scopes (see toAuthScopes).
 */
enum class Scope {
    /**
     * Payment is the scope RequirementsFragment.Builder uses unless scope() is called.
     */
    Payment,
    Refund
}
