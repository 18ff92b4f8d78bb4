package com.beltelin

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.Toast
import com.evvador.R
import com.evvador.activities.MyAppCompatActivity
import com.evvador.datas.payment.Movement
import com.evvador.preferences.LocalPreferenceConstant
import com.evvador.preferences.LocalPreferenceManager
import com.evvador.tools.Tools
import com.evvador.utility.Debug
import com.evvador.utility.MyApplication
import com.velrelin.PaymentParams
import org.json.JSONException
import org.json.JSONObject
import java.util.Calendar

class VivaWalletActivity: MyAppCompatActivity() {
    private val ctx: Activity = this
    /**
     * Set from the clock by each outgoing request and compared with the sale result. It lives only
     * in this instance, so a recreated activity holds "" and no sale result would match.
     */
    private var clientTransactionId = ""

    // The installed Viva Wallet app that the requests go to: the live one, else the demo one (as isVivaWalletActivated accepts both)
    private fun vivaWalletPackage() = if (Tools.isApplicationInstalled(ctx, Tools.VIVAWALLET_POS_PACKAGE)) Tools.VIVAWALLET_POS_PACKAGE else Tools.VIVAWALLET_POS_PACKAGE_DEMO

    companion object {
        /**
         * Both lateinit fields must be assigned before onCreate runs; reading either one unset
         * throws UninitializedPropertyAccessException.
         */
        lateinit var paymentParams: PaymentParams
        private val TAG = "TestVivaWallet"
        private val USER_CANCEL = "(-4) USER_CANCEL"

        /**
         * The only way results leave this activity: one method per outcome, and each is followed
         * by finish().
         */
        interface CallbackToEvvador {
            fun onSuccess(payment: Movement)
            fun onRefund(refund: Movement)
            fun onFailed(errorMsg: String)
            fun onCancel()
        }

        /**
         * Builds the same four ISV fields that the request URIs carry, as a JSON string; the store
         * code is an integer resource, so it is turned into text first.
         */
        fun getJSONVivaWalletParams(context: Context): String {
            val jsonObject = JSONObject()
            jsonObject.put("ISV_amount", context.getString(R.string.viva_wallet_fee) )
            jsonObject.put("ISV_clientId", context.getString(R.string.viva_wallet_id_client) )
            jsonObject.put("ISV_clientSecret", context.getString(R.string.viva_wallet_secret) )
            jsonObject.put("ISV_sourceCode", context.resources.getInteger(R.integer.viva_wallet_store).toString() )

            val stringToSend = jsonObject.toString()
            // The client secret is masked in the log output
            Debug.d(TAG, "jsonObject = ${JSONObject(stringToSend).put("ISV_clientSecret", "***")}" )
            return stringToSend
        }

        lateinit var callback: CallbackToEvvador
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.viva_wallet_activity)
        findViewById<Button>(com.lornerex.R.id.cancel_button).setOnClickListener(this::onClickCancelButton)


        // Zero and negative amounts both take the refund path, so a refund request can go out with
        // amount=0.
        if( paymentParams.amount > 0 )
            sendTransactionPayment()
        else
            sendRefundRequest()
    }

    override fun onNewIntent(newIntent: Intent?) {
        super.onNewIntent(newIntent)
        Debug.e(TAG, "ON NEW INTENT")
        // Results come back as the callback URI named in the request; intents without data are
        // ignored.
        val uri: Uri? = newIntent?.data
        if (uri != null) {
            var data = uri.toString()
            // Uses the raw URI text, so the values stored in the JSON keep their percent-encoding,
            // unlike getQueryParameter below.
            data = data.substringAfter("?")
            Log.e(TAG, uri.toString() )

            Log.e(TAG, "${uri.getQueryParameter("status")}" )
            // The string template turns a missing parameter into "null", so a missing status or
            // action matches no branch and the activity stays open.
            val status = "${uri.getQueryParameter("status")}"
            val action = "${uri.getQueryParameter("action")}"
            if( status == "success" ) {
                // Each key=value pair becomes a JSON field; with a repeated key the last one wins,
                // and an item without "=" becomes a field whose key and value are both the whole
                // item.
                val vals: List<String> = data.split("&")
                val sale = JSONObject()
                for (item in vals) {
                    sale.put(item.substringBefore("="), item.substringAfter("="))

                }
                Log.e(TAG, sale.toString() )

                // The raw result is kept in preferences; sendTransactionPayment clears it before
                // each new sale.
                LocalPreferenceManager.getInstance(this).putString(LocalPreferenceConstant.VIVAWALLET_JSONRESULT, sale.toString())


                // A sale result counts only if its id equals the one this instance sent, so stale
                // results from earlier requests are dropped.
                if( action == "sale" && uri.getQueryParameter("clientTransactionId") == clientTransactionId ) {
                    var amount = 0
                    try {
                        // Values are strings from the URI; getInt parses numeric text, and a
                        // missing or non-numeric amount leaves 0.
                        amount = sale.getInt("amount")
                    } catch(e: JSONException ) {
                        e.printStackTrace()
                    }

                    // The amount comes back in cents: 1234 becomes 12.34.
                    val float_amount: Float = amount.toFloat() / 100

                    val movement = Movement(
                        1,
                        1,
                        paymentParams.paymentMean,
                        float_amount,
                        Tools.now(),
                        paymentParams.serviceDate,
                        "",
                        MyApplication.getInstance().userLogManager.loggedOperatorID,
                        null
                    )
                    movement.comment = "VIVA_WALLET"
                    callback.onSuccess(movement)

                    finish()
                }
                else if( action == "cancel" ) {
                    var amount = 0
                    try {
                        amount = sale.getInt("amount")
                    } catch(e: JSONException ) {
                        e.printStackTrace()
                    }

                    val float_amount: Float = amount.toFloat() / 100.0f

                    val movement = Movement(
                        1,
                        -1,
                        paymentParams.paymentMean,
                        float_amount,
                        Tools.now(),
                        paymentParams.serviceDate,
                        "",
                        MyApplication.getInstance().userLogManager.loggedOperatorID,
                        null
                    )
                    movement.comment = "REFUND_VIVA_WALLET"
                    callback.onRefund( movement)
                    finish()
                }
            }
            else if( status == "fail" ) {
                // An abort reports onCancel only when a message is present; otherwise the activity
                // stays open.
                if( action == "ABORT" ) {
                    val referenceNumber = uri.getQueryParameter("message")
                    if( !referenceNumber.isNullOrEmpty() ) {

                        LocalPreferenceManager.getInstance(ctx)
                            .getLong(LocalPreferenceConstant.VIVAWALLET_NOTEID, 0)



                        callback.onCancel()

                        finish()
                    }

                }
                else {
                    var errorMsg = uri.getQueryParameter("message")
                    if( !errorMsg.isNullOrEmpty() ) {
                        Debug.e(TAG, "errorMsg = $errorMsg")
                        // This error text from the payment app is replaced by a localized cancel
                        // message before it reaches the caller.
                        if( errorMsg == USER_CANCEL )
                            errorMsg = getString(R.string.cancel_1)
                        callback.onFailed( errorMsg )
                        finish()
                    }

                }

            }

        }
    }

    private fun sendTransactionPayment() {
        // Clears the previous result so that preferences never show an old sale as the outcome of
        // this one.
        LocalPreferenceManager.getInstance(this).putString(LocalPreferenceConstant.VIVAWALLET_JSONRESULT, "")

        // Converts to cents and drops the sign: 12.34 becomes 1234, and -5.5 becomes 550.
        val amount = Math.abs(Math.round(paymentParams.amount * 100)).toString()
        val currentDate = Calendar.getInstance()
        // Epoch milliseconds serve as the transaction id that onNewIntent checks on return.
        clientTransactionId = currentDate.timeInMillis.toString()

        var uri = "vivapayclient://pay/v1?" +
                "&appId=com.example.cashregister&action=sale&clientTransactionId=" +
                clientTransactionId +
                "&amount=$amount" +
                "&tipAmount=0&show_receipt=true&show_transaction_result=true&show_rating=true" +
                "&ISV_amount=" + getString(R.string.viva_wallet_fee) +
                "&ISV_clientId=" + getString(R.string.viva_wallet_id_client) +
                "&ISV_clientSecret=" + getString(R.string.viva_wallet_secret)  +
                "&ISV_sourceCode=" + this.resources.getInteger(R.integer.viva_wallet_store) +
                "&callback=app://com.vivawallet.paymentresult"


        Debug.d(TAG, "amount = $amount")
        // The client secret is masked in the log output
        Debug.d(TAG, "uri = ${uri.replace(Regex("ISV_clientSecret=[^&]*"), "ISV_clientSecret=***")}")

        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(
            uri
        )).apply {
            // Targeting one package keeps other apps that handle the same scheme from receiving
            // the request, which carries the client secret.
            setPackage(vivaWalletPackage())
            // CLEAR_TASK takes effect only together with NEW_TASK and starts the payment app in a
            // fresh task; NO_HISTORY keeps its screen out of the back stack once the user leaves
            // it.
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
        }

        // If no app handles the URI, the user sees a message and the activity closes without
        // calling the callback.
        try {
            startActivity(intent)
        } catch (activityNotFoundException: ActivityNotFoundException) {
            Toast.makeText(applicationContext, getString(R.string.impossible_operation), Toast.LENGTH_LONG).show()
            finish()
        }
    }

    private fun sendRefundRequest() {

        // paymentParams.amount is zero or negative on this path, so abs turns -20.00 into 2000.
        val amount = Math.abs(Math.round(paymentParams.amount * 100)).toString()
        val currentDate = Calendar.getInstance()
        clientTransactionId = currentDate.timeInMillis.toString()

        val uri = "vivapayclient://pay/v1?" +
                "merchantKey=&appId=com.example.cashregister&action=cancel&" +
                "clientTransactionId=" +
                clientTransactionId +
                "&amount=$amount" +
                "&show_receipt=true&show_transaction_result=true" +
                "&ISV_amount=" + getString(R.string.viva_wallet_fee) +
                "&ISV_clientId=" + getString(R.string.viva_wallet_id_client) +
                "&ISV_clientSecret=" + getString(R.string.viva_wallet_secret)  +
                "&ISV_sourceCode=" + this.resources.getInteger(R.integer.viva_wallet_store) +
                "&callback=app://com.vivawallet.paymentresult"

        Debug.d(TAG, "amount = $amount")
        // The client secret is masked in the log output
        Debug.d(TAG, "uri = ${uri.replace(Regex("ISV_clientSecret=[^&]*"), "ISV_clientSecret=***")}")
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(
            uri
        )).apply {
            setPackage(vivaWalletPackage())
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
        }
        startActivity(intent)
    }

    private fun onClickCancelButton(_v: View) {
        // Asks the payment app to abort the current operation; the outcome, if any, arrives
        // through onNewIntent like the other results.
        val uri = "vivapayclient://pay/v1?merchantKey=&appId=com.example.cashregister&action=abort&referenceNumber=&callback=app://com.vivawallet.paymentresult"
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(
            uri
        )).apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
        }

        startActivity(intent)
    }
}
