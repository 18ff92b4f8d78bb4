/*
 * Wraps a creation lambda as a context factory.
 */
package com.zalsavel.android.sdk.core.context

class Factory<T>(
    private val block: (ZettleGlobalContextContainer, ZettleContextParameters) -> T
) : ZettleContextFactory<T> {
    override fun onCreate(
        container: ZettleGlobalContextContainer,
        parameters: ZettleContextParameters
    ): T {
        // No caching: every lookup runs the block again and gets its fresh result.
        return block(container, parameters)
    }
}
