/*
 * Checks whether a client's account covers a sum, refreshing the client's credit from the server
 * first. execute shows a progress dialog and passes doInBackground to Observable.fromCallable. A
 * result goes to onPostExecute, which updates the held Client and then calls checkSold. A
 * throwable goes to the error handler, which depends on strict mode. checkSold then calls exactly
 * one of the abstract outcomes that subclasses supply, onSuccess or onSoldOut, while onError is
 * left for strict-mode failures.
 */
package com.evvador.asynctask

import android.content.Intent
import android.widget.Toast
import com.evvador.R
import com.evvador.activities.AdvancePaymentActivity
import com.evvador.activities.MyAppCompatActivity
import com.evvador.asynctask.coroutines.Observable
import com.evvador.datas.account.MerchantAccount
import com.evvador.datas.clients.Client
import com.evvador.dialogs.ConfirmDialog
import com.evvador.dialogs.ProgressDialog
import com.evvador.http.MyHttpConnection
import com.evvador.manager.RequestCodeManager
import com.evvador.preferences.LocalPreferenceConstant
import com.evvador.preferences.LocalPreferenceManager
import com.evvador.utility.AnalyticsManager
import com.evvador.utility.Debug
import com.evvador.utility.MyApplication
import org.json.JSONObject

abstract class CheckClientAccountTask(
    private val ctx: MyAppCompatActivity,
    private var client : Client,
    private var getSum : Float)
{

    /**
     * Created in execute and dismissed either in onPostExecute or in the error handler; it is null
     * until execute runs, hence the ?. calls.
     */
    private var progressDialog: ProgressDialog? = null

    companion object {
        private const val TAG = "CheckClientAccountTask"
        /**
         * Passed to MyHttpConnection as its timeout, in whatever unit that class takes.
         */
        private const val TIMEOUT = 3
    }

    init {
        Debug.d(TAG, "CheckClientAccountTask is called")
    }

    fun execute()
    {
        Debug.d(TAG, "execute() is called")

        // Strict mode is on when the preference is set; a merchant with a cashless option forces
        // it on even if the preference is false.
        var modeStrict = LocalPreferenceManager.getInstance(ctx).getBoolean(LocalPreferenceConstant.FORCE_CHECK_CLIENT_ACCOUNT, false)
        if (MerchantAccount.getInstance().hasCashlessOption())
            modeStrict = true

        Debug.d(TAG, "modeStrict = $modeStrict")

        val title = ctx.getString(R.string.is_handling)
        progressDialog = ProgressDialog(ctx, title)
        progressDialog!!.show()



        Observable.fromCallable(
            {
                return@fromCallable doInBackground()
            },
            { result ->
                onPostExecute(result)
            },
            { throwable ->
                Debug.e(TAG, "Throwable " + throwable.message)

                progressDialog?.dismiss()

                // In strict mode a failed request stops the flow with onError; otherwise checkSold
                // still runs on the client's current, possibly stale, credit.
                if (modeStrict)
                {
                    AnalyticsManager.addCustomAnalytic(ctx, "check_err_network_strict", "client_account")

                    Toast.makeText(ctx.applicationContext, ctx.getString(R.string.error_synchronize), Toast.LENGTH_LONG).show()
                    onError()
                } else {
                    AnalyticsManager.addCustomAnalytic(ctx, "check_err_network", "client_account")

                    checkSold()
                }
            }
        )
    }

    protected fun doInBackground() : JSONObject? {
        Debug.d(TAG, "doInBackground() send is called")
        val connection = MyHttpConnection(ctx, TIMEOUT)
        val obj = JSONObject()

        val response = connection.apiFulleApps(
            ctx,
            "GET",
            "/clients/" + client.id,
            obj
        )
        // A null response is not treated as a failure: onPostExecute still runs, skips the update
        // and goes on to checkSold, even in strict mode.
        if (response != null) {
            Debug.d(TAG, "response = $response")
            return response
        }
        return null
    }


    protected fun onPostExecute(response: JSONObject?) {
        Debug.d(TAG, "onPostExecute() is called")

        progressDialog?.dismiss()

        if(response != null)
        {
            try {
                // Only the first entry of "list" is read; a missing key or an empty array throws,
                // is logged, and leaves this.client unchanged.
                val jsonList = response.getJSONArray("list")
                val c0 = jsonList.getJSONObject(0)
                val client = Client(c0)
                // Only credit and fidelity points are copied onto the held client, but the whole
                // fetched Client is written to the local database.
                this.client.creditAmount = client.creditAmount
                this.client.fidelityPoints = client.fidelityPoints

                Debug.d(TAG, "client.creditAmount = " + this.client.creditAmount)
                MyApplication.getInstance().database.clientHelper.insert(client)
            } catch (e: Exception) {
                Debug.e(TAG, "Exception = " + e.message)
            }
        }

        checkSold()
    }

    abstract fun onSuccess()
    abstract fun onSoldOut()
    abstract fun onError()

    fun checkSold()
    {
        Debug.d(TAG, "checkSold() is called")
        Debug.d(TAG, "getSum = $getSum")

        // The sold-out decision is left to client.isSoldOut, given getSum.
        if (client.isSoldOut(getSum)) {
            Debug.d(TAG, "isSoldOut")
            AnalyticsManager.addCustomAnalytic(ctx, "credit_amount_soldout", "client_account")

            val errorTitle = ctx.getString(R.string.error)
            val errorMsg = ctx.getString(R.string.error_sold_out_client)
            // Confirming opens AdvancePaymentActivity with the client id under "CLIENT"; the
            // result comes back to ctx under ACCOUNT_CLIENT_REQUEST. Cancelling does nothing.
            val confirm = object : ConfirmDialog(R.string.client_do_advance_payment, R.string.action_cancel, errorTitle, errorMsg, ctx) {
                override fun onValid() {
                    val advancePayment = Intent(ctx, AdvancePaymentActivity::class.java)
                    advancePayment.putExtra("CLIENT", client.id)
                    ctx.startActivityForResult(advancePayment, RequestCodeManager.ACCOUNT_CLIENT_REQUEST)
                }

                override fun onCancel() {

                }
            }
            confirm.setButtonsVertical()
            confirm.show()

            // Called as soon as the dialog is shown, without waiting for the user's choice.
            onSoldOut()
        } else {
            onSuccess()

        }
    }
}
