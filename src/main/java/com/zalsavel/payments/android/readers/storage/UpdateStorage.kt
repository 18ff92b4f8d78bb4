/*
 * Stores one Update per tag as a binary file in the app's files directory, with the Factory
 * supplying the byte layout. The layout is a UTF hash, a UTF context, an int command count, then
 * each command in its own serialized form. serialize and deserialize must keep this same order, or
 * stored files will be misread.
 */
package com.zalsavel.payments.android.readers.storage

import android.content.Context

import com.zalsavel.payments.android.core.FileWrapper
import com.zalsavel.payments.android.core.FileWriter
import com.zalsavel.payments.android.readers.core.ParametrisedCommand

import java.io.ByteArrayOutputStream
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.File
import java.io.FileInputStream

interface UpdateStorage {
    companion object Factory {
        private fun deserialize(file: File): Update? {
            return DataInputStream(FileInputStream(file)).use {
                val hash = it.readUTF()
                if (hash == null || hash.isEmpty()) {
                    return@deserialize null
                }

                val context = it.readUTF()
                if (context == null || context.isEmpty()) {
                    return@deserialize null
                }

                val commands = mutableListOf<ParametrisedCommand>()
                var left = it.readInt()
                // Pre-decrement runs the body exactly left times: a count of 2 reads two commands,
                // and a count of 0 or below reads none.
                while (--left >= 0) {
                    commands.add(ParametrisedCommand.deserialize(it))
                }
                // An update with no commands is treated as absent, like one with an empty hash or
                // context.
                if (commands.isEmpty()) {
                    return@deserialize null
                }

                Update(context, commands, hash)
            }
        }

        private fun serialize(update: Update): ByteArray {
            val baos = ByteArrayOutputStream()
            val output = DataOutputStream(baos)
            output.writeUTF(update.hash)
            output.writeUTF(update.context)
            output.writeInt(update.commands.size)
            update.commands.forEach {
                it.serialize(output)
            }
            return baos.toByteArray()
        }

        fun create(context: Context): UpdateStorage {
            return UpdateStorageImpl(
                FileWrapper.Factory(File(context.filesDir, "/zalsavel-update-storage")),
                { FileWriter.create(it) },
                ::serialize,
                ::deserialize
            )
        }
    }

    fun get(tag: String): Update?
    fun store(tag: String, update: Update)
}
