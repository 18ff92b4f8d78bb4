/*
 * Builds request intents for an external payment app reached through the implicit action
 * com.sylavex.android.REQUEST, and handles the reply to the login request. Login only launches
 * once the store and cashier IDs are in local preferences. A successful login stores a TOKEN in
 * those preferences, and pay sends a Debit only while that token is non-empty; otherwise pay falls
 * back to login. A failed login clears the IDs and the token. Login then stays inert until new IDs
 * are saved elsewhere. The class keeps no fields, and a lazily created shared instance is exposed
 * through getInstance.
 */
package com.pax

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.widget.Toast

import com.evvador.R
import com.evvador.datas.account.MerchantAccount
import com.evvador.manager.RequestCodeManager
import com.evvador.preferences.LocalPreferenceConstant
import com.evvador.preferences.LocalPreferenceManager
import com.evvador.utility.Debug
import com.evvador.utility.MyApplication

class SmileAndPayPaymentManager {

    /**
     * Internal merchant accounts get the debug merchant code, and every other account gets the
     * production one.
     */
    fun getMerchantCode(): String {
        return if (MerchantAccount.getInstance().isInternal) {
            Smile_And_Pay_Merchant_Debug_ID
        } else {
            Smile_And_Pay_Merchant_ID
        }
    }

    /**
     * Returns silently when either the store ID or the cashier ID preference is empty, so the
     * caller gets no feedback in that case.
     */
    fun login(context: Activity) {
        val storeid =
            LocalPreferenceManager.getInstance(context).getString(LocalPreferenceConstant.SMILE_AND_PAY_STORE_ID, "")
        val cashierid =
            LocalPreferenceManager.getInstance(context).getString(LocalPreferenceConstant.SMILE_AND_PAY_CASHIER_ID, "")
        if (storeid.isNotEmpty() && cashierid.isNotEmpty()) {
            val url = MyApplication.getInstance().urlFromCompte
            val merchant: String = this.getMerchantCode()

            // These log lines mirror, one for one, the action and extras put on the intent below.
            Debug.d(TAG, "Intent com.sylavex.android.REQUEST")
            Debug.d(TAG, "MESSAGE_NAME = PosRequest")
            Debug.d(TAG, "MESSAGE_TYPE = Login")
            Debug.d(TAG, "WEB_SERVICE_URL = " + url.nepWebUrl)
            Debug.d(TAG, "MERCHANT_CODE = $merchant")
            Debug.d(TAG, "STORE_ID = $storeid")
            Debug.d(TAG, "CASHIER_ID = $cashierid")

            // startActivityForResult throws ActivityNotFoundException when no installed app
            // handles this action.
            val i = Intent("com.sylavex.android.REQUEST")
            i.putExtra("MESSAGE_NAME", "PosRequest")
            i.putExtra("MESSAGE_TYPE", "Login")
            // Set web service URL
            i.putExtra("WEB_SERVICE_URL", url.nepWebUrl)
            // Set MerchantCode using getMerchantCode() function
            i.putExtra("MERCHANT_CODE", merchant)
            // Set StoreID
            i.putExtra("STORE_ID", storeid)
            // Set CashierID
            i.putExtra("CASHIER_ID", cashierid)
            // The reply comes back to this activity's onActivityResult under the login request
            // code from RequestCodeManager.
            context.startActivityForResult(i, RequestCodeManager.LOGIN_WITH_SMILE_AND_PAY_INTENT_CODE)
        }
    }

    /**
     * resultCode is not read, so success depends only on the GLOBAL_STATUS extra being "1". Any
     * other value, including a missing extra, takes the failure branch. A reply with no extras
     * changes nothing.
     */
    fun loginResult(context: Context, resultCode: Int, data: Intent) {
        val results = data.extras
        if (results != null) {
            val globalStatus = results.getString("GLOBAL_STATUS")
            if ("1" == globalStatus) { // Login is success
                Debug.d(TAG, "TOKEN received")
                val token = results.getString("TOKEN")
                // A success reply without a TOKEN stores nothing and shows no toast, and any
                // previously stored token is kept.
                if (token != null) {
                    LocalPreferenceManager.getInstance(context)
                        .putString(LocalPreferenceConstant.SMILE_AND_PAY_TOKEN, token)

                    Toast.makeText(
                        context.applicationContext, String.format(
                            context.getString(
                                R.string.logged
                            ), LocalPreferenceManager.getInstance(
                                context
                            )
                                .getString(LocalPreferenceConstant.SMILE_AND_PAY_STORE_ID, "")
                        ), Toast.LENGTH_LONG
                    )
                        .show()
                }
            } else {
                // Clearing all three values makes the next pay fall back to login, which then
                // returns without launching. The error toast appends the status in brackets, so a
                // missing status shows as "[null]".
                LocalPreferenceManager.getInstance(context)
                    .putString(LocalPreferenceConstant.SMILE_AND_PAY_STORE_ID, "")
                LocalPreferenceManager.getInstance(context)
                    .putString(LocalPreferenceConstant.SMILE_AND_PAY_CASHIER_ID, "")
                LocalPreferenceManager.getInstance(context).putString(LocalPreferenceConstant.SMILE_AND_PAY_TOKEN, "")
                Toast.makeText(
                    context.applicationContext,
                    context.getString(R.string.error_connexion) + " [" + globalStatus + "]", Toast.LENGTH_LONG
                )
                    .show()
            }
        }

    }

    /**
     * Only amount is checked: a zero amount with a non-zero tip sends nothing.
     */
    fun pay(context: Activity, document: String, amount: Float, tips: Float) {
        if (amount <= 0) {
            return
        }
        var token = LocalPreferenceManager.getInstance(context).getString(
            LocalPreferenceConstant.SMILE_AND_PAY_TOKEN, ""
        )


        // When there is no token, only the login is launched. The debit is not resent afterwards,
        // so pay must be called again once the token is stored.
        if (!token.isNullOrEmpty()) {
            val i = Intent("com.sylavex.android.REQUEST")
            i.putExtra("MESSAGE_NAME", "PosRequest")
            i.putExtra("MESSAGE_TYPE", "Debit")
            // Set stored Token from PASS Login result
            i.putExtra("TOKEN", token)
            //Set amount in cents (ex: for 56.30 EUR set 5630)
            val montant = (amount + tips) * 100
            // Rounding absorbs float error. For example, amount 56.25 plus tips 0.05 gives about
            // 5630.0 after the multiplication, which rounds to 5630 and is sent as "5630".
            i.putExtra("AMOUNT", Math.round(montant).toString())
            // Set Currency code
            i.putExtra("CURRENCY_CODE", MerchantAccount.getInstance().currency.number.toString())
            // Set Currency fraction
            i.putExtra("CURRENCY_FRACTION", MerchantAccount.getInstance().currency.decimal.toString())
            // Set Currency alpha code
            i.putExtra("CURRENCY_ALPHA", MerchantAccount.getInstance().currency.code)
            // Set Receipt reference ID
            i.putExtra("MERCHANT_PRIVATE_DATA", document)
            // Set POS_CAPABILITIES
            i.putExtra("POS_CAPABILITIES", "4000100")
            // The debit reply arrives under the literal request code 987, not under a
            // RequestCodeManager constant.
            context.startActivityForResult(i, 987)

        } else {
            this.login(context)
        }

    }

    companion object {
        const val Smile_And_Pay_Merchant_ID = "SMILE_AND_PAY_MERCHANT_ID_PLACEHOLDER"
        const val Smile_And_Pay_Merchant_Debug_ID = "SMILE_AND_PAY_MERCHANT_DEBUG_ID_PLACEHOLDER"
        const val TAG = "SmileAndPayPaymentManager"
        protected var mInstance: SmileAndPayPaymentManager? = null

        /**
         * The same instance is returned after the first call.
         */
        fun getInstance(): SmileAndPayPaymentManager {
            if (mInstance == null) {
                mInstance = SmileAndPayPaymentManager()
            }
            return mInstance as SmileAndPayPaymentManager
        }
    }
}
