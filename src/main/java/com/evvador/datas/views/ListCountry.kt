/*
 * Builds a lookup from localized country names to two-letter country codes when it is created. It
 * also offers the reverse lookup, from a code back to the name shown in the current resources. The
 * names come from the Context's string resources, so the map's keys depend on the locale active at
 * construction. The map is sorted by name, so code that iterates hashmap sees countries in name
 * order.
 */
package com.evvador.datas.views

import android.content.Context
import com.evvador.R
import com.evvador.utility.Debug
import java.util.HashMap
import java.util.TreeMap

class ListCountry(var ctx: Context) {

    /**
     * Key is the localized country name and value is the two-letter code. The map is sorted by
     * String natural order, which is case-sensitive and not locale-aware.
     */
    var hashmap: TreeMap<String, String>

    init {
        Debug.d("ListCountry", "onViewCreated() is called")

        this.ctx = ctx

        // If two resources resolve to the same text, the later assignment overwrites the earlier
        // one, and that country's code is lost.
        val hm = HashMap<String, String>()

        hm[ctx.resources.getString(R.string.country_algeria)] = "DZ"
        hm[ctx.resources.getString(R.string.country_germany)] = "DE"
        hm[ctx.resources.getString(R.string.country_andorra)] = "AD"
        hm[ctx.resources.getString(R.string.country_england)] = "GB"
        hm[ctx.resources.getString(R.string.country_argentina)] = "AR"

        hm[ctx.resources.getString(R.string.country_belgium)] = "BE"
        hm[ctx.resources.getString(R.string.country_cameroun)] = "CM"
        hm[ctx.resources.getString(R.string.country_canada)] = "CA"
        hm[ctx.resources.getString(R.string.country_colombia)] = "CO"
        hm[ctx.resources.getString(R.string.country_comores)] = "KM"
        hm[ctx.resources.getString(R.string.country_congob)] = "CG"
        hm[ctx.resources.getString(R.string.country_congod)] = "CD"
        hm[ctx.resources.getString(R.string.country_cote_ivoire)] = "CI"
        hm[ctx.resources.getString(R.string.country_spain)] = "ES"
        hm[ctx.resources.getString(R.string.country_usa)] = "US"
        hm[ctx.resources.getString(R.string.country_french)] = "FR"
        hm[ctx.resources.getString(R.string.country_french_guadeloupe)] = "GP"
        hm[ctx.resources.getString(R.string.country_french_martinique)] = "MQ"
        hm[ctx.resources.getString(R.string.country_french_guyane)] = "GF"
        hm[ctx.resources.getString(R.string.country_french_reunion)] = "RE"
        hm[ctx.resources.getString(R.string.country_french_mayotte)] = "YT"
        hm[ctx.resources.getString(R.string.country_gabon)] = "GA"
        hm[ctx.resources.getString(R.string.country_guinea)] = "GN"
        hm[ctx.resources.getString(R.string.country_indonesia)] = "ID"
        hm[ctx.resources.getString(R.string.country_italy)] = "IT"
        hm[ctx.resources.getString(R.string.country_luxembourg)] = "LU"
        hm[ctx.resources.getString(R.string.country_madagascar)] = "MG"
        hm[ctx.resources.getString(R.string.country_mali)] = "ML"
        hm[ctx.resources.getString(R.string.country_maroc)] = "MA"
        hm[ctx.resources.getString(R.string.country_maurice)] = "MU"
        hm[ctx.resources.getString(R.string.country_monaco)] = "MC"
        hm[ctx.resources.getString(R.string.country_caledonia)] = "NC"
        hm[ctx.resources.getString(R.string.country_panama)] = "PA"
        hm[ctx.resources.getString(R.string.country_netherlands)] = "NL"
        hm[ctx.resources.getString(R.string.country_polynesia)] = "PF"
        hm[ctx.resources.getString(R.string.country_saint_barthelemy)] = "BL"
        hm[ctx.resources.getString(R.string.country_saint_martin)] = "MF"
        hm[ctx.resources.getString(R.string.country_saint_pierre)] = "PM"
        hm[ctx.resources.getString(R.string.country_senegal)] = "SN"
        hm[ctx.resources.getString(R.string.country_switzerland)] = "CH"
        hm[ctx.resources.getString(R.string.country_wallis)] = "WF"

        // Copying into a TreeMap sorts the entries by name once. The HashMap is only a temporary
        // builder.
        hashmap = TreeMap(hm)
    }

    /**
     * A reverse lookup that scans values linearly. containsValue first rules out unknown codes,
     * and the loop then returns the first name, in sorted order, whose code matches exactly. For
     * example, "FR" returns the text of country_french. A lowercase "fr", or any code not listed,
     * returns "".
     */
    fun getCountryByCode(codeCountry: String): String {

        if (hashmap.containsValue(codeCountry)) {
            for (key in hashmap.keys) {
                if (codeCountry == hashmap[key]) {
                    return key
                }
            }
        }

        return ""
    }

}
