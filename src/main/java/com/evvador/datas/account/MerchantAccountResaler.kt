/*
 * Wraps the account's resaler. The id is required, while the other text fields start empty and
 * take the object's value unless that value is JSON null.
 */
package com.evvador.datas.account

import com.google.gson.JsonObject
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class MerchantAccountResaler(jsonObject: JsonObject){

    @Expose
    @SerializedName("name")
    var name: String = "";

    @Expose
    @SerializedName("support")
    var supportMail: String = "";

    @Expose
    @SerializedName("support_phone")
    var supportPhone: String = "";

    @Expose
    @SerializedName("id_stripe_connect")
    private var idStripeConnect: String = "";

    @Expose
    @SerializedName("id")
    val id: Long = jsonObject["id"].asLong

    /**
     * This runs after the empty-string defaults above, so a parsed value replaces its default
     * instead of being reset by it.
     */
    init {
        if(!jsonObject["name"].isJsonNull){
            name = jsonObject["name"].asString;
        }
        if(!jsonObject["support"].isJsonNull){
            supportMail = jsonObject["support"].asString;
        }
        if(!jsonObject["support_phone"].isJsonNull){
            supportPhone = jsonObject["support_phone"].asString;
        }
        if(!jsonObject["id_stripe_connect"].isJsonNull){
            idStripeConnect = jsonObject["id_stripe_connect"].asString;
        }
    }

    /**
     * For example, "acct_123" gives true, while "" or "acct_UNDEFINED" gives false.
     */
    fun isResalerStripe(): Boolean{
        if(idStripeConnect.isNotEmpty()){
            return idStripeConnect != "acct_UNDEFINED"
        }
        return false;
    }

}
