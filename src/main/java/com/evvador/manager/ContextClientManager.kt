/*
 * Builds and handles the context menu for the client attached to a ticket being edited.
 * _contextClientMenu assembles the options and sets a title and subtitle from the client. The
 * dialog passes the chosen option id to listItemClick, which dispatches to one launcher per
 * option. Change, edit and advance payment start activities for a result, so the hosting
 * Activity's onActivityResult receives their outcome. Unlinking changes the ticket in place and
 * then runs the Runnable passed to the constructor.
 */
package com.evvador.manager

import android.app.Activity
import android.content.Intent
import android.widget.Toast
import com.evvador.R
import com.evvador.activities.AdvancePaymentActivity
import com.evvador.activities.datas.ClientActivity
import com.evvador.activities.datas.EditClientActivity
import com.evvador.asynctask.clients.ResendSMSMyFulleTask
import com.evvador.datas.NoteTicket
import com.evvador.datas.account.MerchantAccount
import com.evvador.datas.clients.Client
import com.evvador.dialogs.MyListDialog
import com.evvador.preferences.LocalPreferenceManager
import com.evvador.tools.Tools
import com.evvador.utility.Debug
import com.evvador.utility.drawer_utility.MyIcons
import java.io.Serializable

/**
 * runnable is called only after a successful unlink, so that the caller can refresh.
 */
class ContextClientManager(var ctx: Activity, var ticketToEdit: NoteTicket, var runnable: Runnable) {

    fun _contextClientMenu() {
        val list = ArrayList<MyListDialog.MyListOption>()
        list.add(
            MyListDialog.MyListOption(
                MyListDialog.MyListOption.CONTEXT_CLIENT_DESASSOCIATE,
                ctx.getString(R.string.desassociate_client),
                null,
                MyIcons.ban
            )
        )
        list.add(
            MyListDialog.MyListOption(
                MyListDialog.MyListOption.CONTEXT_CLIENT_CHANGE,
                ctx.getString(R.string.change_client),
                null,
                MyIcons.addressBook
            )
        )
        list.add(
            MyListDialog.MyListOption(
                MyListDialog.MyListOption.CONTEXT_CLIENT_EDIT,
                ctx.getString(R.string.edit_client),
                null,
                MyIcons.userEdit
            )
        )

        // Advance payment is offered only for a client with a positive id, and only when the
        // stored boolean is true; it defaults to false when absent.
        if (ticketToEdit.client.id > 0) {
            val isAdvancePaymentAllowed = LocalPreferenceManager.getInstance(ctx)
                .getBoolean(
                    "enable_payment_-15",
                    false
                )

            if (isAdvancePaymentAllowed) {
                list.add(
                    MyListDialog.MyListOption(
                        MyListDialog.MyListOption.CONTEXT_CLIENT_ADVANCE_PAYMENT,
                        ctx.getString(R.string.client_do_advance_payment),
                        null,
                        MyIcons.moneyBill
                    )
                )
            }
        }
        //check SMS FulleApps
        if (MerchantAccount.getInstance().hasOption("FIDELITY_GESTION") && ticketToEdit.client.idClientAccount == 0.toLong()) {
            // Offered only when the merchant has FIDELITY_GESTION and the client's idClientAccount
            // is 0.
            list.add(
                MyListDialog.MyListOption(
                    MyListDialog.MyListOption.CONTEXT_CLIENT_MYFULLE_SMS,
                    ctx.getString(R.string.resend_sms_fulle),
                    ctx.getString(R.string.sms_must_pay),
                    MyIcons.SMS
                )
            )
        }
        val dialog: MyListDialog = object : MyListDialog(ctx, list) {
            override fun onListItemClick(item: Int) {
                listItemClick(item)
            }
        }
        dialog.setTitle(ticketToEdit.client.toString())
        val subTitle = subtitle
        dialog.setSubTitle(subTitle)
        dialog.show()
    }

    /**
     * Adds one line for non-zero fidelity points and one for a non-zero credit amount, then joins
     * them with newlines. Points of 12.5 with zero credit give a single line, "<label> : 12.5".
     * Credit is rounded by Tools.roundDecimals and followed by the currency symbol.
     */
    private val subtitle: String
        get() {
            val subTitle: ArrayList<String> = ArrayList()
            if (ticketToEdit.client.fidelityPoints != 0f) {
                subTitle.add(ctx.getString(R.string.fidelity_points) + " : " + ticketToEdit.client.fidelityPoints)
            }
            if (ticketToEdit.client.creditAmount != 0f) {
                subTitle.add(
                    ctx.getString(R.string.client_account)
                            + " : " + Tools.roundDecimals(
                        ctx,
                        ticketToEdit.client.creditAmount
                    ) + MerchantAccount.getInstance().currency.symbol
                )
            }
            return Tools.implode("\n", subTitle)
        }

    /**
     * Ids that match none of the five option constants are ignored.
     */
    internal fun listItemClick(item: Int) {
        if (item == MyListDialog.MyListOption.CONTEXT_CLIENT_DESASSOCIATE) {
            _launchUnlinkClient(runnable)
        } else if (item == MyListDialog.MyListOption.CONTEXT_CLIENT_CHANGE) {
            _launchChooseClient()
        } else if (item == MyListDialog.MyListOption.CONTEXT_CLIENT_EDIT) {
            _launchEditClient()
        } else if (item == MyListDialog.MyListOption.CONTEXT_CLIENT_ADVANCE_PAYMENT) {
            _launchAdvancePayment()
        } else if (item == MyListDialog.MyListOption.CONTEXT_CLIENT_MYFULLE_SMS) {
            _launchSMSMyFulle()
        }
    }

    private fun _launchSMSMyFulle() {
        val task = ResendSMSMyFulleTask(ctx, ticketToEdit.client.id)
        task.execute()
    }

    private fun _launchUnlinkClient(runnable: Runnable) {
        // Unlinking is refused with a short toast while the ticket holds a client account or
        // client credit payment.
        if (!ticketToEdit.payments.hasClientAccountPayment() && !ticketToEdit.payments.hasClientCreditPayment()) {
            ticketToEdit.setClient(ctx, null, true)
            // An exception from the callback is logged and swallowed, so the client stays unlinked
            // even if the refresh fails.
            try {
                runnable.run()
            } catch (e: Exception) {
                Debug.e(
                    TAG,
                    "Exception = " + e.message
                )
            }
        } else {
            Toast.makeText(ctx, R.string.impossible_operation, Toast.LENGTH_SHORT).show()
        }
    }

    private fun _launchChooseClient() {
        // The same payment guard as unlinking applies before another client can be picked.
        if (!ticketToEdit.payments.hasClientAccountPayment() && !ticketToEdit.payments.hasClientCreditPayment()) {
            val i = Intent(ctx, ClientActivity::class.java)
            i.putExtra("PICK_CLIENT", true)
            // Sends Client.UNDEFINED_ID when the ticket has no client, otherwise its id. The
            // Serializable cast selects that putExtra overload.
            i.putExtra(
                "CLIENT",
                (if (ticketToEdit.client == null) Client.UNDEFINED_ID else ticketToEdit.client.id) as Serializable
            )
            // The picked client returns through ctx.onActivityResult under PICK_CLIENT_REQUEST.
            ctx.startActivityForResult(i, RequestCodeManager.PICK_CLIENT_REQUEST)
        } else {
            Toast.makeText(ctx, R.string.impossible_operation, Toast.LENGTH_SHORT).show()
        }
    }

    private fun _launchEditClient() {
        val i = Intent(ctx, EditClientActivity::class.java)
        // Unlike change and unlink, editing has no payment guard.
        i.putExtra("TICKET_MODE", true)
        i.putExtra("CLIENT", ticketToEdit.client.id)
        ctx.startActivityForResult(i, RequestCodeManager.EDIT_CLIENT_REQUEST)
    }

    private fun _launchAdvancePayment() {
        val i = Intent(ctx, AdvancePaymentActivity::class.java)
        i.putExtra("CLIENT", ticketToEdit.client.id)
        // The result returns through ctx.onActivityResult under ACCOUNT_CLIENT_REQUEST.
        ctx.startActivityForResult(i, RequestCodeManager.ACCOUNT_CLIENT_REQUEST)
    }

    companion object {
        protected var TAG: String = "ContextClientManager"
    }
}
