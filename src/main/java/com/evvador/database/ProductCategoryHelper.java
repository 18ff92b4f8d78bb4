/*
 * Stores and reads product categories: variation and option groups, the products offered in each
 * category with their price and tax grouping, and the link from a base product to its categories.
 * It owns three tables (PRODUCT_CATEGORY, PRODUCT_CATEGORY_OPTIONS and PRODUCT_CATEGORY_PRODUCT),
 * which it creates or extends on construction. Categories arrive as JSON through insertCategory,
 * which also writes one option row per entry of the category's "details" array. The read methods
 * join these tables with the "products" table and build Orderable, FormulaProduct or Category
 * objects, using the tax-grouping and kitchen-level helpers reached through the shared
 * _MainDatabaseHelper.
 */
package com.evvador.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.evvador.database.datas.ProductHelper;
import com.evvador.datas.Category;
import com.evvador.datas.FormulaProduct;
import com.evvador.datas.KitchenLevel;
import com.evvador.datas.Orderable;
import com.evvador.datas.Product;
import com.evvador.datas.ProductBarcode;
import com.evvador.datas.TaxGrouping;
import com.evvador.utility.Debug;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductCategoryHelper {
// Variables ====================================================================================================================================
    public static String TAG = "ProductCategoryHelper";
    /**
     * Comes from the owning _MainDatabaseHelper, so every helper writes through the same database
     * handle.
     */
    private SQLiteDatabase myDataBase;
    /**
     * Gives access to the sibling helpers (product, tax grouping, kitchen level), which are used
     * while inserting options and while building results.
     */
    private _MainDatabaseHelper activity;

    /**
     * Category rows: external ID, name, maximum quantity, type, compulsory flag, automatic flag
     * and kitchen level.
     */
    private static String PRODUCT_CATEGORY = "product_category";                                                                    // table des variations
    /**
     * One row per product offered in a category, with its own price and an optional tax-grouping
     * ID.
     */
    private static String PRODUCT_CATEGORY_OPTIONS = "product_category_options";                                                    // table des variation de produits
    /**
     * Links a base product to the categories it offers; getProducts and getCategories join through
     * it.
     */
    public static String PRODUCT_CATEGORY_PRODUCT = "product_category_product";
    private static String COLUMN_CAT_ID = "ID";
    private static String COLUMN_CAT_NAME = "NAME";
    private static String COLUMN_CAT_QUANTITY = "QUANTITY";
    private static String COLUMN_CAT_TYPE = "TYPE";
    private static String COLUMN_CAT_COMPULSORY = "COMPULSORY";
    private static String COLUMN_CAT_AUTOMATIC = "AUTOMATIC";
    private static String COLUMN_CAT_ID_KITCHEN_LEVEL = "ID_KITCHEN_LEVEL";

    private static String COLUMN_OPT_ID_PRODUCT = "ID_PRODUCT";
    private static String COLUMN_OPT_ID_CATEGORY = "ID_CATEGORY";
    private static String COLUMN_OPT_ID_TVA_CODE = "ID_TVA_CODE";
    private static String COLUMN_OPT_PRICE = "PRICE";

    public static String COLUMN_PRO_ID_PRODUCT = "ID_PRODUCT";
    private static String COLUMN_PRO_ID_CATEGORY = "ID_CATEGORY";

    // Constructeur =================================================================================================================================
    ProductCategoryHelper(_MainDatabaseHelper activity){
        this.myDataBase = activity.myDataBase;
        this.activity = activity;
        initialize();
    }

    /**
     * Every statement is run on each start-up; CREATE on an existing table or ALTER adding an
     * existing column throws, and the catch lets initialization continue. Each ALTER on
     * PRODUCT_CATEGORY runs on its own, so if the first fails the second still runs.
     */
    private void initialize() {
        try{
            String DATABASE_CREATE =
                    " CREATE TABLE " + PRODUCT_CATEGORY +
                            " (" + BaseColumns._ID + " INTEGER PRIMARY KEY, " +
                            COLUMN_CAT_ID + " NUMERIC, " +
                            COLUMN_CAT_NAME + " TEXT, " +
                            COLUMN_CAT_QUANTITY + " NUMERIC, " +
                            COLUMN_CAT_TYPE + " INTEGER, " +
                            COLUMN_CAT_COMPULSORY + " INTEGER" +
                            ")";
            // On start-ups after the first, the table already exists and this throws; the catch
            // below just logs it.
            myDataBase.execSQL(DATABASE_CREATE);
        } catch (SQLException e) {
            Debug.e("_MainDatabaseHelper", "SQLException", e);
        }

        String DATABASE_MODIFY_1 =
                "ALTER TABLE " + PRODUCT_CATEGORY + " " +
                        "ADD COLUMN " + COLUMN_CAT_AUTOMATIC + " INTEGER DEFAULT 0";
        String DATABASE_MODIFY_2 =
                "ALTER TABLE " + PRODUCT_CATEGORY + " " +
                        "ADD COLUMN " + COLUMN_CAT_ID_KITCHEN_LEVEL + " INTEGER DEFAULT 0";
        _MainDatabaseHelper.execEach(myDataBase, DATABASE_MODIFY_1, DATABASE_MODIFY_2);
        try{
            String DATABASE_CREATE =
                    " CREATE TABLE " + PRODUCT_CATEGORY_OPTIONS +
                            " (" + BaseColumns._ID + " INTEGER PRIMARY KEY, " +
                            COLUMN_OPT_ID_CATEGORY + " INTEGER, " +
                            COLUMN_OPT_ID_PRODUCT + " INTEGER, " +
                            COLUMN_OPT_PRICE + " REAL" +
                            ")";
            myDataBase.execSQL(DATABASE_CREATE);
        } catch (SQLException e) {
            Debug.e("_MainDatabaseHelper", "SQLException", e);
        }
        // The same create-then-alter pattern as for PRODUCT_CATEGORY: the column is added
        // separately so that tables created before it existed still gain it.
        try {
            String v156 =
                    "ALTER TABLE " + PRODUCT_CATEGORY_OPTIONS + " " +
                            "ADD COLUMN " + COLUMN_OPT_ID_TVA_CODE + " INTEGER";
            myDataBase.execSQL(v156);
        } catch (SQLException e) {
            Debug.e("_MainDatabaseHelper", "SQLException", e);
        }
        try{
            String DATABASE_CREATE =
                    " CREATE TABLE " + PRODUCT_CATEGORY_PRODUCT +
                            " (" + BaseColumns._ID + " INTEGER PRIMARY KEY, " +
                            COLUMN_PRO_ID_CATEGORY + " INTEGER, " +
                            COLUMN_PRO_ID_PRODUCT + " INTEGER" +
                            ")";
            myDataBase.execSQL(DATABASE_CREATE);
        } catch (SQLException e) {
            Debug.e("_MainDatabaseHelper", "SQLException", e);
        }
    }

    public void insertCategory(JSONObject jsonObject) throws JSONException {
        Debug.d(TAG, "insertCategory() is called");
        Debug.d(TAG, jsonObject.toString());

        ContentValues values = new ContentValues();
        values.put(COLUMN_CAT_ID, jsonObject.getLong("id"));
        values.put(COLUMN_CAT_NAME, jsonObject.getString("name"));
        values.put(COLUMN_CAT_QUANTITY, jsonObject.getInt("max_quantity"));
        values.put(COLUMN_CAT_TYPE, jsonObject.getInt("type"));
        // Only exactly 1 becomes 1; any other value, such as 2, is stored as 0. A missing key
        // throws JSONException before anything is written.
        values.put(COLUMN_CAT_COMPULSORY, (jsonObject.getInt("compulsory") == 1 ? 1 : 0));
        values.put(COLUMN_CAT_AUTOMATIC, (jsonObject.getInt("automatic") == 1 ? 1 : 0));
        values.put(COLUMN_CAT_ID_KITCHEN_LEVEL, jsonObject.getInt("id_kitchen_level"));

        // les produits de cette catégory
        JSONArray products = jsonObject.getJSONArray("details");
        // Each option goes through insertOption, which catches its own failures, so one bad entry
        // is skipped and the rest of the loop still runs.
        for(int i = 0; i < products.length(); i++){
            insertOption(
                    jsonObject.getLong("id"), jsonObject.getInt("type"),
                    products.getJSONObject(i)
            );
        }


        // The category row is written only after all its options; if an option's product re-insert
        // throws, the category still gets stored.
        myDataBase.insert(PRODUCT_CATEGORY, null, values);
    }

    private void insertOption(long categoryId, int type, JSONObject jsonObject) {
        Debug.d(TAG, "insertOption() is called");
        Debug.d(TAG, jsonObject.toString());

        // Every exception here is logged and swallowed, so a malformed entry leaves no option row
        // and does not stop the caller's loop.
        try{
            ContentValues values = new ContentValues();
            values.put(COLUMN_OPT_ID_CATEGORY, categoryId);
            values.put(COLUMN_OPT_ID_PRODUCT, jsonObject.getJSONObject("product").getLong("id"));
            values.put(COLUMN_OPT_PRICE, jsonObject.getDouble("price"));
            values.put(
                    COLUMN_OPT_ID_TVA_CODE,
                    (jsonObject.isNull("id_tax_grouping") ? 0 : jsonObject.getLong("id_tax_grouping"))
            );

            // For type 1 categories the option's embedded "product" object is the full product
            // record. It is removed and inserted again so the products table matches this JSON;
            // these calls come before the option insert, so if they fail no option row is written.
            if(type == 1) {
                // on supprime le produit avant de le recréer car on récupère les données de celui-ci à partir du JSON variation
                activity.productHelper.remove(jsonObject.getJSONObject("product").getLong("id"));
                JSONArray products = new JSONArray();
                products.put(jsonObject.getJSONObject("product"));
                activity.productHelper.insertFast(products);
            }
            myDataBase.insert(PRODUCT_CATEGORY_OPTIONS, null, values);
        } catch (Exception e){
            Debug.e(TAG, "Exception "+e.getMessage());
        }
    }

    /**
     * Reuses the full query with both filters set and returns the first row in its sort order, or
     * null when nothing matches, for example when the product is archived or has a null tax
     * grouping.
     */
    public Orderable getVariation(Orderable baseProduct, long categoryId, long productId) {
        ArrayList<Orderable> products = getProducts(baseProduct, categoryId, productId);

        if(products.isEmpty())  return null;

        return products.get(0);
    }


    public ArrayList<Orderable> getProducts(Orderable baseProduct) {
        // Zero means "no filter", because the query adds the category and product clauses only for
        // values above 0.
        return getProducts(baseProduct, 0, 0);
    }

    /**
     * Lists every non-archived product of type below 2 offered in any category linked to
     * baseProduct, optionally narrowed to one category and one product.
     */
    private ArrayList<Orderable> getProducts(Orderable baseProduct, long categoryId, long productId) {
        Debug.d(TAG, "getProducts() is called");
        Debug.d(TAG, "baseProduct = "+baseProduct.getShortName());

        ArrayList<Orderable> variations = new ArrayList<>();
        // Binds the base product ID for pcp.ID_PRODUCT and 0 for p.ARCHIVE, so archived products
        // are left out.
        String[] selectionArgs = new String[]{ String.valueOf(baseProduct.getId()), String.valueOf(0) };

        // Cursor indexes used below follow this column order: 3 is the option price, 7 ID_RUBRIC,
        // 9 the external ID, 11 TYPE, 12 the category ID, 13 the option's tax grouping, 14 the
        // kitchen level, 15 the optional-selection flag, 16 the blocked flag and 17 the stock
        // minimum.
        String sql = " SELECT " +
                "p.ID, " +
                "p.N_PRODUCT, " +
                "p.A_PRODUCT, " +
                "mp." + COLUMN_OPT_PRICE + ", " +
                "p.ID, " +
                "p.PRESTATION_QUANTITY, " +
                "p.PRESTATION_DISPLAY, " +
                "p.ID_RUBRIC, " +
                "p." + ProductHelper.COLUMN_STOCK_MINIMUM + ", " +
                "p." + ProductHelper.COLUMN_EXTERNAL_ID + ", " +
                "p." + ProductHelper.COLUMN_ORDER_NAME + ", " +
                "p.TYPE, " +
                "pc." + COLUMN_CAT_ID + " , " +
                "mp." + COLUMN_OPT_ID_TVA_CODE + ", " +
                "pc." + COLUMN_CAT_ID_KITCHEN_LEVEL + ", " +
                "p." + ProductHelper.COLUMN_OPTIONAL_SELECTION + ", " +
                "p." + ProductHelper.COLUMN_BLOCKED + ", " +
                "p." + ProductHelper.COLUMN_STOCK_MINIMUM +
                " FROM " +
                PRODUCT_CATEGORY_OPTIONS + " mp, " +
                PRODUCT_CATEGORY + " pc, " +
                PRODUCT_CATEGORY_PRODUCT + " pcp, " +
                "products p " +
                " WHERE " +
                "pc." + COLUMN_CAT_ID + " = pcp." + COLUMN_PRO_ID_CATEGORY +
                " AND " +
                "pc." + COLUMN_CAT_ID + " = mp." + COLUMN_PRO_ID_CATEGORY +
                " AND " +
                "pcp." + COLUMN_PRO_ID_PRODUCT + " = ?" +
                " AND " + " p.TYPE < 2 " +
                " AND " +
                "p.ID = mp." + COLUMN_OPT_ID_PRODUCT +
                " AND " +
                "p.ARCHIVE = ? ";

        // Both IDs are longs, so they are concatenated into the SQL as plain numbers; only values
        // above 0 add a filter.
        if(categoryId > 0)
            sql += " AND mp." + COLUMN_OPT_ID_CATEGORY + " = " + categoryId;
        if(productId > 0)
            sql += " AND mp." + COLUMN_OPT_ID_PRODUCT + " = " + productId;

        // The base product's type is written into the SQL as a literal. With type 0 or 1 the rows
        // are sorted by category name, then by option row _ID (insertion order); with type 2 or
        // more, by link-row _ID, then by the product's ORDER_NAME.
        sql  +=
                " ORDER BY " +
                        "  " +
                        "  (CASE " +
                        "    WHEN (" + baseProduct.getType() +
                        " < 2)" +
                        "      THEN (pc." + COLUMN_CAT_NAME + ")" +
                        "    ELSE (pcp." + BaseColumns._ID +
                        ") END), " +
                        "  " +
                        "  (CASE " +
                        "    WHEN (" + baseProduct.getType() +
                        " < 2)" +
                        "      THEN (mp." + BaseColumns._ID + ")" +
                        "    ELSE (p.ORDER_NAME" +
                        ") END) ";

        Cursor cursor = myDataBase.rawQuery(sql, selectionArgs);

        if ( cursor.moveToFirst() ) {

            do {

                // on affecte soit celui de la catégory soit celui de base

                TaxGrouping tvaCode = cursor.getLong(13) > 0 ? activity.tvaCodeHelper.get(cursor.getLong(13)) : baseProduct.getTvaCode();
                KitchenLevel kitchenLevel = null;
                // A kitchen level of 0, which is the column default, leaves kitchenLevel null.
                if(cursor.getLong(14) > 0) {
                    kitchenLevel = activity.kitchenLevelHelper.get(cursor.getLong(14));
                }
                Orderable product = null;
                // A row whose resolved tax grouping is null is dropped, so the result can hold
                // fewer rows than the query returned.
                if(tvaCode != null) {
                    product = new Orderable(
                            cursor.getLong(0),
                            cursor.getInt(7),   // ID_RUBRIC
                            cursor.getString(1),
                            cursor.getString(2),
                            tvaCode,
                            cursor.getFloat(3), // price, variant
                            0,
                            false,
                            false,
                            cursor.getInt(17),
                            cursor.getString(9),
                            cursor.getInt(11),
                            cursor.getInt(15) == 1,
                            cursor.getInt(16) == 1
                    );
                    // Index 12 is the category's external ID (pc.ID), not its _ID.
                    product.setCategory(cursor.getInt(12));
                    product.setKitchenLevel(kitchenLevel);
                    variations.add(product);
                }
            } while ( cursor.moveToNext() );
        }

        cursor.close();

        return variations;
    }

    /**
     * Lists the non-archived products offered in one category, each wrapped in a FormulaProduct
     * with the option's price and tax-grouping ID, sorted by ORDER_NAME.
     */
    public ArrayList<FormulaProduct> getCategoryProducts(final long categoryId) {

        ArrayList<FormulaProduct> variations = new ArrayList<>();

        String[] selectionArgs = new String[]{ String.valueOf(categoryId), String.valueOf(0) } ;

        // The LEFT JOIN on product_gallery keeps products without an image, giving a null
        // IMAGE_LINK; a product with several gallery rows comes back once per row.
        String sql = " SELECT " +
                "p.ID, " +
                "p.N_PRODUCT, " +
                "p.A_PRODUCT, " +
                "mp." + COLUMN_OPT_PRICE + ", " +
                "pg.IMAGE_LINK, " +
                "p.PRESTATION_QUANTITY, " +
                "p.PRESTATION_DISPLAY, " +
                "p.ID_RUBRIC, " +
                "p." + ProductHelper.COLUMN_STOCK_MINIMUM + ", " +
                "p." + ProductHelper.COLUMN_EXTERNAL_ID + ", " +
                "p." + ProductHelper.COLUMN_ORDER_NAME + ", " +
                "p.TYPE, " +
                "mp." + COLUMN_OPT_ID_TVA_CODE +
                " FROM " +
                PRODUCT_CATEGORY_OPTIONS + " mp, " +
                "products p " +
                " LEFT JOIN product_gallery  pg ON p.ID = pg.ID_PRODUCT" +
                " WHERE " +
                "mp." + COLUMN_OPT_ID_CATEGORY + " = ?" +
                " AND " +
                "p.ID = mp." + COLUMN_OPT_ID_PRODUCT +
                " AND " +
                "p.ARCHIVE = ? " +
                " ORDER BY p.ORDER_NAME ";

        Cursor cursor = myDataBase.rawQuery(sql, selectionArgs);

        if ( cursor.moveToFirst() ) {

            do {

                // Built from the joined product columns: 10 is ORDER_NAME, 5 and 6 the prestation
                // quantity and display, 8 the stock minimum.
                Product aProduct = new Product(
                        cursor.getLong(0),
                        cursor.getString(1),
                        cursor.getString(2),
                        cursor.getString(10),
                        cursor.getInt(7),   // ID_RUBRIC
                        null,
                        false,
                        false,
                        false,
                        new ArrayList<ProductBarcode>(),
                        cursor.getInt(5),
                        cursor.getInt(6),
                        cursor.getInt(8),
                        cursor.getString(9),
                        cursor.getInt(11),
                        false,
                        false
                );
                // Null when the product has no gallery row.
                aProduct.setImage(cursor.getString(4));
                aProduct.setCategory(categoryId);
                variations.add(
                        new FormulaProduct(
                                -99,
                                aProduct,
                                cursor.getFloat(3),
                                0,
                                categoryId,
                                cursor.getLong(12)
                        )
                );

            } while ( cursor.moveToNext() );
        }

        cursor.close();

        return variations;
    }

    /**
     * Looks a category up by its external ID and returns null when no row matches; only the first
     * row is read if several share the ID.
     */
    public Category getCategory(long categoryId) {

        Category option = null;
        String sql = " SELECT " +
                "pc." + COLUMN_CAT_ID + ", " +
                "pc." + COLUMN_CAT_NAME + ", " +
                "pc." + COLUMN_CAT_QUANTITY + ", " +
                " pc." + COLUMN_CAT_COMPULSORY + ", " +
                " pc." + COLUMN_CAT_ID_KITCHEN_LEVEL + ", " +
                " pc." + COLUMN_CAT_AUTOMATIC +
                " FROM " +
                PRODUCT_CATEGORY + " pc " +
                " WHERE " +
                "pc." + COLUMN_CAT_ID + " = " +categoryId;


        Cursor cursor = myDataBase.rawQuery(sql, null);

        if ( cursor.moveToFirst() ) {
            // The select puts the kitchen level at index 4 and the automatic flag at 5, but the
            // constructor takes automatic before the kitchen level, hence the swapped indexes.
            option = new Category(
                    cursor.getLong(0),
                    cursor.getString(1),
                    cursor.getInt(2),
                    cursor.getInt(3) == 1,
                    cursor.getInt(5) == 1,
                    cursor.getLong(4)
            );

        }

        cursor.close();

        return option;
    }

    /**
     * Returns only categories with TYPE = 1, the same type whose options insertOption stores as
     * full product records.
     */
    public ArrayList<Category> getOptions(final boolean hasProducts) {

        ArrayList<Category> options = new ArrayList<>();

        String sql = " SELECT " +
                "pc." + COLUMN_CAT_ID + ", " +
                "pc." + COLUMN_CAT_NAME + ", " +
                "pc." + COLUMN_CAT_QUANTITY + ", " +
                " pc." + COLUMN_CAT_COMPULSORY + ", " +
                " pc." + COLUMN_CAT_ID_KITCHEN_LEVEL + ", " +
                " pc." + COLUMN_CAT_AUTOMATIC +
                " FROM " +
                PRODUCT_CATEGORY + " pc " +
                " WHERE " +
                "pc." + COLUMN_CAT_TYPE + " = 1 ";

        Cursor cursor = myDataBase.rawQuery(sql, null);

        if ( cursor.moveToFirst() ) {

            do {

                Category option = new Category(
                        cursor.getLong(0),
                        cursor.getString(1),
                        cursor.getInt(2),
                        cursor.getInt(3) == 1,
                        cursor.getInt(5) == 1,
                        cursor.getLong(4)
                );
                // When products are requested, each category runs one more query through
                // getCategoryProducts.
                if(hasProducts)
                    option.setProducts(activity.productCategoryHelper.getCategoryProducts(option.getId()));
                options.add(option);

            } while ( cursor.moveToNext() );
        }

        cursor.close();

        return options;
    }

    /**
     * Returns every category linked to the product through PRODUCT_CATEGORY_PRODUCT, in whatever
     * order SQLite yields them.
     */
    public ArrayList<Category> getCategories(long productId) {
        ArrayList<Category> options = new ArrayList<>();

        String sql = " SELECT " +
                "pc." + COLUMN_CAT_ID + ", " +
                "pc." + COLUMN_CAT_NAME + ", " +
                "pc." + COLUMN_CAT_QUANTITY + ", " +
                " pc." + COLUMN_CAT_COMPULSORY + ", " +
                " pc." + COLUMN_CAT_ID_KITCHEN_LEVEL + ", " +
                " pc." + COLUMN_CAT_AUTOMATIC +
                " FROM " +
                PRODUCT_CATEGORY + " pc, " +
                PRODUCT_CATEGORY_PRODUCT + " pcp " +
                " WHERE " +
                "pc." + COLUMN_CAT_ID + " = pcp." + COLUMN_PRO_ID_CATEGORY +
                " AND " +
                "pcp." + COLUMN_PRO_ID_PRODUCT + " = " + productId;

        Cursor cursor = myDataBase.rawQuery(sql, null);

        if ( cursor.moveToFirst() ) {

            do {

                Category option = new Category(
                        cursor.getLong(0),
                        cursor.getString(1),
                        cursor.getInt(2),
                        cursor.getInt(3) == 1,
                        cursor.getInt(5) == 1,
                        cursor.getLong(4)
                );
                options.add(option);

            } while ( cursor.moveToNext() );
        }

        cursor.close();

        return options;
    }

    /**
     * Deletes category rows by external ID; rows in PRODUCT_CATEGORY_OPTIONS are not touched.
     */
    public void remove(long id) {
        myDataBase.delete(PRODUCT_CATEGORY, COLUMN_CAT_ID + " = " + id, null);
    }

    /**
     * Empties the category and option tables; PRODUCT_CATEGORY_PRODUCT keeps its rows.
     */
    public void remove() {
        myDataBase.delete(PRODUCT_CATEGORY, null, null);             // variations
        myDataBase.delete(PRODUCT_CATEGORY_OPTIONS, null, null);     // variations options
    }

}
