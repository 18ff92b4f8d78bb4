/*
 * Link kinds shown on the activation screen, each with a string tag.
 */
package com.zalsavel.android.qrc.ui.activation

enum class QrcLinkType(val tag: String) {

    READ_MORE("#ReadMoreLink"),

    GENERAL_TERMS("#GeneralTermsLink"),

    PAYMENT_TERMS("#PaymentTermsLink"),

    PRIVACY_TERMS("#PrivacyPolicyLink")

}
