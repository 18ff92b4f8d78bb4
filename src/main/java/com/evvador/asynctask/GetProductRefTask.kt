/*
 * Asks the server for a product reference for an orderable and a note, with a progress dialog
 * passed to the request. Subclasses get the result through onValidate, which receives a clone of
 * the orderable and the response's "barcode" string. A null response or a non-positive "code"
 * shows a retry alert instead.
 */
package com.evvador.asynctask

import android.content.Context
import com.evvador.R
import com.evvador.datas.Orderable
import com.evvador.dialogs.MyAlertDialog
import com.evvador.dialogs.ProgressDialog
import com.evvador.http.api.ApiFulleApps
import com.evvador.http.api.ApiFulleAppsAsyncTask
import com.evvador.utility.Debug
import org.json.JSONException
import org.json.JSONObject

abstract class GetProductRefTask(private val orderable: Orderable
                                 , private val rNote: String
                                 , private val context: Context) {
    companion object {
        protected var TAG = "GetProductRefTask"
    }

    private val progressDialog: ProgressDialog = ProgressDialog(context, context.getString(R.string.is_handling))

    /**
     * The comment argument is filled from the response's "barcode", not from rNote.
     */
    abstract fun onValidate(orderable: Orderable, comment: String)

    fun execute() {
        object : ApiFulleAppsAsyncTask(context) {
            override fun onSuccess(result: JSONObject?) {
                try {
                    if (result != null) {
                        if (result.getInt("code") > 0) {
                            // A missing "code" or "barcode" key throws JSONException, which is
                            // only logged, so neither onValidate nor an alert runs.
                            onValidate(orderable.clone(), result.getString("barcode"))
                        } else {
                            MyAlertDialog(context.getString(R.string.error), context.getString(R.string.error_retry), context, null).show()
                        }
                    } else {
                        MyAlertDialog(context.getString(R.string.error), context.getString(R.string.error_retry), context, null).show()
                    }
                } catch (e: JSONException) {
                    Debug.e("ApiFulleAppsAsyncTask", "JSONException "+e.message)
                }
            }

            override fun onError() {
            }
        }.executeRoutine(ApiFulleApps(context).getProductRefByID(orderable.id, rNote), progressDialog)
    }

}
