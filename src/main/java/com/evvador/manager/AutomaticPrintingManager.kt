/*
 * Decides which automatic actions follow a cash-register operation on a ticket. These are
 * recording the invoice id for the snackbar, opening the cash drawer, printing the note or ticket,
 * and sending a preparation order. Receipt printing is a single if/else chain, so noteOrTicket
 * runs at most once per call. The first three branches of that chain apply only to tickets above
 * PAYABLE level, and the last two depend on stored preferences. The preparation print is evaluated
 * separately after that chain.
 */
package com.evvador.manager

import android.content.Context

import com.evvador.datas.NoteTicket
import com.evvador.datas.account.MerchantAccount
import com.evvador.datas.country.CountrySpecification
import com.evvador.preferences.LocalPreferenceConstant
import com.evvador.preferences.LocalPreferenceManager
import com.evvador.printing.DevicePrinter
import com.evvador.printing.tasks.PrintingTask
import com.evvador.utility.Debug
import com.evvador.utility.MyApplication
import com.evvador.utility.SnackBarWrapper

object AutomaticPrintingManager {
    const val TAG = "AutomaticPrintingManager"

    /**
     * ctx may be null and is only handed to LocalPreferenceManager.getInstance; quantity is only
     * logged.
     */
    fun execute(ctx: Context?, ticketToEdit: NoteTicket, cashExpress: Boolean, cashDrawer: Boolean, quantity: Int) {
        Debug.d(TAG, "execute is called")
        Debug.d(TAG, "cashExpress / $cashExpress")
        Debug.d(TAG, "cashDrawer / $cashDrawer")
        Debug.d(TAG, "quantity / $quantity")
        Debug.d(TAG, "getLevel / " + ticketToEdit.level)

        // on injecte le ticket dans SnackBarWrapper
        if (ticketToEdit.level > NoteTicket.PAYABLE && MyApplication.getInstance().database.printerHelper.havePrinter(DevicePrinter.DeviceType.Ticket)) {
            // Reached only when the level exceeds PAYABLE and the database reports a Ticket-type
            // printer; this overwrites a shared static field.
            Debug.d(TAG, "SnackBarWrapper.SNACKBAR_INVOICE = " + ticketToEdit.idTicket)
            SnackBarWrapper.SNACKBAR_INVOICE = ticketToEdit.idTicket
        }
        if (cashDrawer) {
            // The drawer request does not depend on whether anything below gets printed.
            MyApplication.getInstance().printService.cashDrawerAutomatic()
        }

        // si les tickets sont imprimables alors on les imprime tous
        if (ticketToEdit.level > NoteTicket.PAYABLE && ticketToEdit.payments.hasAsset(-99)) {
            MyApplication.getInstance().printService.noteOrTicket(ticketToEdit)
        }  else if (ticketToEdit.level > NoteTicket.PAYABLE && ticketToEdit.hasContreMarque()) {
            // Branch order matters: a ticket above PAYABLE that matches any of these three
            // conditions prints whatever the preferences say, and the later checks are skipped.
            MyApplication.getInstance().printService.noteOrTicket(ticketToEdit)
        } else if(ticketToEdit.level > NoteTicket.PAYABLE && CountrySpecification.haveToPrintUpTo(ticketToEdit.dynamicTotalTTC)) {
            MyApplication.getInstance().printService.noteOrTicket(ticketToEdit)
        }
        // puis on choisit un type de ticket en fonction de l'action opérée en caisse
        else if(LocalPreferenceManager.getInstance(ctx).getBoolean(LocalPreferenceConstant.PREFERENCE_PRINT_NOTE_AUTOMATIC, false)) {
            MyApplication.getInstance().printService.noteOrTicket(ticketToEdit)
        } else if (cashExpress && LocalPreferenceManager.getInstance(ctx).getBoolean(LocalPreferenceConstant.PREFERENCE_PRINT_TICKET_AUTOMATIC, false)) {
            // The automatic-ticket preference is consulted only for cash express actions.
            MyApplication.getInstance().printService.noteOrTicket(ticketToEdit)
        }

        // Only kitchen levels 1 and 2 count as needing preparation; any other value skips the
        // prepare print.
        val havePrepare = (ticketToEdit.saleMethod.kitchenLevel == 1 || ticketToEdit.saleMethod.kitchenLevel == 2)
        if(havePrepare
            && (LocalPreferenceManager.getInstance(ctx).getBoolean(LocalPreferenceConstant.PREFERENCE_PRINT_PREPARE_AUTOMATIC, false)
                    || MerchantAccount.getInstance().hasKitchenDisplayOption())) {
            // Sent when the prepare preference is on or the merchant account has the kitchen
            // display option, whatever happened in the receipt chain.
            MyApplication.getInstance().printService.prepare(PrintingTask.PREPARE, ticketToEdit)
        }
    }
}
