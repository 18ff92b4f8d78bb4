/*
 * Keeps one JSON document describing the point of sale in the point_of_sale_v2 table and offers
 * lookups into it. insert clears the table before writing the new document, so later reads see
 * only that one. get parses the stored text. getDevice and the country getters read fields out of
 * the document, each country getter following list[0].country to a single key. A missing row, key
 * or unparsable value is logged and turned into null, an empty string or -1 instead of an
 * exception.
 */
package com.evvador.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.evvador.utility.Debug;

import org.json.JSONException;
import org.json.JSONObject;

public class PointOfSaleHelper {

    private static final String TABLE = "point_of_sale_v2";

    // Table column names
    private static final String COLUMN_ID = "_id";
    private static final String COLUMN_INFORMATIONS = "INFORMATIONS";

    private static final String TAG = "PointOfSaleHelper";

    private final SQLiteDatabase myDataBase;
    private final _MainDatabaseHelper activity;

    PointOfSaleHelper(_MainDatabaseHelper activity){
        this.myDataBase = activity.myDataBase;
        this.activity = activity;
        this.initialize();
    }

    private void initialize(){
        // point of sale table create statement
        try {
            String DATABASE_CREATE = " CREATE TABLE "+ TABLE +" (" +
                    COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    COLUMN_INFORMATIONS+" TEXT)";
            // Fails with SQLException once the table exists; the error is logged and construction
            // goes on.
            activity.myDataBase.execSQL(DATABASE_CREATE);
        }catch (SQLException e){
            Debug.e("_MainDatabaseHelper","SQLException",e);
        }

    }

    public boolean insert(JSONObject information){

        // clearing the table before insert
        myDataBase.delete(TABLE, null, null);

        ContentValues values = new ContentValues();
        values.put(COLUMN_INFORMATIONS,information.toString());

        // SQLiteDatabase.insert returns -1 on failure and otherwise a positive row id, so the flag
        // is true exactly when a row was written.
        boolean insertState = (myDataBase.insert(TABLE, null, values)>0);

        Debug.d(TAG,"inserted = "+insertState);

        return insertState;
    }

    public JSONObject get() {

        JSONObject toReturn = null;

        // 2. build query
        Cursor cursor = myDataBase.query(TABLE, // a. table
                new String[]{COLUMN_INFORMATIONS}, // b. column names
                null, // c. selections
                null, // d. selections args
                null, // e. group by
                null, // f. having
                null, // g. order by
                null); // h. limit

        // With no row, null is returned. Stored text that is not a JSON object is logged and also
        // yields null.
        if (cursor.moveToFirst()) {
            try {
                toReturn = new JSONObject(cursor.getString(0));
            } catch (JSONException e) {
                Debug.e(TAG,"JSONException",e);
            }
        }

        cursor.close();

        return toReturn;
    }

    public JSONObject getDevice() {

        JSONObject toReturn = null;

        // 2. build query
        Cursor cursor = myDataBase.query(TABLE, // a. table
                new String[]{COLUMN_INFORMATIONS}, // b. column names
                null, // c. selections
                null, // d. selections args
                null, // e. group by
                null, // f. having
                null, // g. order by
                null); // h. limit

        if (cursor.moveToFirst()) {
            try {
                // Returns null when there is no row or the document has no "device" object.
                toReturn = new JSONObject(cursor.getString(0)).getJSONObject("device");
            } catch (JSONException e) {
                Debug.e(TAG,"JSONException",e);
            }
        }

        cursor.close();

        return toReturn;

    }


    /**
     * Uses only the first entry of "list". When no point of sale is stored, get() returns null and
     * this returns an empty string.
     */
    public String getCountryTaxName() {

        // Each country getter re-reads and re-parses the stored row through get().
        JSONObject pointOfSale = this.get();
        String toReturn = "";
        if (pointOfSale == null) return toReturn;
        try {
            // Any missing level (no list, an empty list, no country or no tax_name) throws
            // JSONException and leaves the empty string.
            toReturn = pointOfSale.getJSONArray("list").getJSONObject(0).getJSONObject("country").getString("tax_name");
        } catch (JSONException e) {
            Debug.e("AccountHelper", "JSONException", e);
        }

        return toReturn;
    }

    /**
     * -1 signals that the fee could not be read, including when the value is not numeric.
     */
    public float getCountryTaxProcessingFees() {

        JSONObject pointOfSale = this.get();
        float toReturn = -1;
        if (pointOfSale == null) return toReturn;
        try {
            // For example, "2.5" gives 2.5f, while "abc" throws NumberFormatException and -1 is
            // kept.
            toReturn = Float.parseFloat(pointOfSale.getJSONArray("list").getJSONObject(0).getJSONObject("country").getString("tax_processing_fees"));
        } catch (JSONException | NumberFormatException e) {
            Debug.e("AccountHelper", "JSONException", e);
        }
        return toReturn;
    }

    @Deprecated
    public String getCountryTaxIdentification() {

        JSONObject pointOfSale = this.get();
        String toReturn = "";
        if (pointOfSale == null) return toReturn;
        try {
            toReturn = pointOfSale.getJSONArray("list").getJSONObject(0).getJSONObject("country").getString("tax_identification");
        } catch (JSONException e) {
            Debug.e("AccountHelper", "JSONException", e);
        }

        return toReturn;
    }

    @Deprecated
    public String getCountryCompanyIdentification() {

        JSONObject pointOfSale = this.get();
        String toReturn = "";
        if (pointOfSale == null) return toReturn;
        try {
            toReturn = pointOfSale.getJSONArray("list").getJSONObject(0).getJSONObject("country").getString("company_identification");
        } catch (JSONException e) {
            Debug.e("AccountHelper", "JSONException", e);
        }

        return toReturn;
    }

    @Deprecated
    public String getCountryActivityIdentification() {
        JSONObject pointOfSale = this.get();
        String toReturn;
        // Unlike the getters above, this one assigns the empty string in the catch, because
        // toReturn has no initial value.
        if (pointOfSale == null) return "";
        try {
            toReturn = pointOfSale.getJSONArray("list").getJSONObject(0).getJSONObject("country").getString("activity_identification");
        } catch (JSONException e) {
            Debug.e("AccountHelper", "JSONException", e);
            toReturn = "";
        }

        return toReturn;
    }


}
