package com.evvador.http.api

import android.content.Context
import org.json.JSONException
import org.json.JSONObject

/**
 * The back end's requests that the screens run through ApiFulleAppsAsyncTask: each builds the method,
 * the path and the parameters; MyHttpConnection sends it.
 */
class ApiFulleApps(private val context: Context) {

    /**
     * This only builds the request; MyHttpConnection sends it. When no parameters are passed,
     * params is an empty object, not null.
     */
    private fun get(url: String, params: JSONObject = JSONObject()) = ApiFulleAppsRequest("GET", url, params)

    private fun post(url: String, params: JSONObject = JSONObject()) = ApiFulleAppsRequest("POST", url, params)

    // region clients
    fun getClientByID(id: Long) = get("/clients/$id")

    /**
     * Same path as createClientByReference: GET looks the reference up, POST creates the client.
     */
    fun getClientByReference(reference: String) = get("/clients", JSONObject().put("reference", reference))

    /** The client that a customer's own account (its mail) stands for. */
    fun getClientByFulleAccount(reference: String) = get("/clients/account", JSONObject().put("mail", reference))

    fun createClientByReference(reference: String) = post("/clients", JSONObject().put("reference", reference))

    /** With an "id" it updates that client, without it creates one. */
    fun updateOrCreateClient(client: JSONObject) = post("/clients", client)

    fun getClientAddresses(idClient: Long) = get("/client_addresses", JSONObject().put("id_client", idClient))

    fun getClientAttributes(idClient: Long) = get("/client_attributes/$idClient")

    fun getClientPictures(idClient: Long) = get("/client_pictures", JSONObject().put("id_client", idClient))

    fun getAccountBalanceByID(idClient: Long, date: String) =
        get("/account_balance", JSONObject().put("id_client", idClient).put("date", date))

    fun getAdvancePayments(idClient: Long, limit: Int) =
        get("/advance_payments", JSONObject().put("id_client", idClient).put("limit", limit))

    /**
     * Booleans go as 1 or 0, like every flag in this class.
     */
    fun getAssets(reference: String, type: Int, setUsed: Boolean) =
        get("/assets", JSONObject().put("reference", reference).put("type", type).put("set_used", if (setUsed) 1 else 0))

    fun getAssetsWithFilter(type: Int, filter: Int) = get("/assets", JSONObject().put("type", type).put("filter", filter))
    // endregion

    // region products and stocks
    fun getProduct(id: Long, params: JSONObject) = get("/products/$id", params)

    /**
     * POST on the path that getProduct reads.
     */
    fun updateProduct(id: Long, params: JSONObject) = post("/products/$id", params)

    /** A barcode for the product, asked for the note it is sold in. */
    fun getProductRefByID(id: Long, rNote: String) = get("/barcodes/product/$id", JSONObject().put("r_note", rNote))

    /**
     * The point of sale is in the path; the product and both flags are parameters.
     */
    fun getStocks(idPointOfSale: Long, idProduct: Long, all: Boolean, onlyMinimum: Boolean) =
        get("/stocks/$idPointOfSale", JSONObject().put("id_product", idProduct)
            .put("all", if (all) 1 else 0).put("only_minimum", if (onlyMinimum) 1 else 0))

    fun getStockHistory(idPointOfSale: Long, idProduct: Long) =
        get("/stocks/history/$idPointOfSale", JSONObject().put("id_product", idProduct))

    fun getPointsOfStock(idPointOfStock: Long) = get("/points_of_stock/$idPointOfStock")
    // endregion

    // region orders, bookings and rooms
    @Throws(JSONException::class)
    fun postOrderMail(idOrder: Long, mail: String) = post("/orders/mail/$idOrder", JSONObject().put("mail", mail))

    fun getBookings(params: JSONObject) = get("/bookings", params)

    fun getBookingServices() = get("/booking_settings/services")

    /**
     * POST with an empty body; the reservation is named only in the path.
     */
    fun disableReservation(idReservation: Int) = post("/bookings/disable/$idReservation")

    /** A single sign-on link to the booking service's back office. */
    fun getKlixiSSO() = get("/bookings/sso")

    fun getRoomPlans() = get("/rooms")

    fun getRoomPlanByCode(code: String) = get("/rooms", JSONObject().put("code", code))

    fun getKitchenScreens() = get("/kitchen_screens")
    // endregion

    // region pay at table, hotels and Normera
    fun getSundayPayments(date: String, handled: Int, sort: String): ApiFulleAppsRequest {
        // date and sort are always sent.
        val params = JSONObject().put("date", date).put("sort", sort)
        // -1: handled or not
        if (handled >= 0) params.put("handled", handled)
        return get("/sunday_payments", params)
    }

    /**
     * withPayments is sent under the name location_payments.
     */
    fun getWaitingNoteByID(id: Long, withPayments: Boolean) =
        get("/waiting_notes/$id", JSONObject().put("location_payments", if (withPayments) 1 else 0))

    fun getPmsConfiguration() = get("/pms_settings")

    /**
     * The setting id goes in the path; the caller supplies the filters.
     */
    fun getPmsBookings(idPmsSetting: Long, params: JSONObject) = get("/pms_settings/bookings/$idPmsSetting", params)

    fun normeraPaymentRequest(params: JSONObject) = post("/normera/payments", params)
    // endregion

    /** A one-time token that opens the back office in a browser. */
    val customToken: ApiFulleAppsRequest
        get() = post("/custom_token")
}
