/*
 * Contract for producing a dependency from the container and call parameters.
 */
package com.zalsavel.android.sdk.core.context

interface ZettleContextFactory<T> {
    fun onCreate(
        container: ZettleGlobalContextContainer,
        parameters: ZettleContextParameters
    ): T
}
