/*
 * Keeps a local SQLite table of sale methods. The constructor creates or extends the table, insert
 * replaces its contents from a JSON array, and the query methods read rows back as SaleMethod
 * objects. Every read selects the columns listed in COLUMNS and passes the cursor to generate,
 * which reads each field by its position in that array, so the array and generate must change
 * together. ARCHIVE acts as a filter: the billing and ordering lists take only rows with 0, while
 * getAll and hasSmKitchLevel can also include rows with 1.
 */
package com.evvador.database.datas;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.evvador.database._MainDatabaseHelper;
import com.evvador.datas.SaleMethod;
import com.evvador.utility.Debug;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SaleMethodHelper {

    private static final String TAG = "SaleMethodHelper";
    private static final String COLUMN_SALE_METHOD = "N_SALE_METHOD";
    private static final String COLUMN_ARCHIVE = "ARCHIVE";

    private static final String COLUMN_AUTO_OPEN = "AUTO_OPEN";

    private static final String COLUMN_KEYBOARD_INFO = "KEYBOARD_INFO";

    private static final String COLUMN_KITCHEN_LEVEL = "KITCHEN_LEVEL";

    private static final String COLUMN_ENABLE_NOTE = "ENABLE_NOTE";
    public static final String COLUMN_ENABLE_CLOSING_DAY = "ENABLE_CLOSING_DAY";

    private static final String COLUMN_WAITING_TO_CASH = "WAITING_TO_CASH";

    private static final String COLUMN_ID = "ID";

    private static final String COLUMN_ENABLE_ORDER = "ENABLE_ORDER";

    private static final String COLUMN_HEXADECIMAL = "HEXA_COLOR";

    private static final String COLUMN_ENABLE_ONLINE_ORDER = "ENABLE_ONLINE_ORDER";

    private static final String COLUMN_ENABLE_SHIPPING = "ENABLE_SHIPPING";

    private static final String COLUMN_ENABLE_DELIVERY = "ENABLE_DELIVERY";

    private static final String COLUMN_ENABLE_SHIPPING_COST = "ENABLE_SHIPPING_COST";

    private static final String COLUMN_MINIMUM_ORDER = "MINIMUM_ORDER";
    private static final String COLUMN_LIMIT_ORDER_SLOT = "LIMIT_ORDER_SLOT";
    private static final String COLUMN_ORDER_SLOT = "ORDER_SLOT";
    private static final String COLUMN_ORDER_GAP = "ORDER_GAP";

    /**
     * Column order used by every query. generate reads by index, so ID must stay at 0,
     * N_SALE_METHOD at 1 and so on up to HEXA_COLOR at 18; adding a column in the middle shifts
     * every later index.
     */
    public static String COLUMNS[] = {
            COLUMN_ID,
            COLUMN_SALE_METHOD,
            COLUMN_ARCHIVE,
            COLUMN_AUTO_OPEN,
            COLUMN_KEYBOARD_INFO,
            COLUMN_WAITING_TO_CASH,
            COLUMN_ENABLE_ORDER,
            COLUMN_ENABLE_SHIPPING,
            COLUMN_KITCHEN_LEVEL,
            COLUMN_ENABLE_NOTE,
            COLUMN_ENABLE_CLOSING_DAY,
            COLUMN_ENABLE_ONLINE_ORDER,
            COLUMN_ENABLE_DELIVERY,
            COLUMN_ENABLE_SHIPPING_COST,
            COLUMN_MINIMUM_ORDER,
            COLUMN_LIMIT_ORDER_SLOT,
            COLUMN_ORDER_SLOT,
            COLUMN_ORDER_GAP,
            COLUMN_HEXADECIMAL
    };

    /**
     * Taken from _MainDatabaseHelper, which holds the connection; nothing in this class opens or
     * closes it.
     */
    private final SQLiteDatabase myDataBase;

    /**
     * Runs on every construction, so it must tolerate an existing schema. Once the table exists
     * the CREATE fails and is only logged, and the ALTER statements below bring the columns up to
     * date.
     */
    private void initialize(){

        try {
            // The CREATE lists only the first six columns and every later column comes from an
            // ALTER, so a new install and an older table end up with the same layout.
            myDataBase.execSQL(
                    " CREATE TABLE sale_methods (" +
                            "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                            "ID INTEGER, "+
                            "N_SALE_METHOD TEXT, " +
                            "AUTO_OPEN INTEGER, " +
                            "ARCHIVE INTEGER, " +
                            "KEYBOARD_INFO INTEGER" +
                            ")"
            );
        }catch (SQLException e) {
            Debug.e("_MainDatabaseHelper", "SQLException", e);
        }

        // Each ALTER statement runs on its own, so one that fails (usually because its
        // column already exists) does not skip the statements after it.
        _MainDatabaseHelper.execEach(myDataBase,
                " ALTER TABLE sale_methods " +
                        "ADD COLUMN HEXA_COLOR TEXT ",
                " ALTER TABLE sale_methods " +
                        "ADD COLUMN ENABLE_ONLINE_ORDER INTEGER DEFAULT 0 ",
                " ALTER TABLE sale_methods " +
                        "ADD COLUMN ENABLE_DELIVERY INTEGER DEFAULT 0 ",
                " ALTER TABLE sale_methods " +
                        "ADD COLUMN ENABLE_SHIPPING_COST INTEGER DEFAULT 0 ",
                " ALTER TABLE sale_methods " +
                        "ADD COLUMN MINIMUM_ORDER REAL DEFAULT 0 ",
                " ALTER TABLE sale_methods " +
                        "ADD COLUMN LIMIT_ORDER_SLOT INTEGER DEFAULT 0 ",
                " ALTER TABLE sale_methods " +
                        "ADD COLUMN ORDER_SLOT INTEGER DEFAULT 15 ",
                " ALTER TABLE sale_methods " +
                        "ADD COLUMN ORDER_GAP INTEGER DEFAULT 0 ",
                " ALTER TABLE sale_methods " +
                        "ADD COLUMN ENABLE_CLOSING_DAY INTEGER DEFAULT 0 ",
                " ALTER TABLE sale_methods " +
                        "ADD COLUMN ENABLE_NOTE INTEGER DEFAULT 1 ",
                " ALTER TABLE sale_methods " +
                        "ADD COLUMN KITCHEN_LEVEL INTEGER ",
                " ALTER TABLE sale_methods " +
                        "ADD COLUMN ENABLE_SHIPPING INTEGER ",
                " ALTER TABLE sale_methods " +
                        "ADD COLUMN ENABLE_ORDER INTEGER ",
                " ALTER TABLE sale_methods " +
                        "ADD COLUMN WAITING_TO_CASH INTEGER ");
    }

    /**
     * True when at least one row with ARCHIVE 0 or 1 has KITCHEN_LEVEL exactly 2; rows with
     * ARCHIVE 2 or more are ignored. A NULL KITCHEN_LEVEL, which the column holds on rows that
     * predate it, never matches.
     */
    public boolean hasSmKitchLevel(){
        Cursor cursor = myDataBase.query(
                "sale_methods",
                new String[]{COLUMN_KITCHEN_LEVEL},
                COLUMN_KITCHEN_LEVEL + " = 2 AND "+COLUMN_ARCHIVE +" < 2" ,
                null,
                null,
                null,
                null
        );

        boolean result = cursor.getCount() > 0;
        cursor.close();
        Debug.d("_MainDatabaseHelper", "hasSmKitchLevel = "+result);
        return result;
    }

    /**
     * True when any row with ARCHIVE 0 has a KEYBOARD_INFO above zero. Unlike hasSmKitchLevel,
     * rows with ARCHIVE 1 do not count.
     */
    public boolean hasSmKeyboard() {

        Cursor cursor = myDataBase.query(
                "sale_methods",
                new String[]{COLUMN_KEYBOARD_INFO},
                COLUMN_KEYBOARD_INFO + " > 0 AND "+COLUMN_ARCHIVE + " = 0" ,
                null,
                null,
                null,
                null
        );

        boolean result = cursor.getCount() > 0;
        cursor.close();
        return result;
    }

    /**
     * The database handle must be set before initialize runs, since initialize executes its
     * statements on it.
     */
    public SaleMethodHelper(_MainDatabaseHelper saleMethodHelper){
        myDataBase = saleMethodHelper.myDataBase;
        initialize();
    }

    /**
     * Builds a SaleMethod from the cursor's current row. The arguments follow the SaleMethod
     * constructor rather than the column order, so the indices jump around: WAITING_TO_CASH at 5
     * is passed before KEYBOARD_INFO at 4. A flag is true only when the stored value is exactly 1,
     * so NULL, 0 or 2 all read as false. MINIMUM_ORDER is stored as REAL but read with getString,
     * so 12.5 arrives as the text "12.5".
     */
    private SaleMethod generate(Cursor cursor){
        return new SaleMethod(
                cursor.getLong(0),/// ID
                cursor.getString(1),// N_SALE_METHOD
                cursor.getInt(2) == 1,// ARCHIVE
                cursor.getInt(3) == 1,// AUTO_OPEN
                cursor.getInt(5) == 1,// WAITING_TO_CASH
                cursor.getLong(4),// KEYBOARD_INFO
                cursor.getInt(9) == 1,// ENABLE_NOTE
                cursor.getInt(6) == 1,// ENABLE_ORDER
                cursor.getInt(10) == 1,// ENABLE_CLOSING_DAY
                cursor.getInt(8),// KITCHEN_LEVEL
                cursor.getInt(11) == 1,// ENABLE_ONLINE_ORDER
                cursor.getInt(12) == 1, // ENABLE_DELIVERY
                cursor.getInt(13) == 1,// ENABLE_SHIPPING_COST
                cursor.getString(14), //MINIMUM_ORDER
                cursor.getString(15), //LIMIT_ORDER_SLOT
                cursor.getString(17), //ORDER_GAP
                cursor.getInt(16), //ORDER_SLOT
                cursor.getString(18)// HEXA_COLOR

        );
    }

    /**
     * Lists sale methods with ARCHIVE 0 and ENABLE_NOTE 1, sorted by name. It returns an empty
     * list when no row matches.
     */
    public List<SaleMethod> getEnabledInBilling(){
        List<SaleMethod> datas = new ArrayList<>();
        final Cursor cursor = myDataBase.query(
                "sale_methods",
                COLUMNS,
                COLUMN_ARCHIVE + " = 0 AND "+COLUMN_ENABLE_NOTE+" = 1 ",//selection
                null,
                null,
                null,
                COLUMN_SALE_METHOD
        );
        if (cursor.moveToFirst()) {
            do {
                datas.add(generate(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return datas;
    }

    /**
     * Works like getEnabledInBilling but filters on ENABLE_ORDER. That column was added without a
     * default, so rows not written by insert after the column existed hold NULL and are left out.
     */
    public List<SaleMethod> getEnabledInOrder(){
        List<SaleMethod> datas = new ArrayList<>();
        final Cursor cursor = myDataBase.query(
                "sale_methods",
                COLUMNS,
                COLUMN_ARCHIVE + " = 0 AND "+COLUMN_ENABLE_ORDER+" = 1 ",//selection
                null,
                null,
                null,
                COLUMN_SALE_METHOD
        );
        if (cursor.moveToFirst()) {
            do {
                datas.add(generate(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return datas;
    }

    /**
     * An archived value of -1 selects every row with ARCHIVE below 2, so getAll(-1) returns both
     * active and archived methods. Any other value must match exactly: getAll(0) gives only active
     * rows and getAll(1) only archived ones. Results are sorted by name.
     */
    public List<SaleMethod> getAll(int archived) {

        List<SaleMethod> datas = new ArrayList<>();
        String selection;
        if(archived != -1)
            selection = COLUMN_ARCHIVE + " = " + archived;
        else
            selection = COLUMN_ARCHIVE + " < 2";

        final Cursor cursor = myDataBase.query(
                "sale_methods",
                COLUMNS,
                selection,//selection
                null,
                null,
                null,
                COLUMN_SALE_METHOD
        );
        if (cursor.moveToFirst()) {
            do {
                datas.add(generate(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return datas;
    }

    /**
     * Looks a method up by its ID and never returns null. When no row matches, it returns a
     * SaleMethod built from the ID alone and named "sm_" plus the ID, so id 7 gives "sm_7".
     */
    public SaleMethod get(long id){

        Cursor cursor = myDataBase.query(
                "sale_methods",
                COLUMNS,
                COLUMN_ID + " = ?",
                new String[]{String.valueOf(id)},
                null,
                null,
                null
        );
        SaleMethod data = null;
        if (cursor.moveToFirst())
            data = generate(cursor);

        cursor.close();
        if(data == null)
            return new SaleMethod(id, "sm_"+id);
        return data;
    }

    /**
     * Replaces the table with the contents of set: every row is deleted first, then each element
     * is written. It returns false as soon as one insert fails, which leaves the earlier elements
     * written and the later ones missing. A JSONException or a number that fails to parse also
     * stops the loop after the delete has already run.
     */
    public boolean insert(JSONArray set) throws JSONException {
        // empty ...
        myDataBase.delete("sale_methods", null, null);
        // update !
        for (int i = 0; i < set.length(); i++) {

            // Each element is turned back into text and parsed as an object, so an element that is
            // not a JSON object throws JSONException.
            SaleMethod data = new SaleMethod(
                    new JSONObject(set.get(i).toString())
            );
            Debug.d(TAG, "insert = "+data.getName());
            ContentValues values = new ContentValues();
            values.put(COLUMN_ID, data.getId());
            values.put(COLUMN_SALE_METHOD, data.getName());

            values.put(COLUMN_ARCHIVE, (data.isArchived()) ? 1 : 0);
            values.put(COLUMN_ENABLE_ORDER, (data.isEnableOrder()) ? 1 : 0);
            values.put(COLUMN_WAITING_TO_CASH, (data.isWaitingWhenCash()) ? 1 : 0);

            values.put(COLUMN_AUTO_OPEN, (data.isAutoOpen()) ? 1 : 0);
            values.put(COLUMN_KEYBOARD_INFO, data.getKeyboardInfo());
            values.put(COLUMN_KITCHEN_LEVEL, data.getKitchenLevel());
            values.put(COLUMN_ENABLE_NOTE, (data.isEnableNote()) ? 1 : 0);
            values.put(COLUMN_ENABLE_CLOSING_DAY, (data.isEnableClosingDay()) ? 1 : 0);

            values.put(COLUMN_ENABLE_ONLINE_ORDER, (data.isEnableOrderOnline()) ? 1 : 0);
            values.put(COLUMN_ENABLE_DELIVERY, (data.isEnableDelivery()) ? 1 : 0);
            values.put(COLUMN_ENABLE_SHIPPING_COST, (data.isEnableShippingCost()) ? 1 : 0);

            // A minimum order that is null, empty or the literal text "null" becomes "0" before
            // parsing. Any other non-numeric text still makes Float.valueOf throw
            // NumberFormatException.
            if(data.getMinimumOrder() == null || data.getMinimumOrder().equals("null") || data.getMinimumOrder().isEmpty())
                data.setMinimumOrder("0");
            values.put(COLUMN_MINIMUM_ORDER, Float.valueOf(data.getMinimumOrder()));
            // The slot limit gets the same treatment, but it is parsed as an integer, so "3"
            // becomes 3 while "3.5" throws.
            if(data.getLimitOrderSlot() == null || data.getLimitOrderSlot().equals("null") || data.getLimitOrderSlot().isEmpty())
                data.setLimitOrderSlot("0");
            values.put(COLUMN_LIMIT_ORDER_SLOT, Integer.valueOf(data.getLimitOrderSlot()));
            values.put(COLUMN_ORDER_SLOT, Integer.valueOf(data.getOrderSlot()));
            values.put(COLUMN_ORDER_GAP, Integer.valueOf(data.getLimitOrderGap()));

            values.put(COLUMN_HEXADECIMAL, data.getColor());
            final String condition = COLUMN_ID + " = ?";
            final String[] args = new String[]{String.valueOf(data.getId())};
            // Because the table was emptied above, this update only matches when an earlier
            // element in the same array had the same ID. In that case the later element overwrites
            // the row instead of adding a second one.
            int i_ = myDataBase.update("sale_methods", values, condition, args);
            if (i_ == 0) {
                // could not update, so we insert
                if (myDataBase.insert("sale_methods", null, values) == -1L)
                    return false;
            }

        }
        // Reached only when every element was written.
        return true;
    }

}
