/*
 * Holds a user profile's id, name, default and ask-password flags and permission list, built
 * directly or from a JSONObject and written back by toJSON with the same snake_case keys and 1/0
 * flags. permissionsString and hasPermission read the permission list and require it to be
 * non-null.
 */
package com.evvador.datas.logs

import com.google.gson.annotations.Expose

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class UserProfile {
    @Expose
    var id: Long

    @Expose
    var name: String

    @Expose
    val isDefault: Boolean

    @Expose
    val isAskPassword: Boolean

    /**
     * Null is allowed only through the first constructor; the JSON constructor always sets a list.
     */
    @Expose
    val permissions: ArrayList<UserPermission>?


    constructor(
        id: Long,
        name: String,
        isDefault: Boolean,
        askPassword: Boolean,
        permissions: ArrayList<UserPermission>?
    ) {
        this.id = id
        this.name = name
        this.isDefault = isDefault
        this.isAskPassword = askPassword
        this.permissions = permissions
    }

    @Throws(JSONException::class)
    constructor(profile: JSONObject) {
        this.id = profile.getLong("id")
        this.name = profile.getString("name")
        // Only 1 means true; other numbers give false, and a missing or non-numeric value throws
        // JSONException.
        this.isDefault = profile.getInt("is_default") == 1
        this.isAskPassword = profile.getInt("ask_password") == 1

        //permissions
        this.permissions = ArrayList()
        // A missing permissions array throws; of each element only its id is kept.
        val jsonArrayPermissions = profile.getJSONArray("permissions")
        val jsonPermissions = jsonArrayPermissions.length()
        for (i in 0 until jsonPermissions) {
            this.permissions!!.add(
                UserPermission(
                    jsonArrayPermissions.getJSONObject(i).getLong("id")
                )
            )
        }
    }

    /**
     * is_default and ask_password are written as 1 or 0, as the JSON constructor reads them.
     */
    fun toJSON(): JSONObject? {
        try {
            val jsonObject = JSONObject()
            jsonObject.put("id", this.id)
            jsonObject.put("name", this.name)
            jsonObject.put("is_default", if (this.isDefault) 1 else 0)
            jsonObject.put("ask_password", if (this.isAskPassword) 1 else 0)

            val permissions = JSONArray()
            // A null list is written as an empty array, so reading it back gives an empty list,
            // not null.
            if (this.permissions != null) {
                val count = this.permissions!!.size
                for (i in 0 until count) {
                    permissions.put(this.permissions!![i].toJSON())
                }
            }
            jsonObject.put("permissions", permissions)
            return jsonObject
        } catch (e: JSONException) {
            // serialization failed, null is returned
        }
        return null
    }




    /**
     * Joins permission ids with commas and no trailing comma, e.g. ids 3 and 7 give "3,7"; an
     * empty list gives an empty string.
     */
    val permissionsString: String
        get() {
            val stringBuilder = StringBuilder()
            var i = 0
            val iLen = this.permissions!!.size
            while (i < iLen) {
                stringBuilder.append(this.permissions!![i].id)
                if (i + 1 > 0 && i < this.permissions!!.size - 1) {
                    stringBuilder.append(",")
                }
                i++
            }
            return stringBuilder.toString()
        }

    /**
     * Matches by id alone, so any UserPermission with the same id counts.
     */
    fun hasPermission(permission: UserPermission): Boolean {
        for (s in this.permissions!!) {
            if (s.id == permission.id) {
                return true
            }
        }
        return false
    }

    /**
     * A name of only spaces still counts as valid.
     */
    val isValid: Boolean
        get() = !name.isEmpty()

    override fun toString(): String {
        return name
    }

    companion object {
        const val TAG = "UserProfile"
    }

}
