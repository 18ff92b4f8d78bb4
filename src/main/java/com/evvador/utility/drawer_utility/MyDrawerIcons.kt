/*
 * Supplies the icons shown beside the navigation drawer entries, each as an ImageHolder that
 * MyDrawerUtility.getPrimaryDrawerItem accepts as its iicon argument. Every property is a computed
 * getter, so each read builds a new IconicsImageHolder from a Google Material or FontAwesome glyph
 * rather than handing back a shared instance.
 */
package com.evvador.utility.drawer_utility

import com.mikepenz.iconics.typeface.library.fontawesome.FontAwesome
import com.mikepenz.iconics.typeface.library.googlematerial.GoogleMaterial
import com.mikepenz.materialdrawer.holder.ImageHolder
import com.mikepenz.materialdrawer.iconics.IconicsImageHolder

class MyDrawerIcons() {

    companion object {

        /**
         * Because this is a get() property, two drawer items that read it receive separate
         * holders, so changing one item's icon holder cannot affect another.
         */
        val flashInfoDrawer: ImageHolder get() =
           IconicsImageHolder(GoogleMaterial.Icon.gmd_assignment)

        val statisticDrawer: ImageHolder get() =
           IconicsImageHolder(GoogleMaterial.Icon.gmd_insert_chart)

        val historyDrawer: ImageHolder get() =
           IconicsImageHolder(GoogleMaterial.Icon.gmd_history)

        val myDatasDrawer: ImageHolder get() =
           IconicsImageHolder(GoogleMaterial.Icon.gmd_shopping_cart)

        val clientsDrawer: ImageHolder get() =
           IconicsImageHolder(GoogleMaterial.Icon.gmd_people)

        val ordersDrawer: ImageHolder get() =
           IconicsImageHolder(GoogleMaterial.Icon.gmd_date_range)

        /**
         * bookingsDrawer and cashOverflowDrawer take their glyphs from the FontAwesome font, while
         * the other drawer icons here use Google Material.
         */
        val bookingsDrawer: ImageHolder get() =
           IconicsImageHolder(FontAwesome.Icon.faw_book)


        val multiposDrawer: ImageHolder get() =
           IconicsImageHolder(GoogleMaterial.Icon.gmd_important_devices)

        val stocksDrawer: ImageHolder get() =
           IconicsImageHolder(GoogleMaterial.Icon.gmd_move_to_inbox)

        val cashOverflowDrawer: ImageHolder get() =
           IconicsImageHolder(FontAwesome.Icon.faw_hdd)

        val backOfficeDrawer: ImageHolder
            get() =
                IconicsImageHolder(GoogleMaterial.Icon.gmd_cloud_circle)
    }
}
