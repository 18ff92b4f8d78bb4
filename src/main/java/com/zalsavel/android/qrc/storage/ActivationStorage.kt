package com.zalsavel.android.qrc.storage

/**
 *  ActivationStorage stores the current activation state of QRC
 */
interface ActivationStorage {

    /**
     * Returns activation state saved for the specified qrc payment type.
     * @param orgId the id of the current cloud organization
     * @return true if enabled, false otherwise.
     */
    fun isEnabled(orgId: String): Boolean

    /**
     * Updates activation state for the specified qrc payment type.
     * @param orgId the id of the current cloud organization
     * @param enabled the new activation state.
     * @return the final activation state.
     */
    fun setEnabled(orgId: String, enabled: Boolean): Boolean

    /**
     * Empty companion so that the create extension in this package can be called as
     * ActivationStorage.create.
     */
    companion object
}
