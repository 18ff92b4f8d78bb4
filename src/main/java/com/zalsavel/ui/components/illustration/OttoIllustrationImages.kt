/*
 * Maps each illustration to the integer used by the XML i_image attribute and to its vector
 * drawable resource. OttoIllustrationAttr converts the attribute integer to an entry with
 * findByValue, and OttoIllustration inflates drawableRes under the selected style's theme.
 */
package com.zalsavel.ui.components.illustration

import androidx.annotation.DrawableRes
import com.zalsavel.android.sdk.core.R

/**
 * value is the key matched against the XML integer and must stay unique, because findByValue
 * returns the first match and a duplicate would make the later entry unreachable. Values now run
 * from 0 to 40 in declaration order with no gaps, but the lookup never relies on ordinal.
 */
enum class OttoIllustrationImages(val value: Int, @DrawableRes val drawableRes: Int) {
    /**
     * CERTIFICATES is both the default in OttoIllustrationAttr and the fallback for unknown values
     * in findByValue.
     */
    CERTIFICATES(0, R.drawable.otto_illustration_android_certificates),
    UPDATING_THE_APP(1, R.drawable.otto_illustration_android_updating_the_app),
    FOOD_AND_DRINK_SUSHI(2, R.drawable.otto_illustration_android_food_and_drink_sushi),
    OPTIONS_GROUPS(3, R.drawable.otto_illustration_android_options_groups),
    KEY_IN_PAYMENT(4, R.drawable.otto_illustration_android_key_in_payment),
    SAVED_CART(5, R.drawable.otto_illustration_android_saved_cart),
    TAP_ON_PHONE(6, R.drawable.otto_illustration_android_tap_on_phone),
    ADD_CUSTOMER(7, R.drawable.otto_illustration_android_add_customer),
    ALIPAY_WHATS_NEW(8, R.drawable.otto_illustration_android_alipay_whats_new),
    ACCOUNT_SETTINGS(9, R.drawable.otto_illustration_android_account_settings),
    ALL_PAYMENTS_IN_ONE_PLACE(10, R.drawable.otto_illustration_android_all_payments_in_one_place),
    BLUETOOTH_PERMISSIONS(11, R.drawable.otto_illustration_android_permissions_bluetooth),
    BLUETOOTH_PERMISSIONS_LOCATION(12, R.drawable.otto_illustration_android_permissions_location),
    BUILD_A_WEBSHOP(13, R.drawable.otto_illustration_android_build_a_webshop),
    CASH_REGISTER(14, R.drawable.otto_illustration_android_cash_register),
    CLOUD_UPLOAD(15, R.drawable.otto_illustration_android_cloud_upload),
    EMPTY_STATE_ONE(16, R.drawable.otto_illustration_android_empty_state_1),
    EMPTY_STATE_TWO(17, R.drawable.otto_illustration_android_empty_state_2),
    FINANCE(18, R.drawable.otto_illustration_android_finance),
    GENERIC_ERROR(19, R.drawable.otto_illustration_android_generic_error),
    HARDWARE_INSTRUCTIONS(20, R.drawable.otto_illustration_android_hardware_instructions),
    HOUSE(21, R.drawable.otto_illustration_android_house),
    IDENTITY_CARD(22, R.drawable.otto_illustration_android_identity_card),
    INVENTORY_MANAGEMENT(23, R.drawable.otto_illustration_android_inventory_management),
    INVOICING_LESS_ADMIN(24, R.drawable.otto_illustration_android_invoicing_less_admin),
    INVOICING_SEND(25, R.drawable.otto_illustration_android_invoicing_send),
    JETPACK(26, R.drawable.otto_illustration_android_jetpack),
    KLARNA_ZETTLE_ONE(27, R.drawable.otto_illustration_android_klarna_zettle_1),
    KLARNA_ZETTLE_TWO(28, R.drawable.otto_illustration_android_klarna_zettle_2),
    KLARNA_ZETTLE_THREE(29, R.drawable.otto_illustration_android_klarna_zettle_3),
    LOYAL_CUSTOMER(30, R.drawable.otto_illustration_android_loyal_customer),
    MONEY_HAND(31, R.drawable.otto_illustration_android_money_hand),
    PAYMENT_LINKS(32, R.drawable.otto_illustration_android_payment_links),
    PRODUCT_LIBRARY(33, R.drawable.otto_illustration_android_product_library),
    REDEEM_GIFT_CARD(34, R.drawable.otto_illustration_android_redeem_gift_card),
    REDEEM_GIFT_CARD_HAND(35, R.drawable.otto_illustration_android_redeem_gift_card_hand),
    REPEAT_PAYMENTS(36, R.drawable.otto_illustration_android_repeat_payments),
    SET_UP_CASH_DRAWER(37, R.drawable.otto_illustration_android_set_up_cash_drawer),
    TIMER_HAND(38, R.drawable.otto_illustration_android_timer_hand),
    TIPPING(39, R.drawable.otto_illustration_android_tipping),
    DARK_MODE(40, R.drawable.otto_illustration_android_dark_mode),
    /**
     * The semicolon ends the entry list so that the companion object can follow.
     */
    ;

    companion object {
        /**
         * Scans the entries in order. Any value outside 0 to 40, such as -1 or 41, returns
         * CERTIFICATES instead of throwing, so a bad attribute quietly shows the default
         * illustration. For example, 13 returns BUILD_A_WEBSHOP.
         */
        fun findByValue(value: Int): OttoIllustrationImages {
            // values() builds a new array on each call. The shown caller makes one lookup per view
            // construction.
            return values().firstOrNull {
                it.value == value
            } ?: CERTIFICATES
        }
    }
}
