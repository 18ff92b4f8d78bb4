/*
 * Reads and writes the configuration table. get filters rows by tag, user id and API level, then
 * compares the stored user info hash itself, so a mismatch is logged instead of just returning no
 * row. store writes every column in one insert and relies on the table replacing any row with the
 * same tag.
 */
package com.zalsavel.payments.android.readers.storage

import android.content.ContentValues
import com.zalsavel.android.commons.util.Log
import com.zalsavel.payments.android.readers.configuration.readerConfigurator
import com.zalsavel.payments.android.readers.core.configuration.PinByPassSupported
import com.zalsavel.payments.android.readers.core.configuration.ReaderConfiguration
import com.zalsavel.payments.android.readers.core.configuration.ReaderSoftwareUpdate
import java.io.IOException

/**
 * The columns get reads, in the order of its indexes.
 */
private val PROJECTION = arrayOf(
    "update_time", "software_update", "pin_by_pass", "commands", "software_version", "firmware_version", "user_info_hash"
)

internal class ConfigurationStorageImpl(private val db: DatabaseWrapper) : ConfigurationStorage
{
	// Returns null when query gives no cursor, when no row matches, when the stored hash differs,
	// or when restoring throws IOException. Only the first row is read, and the unique tag leaves
	// at most one.
	override fun get(tag: String, userId: String, userInfoHash: String, apiLevel: Int): ReaderConfiguration? =
		db.query(
			"configuration", PROJECTION, "tag=? AND user_id=? AND planet_api_level=?", arrayOf(tag, userId, apiLevel.toString())
		)?.use { cur ->
			if (cur.moveToFirst()) {
				try {
					// Column indices follow PROJECTION
					val actualUserInfoHash = cur.getString(6)
					if (actualUserInfoHash == userInfoHash) {
						// The arguments are taken out of PROJECTION order: update_time,
						// software_version, firmware_version, pin_by_pass, software_update, then
						// the commands blob.
						ReaderConfiguration.create(
							cur.getLong(0),
							cur.getString(4),
							cur.getString(5),
							PinByPassSupported.deserialize(cur.getInt(2)),
							ReaderSoftwareUpdate.deserialize(cur.getInt(1)),
							cur.getBlob(3)
						)
					} else {
						Log.readerConfigurator.w("User info hash changed. $actualUserInfoHash != $userInfoHash")
						null
					}
				} catch (e: IOException) {
					Log.readerConfigurator.e("Can't restore previous configuration for $tag", e)
					null
				}
			} else {
				null
			}
		}

	override fun store(
		tag: String,
		userId: String,
		userInoHash: String,
		apiLevel: Int,
		configuration: ReaderConfiguration
	) {
		val values = ContentValues()
		values.put("tag", tag)
		values.put("user_id", userId)
		values.put("user_info_hash", userInoHash)
		values.put("planet_api_level", apiLevel)
		values.put("update_time", configuration.timestamp)
		values.put("software_version", configuration.softwareVersion)
		values.put("firmware_version", configuration.firmwareVersion)
		values.put("pin_by_pass", configuration.pinByPassSupport.serialize())
		values.put("software_update", configuration.softwareUpdate.serialize())
		values.put("commands", configuration.serializeCommands())
		// Because of ON CONFLICT REPLACE on tag, this insert overwrites an earlier configuration
		// for the same tag even when its user or API level differ.
		db.insert("configuration", values)
	}
}
