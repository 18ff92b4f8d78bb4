/*
 * Holds a ticket's client, date and signature fields plus a JSON object of invoicing terms, and
 * turns them into text for printing: a signature stamp, a reformatted date, and lists of customer
 * and transmitter rows. Customer rows come from the society terms when that array is non-empty,
 * and from the physical terms otherwise. Transmitter rows are chosen by the country code in the
 * same JSON. Most lookup failures are logged and replaced by empty text, an empty list or a
 * default value.
 */
package com.evvador.datas

import android.content.Context
import com.evvador.R
import com.evvador.utility.Debug
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

data class TicketClientInformation(
    val id: Long,
    val fullName : String?,
    val address: String?,
    val postal: String?,
    val city: String?,
    val country: String?,
    val signature: String?,
    val date: String?,
    val typeDocument: String?,
    val invoicingTerms: JSONObject
) {

    /**
     * Builds the stamp from a fixed prefix, the certificate number zero-padded to four digits (42
     * gives "0042") and the signature's characters at indexes 2, 6, 12 and 18. Returns "" when the
     * signature is null or the certificate number is not positive. A signature shorter than 19
     * characters throws inside the try and also ends in "".
     */
    fun getRestitutionSignature(ctx : Context): String {
        try {
            if(signature != null && ctx.resources.getInteger(R.integer.nf_certificate_number) > 0) {
                return "(NF525) " +
                        "B " +
                        String.format(
                            Locale.getDefault(),
                            "%04d",
                            ctx.resources.getInteger(R.integer.nf_certificate_number)
                        ) +
                        " " +
                        signature[2] + signature[6] + signature[12] + signature[18]
            }
        } catch (e : Exception) {
            Debug.e(TAG, "Exception ${e.message}")
        }
        return ""
    }

    /**
     * True only when customer_society exists and holds at least one entry; getCustomerTerms uses
     * the same test to pick its array.
     */
    fun isSocietyCustomer() : Boolean {
        return this.invoicingTerms.has("customer_society")
                && this.invoicingTerms.getJSONArray("customer_society").length() > 0
    }

    /**
     * Falls back to "FR" when code_country is absent, which sends getTransmitterRows down its
     * French branch.
     */
    fun getCountryCode() : String {
        try {
            return this.invoicingTerms.getString("code_country")
        } catch(e : JSONException) {
            Debug.d(TAG, "JSONException ${e.message}")
        }
        return "FR"
    }

    /**
     * Parses a year-month-day date with 24-hour time and rewrites it as day-month-year with the
     * same time, reusing one formatter by switching its pattern after parsing. A null or malformed
     * date is logged and gives "".
     */
    fun formatDateText(): String{
        try {
            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
            val date = sdf.parse(date)
            var date_text = ""
            sdf.applyPattern("dd-MM-yyyy HH:mm:ss")
            date_text += sdf.format(date!!)
            return date_text
        }catch (e: Exception){
            Debug.e("NoteTicket", "Exception", e)
        }
        return ""
    }

    /**
     * Returns the value of the first entry whose id matches, prefixed by its name and " : " when
     * addTitle is set. An optional entry with an empty value is skipped, so the search goes on to
     * any later entry with the same id; no match gives "".
     */
    private fun getValueFromParam(jData : JSONArray, id: String, addTitle: Boolean) : String {
        try {
            val length = jData.length()
            for (i in 0 until length) {
                if (jData.getJSONObject(i).getString("id") == id) {
                    if (jData.getJSONObject(i).getInt("required") != 1
                        && jData.getJSONObject(i).getString("value").isEmpty()) continue
                    return if (addTitle) "${jData.getJSONObject(i).getString("name")} : ${
                        jData.getJSONObject(i).getString(
                            "value"
                        )
                    }"
                    else jData.getJSONObject(i).getString(
                        "value"
                    )
                }
            }
        } catch(e : JSONException) {
            Debug.d(TAG, "JSONException ${e.message}")
        }
        return ""
    }

    /**
     * Uses the same skip rule as getValueFromParam and always formats rows as "name : value"; this
     * loop has no catch of its own.
     */
    fun getCustomerRows() : ArrayList<String> {
        val ar = arrayListOf<String>()
        val customerTerms = this.getCustomerTerms()
        val length = customerTerms.length()
        for (i in 0 until length) {
            if (customerTerms.getJSONObject(i).getInt("required") != 1
                && customerTerms.getJSONObject(i).getString("value").isEmpty()) continue
            ar.add("${customerTerms.getJSONObject(i).getString("name")} : ${
                customerTerms.getJSONObject(i).getString(
                    "value"
                )
            }")
        }
        return ar
    }

    private fun getCustomerTerms() : JSONArray {
        try {
            return if(this.invoicingTerms.has("customer_society")
                && this.invoicingTerms.getJSONArray("customer_society").length() > 0
            ) {
                this.invoicingTerms.getJSONArray("customer_society")
            } else {
                this.invoicingTerms.getJSONArray("customer_physical")
            }
        } catch(e : JSONException) {
            Debug.d(TAG, "JSONException ${e.message}")
        }
        // Reached when customer_physical is missing or not an array, so getCustomerRows then
        // returns an empty list.
        return JSONArray()
    }

    /**
     * Rows are added even when a value is empty, so the count is fixed per country: seven for FR
     * and the listed overseas codes, two for CH, and none for any other code. Combined rows keep
     * their literal text, so a missing legal form gives a row starting with " au capital de ".
     */
    fun getTransmitterRows(excludes: Array<String>) : ArrayList<String> {
        val ar = arrayListOf<String>()
        val transmitterTerms = this.getTransmitterTerms(excludes)
        when(this.getCountryCode()) {
            "FR", "RE", "MQ", "YT", "GP" -> {
                ar.add("${ getValueFromParam(transmitterTerms, "forme_juridique", false) } au capital de ${ getValueFromParam(transmitterTerms, "capital_social", false) }")
                ar.add(getValueFromParam(transmitterTerms, "siret", true))
                ar.add(getValueFromParam(transmitterTerms, "siren", true))
                ar.add(getValueFromParam(transmitterTerms, "tva_intracommunataire", true))
                ar.add(getValueFromParam(transmitterTerms, "rcs", true))
                ar.add("${ getValueFromParam(transmitterTerms, "code_naf", true) } - ${ getValueFromParam(transmitterTerms, "ville_greffe", true) }")
                ar.add(getValueFromParam(transmitterTerms, "numero_repertoire_metiers", true))
            }
            "CH" -> {
                ar.add(getValueFromParam(transmitterTerms, "n_ide", true))
                ar.add(getValueFromParam(transmitterTerms, "tva_intracommunataire", true))
            }
        }
        return ar
    }

    /**
     * Copies each transmitter entry whose base_v is not in eliminated. An entry without base_v
     * throws, and the catch sits outside the loop, so only the entries before it are returned.
     */
    private fun getTransmitterTerms(eliminated: Array<String>) : JSONArray {
        val t = JSONArray()
        try {
            if (this.invoicingTerms.has("transmitter")) {
                val length = this.invoicingTerms.getJSONArray("transmitter").length()
                for (i in 0 until length) {
                    if(!eliminated.contains(
                            this.invoicingTerms.getJSONArray("transmitter")
                                .getJSONObject(i)
                                .getString("base_v")
                        )
                    ) {
                        t.put(
                            this.invoicingTerms.getJSONArray("transmitter")
                                .getJSONObject(i)
                        )
                    }
                }
            }
        } catch(e : JSONException) {
            Debug.d(TAG, "JSONException ${e.message}")
        }
        return t
    }

    companion object {
        val TAG = "TicketClientInformation"
    }
}
