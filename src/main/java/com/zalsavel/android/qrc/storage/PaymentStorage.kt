/*
 * Exposes one read-write flag that decides whether the payment info onboarding opens.
 */
package com.zalsavel.android.qrc.storage

interface PaymentStorage {

    var shouldOpenInfoOnBoarding : Boolean

    companion object
}
