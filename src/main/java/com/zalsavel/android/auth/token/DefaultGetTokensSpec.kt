/*
 * Token spec with no fields; its companion is a function value that returns a new Builder on each
 * invoke.
 */
package com.zalsavel.android.auth.token

class DefaultGetTokensSpec : GetTokensSpec() {

    class Builder {
        fun build(): DefaultGetTokensSpec {
            return DefaultGetTokensSpec()
        }
    }

    companion object NewBuilder : () -> Builder {
        override fun invoke(): Builder {
            return Builder()
        }
    }
}
