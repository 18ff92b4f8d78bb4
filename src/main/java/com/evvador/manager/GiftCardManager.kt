/*
 * Handles gift-card assets through reference lookups. prompt registers a new card only when the
 * entered reference does not exist yet. execute looks up an existing card, shows it, and runs
 * check when the dialog's action fires. check either refuses the card (already used, or private to
 * another point of sale) or goes on to onVerified, which does a second lookup with its last
 * argument true and reports success through onSetUsed. An expired card that is public or belongs
 * to this point of sale first needs a confirmation and a permission. Subclasses supply onSaved and
 * onSetUsed as the outcomes.
 */
package com.evvador.manager

import android.app.Activity
import com.evvador.R
import com.evvador.asynctask.assets.GetAssetTask
import com.evvador.datas.Asset
import com.evvador.dialogs.AlertView
import com.evvador.dialogs.PromptDialog
import com.evvador.dialogs.ScAssetDialog
import com.evvador.utility.MyApplication
import java.util.concurrent.Callable

abstract class GiftCardManager     (private val ctx: Activity) {

    fun prompt() {
        val value: PromptDialog = object : PromptDialog(ctx, R.string.new_gift_card, "", 1, 0) {
            override fun onOkClicked(name: String, multipleChoice: Boolean): Boolean {
                // Input that is empty or only whitespace returns false without a lookup; a valid
                // reference is looked up untrimmed.
                if (name.trim { it <= ' ' }.isNotEmpty()) {
                    val loadAssetTask: GetAssetTask = object : GetAssetTask(ctx, name, 3, false) {
                        override fun onSuccess(asset: Asset) {
                            // Finding an asset means the reference is already taken, so it is
                            // refused instead of saved.
                            AlertView.showAlert(name, ctx.getString(R.string.error_reference_used), ctx, null)
                        }

                        override fun onNotFound(reference: String) {
                            // Only a reference that is not found reaches onSaved.
                            this@GiftCardManager.onSaved(reference)
                        }
                    }
                    loadAssetTask.execute()
                    return true
                }
                return false
            }
        }
        value.setSubTitle(R.string.enter_gift_card_barcode)
        value.show()
    }

    abstract fun onSaved(reference: String?)

    fun execute(sequence: String, getServiceDate: String) {
        val loadAssetTask: GetAssetTask = object : GetAssetTask(ctx, sequence, 3, false) {
            override fun onSuccess(asset: Asset) {
                // check runs only through the dialog's runnable, never directly after the lookup.
                val dialog = ScAssetDialog(ctx, asset, Runnable { check(asset, getServiceDate) })
                dialog.show()
            }

            override fun onNotFound(reference: String) {
                AlertView.showAlert(reference, ctx.getString(R.string.reference_not_find), ctx, null)
            }
        }
        loadAssetTask.execute()
    }

    private fun onVerified(sequence: String) {
        val loadAssetTask: GetAssetTask = object : GetAssetTask(ctx, sequence, 3, true) {
            override fun onSuccess(asset: Asset) {
                onSetUsed()
            }

            override fun onNotFound(reference: String) {
            }
        }
        loadAssetTask.execute()
    }

    abstract fun onSetUsed()

    open fun check(asset: Asset, serviceDate: String?) {
        if (asset.isUsed) {
            AlertView.showAlert(asset.reference, ctx.getString(R.string.asset_used), ctx, null)
        } else if (asset.isExpired(serviceDate) && (asset.privacy != 1 || asset.pointOfSale == MyApplication.getPointOfSaleInfos()!!.id)) {
            AlertView.confirmAlert(R.string.accept, R.string.back, ctx.getString(R.string.error), ctx.getString(R.string.asset_expired), ctx, Callable<Void?> {
                // Accepting the expiry warning still requires permission 17 before onVerified
                // runs.
                PermissionManager.execute(ctx, 17) { onVerified(asset.reference) }
                null
            }, null)
        } else if (asset.privacy != 1 || asset.pointOfSale == MyApplication.getPointOfSaleInfos()!!.id) {
            onVerified(asset.reference)
        } else {
            AlertView.showAlert(asset.reference, ctx.getString(R.string.asset_not_authorized), ctx, null)
        }
    }

}
