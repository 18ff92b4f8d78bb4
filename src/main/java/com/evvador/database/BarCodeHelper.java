/*
 * Keeps product barcodes and their variation rows (category and option pairs) in two tables.
 * Variation rows point to their barcode by the barcode's ID column, not by its local _id.
 * insertAll loads a JSON array in one transaction: for each entry it flags the product as having a
 * barcode, writes the barcode, then writes its variations. get and getProduct read barcodes by
 * product or by barcode text and attach variations through getVariations. The two remove methods
 * delete one product's rows or empty both tables.
 */
package com.evvador.database;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.provider.BaseColumns;

import com.evvador.database.datas.ProductHelper;
import com.evvador.datas.ProductBarcode;
import com.evvador.datas.ProductBarcodeVariation;
import com.evvador.utility.Debug;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BarCodeHelper {
    public static final String TAG = "BarCodeHelper";
    private static final String TABLE_BARCODES = "barcodes";
    private static final String TABLE_VARIATIONS = "product_barcode_variations";
    private static final String COLUMN_ID = "ID"; // cloud_id (different from "_id")
    private static final String COLUMN_ID_PRODUCT = "ID_PRODUCT";
    private static final String COLUMN_BARCODE = "BARCODE";

    /**
     * Holds the barcode's ID value (the same value insertAll binds as the barcode's ID), not the
     * barcode row's local _id.
     */
    private static final String COLUMN_VARIATION_ID_BARCODE = "ID_BARCODE";
    private static final String COLUMN_VARIATION_ID_CATEGORY = "ID_CATEGORY";
    private static final String COLUMN_VARIATION_ID_OPTION = "ID_OPTION";

    private final SQLiteDatabase myDataBase;
    private final _MainDatabaseHelper activity;

    /**
     * initialize catches its own SQLException for each statement, so this outer catch only logs
     * anything else of that type raised during setup.
     */
    BarCodeHelper(_MainDatabaseHelper evvadorDatabaseHelper) {
        activity = evvadorDatabaseHelper;
        myDataBase = evvadorDatabaseHelper.myDataBase;

        try {
            initialize();
        } catch (SQLException e) {
            Debug.e("nf_payments", "SQLException", e);
        }
    }

    private void initialize() {
        try {
            activity.myDataBase.execSQL(" CREATE TABLE " + TABLE_BARCODES + " (" +
                    BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    COLUMN_ID_PRODUCT + " INTEGER, " +
                    COLUMN_BARCODE + " TEXT " +
                    ")");
        } catch (SQLException e) {
            Debug.e(TAG, "SQLException", e);
        }

        // Rows stored before this column existed get 0 from the DEFAULT. Once the column exists,
        // the ALTER throws and the exception is logged.
        try {
            myDataBase.execSQL("ALTER TABLE " + TABLE_BARCODES + " ADD COLUMN " + COLUMN_ID + " INTEGER DEFAULT 0");
        } catch (SQLException e) {
            Debug.e(TAG, "SQLException", e);
        }

        try {
            activity.myDataBase.execSQL(" CREATE TABLE " + TABLE_VARIATIONS + " (" +
                    BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    COLUMN_VARIATION_ID_BARCODE + " INTEGER, " +
                    COLUMN_VARIATION_ID_CATEGORY + " INTEGER, " +
                    COLUMN_VARIATION_ID_OPTION + " INTEGER " +
                    ")");
        } catch (SQLException e) {
            Debug.e(TAG, "SQLException", e);
        }

    }

    /**
     * Looks up variations by the barcode's ID value; a barcode with none gets an empty list.
     */
    private ArrayList<ProductBarcodeVariation> getVariations(long idBarcode) {
        ArrayList<ProductBarcodeVariation> productBarcodeVariations = new ArrayList<>();

        Cursor c = myDataBase.query(TABLE_VARIATIONS, new String[]{
                BaseColumns._ID,
                COLUMN_VARIATION_ID_CATEGORY,
                COLUMN_VARIATION_ID_OPTION
        },COLUMN_VARIATION_ID_BARCODE+" = "+idBarcode,null,null,null,null);

        if (c.moveToFirst()) {
            do {

                productBarcodeVariations.add(
                        new ProductBarcodeVariation(
                                c.getLong(0),
                                c.getLong(1),
                                c.getLong(2)
                        )
                );

            } while (c.moveToNext());
        }

        c.close();
        Debug.d(TAG, "variations size = "+productBarcodeVariations.size());
        return productBarcodeVariations;
    }


    /**
     * The id is concatenated into the selection, which is possible because a long holds only
     * digits and a sign.
     */
    public ArrayList<ProductBarcode> get(long idProduct) {
        Debug.d(TAG, "get() is called / product = " + idProduct);
        ArrayList<ProductBarcode> barcodes = new ArrayList<>();
        Cursor c = myDataBase.query(TABLE_BARCODES, new String[]{
                COLUMN_ID,
                COLUMN_ID_PRODUCT,
                COLUMN_BARCODE
        },COLUMN_ID_PRODUCT+" = "+idProduct,null,null,null,null);

        if (c.moveToFirst()) {
            do {

                // Column 0 is the barcode's ID value, which is the key variations are stored
                // under, so it is passed on to getVariations.
                barcodes.add(
                        new ProductBarcode(
                                c.getLong(0),
                                c.getLong(1),
                                c.getString(2),
                                getVariations(c.getLong(0))
                        )
                );

            } while (c.moveToNext());
        }

        c.close();
        return barcodes;
    }

    /**
     * Returns null when no barcode matches or any exception occurs while querying.
     */
    public ProductBarcode getProduct(String barcode) {
        Debug.d(TAG,"getProduct() is called");
        Debug.d(TAG,"barcode = "+barcode);
        Cursor c;
        ProductBarcode code = null;
        try {
            // LIKE treats % and _ inside the barcode as wildcards and compares ASCII letters
            // without case, so the match is looser than equality.
            c = myDataBase.query(TABLE_BARCODES, new String[]{
                            COLUMN_ID,
                            COLUMN_ID_PRODUCT
                    }, COLUMN_BARCODE + " LIKE ?", new String[]{String.valueOf(barcode)}, null, null,
                    null);

            if (c.moveToFirst()) {
                Debug.d(TAG, "c.moveToFirst()");
                // If several rows match, each pass overwrites code, so the last row wins.
                do {
                    code = new ProductBarcode(
                            c.getLong(0),
                            c.getLong(1),
                            barcode,
                            getVariations(c.getLong(0))
                    );
                    // only one row maximum
                } while (c.moveToNext());
            }

            c.close();

        } catch (Exception e) {
            Debug.e(TAG, "Exception", e);
        }

        return code;
    }

    /**
     * All statements run inside one transaction and are compiled once, then re-bound for each
     * entry. A JSONException skips only the rest of the entry it happens in; statements already
     * executed for that entry stay, and the loop moves on to the next entry.
     */
    public void insertAll(JSONArray barcodes) {

        Debug.d(TAG,"insertAll() is called");
        Debug.d(TAG,"length = "+barcodes.length());

        // Batches the whole load into a single commit.
        myDataBase.beginTransactionNonExclusive();

        SQLiteStatement stmtB = myDataBase.compileStatement(" INSERT INTO "+TABLE_BARCODES+" ("+
                COLUMN_ID_PRODUCT+", "+
                COLUMN_BARCODE+", "+
                COLUMN_ID+") VALUES (?,?,?)");

        SQLiteStatement stmtV = myDataBase.compileStatement(" INSERT INTO "+TABLE_VARIATIONS+" ("+
                COLUMN_VARIATION_ID_BARCODE+", "+
                COLUMN_VARIATION_ID_CATEGORY+", "+
                COLUMN_VARIATION_ID_OPTION+") VALUES (?,?,?)");

        // The products table is updated through ProductHelper's column names so that a product
        // with at least one barcode is flagged.
        String queryGood = " UPDATE products SET "+ ProductHelper.COLUMN_HAS_BARCODE +" = 1 WHERE "+ ProductHelper.COLUMN_ID+" =  ? ";
        SQLiteStatement stmtGood = myDataBase.compileStatement(queryGood);

        // Each entry needs id_product, barcode, id and variations.
        for (int i = 0; i < barcodes.length(); i++) {

            try {
                JSONObject oBarcode = barcodes.getJSONObject(i);

                // The flag is set before the barcode fields are read, so an entry without
                // "barcode" still marks its product as having one.
                stmtGood.bindLong(1, oBarcode.getLong("id_product"));
                stmtGood.execute();
                stmtGood.clearBindings();

                stmtB.bindLong(1, oBarcode.getLong("id_product"));
                stmtB.bindString(2, oBarcode.getString("barcode"));
                stmtB.bindLong(3, oBarcode.getLong("id"));
                stmtB.execute();
                stmtB.clearBindings();

                // A missing "variations" key throws here, after the barcode row is already
                // written, so that barcode is kept without variations.
                if (oBarcode.getJSONArray("variations").length() > 0) {

                    for (int j = 0; j < oBarcode.getJSONArray("variations").length(); j++) {
                        JSONObject variation = oBarcode.getJSONArray("variations").getJSONObject(j);

                        stmtV.bindLong(1, oBarcode.getLong("id"));
                        stmtV.bindLong(2, variation.getLong("id_category"));
                        stmtV.bindLong(3, variation.getLong("id_option"));
                        stmtV.execute();
                        stmtV.clearBindings();
                    }

                }

            } catch (JSONException e) {
                Debug.e(TAG, "JSONException", e);
            }

        }

        // The transaction is marked successful even when some entries failed, so every statement
        // that did run is committed.
        myDataBase.setTransactionSuccessful();
        myDataBase.endTransaction();

        Debug.d(TAG,"insertAll() is finished");

    }

    /**
     * Variations go first because their subquery finds the barcode IDs through the barcodes rows,
     * which would no longer exist if barcodes were deleted first.
     */
    public void remove(long idProduct) {
        Debug.d(TAG,"remove() is called / idProduct = "+idProduct);

        // The DELETE is run through rawQuery, so it is only carried out when the cursor is
        // stepped.
        Cursor c = myDataBase.rawQuery(" DELETE FROM "+TABLE_VARIATIONS+" " +
                "WHERE "+COLUMN_VARIATION_ID_BARCODE+" IN (" +
                    "SELECT "+ COLUMN_ID+" FROM "+TABLE_BARCODES+" WHERE "+ COLUMN_ID_PRODUCT+" = "+idProduct+") ", null);
        // getCount steps the statement, which carries out the DELETE; the logged number is the
        // count of result rows, not of deleted rows.
        Debug.d(TAG,"product_barcode_variations = "+c.getCount());
        c.close();
        // delete returns the number of barcode rows removed for this product.
        int delete = myDataBase.delete(TABLE_BARCODES, COLUMN_ID_PRODUCT+" = "+idProduct, null);
        Debug.d(TAG,"deleted = "+delete);

    }

    /**
     * Empties both tables regardless of product.
     */
    public void remove() {
        Debug.d(TAG,"remove() is called");
        // Passing "1" as the where clause matches every row and makes delete return the number
        // removed.
        int delete = myDataBase.delete(TABLE_BARCODES, "1", null);
        int deleteV = myDataBase.delete(TABLE_VARIATIONS, "1", null);
        Debug.d(TAG,"delete = "+delete);
        Debug.d(TAG,"deleteV = "+deleteV);
    }


}
