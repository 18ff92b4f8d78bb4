/*
 * Immutable holder for seven ready-made strings an info screen shows: a title, an info heading,
 * three items, a footer and a description.
 */
package com.zalsavel.android.qrc.ui.payment

class InfoFragmentResources(
    val title: String,
    val infoTitle: String,
    val infoItemOne: String,
    val infoItemTwo: String,
    val infoItemThree: String,
    val infoFooter: String,
    val infoDescription: String
)
