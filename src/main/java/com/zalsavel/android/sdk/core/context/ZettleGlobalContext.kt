package com.zalsavel.android.sdk.core.context

/**
 * A service-locator lightweight approach that allows different modules to interact without
 * the need of a strict dependency container.
 */
object ZettleGlobalContext : ZettleGlobalContextImpl by ZettleContextImplPublic() {
    /**
     * Registration side of the locator; every builder can also resolve dependencies.
     */
    interface Builder : ZettleGlobalContextContainer {

        fun <T> factory(
            key: KeyTag<T>,
            block: (
                container: ZettleGlobalContextContainer,
                parameters: ZettleContextParameters
            ) -> T
        ): Initializer

        fun <T> single(
            key: KeyTag<T>,
            block: (
                container: ZettleGlobalContextContainer,
                parameters: ZettleContextParameters
            ) -> T
        ): Initializer
    }

    interface Initializer : Builder {
        fun seal()
    }
}
