/*
 * Identifies a dependency by class plus an optional tag, flattened into a string map key.
 */
package com.zalsavel.android.sdk.core.context

class KeyTag<T>(val type: Class<T>, val tag: String?) {

    constructor(type: Class<T>) : this(type, null)

    /**
     * For String with tag "a" this is "java.lang.String#a"; untagged it is just
     * "java.lang.String".
     */
    internal val value = if (tag != null) {
        "${type.name}#${tag}"
    } else {
        type.name
    }

    override fun toString(): String = "KeyTag(type=${type.name}, tag=$tag)"
}
