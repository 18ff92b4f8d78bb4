/*
 * Holds one country record and offers checks on the current point of sale's country. Each check
 * re-reads the country code through MyApplication on every call and compares it with fixed ISO
 * codes. Any exception is caught and the check returns false, such as a null point of sale or
 * country hitting the !! operator. So a missing country counts as none of these countries.
 */
package com.evvador.datas.country

import com.evvador.utility.MyApplication

class Country(val id: Int, val name: String, val code: String, val phone_code: String, val flag: String) {
    companion object {
        private const val ISO_FRANCE = "FR"
        private const val ISO_GUADELOUPE = "GP"
        private const val ISO_MARTINIQUE = "MQ"
        private const val ISO_GUYANE = "GF"
        private const val ISO_REUNION = "RE"
        private const val ISO_MAYOTTE = "YT"
        private const val ISO_ESPANA = "ES"
        private const val ISO_MAURICE = "MU"
        private const val ISO_LUXEMBOURG = "LU"
        private const val ISO_SUISSE = "CH"
        private const val ISO_NOUVELLE_CALEDONIE = "NC"

        val isNouvelleCaledonie: Boolean
            get() {
                try {
                    return MyApplication.getPointOfSaleInfos()!!.country!!.code == ISO_NOUVELLE_CALEDONIE
                } catch (e: Exception) {
                }
                return false
            }

        val isEspana: Boolean
            get() {
                try {
                    return MyApplication.getPointOfSaleInfos()!!.country!!.code == ISO_ESPANA
                } catch (e: Exception) {
                }
                return false
            }

        val isMaurice: Boolean
            get() {
                try {
                    return MyApplication.getPointOfSaleInfos()!!.country!!.code == ISO_MAURICE
                } catch (e: Exception) {
                }
                return false
            }

        val isLuxembourg: Boolean
            get() {
                try {
                    return MyApplication.getPointOfSaleInfos()!!.country!!.code == ISO_LUXEMBOURG
                } catch (e: Exception) {
                }
                return false
            }

        val isSuisse: Boolean
            get() {
                try {
                    return MyApplication.getPointOfSaleInfos()!!.country!!.code == ISO_SUISSE
                } catch (e: Exception) {
                }
                return false
            }

        val isFranceAndDomTom: Boolean
            get() {
                try {
                    val code = MyApplication.getPointOfSaleInfos()!!.country!!.code
                    // The checks for France and its overseas territories count as one group:
                    // mainland, Guadeloupe, Martinique, Guyane, Réunion and Mayotte all give true.
                    return code == ISO_FRANCE || code == ISO_GUADELOUPE || code == ISO_MARTINIQUE || code == ISO_GUYANE || code == ISO_REUNION || code == ISO_MAYOTTE
                } catch (e: Exception) {
                }
                return false
            }
    }
}
