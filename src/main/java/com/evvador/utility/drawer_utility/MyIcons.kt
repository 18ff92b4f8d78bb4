/*
 * Holds a catalogue of action and content icons, mixing FontAwesome and Google Material glyphs,
 * for use wherever an ImageHolder is accepted, such as the iicon argument of
 * MyDrawerUtility.getPrimaryDrawerItem. Every property is a get() accessor, so each read
 * constructs a new IconicsImageHolder. Repeated reads are not cached, and each caller gets its own
 * holder.
 */
package com.evvador.utility.drawer_utility

import com.mikepenz.iconics.typeface.library.fontawesome.FontAwesome
import com.mikepenz.iconics.typeface.library.googlematerial.GoogleMaterial
import com.mikepenz.materialdrawer.holder.ImageHolder
import com.mikepenz.materialdrawer.iconics.IconicsImageHolder

class MyIcons(){

    companion object {

        /**
         * print and the last four properties come from Google Material, and every property from
         * ban to check comes from FontAwesome, so both icon font modules must be present as
         * dependencies.
         */
        val print: ImageHolder
            get() =
               IconicsImageHolder(GoogleMaterial.Icon.gmd_print)

        val ban: ImageHolder
            get() =
               IconicsImageHolder(FontAwesome.Icon.faw_ban)

        val trash: ImageHolder
            get() =
               IconicsImageHolder(FontAwesome.Icon.faw_trash)


        val gift: ImageHolder
            get() =
               IconicsImageHolder(FontAwesome.Icon.faw_gift)

        val compress: ImageHolder
            get() =
               IconicsImageHolder(FontAwesome.Icon.faw_compress)

        val dollyFlatbed: ImageHolder
            get() =
               IconicsImageHolder(FontAwesome.Icon.faw_dolly_flatbed)

        val utensils: ImageHolder
            get() =
               IconicsImageHolder(FontAwesome.Icon.faw_utensils)

        val chair: ImageHolder
            get() =
               IconicsImageHolder(FontAwesome.Icon.faw_chair)

        val clone: ImageHolder
            get() =

               IconicsImageHolder(FontAwesome.Icon.faw_clone)

        /**
         * editSquare and edit differ only in the glyph: a pen inside a square versus a bare pen.
         */
        val editSquare: ImageHolder
            get() =
                IconicsImageHolder(FontAwesome.Icon.faw_pen_square)

        val edit: ImageHolder
            get() =
                IconicsImageHolder(FontAwesome.Icon.faw_pen)

        val userEdit: ImageHolder
            get() =
                IconicsImageHolder(FontAwesome.Icon.faw_user_edit)

        val SMS: ImageHolder
            get() =
                IconicsImageHolder(FontAwesome.Icon.faw_sms)

        val moneyBill: ImageHolder
            get() =
                IconicsImageHolder(FontAwesome.Icon.faw_money_bill)

        val addressBook: ImageHolder
            get() =
                IconicsImageHolder(FontAwesome.Icon.faw_address_book)

        val userCircle: ImageHolder
            get() =
                IconicsImageHolder(FontAwesome.Icon.faw_user_circle)

        /**
         * informations is drawn with the info_circle glyph, so the property name and the glyph
         * name differ.
         */
        val informations: ImageHolder
            get() =
                IconicsImageHolder(FontAwesome.Icon.faw_info_circle)

        val map: ImageHolder
            get() =
                IconicsImageHolder(FontAwesome.Icon.faw_map)

        val plus: ImageHolder
            get() =
                IconicsImageHolder(FontAwesome.Icon.faw_plus)

        val download: ImageHolder
            get() =
                IconicsImageHolder(FontAwesome.Icon.faw_download)

        val hotel: ImageHolder
            get() =
                IconicsImageHolder(FontAwesome.Icon.faw_hotel)

        val envelope: ImageHolder
            get() =
                IconicsImageHolder(FontAwesome.Icon.faw_envelope)

        val flag: ImageHolder
            get() =
                IconicsImageHolder(FontAwesome.Icon.faw_flag)

        val check: ImageHolder
            get() =
                IconicsImageHolder(FontAwesome.Icon.faw_check)

        val personSearch: ImageHolder
            get() =
                IconicsImageHolder(GoogleMaterial.Icon.gmd_person_search)

        /**
         * enable and disable form a pair of toggle glyphs, on and off, for showing a two-state
         * setting.
         */
        val enable: ImageHolder
            get() =
                IconicsImageHolder(GoogleMaterial.Icon.gmd_toggle_on)

        val disable: ImageHolder
            get() =
                IconicsImageHolder(GoogleMaterial.Icon.gmd_toggle_off)

        /**
         * Uses the same gmd_history glyph as MyDrawerIcons.historyDrawer, but as a separate holder
         * built on each read.
         */
        val history: ImageHolder
            get() =
                IconicsImageHolder(GoogleMaterial.Icon.gmd_history)
    }
}
