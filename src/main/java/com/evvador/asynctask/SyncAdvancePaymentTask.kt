/*
 * Posts an advance payment to "/advance_payments". When the server accepts it, the returned cloud
 * id and uuid are written back onto that same payment object, and the client's new credit is
 * stored in the local database. execute() shows a progress dialog, then hands doInBackground,
 * onPostExecute and an error lambda to Observable.fromCallable. Every exit path dismisses the
 * dialog. A null result or a thrown error shows a synchronization toast, and only a non-null
 * result reaches the subclass's onSuccess.
 */
package com.evvador.asynctask

import android.content.Context
import android.widget.Toast

import com.evvador.R
import com.evvador.asynctask.coroutines.Observable
import com.evvador.datas.payment.AdvancePayment
import com.evvador.dialogs.ProgressDialog
import com.evvador.http.MyHttpConnection
import com.evvador.utility.Debug
import com.evvador.utility.MyApplication

import org.json.JSONObject

abstract class SyncAdvancePaymentTask(private val context: Context, private val advancePayment: AdvancePayment, private val reverseMode: Boolean) {

    init {
        Debug.d(TAG, "SyncAdvancePaymentTask is called")
    }

    /**
     * Declared after the init block, so the constructor log runs before the dialog is built.
     */
    private val progressDialog: ProgressDialog = ProgressDialog(
        context,
        context.getString(R.string.synchronization_in_progress)
    )

    fun execute() {
        Debug.d(TAG, "execute() is called")
        progressDialog.show()

        Observable.fromCallable(
            { doInBackground() },
            { result: JSONObject? -> onPostExecute(result) },
            { throwable ->
                Debug.e(TAG, "Throwable " + throwable.message)
                // onPostExecute is not reached on this path, so the dialog has to be dismissed
                // here.
                progressDialog.dismiss()
                Toast.makeText(
                    context.applicationContext,
                    context.getString(R.string.error_synchronize), Toast.LENGTH_LONG
                ).show()
            }
        )
    }

    private fun doInBackground(): JSONObject? {
        Debug.d(TAG, "doInBackground() is called")

        Debug.d(TAG, "add() is called")

        try {
            val httpConn = MyHttpConnection(context)

            val jsonRep = httpConn.apiFulleApps(
                context, "POST", "/advance_payments",
                advancePayment.toJSON(context, reverseMode)
            )
            Debug.d(TAG, jsonRep.toString())
            // A code of 0 or below falls through to return null, which onPostExecute turns into
            // the error toast.
            if (jsonRep.getInt("code") > 0) {
                advancePayment.idCloud = jsonRep.getJSONObject("object").getLong("id")
                advancePayment.uuid = jsonRep.getJSONObject("object").getString("uuid")

                // credit_amount arrives as a string; a non-numeric value throws in parseFloat and
                // is caught below, so the task returns null.
                MyApplication.getInstance().database.clientHelper.setCreditCloud(
                    jsonRep.getJSONObject(
                        "client"
                    ).getLong("id"),
                    java.lang.Float.parseFloat(jsonRep.getJSONObject("client").getString("credit_amount"))
                )
                return jsonRep
            }
        } catch (e: Exception) {
            Debug.e(TAG, e.message)
        }

        return null
    }

    private fun onPostExecute(result: JSONObject?) {
        Debug.d(TAG, "onPostExecute() is called = $result")
        progressDialog.dismiss()

        if (result != null) {
            onSuccess()
        } else {
            Toast.makeText(
                context.applicationContext,
                context.getString(R.string.error_synchronize), Toast.LENGTH_LONG
            ).show()
        }
    }

    /**
     * Called when the advance payment has been synchronized successfully.
     */
    abstract fun onSuccess()

    companion object {
        const val TAG = "SyncAdvancePaymentTask"
    }
}
