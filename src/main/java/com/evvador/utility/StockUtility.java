/*
 * Stock management helpers: static checks that combine the licence, local preferences and the
 * merchant account's stock option, and a menu whose entries depend on that option. It also
 * launches EditStockActivity in a given mode behind a permission check with a per-mode request
 * code.
 */
package com.evvador.utility;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.evvador.R;
import com.evvador.activities.EditStockActivity;
import com.evvador.activities.HomeActivity;
import com.evvador.datas.LicenceManager;
import com.evvador.datas.account.MerchantAccount;
import com.evvador.dialogs.LoadStockDialog;
import com.evvador.dialogs.MyListDialog;
import com.evvador.manager.PermissionManager;
import com.evvador.preferences.LocalPreferenceConstant;
import com.evvador.preferences.LocalPreferenceManager;
import com.mikepenz.iconics.typeface.library.fontawesome.FontAwesome;
import com.mikepenz.materialdrawer.iconics.IconicsImageHolder;

import java.util.ArrayList;

public class StockUtility {

    private static final String TAG = "StockUtility";

    /**
     * Edit modes sent to EditStockActivity in the EDIT_MODE extra.
     */
    public static final int INVENTORY = 0;
    public static final int INPUT = 1;
    public static final int OUTPUT = 2;

    /**
     * Local stock handling is on only with the stock licence and the STOCK_GESTION preference, and
     * only while the merchant account has no stock option of its own. Having the account option
     * turns local mode off.
     */
    public static boolean isEnabledLocal(Context context) {
        return LicenceManager.hasStockMangement(context)
                && LocalPreferenceManager.getInstance(context).getBoolean(LocalPreferenceConstant.STOCK_GESTION, false)
                && !MerchantAccount.Companion.getInstance().hasStockOption();
    }

    /**
     * This and the next preference read return false when no value was ever stored.
     */
    public static boolean isAskEachService(Context context) {
        return LocalPreferenceManager.getInstance(context).getBoolean(LocalPreferenceConstant.STOCK_GESTION_SERVICE, false);
    }

    public static boolean isStateOnlyMinimum(Context context) {
        return LocalPreferenceManager.getInstance(context).getBoolean(LocalPreferenceConstant.STOCK_GESTION_STATE_ONLY_MINIMUM, false);
    }

    public static void setStateOnlyMinimum(Context context, boolean stateOnlyMinimum) {
        LocalPreferenceManager.getInstance(context).putBoolean(LocalPreferenceConstant.STOCK_GESTION_STATE_ONLY_MINIMUM, stateOnlyMinimum);
    }

    private final Activity activity;

    public StockUtility(Activity a) {
        super();
        this.activity = a;
    }

    public void displayMenu() {
        ArrayList<MyListDialog.MyListOption> arrayList = new ArrayList<>();
        // With the account stock option, the menu has state, input and output entries, but no
        // inventory entry.
        if(MerchantAccount.Companion.getInstance().hasStockOption())
        {
            arrayList.add(new MyListDialog.MyListOption(MyListDialog.MyListOption.CONTEXT_STOCK_STATE, activity.getString(R.string.state_stock), activity.getString(R.string.state_stock_description), new IconicsImageHolder(FontAwesome.Icon.faw_boxes)));
            arrayList.add(new MyListDialog.MyListOption(MyListDialog.MyListOption.CONTEXT_STOCK_INPUT, activity.getString(R.string.stock_input), activity.getString(R.string.stock_input_description), new IconicsImageHolder(FontAwesome.Icon.faw_plus_square)));
            arrayList.add(new MyListDialog.MyListOption(MyListDialog.MyListOption.CONTEXT_STOCK_OUPUT, activity.getString(R.string.stock_output), null, new IconicsImageHolder(FontAwesome.Icon.faw_minus_square)));
        } else {
            // In local mode with no current stock, a LoadStockDialog is created in place of the
            // menu and the method returns. The menu therefore appears only once a current stock
            // exists.
            if(!MyApplication.getInstance().getDatabase().stockModelHelper.hasCurrent()) {
                new LoadStockDialog(activity){
                    @Override
                    public void onValid() { // do nothing
                    }
                };
                return;
            }
            arrayList.add(new MyListDialog.MyListOption(MyListDialog.MyListOption.CONTEXT_STOCK_STATE, activity.getString(R.string.state_stock), null, new IconicsImageHolder(FontAwesome.Icon.faw_boxes)));
            // Inventory entry; picking it creates the same LoadStockDialog used when no stock
            // exists.
            arrayList.add(new MyListDialog.MyListOption(MyListDialog.MyListOption.CONTEXT_STOCK_INVENTORY, activity.getString(R.string.new_stock), activity.getString(R.string.warning_inventory), new IconicsImageHolder(FontAwesome.Icon.faw_truck_loading)));
            arrayList.add(new MyListDialog.MyListOption(MyListDialog.MyListOption.CONTEXT_STOCK_INPUT, activity.getString(R.string.stock_input), null, new IconicsImageHolder(FontAwesome.Icon.faw_plus_square)));
            arrayList.add(new MyListDialog.MyListOption(MyListDialog.MyListOption.CONTEXT_STOCK_OUPUT, activity.getString(R.string.stock_output), null, new IconicsImageHolder(FontAwesome.Icon.faw_minus_square)));
        }

        MyListDialog myListDialog = new MyListDialog(activity, arrayList){
            @Override
            public void onListItemClick(int selected) {
                // State opens the stock state screen, while input and output open
                // EditStockActivity in that mode with no record id.
                if(selected == MyListDialog.MyListOption.CONTEXT_STOCK_STATE)
                    HomeActivity.launchStateStock(activity);
                else if(selected == MyListDialog.MyListOption.CONTEXT_STOCK_INVENTORY) {
                    new LoadStockDialog(activity){
                        @Override
                        public void onValid() { // do nothing
                        }
                    };
                }
                else if(selected == MyListDialog.MyListOption.CONTEXT_STOCK_INPUT)
                    openStockScreen(activity, StockUtility.INPUT, -99);
                else if(selected == MyListDialog.MyListOption.CONTEXT_STOCK_OUPUT)
                    openStockScreen(activity, StockUtility.OUTPUT, -99);
            }
        };
        myListDialog.setTitle(activity.getString(R.string.gestion_stock));
        myListDialog.show();

    }

    /**
     * Opens EditStockActivity with the edit mode, and adds an ID extra only for a positive id, so
     * callers passing -99 get none. The launch is handed to PermissionManager.execute with request
     * code 22 for INPUT, 23 for OUTPUT and 20 for any other mode; for example, INVENTORY (0) maps
     * to 20.
     */
    public static void openStockScreen(Activity activity, int editMode, long id) {
        Intent intent = new Intent(activity, EditStockActivity.class);
        intent.putExtra("EDIT_MODE", editMode);
        if(id > 0)
            intent.putExtra("ID", id);

        // permission request code depending on the edit mode
        int right = 20;
        if(editMode == INPUT) {
            right = 22;
        } else if(editMode == OUTPUT) {
            right = 23;
        }

        Debug.d(TAG, "openStockScreen " + right);
        PermissionManager.execute(
                activity,
                right,
                () -> activity.startActivity(intent)
        );

    }
}
