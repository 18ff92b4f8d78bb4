/*
 * Builds and immediately shows a titled list dialog of actions for one client. The options are
 * chosen from the client's archive flag, mobile number, credit balance and client-account id. Each
 * option carries one of the integer codes declared below. A click is matched against those codes
 * and does one of three things: calls one of the abstract callbacks a subclass supplies, asks for
 * confirmation and then starts a deletion task, or starts an SMS resend task. Creating an instance
 * is all a caller does, since there is no separate show call.
 */
package com.drabenia;

import com.evvador.R;
import com.evvador.activities.MyAppCompatActivity;
import com.evvador.asynctask.clients.DeleteClientTask;
import com.evvador.asynctask.clients.ResendSMSMyFulleTask;
import com.evvador.datas.account.MerchantAccount;
import com.evvador.datas.clients.Client;
import com.evvador.dialogs.ConfirmDialog;
import com.evvador.dialogs.MyListDialog;
import com.evvador.tools.Tools;
import com.evvador.utility.drawer_utility.MyIcons;
import com.mikepenz.iconics.typeface.library.fontawesome.FontAwesome;
import com.mikepenz.materialdrawer.iconics.IconicsImageHolder;

import java.util.ArrayList;

public abstract class CashlessListIconDialog {

    /**
     * Codes attached to each option and compared in the click handler; each value must stay
     * distinct, since the first matching branch wins.
     */
    public static int CASHLESS_NEW_NOTE = 0;
    public static int CASHLESS_ADVANCE_PAYMENT = 1;
    public static int CASHLESS_ADD_NUMBER = 2;
    public static int CASHLESS_MODIFY_NUMBER = 3;
    public static int CASHLESS_EDIT_CLIENT = 4;
    public static int CASHLESS_BLOCK_CLIENT = 5;
    public static int CASHLESS_DEBLOCK_CLIENT = 6;
    public static int CASHLESS_REMOVE_CLIENT = 7;
    public static int CASHLESS_RESEND_SMS = 8;

    /**
     * Subclasses supply these; a click runs at most one of them, chosen by the clicked code, and
     * the list closes afterwards.
     */
    public abstract boolean onNewNote();
    public abstract boolean onAdvancePayment();
    public abstract boolean onAddNumber();
    public abstract boolean onModifyNumber();
    public abstract boolean onEditClient();
    public abstract boolean onBlockCard();
    public abstract boolean onDeblockCard();


    public CashlessListIconDialog(MyAppCompatActivity context, final Client client) {

        // Label suffix built by plain concatenation with no separator: a rounded amount of 12.50
        // and symbol € give "12.50€", shown as "(12.50€)" after the advance-payment text.
        String balance =  Tools.roundDecimals(context, client.getCreditAmount())+""+ MerchantAccount.Companion.getInstance().currency.getSymbol();

        ArrayList<MyListDialog.MyListOption> cashlessOptions = new ArrayList<>();
        // Archive flag 0 means an active client with the full menu; any other value leaves only
        // the unblock option.
        if(client.getArchive() == 0) {

            cashlessOptions.add(new MyListDialog.MyListOption(CASHLESS_NEW_NOTE,
                    context.getString(R.string.new_note), "",
                    new IconicsImageHolder(FontAwesome.Icon.faw_shopping_basket)));
            cashlessOptions.add(new MyListDialog.MyListOption(CASHLESS_ADVANCE_PAYMENT,
                    context.getString(R.string.client_do_advance_payment)+" ("+balance+")", "",
                    new IconicsImageHolder(FontAwesome.Icon.faw_money_bill)));

            // Null and empty mobile are treated alike, so exactly one of add number or modify
            // number is offered.
            if(client.getMobile() == null || client.getMobile().isEmpty()) {

                cashlessOptions.add(new MyListDialog.MyListOption(CASHLESS_ADD_NUMBER,
                        context.getString(R.string.add_number), "",
                        new IconicsImageHolder(FontAwesome.Icon.faw_plus_square)));
            }else{

                cashlessOptions.add(new MyListDialog.MyListOption(CASHLESS_MODIFY_NUMBER,
                        context.getString(R.string.modify_number), "",
                        new IconicsImageHolder(FontAwesome.Icon.faw_user_edit)));
            }

            cashlessOptions.add(new MyListDialog.MyListOption(CASHLESS_EDIT_CLIENT,
                    context.getString(R.string.edit_client), "",
                    new IconicsImageHolder(FontAwesome.Icon.faw_user_circle)));
            cashlessOptions.add(new MyListDialog.MyListOption(CASHLESS_BLOCK_CLIENT,
                    context.getString(R.string.block_card), "",
                    new IconicsImageHolder(FontAwesome.Icon.faw_ban)));

            // Removal is offered only when the credit is exactly zero, so a client with any
            // nonzero balance cannot be deleted from this menu.
            if(client.getCreditAmount() == 0) {
                cashlessOptions.add(new MyListDialog.MyListOption(CASHLESS_REMOVE_CLIENT,
                        context.getString(R.string.remove_client), "",
                        MyIcons.Companion.getTrash()));
            }
            // SMS resend appears only while the client-account id is 0.
            if(client.getIdClientAccount() == 0){
                cashlessOptions.add(new MyListDialog.MyListOption(CASHLESS_RESEND_SMS,
                        context.getString(R.string.resend_sms_fulle), "",
                        new IconicsImageHolder(FontAwesome.Icon.faw_sms)));
            }
        }else{
            cashlessOptions.add(new MyListDialog.MyListOption(CASHLESS_DEBLOCK_CLIENT,
                    context.getString(R.string.deblock_card), "",
                    new IconicsImageHolder(FontAwesome.Icon.faw_ban)));
        }
        // The dialog is titled with the client's toString, closes on a touch outside it, and is
        // shown before the constructor returns.
        MyListDialog dialog = getMyListDialog(context, client, cashlessOptions);
        dialog.setTitle(client.toString());
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    private MyListDialog getMyListDialog(MyAppCompatActivity context, Client client, ArrayList<MyListDialog.MyListOption> cashlessOptions) {
        return new MyListDialog(context, cashlessOptions) {
            @Override
            public void onListItemClick(int pos) {

                // Each branch matches pos against one option code; a value matching none does
                // nothing but still reaches dismiss.
                if (pos == CASHLESS_NEW_NOTE) {
                    onNewNote();
                } else if (pos == CASHLESS_ADVANCE_PAYMENT) {
                    onAdvancePayment();
                } else if (pos == CASHLESS_MODIFY_NUMBER) {
                    onModifyNumber();
                } else if (pos == CASHLESS_ADD_NUMBER) {
                    onAddNumber();
                } else if (pos == CASHLESS_EDIT_CLIENT) {
                    onEditClient();
                } else if (pos == CASHLESS_BLOCK_CLIENT) {
                    onBlockCard();
                } else if (pos == CASHLESS_DEBLOCK_CLIENT) {
                    onDeblockCard();
                } else if (pos == CASHLESS_REMOVE_CLIENT) {
                    // Ask for confirmation before deleting the client
                    new ConfirmDialog(R.string.ok, R.string.action_cancel, context.getString(R.string.delete),
                            context.getString(R.string.confirm_delete), context) {
                        @Override
                        public void onValid() {
                            // Deletion runs only after the user confirms; cancelling does nothing,
                            // and the list dialog has already been dismissed by then.
                            new DeleteClientTask(context, client.getId()).execute();
                        }
                        @Override
                        public void onCancel() {
                        }
                    }.show();
                } else if (pos == CASHLESS_RESEND_SMS) {
                    // Starts the resend task for this client's id with no confirmation step.
                    new ResendSMSMyFulleTask(context, client.getId()).execute();
                }
                dismiss();
            }
        };
    }
}
