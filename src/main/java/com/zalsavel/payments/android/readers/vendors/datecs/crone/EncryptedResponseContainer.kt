/*
 * A response still encrypted. decrypt turns it into a DecryptedResponseContainer using the given
 * channel encryption.
 */
package com.zalsavel.payments.android.readers.vendors.datecs.crone

import com.zalsavel.payments.android.readers.storage.ChannelEncryption

internal interface EncryptedResponseContainer : ResponseContainer {
    fun decrypt(encryption: ChannelEncryption): DecryptedResponseContainer
}
