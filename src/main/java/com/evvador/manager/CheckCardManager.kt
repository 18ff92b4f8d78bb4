/*
 * Runs the gift-check screens for an Activity. It prompts for a new check's reference and opens
 * the cash screen only when no asset exists under that reference. It posts a finished check with
 * its payments to the server. It also looks up a scanned check and validates it. Every lookup goes
 * through GetAssetTask with type 4, and results are handed to the abstract onSaved and onValid,
 * which subclasses implement. progressDialog is only assigned in create, so onPostExecute must not
 * run before create has been called.
 */
package com.evvador.manager

import android.app.Activity
import android.content.Intent
import android.widget.Toast
import com.evvador.R
import com.evvador.activities.GiftCheckCashActivity
import com.evvador.asynctask.assets.GetAssetTask
import com.evvador.asynctask.coroutines.Observable
import com.evvador.datas.Asset
import com.evvador.dialogs.AlertView
import com.evvador.dialogs.NewGiftCheckDialog
import com.evvador.dialogs.ProgressDialog
import com.evvador.dialogs.PromptDialog
import com.evvador.dialogs.ScAssetDialog
import com.evvador.http.MyHttpConnection
import com.evvador.utility.Debug
import com.evvador.utility.MyApplication
import com.evvador.utility.PaymentArrayList
import org.json.JSONArray
import org.json.JSONObject

abstract class CheckCardManager(private val ctx: Activity) {

    /**
     * Assigned in prompt(); the onNotFound callback dismisses it, so prompt() must have run before
     * that callback fires.
     */
    lateinit var promptDialog: NewGiftCheckDialog
    lateinit var progressDialog: ProgressDialog

    fun prompt() {
        promptDialog = object : NewGiftCheckDialog(ctx) {
            // Returns true once a lookup has started for a non-blank reference, and false for
            // empty or whitespace-only input. The reference is passed on untrimmed.
            override fun onOkClicked(reference: String, validity: Int, amount: Float): Boolean {
                if (reference.trim().isNotEmpty()) {
                    object : GetAssetTask(ctx, reference, 4, false) {
                        /**
                         * An asset already exists under this reference, so it cannot back a new
                         * check; only an alert is shown and the prompt stays open.
                         */
                        override fun onSuccess(asset: Asset) {
                            AlertView.showAlert(
                                reference,
                                ctx.getString(R.string.error_reference_used),
                                ctx,
                                null
                            )
                        }

                        /**
                         * The reference is free, so the prompt closes and the typed validity and
                         * amount go to GiftCheckCashActivity; the receiver must read "AMOUNT" in
                         * upper case, unlike the other two keys.
                         */
                        override fun onNotFound(reference: String) {
                            Debug.d("GetAssetTask", "onNotFound() is called")
                            promptDialog.dismiss()

                            val intent = Intent(
                                this@CheckCardManager.ctx,
                                GiftCheckCashActivity::class.java
                            )
                            intent.putExtra("reference", reference)
                            intent.putExtra("validity", validity)
                            intent.putExtra("AMOUNT", amount)

                            ctx.startActivity(intent)
                        }
                    }.execute()
                    return true
                }
                return false
            }
        }
        promptDialog.show()
    }

    fun create(reference: String, validity: Int, list: PaymentArrayList) {
        val giftCheck = JSONObject()
        giftCheck.put("reference", reference)
        giftCheck.put("validity", validity)
        // The stored amount is the payment list total, not the amount typed in the prompt.
        giftCheck.put("amount", list.total)

        val array = JSONArray()
        for (m in list) {
            array.put(m.toJSON())
        }
        giftCheck.put("payments", array)

        // Both the result path and the error path dismiss this dialog, so it must be shown before
        // the work starts.
        progressDialog = ProgressDialog(ctx, ctx.getString(R.string.is_handling))
        progressDialog.show()

        // Takes the request, a callback for its response and a callback for failures; a failure
        // only logs, closes the progress dialog and shows a long toast.
        Observable.fromCallable({
            doInBackground(giftCheck)
        }, { response ->
            onPostExecute(response)
        }, { throwable ->
            Debug.e("CheckCardManager", "Throwable ${throwable.message}")
            progressDialog.dismiss()
            Toast.makeText(ctx.applicationContext, ctx.getString(R.string.error_synchronize), Toast.LENGTH_LONG).show()
        })
    }

    protected fun doInBackground(giftCheck: JSONObject): JSONObject? {
        val connection = MyHttpConnection(ctx)
        // POSTs the JSON body to /gift_check; a null return is passed on unchanged to
        // onPostExecute.
        return connection.apiFulleApps(ctx, "POST", "/gift_check", giftCheck)
    }

    protected fun onPostExecute(response: JSONObject?) {
        Debug.d(TAG, "onPostExecute() is called")
        Debug.d(TAG, "response $response")
        progressDialog.dismiss()

        // A null response, or a code of 0 or below, only closes the dialog: onSaved is not called
        // and no message appears. A response without "code" makes getInt throw a JSONException.
        if (response != null) {
            if (response.getInt("code") > 0) {
                onSaved(response)
            }
        }
    }

    abstract fun onSaved(jsonObject: JSONObject)

    /**
     * A found asset is shown in ScAssetDialog, whose confirm callback hands it to onValid; a
     * missing one produces an alert.
     */
    fun search(reference: String) {
        object : GetAssetTask(ctx, reference, 4, false){
            public override fun onSuccess(asset: Asset) {
                ScAssetDialog(ctx, asset) {
                    onValid(asset)
                }.show()
            }

            public override fun onNotFound(reference: String) {
                AlertView.showAlert(
                    reference,
                    ctx.getString(R.string.reference_not_find),
                    ctx,
                    null
                )
            }
        }.execute()
    }

    fun execute(getServiceDate: String) {
        val dialog = object : PromptDialog (ctx,R.string.check_card, "", 1, 0){
            // Blank input is rejected by returning false; otherwise the lookup starts and the
            // dialog reports the input as accepted.
            override fun onOkClicked(reference: String, must_be_confirmed: Boolean): Boolean {
                return if (reference.trim().isNotEmpty()) {
                    search(reference)
                    true
                } else false
            }
        }
        dialog.setSubTitle(R.string.enter_check_card_barcode)
        dialog.show()
    }

    abstract fun onValid(asset: Asset)

    /**
     * Reruns the lookup with the fourth argument set to true; both callbacks are empty, so nothing
     * here reacts to the outcome.
     */
    private fun onVerified(sequence: String) {
        object : GetAssetTask(ctx, sequence, 4, true) {
            public override fun onNotFound(reference: String) {}

            public override fun onSuccess(asset: Asset) {}
        }.execute()
    }

    /**
     * The checks run in a fixed order: used, then expired, then restricted to another point of
     * sale. Only the first failing one is reported; an expired asset of another point of sale is
     * reported as restricted.
     */
    open fun check(asset: Asset, serviceDate: String) {
        if (asset.isUsed) {
            AlertView.showAlert(
                asset.reference,
                ctx.getString(R.string.asset_used),
                ctx,
                null
            )
        } else if (asset.isExpired(serviceDate) && (asset.privacy != 1 || asset.pointOfSale == MyApplication.getPointOfSaleInfos().id)) {
            // An expired asset can still be accepted, but only after PermissionManager clears
            // permission 17; "back" does nothing.
            AlertView.confirmAlert(
                R.string.accept,
                R.string.back,
                ctx.getString(R.string.error),
                ctx.getString(R.string.asset_expired),
                ctx,
                {
                    PermissionManager.execute(ctx, 17) {
                        onVerified(asset.reference)
                    }
                    null
                },
                null
            )
        } else if (asset.privacy == 1 && asset.pointOfSale != MyApplication.getPointOfSaleInfos().id) {
            AlertView.showAlert(
                asset.reference,
                ctx.getString(R.string.asset_not_authorized),
                ctx,
                null
            )
        } else {
            // Neither used, expired nor restricted, so the asset is verified without asking.
            onVerified(asset.reference)
        }
    }

    companion object {
        private const val TAG = "CheckCardManager"
    }
}
