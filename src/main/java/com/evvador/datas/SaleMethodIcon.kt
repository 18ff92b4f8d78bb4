/*
 * Maps a free-text sale method name to a drawable resource id by searching its uppercased form for
 * keywords. The icon of the first matching group is returned, and a basket icon when nothing
 * matches.
 */
package com.evvador.datas

import com.evvador.R

object SaleMethodIcon {
    fun getIconForName(name: String): Int {
        // Uppercasing makes matching case-insensitive; Kotlin's uppercase() uses the invariant
        // locale, so accented letters such as é become É.
        val nameUpper = name.uppercase()
        // Branches are tried top-down and the first substring hit wins, e.g. "Restaurant sur
        // place" gets the restaurant icon rather than the table one.
        return when {
            // Restaurant
            nameUpper.contains("RESTAURANT") ||
            nameUpper.contains("SNACK") ||
            nameUpper.contains("BRASSERIE") ||
            nameUpper.contains("RESTAURATION") ||
            nameUpper.contains("RESTO") -> R.drawable.ic_action_fiatware

            // Emporter / Collect
            nameUpper.contains("EMPORTER") ||
            nameUpper.contains("CHERCHER") ||
            nameUpper.contains("COLLECT") ||
            nameUpper.contains("EMPORTÉ") -> R.drawable.ic_action_shopping_bag

            // Florist
            nameUpper.contains("INTERFLORA") ||
            nameUpper.contains("FLORAJET") ||
            nameUpper.contains("FLEURISTE") ||
            nameUpper.contains("AGITATEUR") ||
            nameUpper.contains("FLEURS") -> R.drawable.ic_action_florist

            // Bar / Cave
            (nameUpper.contains("BAR") || nameUpper.contains("CAVE")) -> R.drawable.ic_action_bar

            // Autres Services
            nameUpper.contains("BOULANGERIE") -> R.drawable.ic_action_bakery
            // Plain substring tests, so a keyword anywhere in the name matches, e.g. "Grand Hotel
            // du Lac".
            nameUpper.contains("HOTEL") -> R.drawable.ic_action_hotel
            // Checked before SALON, so "Salon de coiffure" gets the cut icon, not the store icon.
            nameUpper.contains("COIFFURE") -> R.drawable.ic_action_cut
            // Any name containing TRUCK, such as "Food truck", lands here unless an earlier group
            // already matched.
            nameUpper.contains("TRUCK") -> R.drawable.ic_action_food_truck

            // Sur place
            nameUpper.contains("SUR PLACE") ||
            nameUpper.contains("TERRASSE") ||
            nameUpper.contains("SALLE") ||
            nameUpper.contains("TABLE") -> R.drawable.ic_action_table

            // Livraison / Delivery
            nameUpper.contains("LIVRAISON") ||
            nameUpper.contains("LIVRER") -> R.drawable.ic_action_delivery

            // Commerce / Boutique
            nameUpper.contains("BOUTIQUE") ||
            nameUpper.contains("SALON") ||
            nameUpper.contains("TRAITEUR") ||
            nameUpper.contains("BOUCHERIE") -> R.drawable.ic_action_store

            // Default
            else -> R.drawable.ic_action_shopping_basket
        }
    }
}
