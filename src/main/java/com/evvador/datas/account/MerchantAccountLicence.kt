/*
 * Wraps the account licence and reads its name and level from the given object as required
 * strings.
 */
package com.evvador.datas.account

import com.google.gson.JsonObject
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class MerchantAccountLicence(jsonObject: JsonObject){

    @Expose
    @SerializedName("name")
    val name: String = jsonObject["name"].asString;
    @Expose
    @SerializedName("level")
    val level: String = jsonObject["level"].asString;

}
