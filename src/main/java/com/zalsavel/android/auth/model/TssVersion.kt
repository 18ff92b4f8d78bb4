/*
 * Lists the TSS versions the code can name; V2 is the only one.
 */
package com.zalsavel.android.auth.model

enum class TssVersion {
    /**
     * TSS Version 2.
     */
    V2,
}
