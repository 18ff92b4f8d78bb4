/*
 * Keeps product stock in SQLite across three tables: named stock models with their product lines,
 * and production rows keyed by product id that hold running INITIAL, INPUT, OUTPUT and QUANTITY
 * totals. The constructor creates the tables, so any call needs a constructed helper first. Writes
 * go through update, the insert overloads, setInput and setOutput, which build INSERT or UPDATE
 * statements with RequestManager and stamp them with Tools.now(). Reads such as getStockForProduct
 * and getCurrent derive live stock as INITIAL + INPUT − OUTPUT − QUANTITY, less the quantities
 * waiting in open notes. Stock models are stored by insert(name, list) and read back by get and
 * getDetail.
 */
package com.evvador.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.evvador.database.datas.ProductHelper;
import com.evvador.datas.NoteTicket;
import com.evvador.datas.OrderDetail;
import com.evvador.datas.Orderable;
import com.evvador.datas.stock.StockDetail;
import com.evvador.datas.stock.StockModel;
import com.evvador.tools.Tools;
import com.evvador.utility.Debug;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StockModelHelper {

    private static final String TAG = "StockModelHelper";

    /**
     * Handle shared with the main database helper; every query of this class runs on it.
     */
    private final SQLiteDatabase myDataBase;

    // stock_model
    private static final String TABLE = "stock_model_v1";

    /**
     * Model rows are looked up and deleted by BaseColumns._ID, the local autoincrement key, not by
     * this column.
     */
    private static final String COLUMN_ID = "ID";
    private static final String COLUMN_NAME = "NAME";
    private static final String COLUMN_DATE = "DATE";

    // stock_model_detail
    private static final String TABLE_DETAIL = "stock_model_detail_v1";

    /**
     * Holds the model row's _ID, the value returned when insert(name, list) stores the model row.
     */
    private static final String COLUMN_DET_ID_STOCK_MODEL = "ID_STOCK_MODEL";
    private static final String COLUMN_DET_ID_PRODUCT = "ID_PRODUCT";
    private static final String COLUMN_DET_ID_RUBRIC = "ID_RUBRIC";
    private static final String COLUMN_DET_QUANTITY = "QUANTITY";

    private static final String COLUMN_DET_DATE = "DATE";

    // stock
    private static final String TABLE_PRODUCTION = "stock_model_production_v2";

    /**
     * INITIAL, INPUT and OUTPUT are cumulative totals of a production row; with QUANTITY they give
     * live stock as INITIAL + INPUT − OUTPUT − QUANTITY.
     */
    private static final String COLUMN_DET_INITIAL = "INITIAL";
    private static final String COLUMN_DET_INPUT = "INPUT";
    private static final String COLUMN_DET_OUTPUT = "OUTPUT";

    /**
     * Set to Tools.now() on each insert or update of a production row and returned as the last
     * field of getCurrent's rows.
     */
    private static final String COLUMN_DET_LAST_UPDATE = "LAST_UPDATE";


    /**
     * Runs the CREATE statements on every construction; when the tables already exist the
     * SQLException is only logged, so existing data stays in place.
     */
    public StockModelHelper( _MainDatabaseHelper dh ){
        myDataBase = dh.myDataBase;
        initialize();

    }

    private void initialize(){

        try {
            String query =  " CREATE TABLE " + TABLE + " (" + BaseColumns._ID
                    + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + COLUMN_ID + " INTEGER, "
                    + COLUMN_NAME + " TEXT, "
                    + COLUMN_DATE + " TEXT)";
            // execute query
            myDataBase.execSQL( query );
        } catch (SQLException e){
            Debug.e("_MainDatabaseHelper", "SQLException", e);
        }

        try {
            String query =  " CREATE TABLE " + TABLE_DETAIL + " (" + BaseColumns._ID
                    + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + COLUMN_DET_ID_STOCK_MODEL + " INTEGER, "
                    + COLUMN_DET_ID_PRODUCT + " INTEGER, "
                    + COLUMN_DET_ID_RUBRIC + " INTEGER, "
                    + COLUMN_DET_QUANTITY + " REAL)";
            // execute query
            myDataBase.execSQL( query );
        } catch (SQLException e){
            Debug.e("_MainDatabaseHelper", "SQLException", e);
        }

        // The production table is created without DATE and LAST_UPDATE; the ALTER statements below
        // add them, and every insert and update path writes them.
        try {
            String query =  " CREATE TABLE " + TABLE_PRODUCTION + " (" + BaseColumns._ID
                    + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + COLUMN_DET_ID_PRODUCT + " INTEGER, "
                    + COLUMN_DET_ID_RUBRIC + " INTEGER, "
                    + COLUMN_DET_QUANTITY + " REAL, "
                    + COLUMN_DET_INITIAL + " REAL, "
                    + COLUMN_DET_INPUT + " REAL, "
                    + COLUMN_DET_OUTPUT + " REAL)";
            // execute query
            myDataBase.execSQL( query );
        } catch (SQLException e){
            Debug.e("_MainDatabaseHelper", "SQLException", e);
        }

        // columns added to an existing production table
        _MainDatabaseHelper.execEach(myDataBase,
                "ALTER TABLE " + TABLE_PRODUCTION + " ADD COLUMN " + COLUMN_DATE+ " TEXT DEFAULT NULL",
                "ALTER TABLE " + TABLE_PRODUCTION + " ADD COLUMN " + COLUMN_DET_LAST_UPDATE + " TEXT DEFAULT NULL");

    }

    /*
    Calcule le stock théorique du produit
     */
    public StockDetail getStockForProduct(long product_id, NoteTicket ticket, boolean exclude_actual_note ){

        // Returns null when the product has no production row. When exclude_actual_note is true,
        // ticket must be non-null: open notes (no ticket, not deleted) other than the ticket's
        // note are summed and subtracted, then the ticket's in-memory details are subtracted
        // instead. Example: initial 10, input 5, output 2, quantity 3 gives 10; other notes
        // holding 1.5 leave 8.5; a ticket line of 2 × 0.5 leaves 7.5.
        Debug.d(TAG, "getStockForProduct : "+product_id);

        float quantity;
        StockDetail sd_response = null;


        // build projection
        String[] projection = {
            COLUMN_DET_ID_PRODUCT,
            COLUMN_DET_ID_RUBRIC,
            COLUMN_DET_QUANTITY,
            COLUMN_DET_INPUT,
            COLUMN_DET_OUTPUT,
            COLUMN_DET_INITIAL };
        // Indexes below follow the projection: 1 rubric, 2 QUANTITY, 3 INPUT, 4 OUTPUT, 5 INITIAL.
        // Only the first matching row is read.
        String where = COLUMN_DET_ID_PRODUCT+" = " + product_id;
        // execute query
        Cursor cursor = myDataBase.query(TABLE_PRODUCTION, projection, where, null, null, null, null);
        // do query
        if (cursor.moveToFirst()) {
            // initial + input - output - quantity
            quantity = cursor.getFloat( 5 ) + cursor.getFloat( 3 ) - cursor.getFloat( 4 ) - cursor.getFloat( 2 );

            if(exclude_actual_note) {
                // pending quantities of the other open notes
                String query = " SELECT SUM(QUANTITY * QUANTITY_DECIMAL) " +
                        " FROM waiting_notes_details_v5 nd, waiting_notes_v5 n " +
                        " WHERE n.ID_TICKET IS NULL AND n.DELETED IS NULL" +
                        " AND n." + BaseColumns._ID + " != " + ticket.getIdNote() +
                        " AND n." + BaseColumns._ID + " = nd.ID_NOTE" +
                        " AND nd.ID_PRODUCT = " + product_id;
                Cursor cursorTicket = myDataBase.rawQuery(query, null);
                // SUM yields exactly one row, NULL when no open note holds the product.
                if (cursorTicket.moveToFirst()) {
                    quantity = quantity - cursorTicket.getFloat(0);
                }
                cursorTicket.close();

                // handle details
                quantity = handleDetailQuantity( quantity, product_id, ticket.getDetails() );
            }

            // The rubric comes from the same production row that gave the quantities.
            sd_response = new StockDetail(product_id, cursor.getLong( 1 ), quantity);

        }
        // close cursor
        cursor.close();

        return sd_response;

    }

    private float handleDetailQuantity( float quantity, long product_id, List<OrderDetail> details ){
        for(OrderDetail detail : details) {
            if (detail.getOrderable().getId() == product_id)
                quantity = quantity - (detail.getQuantity() * detail.getQuantityDecimal());
            // handle sub elements
            quantity = handleDetailQuantity(quantity, product_id, detail.getAttributes());
        }

        return quantity;
    }

    /**
     * True when the production table holds at least one row for any product; false after
     * deleteCurrent.
     */
    public boolean hasCurrent(){

        String query = " SELECT * FROM " + TABLE_PRODUCTION + " tp";

        // execute query
        Cursor cursor = myDataBase.rawQuery(query, null);
        boolean bool = cursor.moveToFirst();

        cursor.close();

        return bool;

    }

    /**
     * Returns one String array per production row joined to its product: name, current stock,
     * initial, input, output, consumed plus pending, product id, minimum, last update.
     * requires_alert keeps only non-archived products at or below their minimum; a product_id
     * above zero limits the result to that product.
     */
    public ArrayList<String[]> getCurrent(boolean requires_alert, long product_id, boolean exclude_actual_note ){

        Debug.d(TAG, "getCurrent() is called");

        ArrayList<String[]> results = new ArrayList<>();

        String query = " SELECT p.A_PRODUCT, tpd." + COLUMN_DET_INITIAL + ", tpd." + COLUMN_DET_QUANTITY +
                ",  tpd." + COLUMN_DET_INPUT + ",  tpd." + COLUMN_DET_OUTPUT +
                ", p.ID,  \t\t" +
                "p." + ProductHelper.COLUMN_STOCK_MINIMUM + ", tpd." + COLUMN_DET_LAST_UPDATE +
                " FROM products p, " + TABLE_PRODUCTION + " tpd " +
                " WHERE tpd." + COLUMN_DET_ID_PRODUCT + " = p.ID ";

        // build query
        if(requires_alert)
            query = query + " AND p.ARCHIVE = 0 ";
        if(product_id>0)
            query = query + " AND p.ID = " + product_id;

        // execute query
        Cursor cursor = myDataBase.rawQuery(query, null);
        // do query
        if (cursor.moveToFirst()) {
            do {
                // Indexes follow the SELECT: 0 name, 1 initial, 2 quantity, 3 input, 4 output, 5
                // id, 6 minimum, 7 last update.
                String product_name = cursor.getString(0);
                float stock_initial = cursor.getFloat(1);
                float stock_starting = cursor.getFloat(2);
                float stock_output = cursor.getFloat(4);
                int stock_minimum = cursor.getInt(6);
                long id = cursor.getLong(5);
                float stock_input = cursor.getFloat(3);
                String lastUpdate = cursor.getString(7);

                // pending quantities of the open notes
                query = " SELECT SUM(QUANTITY * QUANTITY_DECIMAL) " +
                        " FROM waiting_notes_details_v5 nd, waiting_notes_v5 n " +
                        " WHERE n.ID_TICKET IS NULL AND n.DELETED IS NULL " +
                        " AND n." + BaseColumns._ID + " = nd.ID_NOTE" +
                        " AND nd.ID_PRODUCT = " + id;
                Cursor cursorTest = myDataBase.rawQuery(query, null);
                if (cursorTest.moveToFirst()) {
                    // Pending open-note quantities are folded into the consumed figure, so they
                    // are subtracted from stock and also reported in the sixth field.
                    stock_starting = stock_starting + cursorTest.getFloat(0);
                }
                cursorTest.close();

                // compute current stock
                float stock_current = stock_initial + stock_input - stock_output - stock_starting;

                // add to results
                if(!requires_alert || stock_current <= stock_minimum) {
                    results.add(new String[]{product_name, String.valueOf(stock_current), String.valueOf(stock_initial), String.valueOf(stock_input), String.valueOf(stock_output), String.valueOf(stock_starting), String.valueOf(id), String.valueOf(stock_minimum), lastUpdate});
                }
            } while (cursor.moveToNext());
        }
        // close cursor
        cursor.close();

        Debug.d(TAG, "results.size() = " + results.size());

        return results;

    }


    /**
     * Looks a model up by local _ID and returns null when none matches; its lines are loaded
     * separately by getDetail.
     */
    public StockModel get(long id){

        StockModel res = null;

        String query = " SELECT " + BaseColumns._ID + ", " + COLUMN_NAME + ", " + COLUMN_DATE + " FROM " + TABLE + " WHERE " + BaseColumns._ID + " = " + id;

        // execute query
        Cursor cursor = myDataBase.rawQuery(query, null);
        // do query
        if (cursor.moveToFirst()) {
            res = new StockModel(cursor.getLong(0), cursor.getString(1), cursor.getString(2));
        }
        // close cursor
        cursor.close();

        return res;

    }

    /**
     * Builds order lines from a model's detail rows, joined to products, so a line whose product
     * row is absent is left out.
     */
    public ArrayList<OrderDetail> getDetail(long id){

        ArrayList<OrderDetail> results = new ArrayList<>();

        String query = " SELECT sd." + COLUMN_DET_QUANTITY + ", sd." + COLUMN_DET_ID_PRODUCT + ", p." + ProductHelper.COLUMN_N_PRODUCT + ", p" +
                "." + ProductHelper.COLUMN_A_PRODUCT + " FROM " + TABLE_DETAIL + " sd, products p WHERE p." + ProductHelper.COLUMN_ID + " = sd." + COLUMN_DET_ID_PRODUCT + " AND " + " sd." + COLUMN_DET_ID_STOCK_MODEL + " = " + id;

        // execute query
        Cursor cursor = myDataBase.rawQuery(query, null);
        // do query
        if (cursor.moveToFirst()) {
            do {
                // The quantity is read as a float, so fractional model quantities are
                // kept. Each line is a 1 × quantity order detail.
                OrderDetail odp = new OrderDetail(new Orderable(cursor.getLong(1), cursor.getString(2), cursor.getString(3)), 1);
                odp.setQuantityDecimal(cursor.getFloat(0));
                odp.getOrderable().setPoints(1);
                results.add(odp);
            } while (cursor.moveToNext());
        }
        // close cursor
        cursor.close();

        return results;

    }

    /**
     * Loads every model with its lines, running one extra query per model; the rubric is not read,
     * and each StockDetail gets -99 in that position.
     */
    public ArrayList<StockModel> get(){

        ArrayList<StockModel> results = new ArrayList<>();

        String query = " SELECT " + BaseColumns._ID + ", " + COLUMN_NAME + ", " + COLUMN_DATE + " FROM " + TABLE;

        // execute query
        Cursor cursor = myDataBase.rawQuery(query, null);
        // do query
        if (cursor.moveToFirst()) {
            do {
                StockModel sm = new StockModel(cursor.getLong(0), cursor.getString(1), cursor.getString(2));

                query = " SELECT " + COLUMN_DET_QUANTITY + ", " + COLUMN_DET_ID_PRODUCT + " FROM " + TABLE_DETAIL + " WHERE " + COLUMN_DET_ID_STOCK_MODEL + " = " + cursor.getLong(0);
                // execute query
                Cursor cursorDet = myDataBase.rawQuery(query, null);
                // do query
                if (cursorDet.moveToFirst()) {
                    do {
                        // The quantity is read as a float here too.
                        sm.getDetails().add(new StockDetail(cursorDet.getLong(1), -99, cursorDet.getFloat(0)));
                    } while (cursorDet.moveToNext());
                }
                // close cursor
                cursorDet.close();

                results.add(sm);

            } while (cursor.moveToNext());
        }
        // close cursor
        cursor.close();

        return results;

    }

    /**
     * For each line, checks whether the product already has a production row, then sends the
     * signed total quantity × decimal to setInput when positive or to setOutput otherwise, which
     * update that row or insert one. Example: a line of 3 × −1 adds 3 to OUTPUT; a zero total goes
     * to setOutput and still creates a row for a product that had none.
     */
    public void update(List<OrderDetail> oplist){

        for(OrderDetail op : oplist){

            boolean res = false;
            String query = " SELECT " + BaseColumns._ID + " FROM " + TABLE_PRODUCTION + " WHERE " + COLUMN_DET_ID_PRODUCT + " = " + op.getOrderable().getId();
            // execute query
            Cursor cursor = myDataBase.rawQuery(query, null);
            // do query
            if (cursor.moveToFirst()) {
                res = true;
            }
            // close cursor
            cursor.close();


            if(op.getQuantity() * op.getQuantityDecimal()>0)
                setInput(op.getOrderable().getId(), op.getQuantity() * op.getQuantityDecimal(), res);
            else
                setOutput(op.getOrderable().getId(), op.getQuantity() * op.getQuantityDecimal(), res);

        }

    }

    /**
     * With update true, INPUT of the product's rows is set to the expression INPUT + |quantity|;
     * otherwise a row is inserted with QUANTITY, INITIAL and OUTPUT at zero and INPUT at
     * |quantity|. The sign is dropped, so the caller picks input or output by choosing this method
     * or setOutput.
     */
    private void setInput(long id_product, float quantity, boolean update){

        String query;

        if(update){

            RequestManager requestManager = new RequestManager( "UPDATE" );
            requestManager.addTable( TABLE_PRODUCTION );
            requestManager.addColumn( COLUMN_DET_INPUT );
            requestManager.addFunctionValue( COLUMN_DET_INPUT + " + " + Math.abs(quantity) );
            requestManager.addColumn(COLUMN_DET_LAST_UPDATE);
            requestManager.addValue(Tools.now());
            requestManager.addWhere( COLUMN_DET_ID_PRODUCT + " = " + id_product );

            query = requestManager.buildQuery();

        } else {

            RequestManager requestManager = new RequestManager( "INSERT" );
            requestManager.addTable( TABLE_PRODUCTION );

            requestManager.addColumn( COLUMN_DET_ID_PRODUCT );
            requestManager.addValue( id_product );
            requestManager.addColumn( COLUMN_DET_QUANTITY );
            requestManager.addValue(0.0F);
            requestManager.addColumn(COLUMN_DET_INITIAL);
            requestManager.addValue(0.0F);
            requestManager.addColumn(COLUMN_DET_INPUT);
            requestManager.addValue(Math.abs(quantity) );
            requestManager.addColumn(COLUMN_DET_OUTPUT);
            requestManager.addValue(0.0F);
            requestManager.addColumn(COLUMN_DATE);
            requestManager.addValue(Tools.now());
            requestManager.addColumn(COLUMN_DET_LAST_UPDATE);
            requestManager.addValue(Tools.now());

            query = requestManager.buildQuery();

        }

        myDataBase.execSQL( query );

    }

    /**
     * Counterpart of setInput for OUTPUT: the absolute quantity is added to OUTPUT of existing
     * rows or stored as OUTPUT of a new row.
     */
    private void setOutput(long id_product, float quantity, boolean update){

        String query;

        if(update){

            RequestManager requestManager = new RequestManager( "UPDATE" );
            requestManager.addTable( TABLE_PRODUCTION );
            requestManager.addColumn( COLUMN_DET_OUTPUT );
            requestManager.addFunctionValue( COLUMN_DET_OUTPUT + " + " + Math.abs(quantity) );
            requestManager.addColumn(COLUMN_DET_LAST_UPDATE);
            requestManager.addValue(Tools.now());
            requestManager.addWhere( COLUMN_DET_ID_PRODUCT + " = " + id_product );

            query = requestManager.buildQuery();

        } else {

            RequestManager requestManager = new RequestManager( "INSERT" );
            requestManager.addTable( TABLE_PRODUCTION );

            requestManager.addColumn( COLUMN_DET_ID_PRODUCT );
            requestManager.addValue( id_product );
            requestManager.addColumn( COLUMN_DET_QUANTITY );
            requestManager.addValue(0.0F);
            requestManager.addColumn(COLUMN_DET_INITIAL);
            requestManager.addValue(0.0F);
            requestManager.addColumn(COLUMN_DET_INPUT);
            requestManager.addValue(0.0F);
            requestManager.addColumn(COLUMN_DET_OUTPUT);
            requestManager.addValue(Math.abs(quantity));
            requestManager.addColumn(COLUMN_DATE);
            requestManager.addValue(Tools.now());
            requestManager.addColumn(COLUMN_DET_LAST_UPDATE);
            requestManager.addValue(Tools.now());

            query = requestManager.buildQuery();

        }

        myDataBase.execSQL( query );

    }

    /**
     * Adds the signed quantity to QUANTITY of the product's production rows, so live stock drops
     * when it is positive. No row is inserted, so a product without a production row stays
     * unchanged. Example: QUANTITY 3 and quantity 2 give 5, and live stock falls by 2.
     */
    public void update(long id_product, float quantity){

        Debug.e(TAG, "update " + quantity );

        String query;

        RequestManager requestManager = new RequestManager("UPDATE");
        requestManager.addTable( TABLE_PRODUCTION );
        requestManager.addColumn( COLUMN_DET_QUANTITY );
        requestManager.addFunctionValue( COLUMN_DET_QUANTITY+" + " + quantity );
        requestManager.addColumn(COLUMN_DET_LAST_UPDATE);
        requestManager.addValue(Tools.now());
        requestManager.addWhere( COLUMN_DET_ID_PRODUCT + " = " + id_product );

        query = requestManager.buildQuery();

        myDataBase.execSQL( query );

    }

    /**
     * Stores a named model stamped with Tools.now(), then one detail line per order line holding
     * quantity × decimal; ID_RUBRIC is left empty.
     */
    public void insert(String name, List<OrderDetail> oplist){

        // insert stock_model
        ContentValues values = new ContentValues();
        values.put(COLUMN_NAME, name);
        values.put(COLUMN_DATE, Tools.now());

        long id_stock_model = myDataBase.insert(TABLE, null, values);

        // insert stock_model_detail
        for(OrderDetail op : oplist) {
            String query = " INSERT INTO " + TABLE_DETAIL +
                    " (" + COLUMN_DET_ID_STOCK_MODEL + ", " + COLUMN_DET_ID_PRODUCT + ", " + COLUMN_DET_QUANTITY + ") "
                    + " VALUES(" + id_stock_model + "," + op.getOrderable().getId() + ", " + (op.getQuantity() * op.getQuantityDecimal()) + ") ";
            myDataBase.execSQL(query);
        }

    }

    public void insert(JSONArray ar){

        // A null array returns at once; an empty one inserts nothing.
        if (ar==null) return;

        Debug.d(TAG, "insert() is called");
        Debug.d(TAG, "response = " + ar.toString());

        // Each object gives a production row whose INITIAL is its stock and whose other totals are
        // zero; because the try sits inside the loop, elements after a bad one are still
        // processed.
        for (int i = 0; i < ar.length(); i++) {
            try {
                JSONObject jo = ar.getJSONObject(i);

                RequestManager requestManager = new RequestManager("INSERT");
                requestManager.addTable(TABLE_PRODUCTION);
                requestManager.addColumn(COLUMN_DET_ID_PRODUCT);
                requestManager.addValue( jo.getLong("id_product") );
                requestManager.addColumn(COLUMN_DET_QUANTITY);
                requestManager.addValue(0.0F);
                requestManager.addColumn(COLUMN_DET_INITIAL);
                // The stock arrives as a JSON string and is parsed with Float.parseFloat.
                requestManager.addValue(Float.parseFloat(jo.getString("stock")));
                requestManager.addColumn(COLUMN_DET_INPUT);
                requestManager.addValue(0.0F);
                requestManager.addColumn(COLUMN_DET_OUTPUT);
                requestManager.addValue(0.0F);
                requestManager.addColumn(COLUMN_DATE);
                requestManager.addValue(Tools.now());
                requestManager.addColumn(COLUMN_DET_LAST_UPDATE);
                requestManager.addValue(Tools.now());

                String query = requestManager.buildQuery();

                myDataBase.execSQL(query);
            }catch (JSONException jse){
                // on ignore l'élément invalide
                Debug.d(TAG, "JSONException : " + jse.getMessage() );
            }
        }

    }

    /**
     * Inserts one production row per order line with INITIAL = quantity × decimal and the other
     * totals at zero; unlike update(List), it does not check for an existing row first.
     */
    public void insert(List<OrderDetail> oplist){

        for(OrderDetail op : oplist) {

            RequestManager requestManager = new RequestManager( "INSERT" );
            requestManager.addTable(TABLE_PRODUCTION);

            requestManager.addColumn(COLUMN_DET_ID_PRODUCT);
            requestManager.addValue(op.getOrderable().getId());
            requestManager.addColumn(COLUMN_DET_QUANTITY);
            requestManager.addValue(0.0F);
            requestManager.addColumn(COLUMN_DET_INITIAL);
            requestManager.addValue(op.getQuantity() * op.getQuantityDecimal());
            requestManager.addColumn(COLUMN_DET_INPUT);
            requestManager.addValue(0.0F);
            requestManager.addColumn(COLUMN_DET_OUTPUT);
            requestManager.addValue(0.0F);
            requestManager.addColumn(COLUMN_DATE);
            requestManager.addValue(Tools.now());
            requestManager.addColumn(COLUMN_DET_LAST_UPDATE);
            requestManager.addValue(Tools.now());

            String query = requestManager.buildQuery();

            myDataBase.execSQL(query);

        }

    }

    /**
     * Removes only the model row by local _ID; its rows in the detail table stay in place.
     */
    public void delete(long id){

        myDataBase.delete(TABLE, BaseColumns._ID + " = " + id, null);

    }

    /**
     * Empties the production table for every product, so hasCurrent is false and
     * getStockForProduct returns null until stock is inserted again.
     */
    public void deleteCurrent(){

        myDataBase.delete(TABLE_PRODUCTION, null, null);

    }

}
