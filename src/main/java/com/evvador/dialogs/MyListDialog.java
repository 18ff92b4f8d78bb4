/*
 * Shows a list of options in a dialog and reports which one the user tapped. The constructor makes
 * a RecyclerView the dialog's content, fills it through OptionListAdapter from the given
 * MyListOption list, and on a tap passes that option's id to the subclass's onListItemClick before
 * dismissing. Only the negative button stays visible, and it closes the dialog without a callback.
 * createArray turns any object array into options, and MyListOption carries each row's id, label,
 * subtitle, bold flag, color and image, plus groups of int constants used as ids in particular
 * menus.
 */
package com.evvador.dialogs;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evvador.adapter.OptionListAdapter;
import com.evvador.utility.Debug;
import com.evvador.utility.ItemClickSupport;
import com.mikepenz.materialdrawer.holder.ImageHolder;

import java.util.ArrayList;

public abstract class MyListDialog extends MyDialog {

    /**
     * The same list object is handed to the adapter, so a tapped adapter position is also a valid
     * index here as long as the list is not changed while the dialog is shown.
     */
    private final ArrayList<MyListOption> items;

    public MyListDialog(Context context, ArrayList<MyListOption> data) {

        // The RecyclerView is created inline and given to the superclass as the dialog's view,
        // which is why getView() below can be cast back to RecyclerView.
        super(context, new RecyclerView(context), 16);

        Debug.d("MyDialog", "MyListDialog is called");

        this.items = data;

        RecyclerView recyclerView = (RecyclerView) this.getView();
        LinearLayoutManager manager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(manager);
        recyclerView.addItemDecoration(new DividerItemDecoration(recyclerView.getContext(), manager.getOrientation()));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(new OptionListAdapter(context, data));
        // The adapter position is turned into the option's own id, not passed on directly: a list
        // built by createArray has id equal to position, but a hand-built list can use constants
        // such as CONTEXT_BOOKING_EDIT (1) at any position. The subclass callback runs first and
        // the dialog is dismissed after it returns.
        ItemClickSupport.addTo(recyclerView).setOnItemClickListener((recyclerView1, position, v) -> {
            onListItemClick(items.get(position).id);
            dismiss();
        });
        // With neutral and positive hidden, the only way to finish besides tapping a row is the
        // negative button, which dismisses without calling onListItemClick.
        this.setNeutralVisibility(View.GONE);
        this.setPositiveVisibility(View.GONE);
        this.setNegativeListener(v -> dismiss());
    }

    /**
     * Builds one option per element, in array order, with id equal to the index, name from
     * toString() and no subtitle or image; for example {"Cash", "Card"} gives (0, "Cash") and (1,
     * "Card"). A null element throws NullPointerException, and an empty array gives an empty list.
     */
    public static ArrayList<MyListOption> createArray(Object[] data) {

        ArrayList<MyListOption> optionArrayList = new ArrayList<>();

        for(int i = 0 ; i < data.length ; i++) {

            optionArrayList.add(new MyListOption(i, data[i].toString(), null, null));
        }

        return optionArrayList;
    }

    /**
     * One row of the list. The int constants below are ids for specific menus, and their values
     * repeat across groups (many groups start at 0), so an id only means something within the list
     * it was built for, since onListItemClick receives nothing but the id.
     */
    public static class MyListOption {

        public static int CONTEXT_CLIENT_CHANGE = 1;
        public static int CONTEXT_CLIENT_EDIT = 2;
        public static int CONTEXT_CLIENT_ADVANCE_PAYMENT = 3;
        public static int CONTEXT_CLIENT_MYFULLE_SMS = 4;
        public static int CONTEXT_CLIENT_DESASSOCIATE = 0;

        public static int CONTEXT_PRODUCT_DELETE_PHOTO = 2;
        public static int CONTEXT_PRODUCT_GALLERY_PHOTO = 1;
        public static int CONTEXT_PRODUCT_TAKE_PHOTO = 0;

        public static int ROOM_PLAN_NEW_DECOR = 1;
        public static int ROOM_PLAN_NEW_PLACMENT = 2;
        public static int ROOM_PLAN_NEW_ROOM = 0;
        public static int ROOM_PLAN_DELETE_DEVICE = 0;
        public static int ROOM_PLAN_DELETE_FOREVER = 1;
        public static int ROOM_PLAN_IMPORT_LIST = 0;
        public static int ROOM_PLAN_IMPORT_CODE = 1;

        public static int ROOM_ITEM_RECT2_TABLE = 0;
        public static int ROOM_ITEM_RECT4_TABLE = 1;
        public static int ROOM_ITEM_RECT8_TABLE = 2;
        public static int ROOM_ITEM_DUPLICATE = 3;
        public static int ROOM_ITEM_BARCHAIR = 4;
        public static int ROOM_ITEM_BARREL = 5;
        public static int ROOM_ITEM_TRANSAT1 = 3;
        public static int ROOM_ITEM_SALE_METHOD = 2;
        public static int ROOM_ITEM_REMOVE = 1;

        public static int CONTEXT_EDIT_PAYMENT = 1;

        public static int CONTEXT_BOOKING_EDIT = 1;
        public static int CONTEXT_BOOKING_PRINT = 2;
        public static int CONTEXT_BOOKING_MAIL = 3;
        public static int CONTEXT_BOOKING_HISTORY = 4;
        public static int CONTEXT_BOOKING_PLACE_LOCATION = 5;
        public static int CONTEXT_BOOKING_CLOSE = 6;
        public static int CONTEXT_BOOKING_CHANGE_LEVEL = 0;

        public static int HISTORY_CLIENT_ITINARY = 4;
        public static int HISTORY_CLIENT_PHONE_2 = 3;
        public static int HISTORY_CLIENT_PHONE_1 = 2;
        public static int HISTORY_CLIENT_MAIL_2 = 1;
        public static int HISTORY_CLIENT_MAIL_1 = 0;

        public static int HISTORY_PRINT_PREPARE = 0;

        public static int HISTORY_SPLIT_DETAILS = 0;
        public static int HISTORY_SPLIT_PAYERS = 1;

        public static int CONTEXT_GENERATE_INVOICE = 0;
        public static int CONTEXT_PRINT_ORDER = 0;
        public static int CONTEXT_PRINT_ORDER_KITCHEN = 1;
        public static int CONTEXT_PRINT_ORDER_STICKER = 2;
        public static int CONTEXT_PRINT_ORDER_A4 = 2;

        public static int CONTEXT_REASON_WEATHER_MERCHANT_REASON = 1;

        public static int EXCEP_CLOSING_REASON = 2;
        public static int IMPERIAL_REASON = 10;
        public static int OPINION_CHANGE_REASON = 9;
        public static int WEATHER_CUSTOMER_REASON = 4;
        public static int NOT_SATISFIED_REASON = 11;
        public static int FULL_REASON = 3;
        public static int PRO_REASON = 7;
        public static int FAMILY_REASON = 6;
        public static int DISEASE_REASON = 5;
        public static int OTHER_REASON = 8;


        public static int CONTEXT_STOCK_INVENTORY = 1;

        public static int CONTEXT_STOCK_INPUT = 2;
        public static int CONTEXT_STOCK_OUPUT = 3;

        public static int CONTEXT_STOCK_STATE = 0;

        public static int HISTORY_PRINT_A4 = 6;
        public static int HISTORY_PRINT_RECLAM = 7;
        public static int HISTORY_PRINT_NO_PRICE = 8;
        public static int HISTORY_PRINT_CB_MERCHANT = 10;
        public static int HISTORY_PRINT_CB_RECEIPT = 9;
        public static int HISTORY_PRINT_HISTORY_PREPARE = 11;
        public static int HISTORY_PRINT_INVOICE = 1;
        public static int HISTORY_PRINT_TICKET = 2;
        public static int HISTORY_PRINT_JUSTIFICATIF = 3;
        public static int HISTORY_PRINT_NOTE = 4;

        public static int CONTEXT_STOCK_ACTIVATE = 5;
        public static int CONTEXT_STOCK_DEACTIVATE = 4;
        public static int CONTEXT_STOCK_DELETE = 7;
        public static int CONTEXT_STOCK_HISTORY = 6;

        public static int HOME_BARCODE_SEARCH_CLIENT = 0;
        public static int HOME_BARCODE_GIFT_CARD = 1;
        public static int HOME_BARCODE_CHECK_CARD = 2;

        public static int BARCODE_EDIT_PRODUCT = 1;
        public static int BARCODE_ADD_PRODUCT = 0;

        public static int BARCODE_ADD_CLIENT = 2;
        public static int BARCODE_EDIT_CLIENT = 3;

        public static int BARCODE_GIFT_CARD = 4;

        public static int CONTEXT_MENU_BARCODE_C_CLIENT = 2;
        public static int CONTEXT_MENU_BARCODE_E_CLIENT = 3;
        public static int CONTEXT_MENU_BARCODE_C_PRODUCT = 0;
        public static int CONTEXT_MENU_BARCODE_E_PRODUCT = 1;

        public static int DATA_ADD_FORMULA = 1;
        public static int DATA_ADD_PRODUCT = 0;
        public static int DATA_ADD_GIFT_CARD = 2;

        public int id;
        public String name;
        public String subtitle;
        /**
         * Starts false; only setBold changes it after construction.
         */
        public boolean bold = false;
        public String color;

        public ImageHolder imageHolder;

        /**
         * Leaves color null; use the five-argument constructor to set one.
         */
        public MyListOption(int id, String name, String subtitle, ImageHolder imageHolder) {
            this.id = id;
            this.name = name;
            this.subtitle = subtitle;
            this.imageHolder = imageHolder;
        }

        public MyListOption(int id, String name, String subtitle, ImageHolder imageHolder, String color) {
            this.id = id;
            this.name = name;
            this.subtitle = subtitle;
            this.imageHolder = imageHolder;
            this.color = color;
        }

        /**
         * Returns the label, which is null if the option was built with a null name.
         */
        @Override
        public String toString() {
            return this.name;
        }

        public void setBold(boolean bold) {
            this.bold = bold;
        }

        public void setSubtitle(String subtitle) {
            this.subtitle = subtitle;
        }
    }

    /**
     * Receives MyListOption.id of the tapped row, never its position; the dialog is dismissed
     * right after this returns.
     */
    public abstract void onListItemClick(int id);
}
