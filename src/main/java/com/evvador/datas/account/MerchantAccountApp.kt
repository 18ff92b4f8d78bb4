/*
 * Wraps the android_app part of the account and reads four values straight from the given object
 * while it is built. Each key must be present and non-null, or construction fails.
 */
package com.evvador.datas.account

import com.google.gson.JsonObject
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class MerchantAccountApp(jsonObject: JsonObject){
    @Expose
    @SerializedName("version_path_sunmi")
    val versionPathSunmi: String = jsonObject["version_path_sunmi"].asString;
    @Expose
    @SerializedName("version_path")
    val versionPath: String = jsonObject["version_path"].asString;
    @Expose
    @SerializedName("version_path_no_ps")
    val versionPathNoPlayStore: String = jsonObject["version_path_no_ps"].asString;
    @Expose
    @SerializedName("version_code")
    val versionCode: Int =  jsonObject["version_code"].asInt;

}
