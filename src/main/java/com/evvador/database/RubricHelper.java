/*
 * Mirrors rubric records in a local SQLite table named rubrics and answers the app's queries on
 * them. The constructor creates the table and adds newer columns, and insert(JSONArray) replaces
 * the whole table. The read methods turn cursor rows into Rubric objects through generate, which
 * needs a tax grouping from the main helper's tvaCodeHelper and attaches the IDs of direct
 * children. The sale-method queries join rubrics with products and prices, so they return only
 * rubrics holding active priced products; each result is reloaded through get and sorted by short
 * name.
 */
package com.evvador.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.evvador.datas.Rubric;
import com.evvador.datas.TaxGrouping;
import com.evvador.utility.Debug;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RubricHelper {
    public static String TAG = "RubricHelper";
    private final _MainDatabaseHelper activity;
    private final SQLiteDatabase myDataBase;

    private static final String COLUMN_ID = "ID";
    private static final String COLUMN_NAME = "N_RUBRIC";
    private static final String COLUMN_ID_TVA_CODE = "ID_TVA_CODE";
    private static final String COLUMN_FAVORITE = "FAVORITE";
    private static final String COLUMN_ARCHIVE = "ARCHIVE";
    private static final String COLUMN_ABREGE = "A_RUBRIC";
    private static final String COLUMN_DECIMALS = "DECIMALS";
    private static final String COLUMN_HEXADECIMAL = "HEXA_COLOR";
    private static final String COLUMN_EXCLUDED = "EXCLUDED";
    private static final String COLUMN_ID_KITCHEN_LEVEL = "ID_KITCHEN_LEVEL";
    private static final String COLUMN_ID_PARENT = "ID_PARENT";

    public static String[] COLUMNS  = {COLUMN_ID, COLUMN_NAME, COLUMN_ID_TVA_CODE, COLUMN_FAVORITE, COLUMN_ARCHIVE,
            COLUMN_ABREGE, COLUMN_DECIMALS, COLUMN_HEXADECIMAL, COLUMN_EXCLUDED, COLUMN_ID_KITCHEN_LEVEL, COLUMN_ID_PARENT};


    /**
     * Keeps the main helper itself, not just its database, so that generate can reach
     * tvaCodeHelper; the table is set up as soon as the helper is built.
     */
    RubricHelper(_MainDatabaseHelper activity){
        this.activity = activity;
        myDataBase = activity.myDataBase;
        initialize();
    }

    private void initialize(){
        try
        {
            // SQLite rejects CREATE TABLE for a table that already exists, so after the first run
            // this throws and is only logged. This schema lacks ID_PARENT and ID_KITCHEN_LEVEL,
            // which the ALTER statements below add.
            myDataBase.execSQL("CREATE TABLE rubrics "
                    + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + COLUMN_ID + " INTEGER, "
                    + COLUMN_NAME + " TEXT, "
                    + COLUMN_ID_TVA_CODE + " INTEGER, "
                    + COLUMN_ABREGE + " TEXT, "
                    + COLUMN_ARCHIVE + " INTEGER, "
                    + COLUMN_FAVORITE + " INTEGER, "
                    + COLUMN_EXCLUDED + " INTEGER, "
                    + COLUMN_DECIMALS + " INTEGER, "
                    + COLUMN_HEXADECIMAL + " TEXT)");
        } catch (SQLException mSQLException) {
            Debug.e(TAG, "SQLException", mSQLException);
        }

        // Each ALTER runs on its own, so an existing ID_PARENT column does not
        // prevent ID_KITCHEN_LEVEL from being added.
        _MainDatabaseHelper.execEach(myDataBase,
                "ALTER TABLE rubrics ADD COLUMN " + COLUMN_ID_PARENT + " INTEGER",
                "ALTER TABLE rubrics ADD COLUMN " + COLUMN_ID_KITCHEN_LEVEL + " INTEGER");
    }

    /**
     * Returns the unarchived direct children of parent that hold at least one unarchived product
     * priced for the given sale method. The sale method is a bound argument, while parent is
     * written into the SQL as a number.
     */
    public List<Rubric> getChildsForSaleMethod(long id_sale_method, long parent){
        List<Rubric> list = new ArrayList<>();
        String[] selectionArgs = {String.valueOf(id_sale_method)};
        String query = " SELECT r.ID "
                + " FROM products p, products_prices pp, rubrics r "
                + " LEFT JOIN  "
                + RubricFavoriteHelper.TABLE + " rf "
                + " ON r.ID = rf.ID "
                + " WHERE r.ID = p.ID_RUBRIC "
                + " AND pp.ID_SALE_METHOD = ? "
                + "   AND pp.ID_PRODUCT = p.ID AND r." + COLUMN_ARCHIVE + " = 0 AND p.ARCHIVE = 0 AND r." + COLUMN_ID_PARENT + " = " + parent;

        // The product and favorite joins can give one row per product, so grouping by r.ID leaves
        // each rubric once.
        query += " GROUP BY r.ID ";
        Cursor c = myDataBase.rawQuery(query, selectionArgs);

        if(c.moveToFirst()){
            do{
                Rubric rubric;
                // Each ID is loaded again through get, one query per rubric; get returns null when
                // the rubric's tax code has no grouping, and such rubrics are left out.
                rubric = get(c.getLong(0));
                if (rubric != null)
                    list.add(rubric);
            }while(c.moveToNext());
        }
        c.close();
        Collections.sort(list, new RubricShortNameComparator());
        return list;
    }

    public List<Rubric> getForSaleMethod(long id_sale_method){
        List<Rubric> list = new ArrayList<>();
        String[] selectionArgs = {String.valueOf(id_sale_method)};
        // Maps each matching rubric to its top-level rubric: with ID_PARENT 0 the rubric's own ID
        // is kept, otherwise its parent's ID. For example, products in rubric 12 under parent 5
        // and products in rubric 5 itself both give 5.
        String query = " SELECT CASE r." + COLUMN_ID_PARENT + " WHEN 0 THEN r." + COLUMN_ID + " ELSE r." + COLUMN_ID_PARENT + " END "
                + " FROM products p, products_prices pp, rubrics r "
                + " LEFT JOIN  "
                + RubricFavoriteHelper.TABLE + " rf "
                + " ON r.ID = rf.ID "
                + " WHERE r.ID = p.ID_RUBRIC "
                + " AND pp.ID_SALE_METHOD = ? "
                + "   AND pp.ID_PRODUCT = p.ID AND r." + COLUMN_ARCHIVE + " = 0 AND p.ARCHIVE = 0 ";

        // Grouping on the same CASE expression collapses those rows, so a top-level rubric appears
        // once however many of its children match.
        query += " GROUP BY CASE r." + COLUMN_ID_PARENT + " WHEN 0 THEN r." + COLUMN_ID + " ELSE r." + COLUMN_ID_PARENT + " END ";
        Cursor c = myDataBase.rawQuery(query, selectionArgs);

        if(c.moveToFirst()){
            do{
                Rubric rubric;
                rubric = get(c.getLong(0));
                if (rubric != null)
                    list.add(rubric);
            }while(c.moveToNext());
        }
        c.close();
        Collections.sort(list, new RubricShortNameComparator());
        return list;
    }

    /**
     * Returns only the IDs of the direct children of parent, ordered by short name and with no
     * archive filter; generate uses it to fill each rubric's child list.
     */
    public List<Long> getChilds(long parent){
        List<Long> list = new ArrayList<>();
        RequestManager requestManager = new RequestManager("SELECT");
        requestManager.addColumn("r.ID");
        requestManager.addTable("rubrics r");
        requestManager.setLeftJoin("LEFT JOIN  " + RubricFavoriteHelper.TABLE + " rf ON r.ID = rf.ID ");
        requestManager.setOrderby(COLUMN_ABREGE);
        requestManager.addWhere(COLUMN_ID_PARENT + " = " + parent);

        String query = requestManager.buildQuery();
        Cursor c = myDataBase.rawQuery(query, null);

        if(c.moveToFirst()){
            do{
                long idRubric;
                idRubric = c.getLong(0);
                list.add(idRubric);
            }while(c.moveToNext());
        }
        c.close();
        return list;
    }

    /**
     * The column order here must match the positions read in generate.
     */
    public List<Rubric> getChildsObject(long parent){
        List<Rubric> list = new ArrayList<>();
        RequestManager requestManager = new RequestManager("SELECT");
        requestManager.addColumn("r.ID");
        requestManager.addColumn("r.N_RUBRIC");
        requestManager.addColumn("r.ID_TVA_CODE");
        requestManager.addColumn("rf.FAVORITE");
        requestManager.addColumn("r.ARCHIVE");
        requestManager.addColumn("r.A_RUBRIC");
        requestManager.addColumn("r.DECIMALS");
        requestManager.addColumn("r.HEXA_COLOR");
        requestManager.addColumn("r.EXCLUDED");
        requestManager.addColumn("r.ID_KITCHEN_LEVEL");
        requestManager.addColumn("r.ID_PARENT");
        requestManager.addTable("rubrics r");
        requestManager.setLeftJoin("LEFT JOIN  " + RubricFavoriteHelper.TABLE + " rf ON r.ID = rf.ID ");
        requestManager.setOrderby(COLUMN_ABREGE);
        requestManager.addWhere(COLUMN_ID_PARENT + " = " + parent);

        String query = requestManager.buildQuery();
        Cursor c = myDataBase.rawQuery(query, null);

        if(c.moveToFirst()){
            do{
                Rubric rubric;
                rubric = generate(c);
                if(rubric != null){
                    list.add(rubric);
                }
            }while(c.moveToNext());
        }
        c.close();
        return list;
    }

    public List<Rubric> getAll(int archive){ return getAll(archive, false); }
    /**
     * Loads rubrics with the given archive value, ordered by short name, and optionally only those
     * stored with ID_PARENT 0; rubrics whose tax code has no grouping are dropped.
     */
    public List<Rubric> getAll(int archive, boolean mustBeParentOnly){
        List<Rubric> list = new ArrayList<>();
        RequestManager requestManager = new RequestManager("SELECT");
        requestManager.addColumn("r.ID");
        requestManager.addColumn("r.N_RUBRIC");
        requestManager.addColumn("r.ID_TVA_CODE");
        requestManager.addColumn("rf.FAVORITE");
        requestManager.addColumn("r.ARCHIVE");
        requestManager.addColumn("r.A_RUBRIC");
        requestManager.addColumn("r.DECIMALS");
        requestManager.addColumn("r.HEXA_COLOR");
        requestManager.addColumn("r.EXCLUDED");
        requestManager.addColumn("r.ID_KITCHEN_LEVEL");
        requestManager.addColumn("r.ID_PARENT");
        requestManager.addTable("rubrics r");
        requestManager.setLeftJoin("LEFT JOIN  " + RubricFavoriteHelper.TABLE + " rf ON r.ID = rf.ID ");

        // -1 selects rows with ARCHIVE below 2, so both 0 and 1 pass; any other value must match
        // exactly.
        if(archive != -1)
            requestManager.addWhere("ARCHIVE = " + archive);
        else
            requestManager.addWhere("ARCHIVE < 2");

        requestManager.setOrderby(COLUMN_ABREGE);

        if(mustBeParentOnly)
            requestManager.addWhere(COLUMN_ID_PARENT + " = 0 ");

        String query = requestManager.buildQuery();
        Cursor c = myDataBase.rawQuery(query, null);

        if(c.moveToFirst()){
            do{
                Rubric rubric;
                rubric = generate(c);
                if(rubric != null){
                    list.add(rubric);
                }
            }while(c.moveToNext());
        }
        c.close();
        return list;
    }

    /**
     * Returns the rubric with this ID, or null when no row matches or its tax code has no
     * grouping; if several rows share the ID, only the first is used.
     */
    public Rubric get(long id){
        Debug.d(TAG, "get() is called / id = " + id);
        RequestManager requestManager = new RequestManager("SELECT");
        requestManager.addColumn("r.ID");
        requestManager.addColumn("r.N_RUBRIC");
        requestManager.addColumn("r.ID_TVA_CODE");
        requestManager.addColumn("rf.FAVORITE");
        requestManager.addColumn("r.ARCHIVE");
        requestManager.addColumn("r.A_RUBRIC");
        requestManager.addColumn("r.DECIMALS");
        requestManager.addColumn("r.HEXA_COLOR");
        requestManager.addColumn("r.EXCLUDED");
        requestManager.addColumn("r.ID_KITCHEN_LEVEL");
        requestManager.addColumn("r.ID_PARENT");
        requestManager.addTable("rubrics r");
        requestManager.setLeftJoin("LEFT JOIN  " + RubricFavoriteHelper.TABLE + " rf ON r.ID = rf.ID ");
        requestManager.addWhere("r.ID = " + id);

        String query = requestManager.buildQuery();
        Cursor c = myDataBase.rawQuery(query, null);
        Rubric rubric;
        rubric = null;
        if(c.moveToFirst()){
            rubric = generate(c);
        }
        c.close();
        return rubric;
    }

    /**
     * Builds a Rubric from the current row by column position, in the order ID, N_RUBRIC,
     * ID_TVA_CODE, FAVORITE, ARCHIVE, A_RUBRIC, DECIMALS, HEXA_COLOR, EXCLUDED, ID_KITCHEN_LEVEL,
     * ID_PARENT; every query that calls it selects the columns in that order.
     */
    private Rubric generate(Cursor c){
        Rubric rubric;
        // Without a tax grouping for the stored code, no Rubric is built and null is returned,
        // which the list methods skip.
        TaxGrouping taxGrouping = activity.tvaCodeHelper.get(c.getLong(2));
        rubric = null;
        if(taxGrouping != null) {
            // FAVORITE comes from the favorites table through the left join and counts only when
            // it equals 1; EXCLUDED is tested the same way.
            rubric = new Rubric(
                c.getLong(0),
                c.getString(1),
                c.getString(5),
                taxGrouping,
                c.getInt(3) == 1,
                c.getInt(4),
                c.getString(7),
                c.getInt(6),
                c.getLong(9),
                    c.getInt(8) == 1,
                    c.getLong(10)
            );
            // Runs one more query per rubric and stores only the IDs of direct children, not
            // nested Rubric objects.
            rubric.setChilds(getChilds(c.getLong(0)));
        }
        return rubric;
    }

    /**
     * Stores one rubric parsed from JSON. FAVORITE is not written because reads take it from the
     * favorites table, and EXCLUDED is stored as 1 or 0 so that the == 1 test in generate reads it
     * back.
     */
    public void insert(JSONObject jObject) throws JSONException {
        Rubric rubric = new Rubric(jObject);
            ContentValues values = new ContentValues();
            values.put(COLUMN_ID, rubric.getId());
            values.put(COLUMN_NAME, rubric.getName());
            values.put(COLUMN_ABREGE, rubric.getShortName());
            values.put(COLUMN_ARCHIVE, rubric.getArchived());
            values.put(COLUMN_ID_TVA_CODE, rubric.getTvaCode().getId());
            values.put(COLUMN_HEXADECIMAL, rubric.getHexadecimal());
            values.put(COLUMN_DECIMALS, rubric.getDecimals());
            values.put(COLUMN_ID_PARENT, rubric.getId_parent());
            values.put(COLUMN_ID_KITCHEN_LEVEL, rubric.getId_kitchen_level());
            values.put(COLUMN_EXCLUDED, rubric.isExcluded() ? 1 : 0);

            myDataBase.insert("rubrics", null, values);
    }

    public void insert(JSONArray jArray) throws JSONException {
        // Deleting with 0 empties the table first, so the array replaces the stored rubrics rather
        // than merging with them.
        delete(0);
        for(int i=0;i<jArray.length();i++) {
            // Each element is turned to text and parsed again as an object; an element that is not
            // a JSON object throws here, leaving only the rubrics inserted so far.
            insert(new JSONObject(jArray.get(i).toString()));
        }
    }

    /**
     * A positive id deletes the rows with that ID; 0 or any negative value deletes every row.
     */
    public void delete(long id) {
        if(id > 0)
            myDataBase.delete("rubrics", " ID = " + id , null);
        else
            myDataBase.delete("rubrics", null , null);
    }

    /**
     * Orders rubrics by short name with String.compareTo, which compares character codes, so
     * uppercase names sort before lowercase ones.
     */
    public class RubricShortNameComparator implements Comparator<Rubric> {

        @Override
        public int compare(Rubric object1, Rubric object2) {
            return object1.getShortName().compareTo(object2.getShortName());
        }
    }
}
