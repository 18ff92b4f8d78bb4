/*
 * Checks stock, and otherwise syncs notes, then hands control to the subclass through onSuccess.
 * execute picks one of three paths. With the stock option and the cloud-check preference on, it
 * shows a progress dialog and runs doInBackground on a background coroutine, which syncs notes and
 * posts the note's details to the stocks endpoint; the returned list goes to onPostExecute on the
 * main thread. With only the shared-note option, it just syncs notes. Otherwise it calls onSuccess
 * at once. onPostExecute collects products whose returned stock is negative and, if there are any,
 * asks the user before going on.
 */
package com.evvador.asynctask

import android.app.Activity
import android.widget.Toast

import com.evvador.R
import com.evvador.datas.NoteTicket
import com.evvador.datas.OrderDetail
import com.evvador.datas.account.MerchantAccount
import com.evvador.dialogs.ConfirmDialog
import com.evvador.dialogs.ProgressDialog
import com.evvador.http.MyHttpConnection
import com.evvador.http._NoteSync
import com.evvador.manager.PermissionManager
import com.evvador.preferences.LocalPreferenceConstant
import com.evvador.preferences.LocalPreferenceManager
import com.evvador.tools.Tools
import com.evvador.utility.Debug
import com.evvador.utility.MyApplication

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

abstract class CheckStockTask(private val ctx: Activity, private val noteTicket: NoteTicket)  {

    private var progressDialog: ProgressDialog? = null

    init {
        Debug.d(TAG, "CheckStockTask is called")
    }
    fun execute() {
        Debug.d(TAG, "execute() is called")
        // The preference defaults to true when unset, so the stock check runs unless it was turned
        // off.
        if (MerchantAccount.getInstance().hasStockOption() && LocalPreferenceManager.getInstance(ctx).getBoolean(LocalPreferenceConstant.STOCK_CLOUD_CHECK_NOTE, true)) {
            Debug.d(TAG, "hasStockOption")
            progressDialog = ProgressDialog(ctx, ctx.getString(R.string.synchronize_stocks))
            progressDialog!!.show()

            GlobalScope.launch {
                val result = doInBackground() // Exécute la tâche en arrière-plan

                withContext(Dispatchers.Main) {
                    progressDialog!!.dismiss()
                    // A null result means doInBackground caught an exception; the user is warned,
                    // but onSuccess still runs, so a failed check does not block the flow.
                    if(result != null) {
                        onPostExecute(result)
                    }else{
                        Toast.makeText(ctx.applicationContext, ctx.getString(R.string.error_synchronize), Toast.LENGTH_LONG).show()
                        onSuccess()
                    }
                }
            }

        } else if (MerchantAccount.getInstance().hasSharedNoteOption()) {
            Debug.d(TAG, "hasSharedNoteOption")
            progressDialog = ProgressDialog(ctx, ctx.getString(R.string.synchronize_notes))
            progressDialog!!.show()

            GlobalScope.launch {
                val result = _NoteSync.send(ctx, null) // Exécute la tâche en arrière-plan

                withContext(Dispatchers.Main) {
                    progressDialog!!.dismiss()
                    if(!result){
                        Debug.d(TAG, "!result")
                        Toast.makeText(ctx, R.string.error_synchronize, Toast.LENGTH_LONG).show()
                    }
                    // Runs whether or not the note sync succeeded.
                    onSuccess()
                }
            }

        } else {
            Debug.d(TAG, "onSuccess directly")
            onSuccess()
        }
    }
    /**
     * Flattens details depth-first: each OrderDetail becomes one object in model, followed by its
     * attributes, and each attribute is appended the same way. quantity_decimal is getQuantity
     * times getQuantityDecimal, so 2 and 0.5 give 1.0.
     */
    @Throws(JSONException::class)
    private fun createJSONDetail(model: JSONArray, orderDetailList: List<OrderDetail>) {


        for (o in orderDetailList) {

            val place = JSONObject()
            place.put("quantity_decimal", o.getQuantity() * o.getQuantityDecimal())

            place.put("id_product", o.getOrderable().getId())
            model.put(place)

            createJSONDetail(model, o.getAttributes())
        }

    }
    protected fun doInBackground(): JSONArray? {

        Debug.d(TAG, "doInBackground() send is called")
        val httpConnection = MyHttpConnection(ctx, TIMEOUT)
        // An empty note returns an empty array rather than null, so onPostExecute finds nothing
        // out of stock and calls onSuccess without any network call.
        if (noteTicket.details.size == 0) {
            return JSONArray()
        }
        // Notes are synced over the same connection before the stock request, and that result is
        // ignored.
        _NoteSync.send(ctx, httpConnection)
        //POST
        val nvps = JSONObject()
        try {
            val details = JSONArray()
            createJSONDetail(details, noteTicket.details)
            val note = JSONObject()

            note.put("details", details)
            note.put("id", noteTicket.idNote)
            nvps.put("note", note)

            Debug.d(TAG,"nvps$nvps")

            Debug.d(TAG, "doInBackground() stocks is called")
            // The stock path ends with the point of sale id. A response without a "list" array
            // throws, which the catch below turns into a null result.
            val l = httpConnection.apiFulleApps(ctx, "POST", "/stocks/" + MyApplication.getPointOfSaleInfos().id, nvps)
            Debug.d(TAG, "getStockCloud $l")
            return l.getJSONArray("list")
        } catch (e: Exception) {
            Debug.e(TAG, "Exception " + e.message)
        }

        return null
    }

    protected fun onPostExecute(array: JSONArray?) {

        Debug.d(TAG, "onPostExecute() is called")
        if(progressDialog != null)
            progressDialog!!.dismiss()
        if (array != null) {
            Debug.d(TAG, array.toString())
            val listOutOfStock = ArrayList<String>()
            val nbr = array.length()

            for (i in 0 until nbr) {

                try {
                    // An entry whose stock is missing or not numeric throws JSONException and is
                    // skipped, while the other entries are still checked.
                    val stock = array.getJSONObject(i).getDouble("stock")
                    if (stock < 0) {
                        // For example, an entry with stock -2 and old_stock 3 is listed as its
                        // n_product followed by "(<quantity_stay text> : 3)".
                        listOutOfStock.add(
                            array.getJSONObject(i).getString("n_product") + " (" + ctx.getString(
                                R.string.quantity_stay
                            ) + " : " + array.getJSONObject(i).getString("old_stock") + ")"
                        )
                    }
                } catch (e: JSONException) {
                    Debug.e(TAG, "JSONException " + e.message)
                }

            }

            if (listOutOfStock.isEmpty()) {
                onSuccess()
            } else {
                object : ConfirmDialog(
                    R.string.back,
                    R.string.force,
                    ctx.getString(R.string.out_of_stock),
                    Tools.implode("\n", listOutOfStock),
                    ctx
                ) {
                    /**
                     * onValid is empty, so this choice closes the dialog without calling
                     * onSuccess.
                     */
                    override fun onValid() {
                    }

                    override fun onCancel() {
                        // onSuccess is passed as the callback to PermissionManager.execute with
                        // code 29, so going on despite the shortage passes through that call.
                        PermissionManager.execute(ctx, 29) { onSuccess() }
                    }
                }.show()
            }
        }
    }

    /**
     * The subclass's continuation. It is called on the main thread from the coroutine paths, and
     * directly on the caller's thread when neither option applies.
     */
    abstract fun onSuccess()

    companion object {

        private const val TAG = "CheckStockTask"
        private const val TIMEOUT = 5
    }
}
