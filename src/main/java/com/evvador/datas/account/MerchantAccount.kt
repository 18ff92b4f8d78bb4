/*
 * Holds the merchant account settings, copied by hand from a JSON object that the application's
 * account helper stores under the key "object". Building the object runs initialize right away.
 * That call copies the scalar fields, builds the resaler, licence, app and currency parts from
 * nested objects, and rebuilds the options list. The companion keeps one shared instance, built on
 * first access and reused after that. Feature checks such as hasStockOption all go through
 * hasOption, which looks up a plain string in options.
 */
package com.evvador.datas.account

import com.evvador.utility.Debug
import com.evvador.utility.MyApplication
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import org.json.JSONObject

class MerchantAccount {

    val mInstance: Void? = null

    @Expose
    @SerializedName("is_internal")
    var isInternal: Boolean = false

    @Expose
    @SerializedName("android_app")
    lateinit var app: MerchantAccountApp

    @Expose
    @SerializedName("is_trial")
    var isTrial: Boolean = false

    @Expose
    @SerializedName("people_attribute")
    var ID_PeopleAttribute: Long = 0

    @Expose
    @SerializedName("table_attribute")
    var ID_TableAttribute: Long = 0

    @Expose
    @SerializedName("id_shipping_tax_grouping")
    var IdShippingTaxGrouping: Long = 0

    @Expose
    @SerializedName("id_delivery_tax_grouping")
    var IdDeliveryTaxGrouping: Long = 0

    @Expose
    @SerializedName("id_activity")
    var idActivity: Int = 0

    @Expose
    @SerializedName("id_agency")
    var idAgency: Int = 0

    @Expose
    @SerializedName("activate")
    var activate = 2

    @Expose
    @SerializedName("expiration")
    var expiration = ""

    @Expose
    @SerializedName("mail")
    var mail = ""

    @Expose
    @SerializedName("resaler")
    lateinit var resaler: MerchantAccountResaler

    @Expose
    @SerializedName("options")
    var options= ArrayList<String>()

    @Expose
    @SerializedName("licence")
    lateinit var licence: MerchantAccountLicence

    @Expose
    @SerializedName("currency")
    lateinit var currency: MerchantAccountCurrency

    @Expose
    @SerializedName("id_stripe_subscription")
    var idStripeSubscription = ""

    @Expose
    @SerializedName("prepare_template")
    var prepareTemplate: JSONObject? = null

    /**
     * Every construction, including the one behind the shared instance, reads the stored account
     * at once, so that data must already be in place.
     */
    init {
        Debug.d(TAG, "init() is called")
        initialize()
    }

    /**
     * Calling this again refreshes the object in place. Scalar fields are overwritten, but a
     * guarded field keeps its earlier value when the new data has JSON null for it.
     */
    fun initialize(){
        Debug.d(TAG, "initialize() is called")
        val me = MyApplication.getInstance().database.accountHelper.gson.get("object")
        val map = me.asJsonObject

        // These keys are required: a missing key or a JSON null makes the conversion fail, and the
        // read stops there.
        isInternal = map["is_internal"].asBoolean
        isTrial = map["is_trial"].asBoolean
        ID_PeopleAttribute = map["people_attribute"].asLong
        ID_TableAttribute = map["table_attribute"].asLong
        IdShippingTaxGrouping = map["id_shipping_tax_grouping"].asLong
        IdDeliveryTaxGrouping = map["id_delivery_tax_grouping"].asLong
        idActivity = map["id_activity"].asInt

        activate = map["activate"].asInt
        expiration = map["expiration"].asString

        mail = map["mail"].asString

        resaler = MerchantAccountResaler(map["resaler"].asJsonObject);
        licence = MerchantAccountLicence(map["licence"].asJsonObject);
        app = MerchantAccountApp(map["android_app"].asJsonObject);
        currency = MerchantAccountCurrency(map["currency"].asJsonObject)

        // Only an explicit JSON null is skipped here. The key must still be present, because
        // isJsonNull is called on the element that was looked up.
        if(!map["id_agency"].isJsonNull){
            idAgency = map["id_agency"].asInt;
        }

        if(!map["id_stripe_subscription"].isJsonNull){
            idStripeSubscription = map["id_stripe_subscription"].asString;
        }

        // The template arrives as a JSON string that holds JSON text, such as "{\"a\":1}", and
        // that text is parsed into a separate object.
        if(!map["prepare_template"].isJsonNull){
            prepareTemplate = JSONObject(map["prepare_template"].asString);
        }

        // Starting from a fresh list stops a repeated initialize from adding the same options
        // twice.
        options = ArrayList()
        if(!map["options"].isJsonNull) {
            val jsonOptions = map.getAsJsonArray("options")
            val nb = jsonOptions.size()
            // For an empty array nb is 0, so the range 0..-1 runs no times.
            for (i in 0..nb-1) {
                options.add(jsonOptions[i].asString)
            }
        }
        
        Debug.d(TAG, "options = ${options.size}")
    }

    fun isFoodActivity(): Boolean {
        // Any id outside this set, including the default 0, gives false.
        return idActivity == 1 || idActivity == 2 || idActivity == 4 || idActivity == 7
    }

    fun isBeautyActivity(): Boolean {
        return idActivity == 9 || idActivity == 8
    }

    /**
     * The match is exact and case-sensitive. With options ["STOCK_GESTION"], hasStockOption is
     * true and hasCashlessOption is false.
     */
    fun hasOption(option: String): Boolean {
        return options.indexOf(option) >= 0;
    }

    fun hasStockOption(): Boolean {
        return hasOption("STOCK_GESTION");
    } 

    fun hasCashlessOption(): Boolean {
        return hasOption("CASHLESS_GESTION");
    } 

    fun hasKitchenDisplayOption(): Boolean {
        return hasOption("KITCHEN_DISPLAY_GESTION");
    } 

    fun hasSharedNoteOption(): Boolean {
        return hasOption("SHARED_NOTE_GESTION");
    }

    fun hasNormeraOption(): Boolean {
        return hasOption("NORMERA_GESTION");
    }

    fun hasThaisOption(): Boolean {
        return hasOption("THAIS_GESTION");
    }

    fun hasGehoOption(): Boolean {
        return hasOption("GEHO_GESTION");
    }

    companion object {

        const val TAG = "MerchantAccount"

        private var mInstance: MerchantAccount? = null

        /**
         * The object is built and initialized on the first read, and every later read returns the
         * same object.
         */
        val instance: MerchantAccount
            get() {
                if (mInstance == null) {
                    mInstance = MerchantAccount()
                }
                return mInstance!!
            }

        /**
         * The same account, for the Kotlin callers that ask for it as a call.
         */
        @JvmName("instanceOf")
        fun getInstance(): MerchantAccount = instance
    }
}
