/*
 * Turns the Country checks into fiscal and receipt rules for the current point of sale. Each
 * function reads the country again on every call, so its answer follows any change to the point of
 * sale's country.
 */
package com.evvador.datas.country

import android.content.Context
import com.evvador.R

class CountrySpecification {
    companion object {
        @JvmStatic
        fun canInvoice(): Boolean {
            try {
                return !Country.isMaurice
            } catch (e: Exception) {
            }
            return true
        }

        @JvmStatic
        fun getFiscalTicketTerm(ctx: Context): String {
            val fiscalTicketTerm = ctx.getString(R.string.ticket)
            // On Maurice the ticket term is a fixed English label, and it is not localized.
            return if (Country.isMaurice) {
                "NUM VAT INVOICE"
            } else {
                fiscalTicketTerm
            }
        }

        @JvmStatic
        fun haveToPrintUpTo(amount: Float): Boolean {
            // The comparison is strict: an amount of 25 gives false, while 25.01 on a French point
            // of sale gives true.
            return Country.isFranceAndDomTom && amount > 25f
        }

        @JvmStatic
        fun canUpdateOldPayment(): Boolean {
            return !Country.isFranceAndDomTom
        }

        @JvmStatic
        fun haveHourPeriodicity(): Int {
            // The result is 24 for France and its territories, and 0 for every other country or
            // when no country is known.
            if (Country.isFranceAndDomTom) {
                return 24
            }
            return 0
        }
    }
}
