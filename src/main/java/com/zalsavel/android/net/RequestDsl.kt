package com.zalsavel.android.net

/**
 * Stops inner DSL blocks from calling outer receivers implicitly.
 */
@DslMarker
annotation class RequestDsl
