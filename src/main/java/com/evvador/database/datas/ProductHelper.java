/*
 * Keeps the product catalogue in two SQLite tables, products and products_prices, creating and
 * migrating them whenever a helper is built. Imports come from JSON. insert replaces one product.
 * remove() marks every row ARCHIVE = 2 and empties prices, so a following insertFast can reinsert
 * the catalogue and delete whatever stays marked. Readers build SQL joining products with rubrics,
 * tax codes, favourites, kitchen levels or gallery images, and map cursor columns by position into
 * Orderable, Product and Price objects. Tax groups, kitchen levels, barcodes and categories are
 * fetched from the sibling helpers of the shared _MainDatabaseHelper.
 */
package com.evvador.database.datas;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.provider.BaseColumns;

import com.evvador.activities.TakeNoteActivity;
import com.evvador.database.ProductCategoryHelper;
import com.evvador.database.ProductFavoriteHelper;
import com.evvador.database.RequestManager;
import com.evvador.database._MainDatabaseHelper;
import com.evvador.datas.Category;
import com.evvador.datas.Orderable;
import com.evvador.datas.ParamQueryProduct;
import com.evvador.datas.Price;
import com.evvador.datas.Product;
import com.evvador.datas.ProductBarcode;
import com.evvador.datas.TaxGrouping;
import com.evvador.datas.account.MerchantAccount;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductHelper {
	private final SQLiteDatabase myDataBase;

	/**
	 * Owning helper; besides the database handle it supplies tvaCodeHelper, kitchenLevelHelper,
	 * barCodeHelper and productCategoryHelper for the lookups below.
	 */
	private final _MainDatabaseHelper activity;

	public static String TAG = "ProductHelper";

	//FOR SCHEMA
	public static final String PRODUCTS = "products";
	/**
	 * Product identifier taken from the imported JSON, kept apart from the autoincrement _ID key;
	 * the unique index created in initialize is on this column, which is what lets INSERT OR
	 * REPLACE in insertFast overwrite an existing product.
	 */
	public static String COLUMN_ID = "ID";
	public static String COLUMN_FREE_PRICE = "FREE_PRICE";
	public static String COLUMN_DATE = "DATE";
	public static String COLUMN_N_PRODUCT = "N_PRODUCT";
	public static String COLUMN_ORDER_NAME = "ORDER_NAME";
	public static String COLUMN_A_PRODUCT = "A_PRODUCT";
	public static String COLUMN_FAVORITE = "FAVORITE";
	/**
	 * Besides the imported value, remove() writes 2 here to mark a row for deletion; getPrices and
	 * getStocks read only ARCHIVE = 0, and getProducts excludes 2.
	 */
	public static String COLUMN_ARCHIVE = "ARCHIVE";
	public static String COLUMN_ID_RUBRIC = "ID_RUBRIC";
	public static String COLUMN_TYPE = "TYPE";
    public static String COLUMN_POINTS = "POINTS";
    public static String COLUMN_FIDELITY_POINTS = "FIDELITY_POINTS";
	/**
	 * The Java name and the stored column name differ: this flag lives in the DISPLAY column.
	 */
	public static String COLUMN_OPTIONAL_SELECTION = "DISPLAY";
	public static String COLUMN_HAS_BARCODE = "HAS_BARCODE";
    public static String COLUMN_BLOCKED = "BLOCKED";
	public static String COLUMN_PRESTATION_QUANTITY = "PRESTATION_QUANTITY";
	public static String COLUMN_PRESTATION_DISPLAY = "PRESTATION_DISPLAY";
    public static String COLUMN_STOCK_MINIMUM = "STOCK_MINIMUM";
    public static String COLUMN_EXTERNAL_ID = "EXTERNAL_ID";
    public static String COLUMN_DESCRIPTION = "DESCRIPTION";
    public static String COLUMN_ID_KITCHEN_LEVEL = "ID_KITCHEN_LEVEL";
    public static String COLUMN_SUFFIX_KITCHEN_LEVEL = "SUFFIX_KITCHEN_LEVEL";
	public static String COLUMN_ACCOUNT_ID = "ACCOUNT_ID";
	public static String COLUMN_EXPIRATION = "EXPIRATION";

    /// FOR SCHEMA

	/// PRODUCTS PRICES SCHEMA
	public static final String PRODUCTS_PRICES = "products_prices";
	/**
	 * Price rows have their own autoincrement key; a product's prices are linked by ID_PRODUCT
	 * matching the products ID column, not its _ID.
	 */
	private static final String COLUMN_PRICE_ID = "_id";
	private static final String COLUMN_PRICE_ID_SALE_METHOD = "ID_SALE_METHOD";
	private static final String COLUMN_PRICE_ID_PRODUCT = "ID_PRODUCT";
	private static final String COLUMN_PRICE_ID_TVA_CODE = "ID_TVA_CODE";
	private static final String COLUMN_PRICE_ID_PRICE_PERIOD = "ID_PRICE_PERIOD";
	private static final String COLUMN_PRICE = "PRICE";
	/**
	 * Added by migration with default 1, so price rows stored before the column existed count as
	 * for sale.
	 */
	private static final String COLUMN_PRICE_FOR_SALE = "FOR_SALE";
	/// PRODUCTS PRICES SCHEMA

    /// CATEGORY

    public static String COLUMN_CAT_ID = "ID";
    public static String COLUMN_CAT_ID_MENU = "ID_MENU";
    public static String COLUMN_CAT_NAME = "NAME";
    public static String COLUMN_CAT_QUANTITY = "QUANTITY";
    public static String COLUMN_CAT_COMPULSORY = "COMPULSORY";
    public static String COLUMN_CAT_TYPE = "TYPE";


    public static String[] COLUMNS_CAT = {
            COLUMN_CAT_ID,
            COLUMN_CAT_ID_MENU,
            COLUMN_CAT_NAME,
            COLUMN_CAT_QUANTITY,
            COLUMN_CAT_COMPULSORY,
            COLUMN_CAT_TYPE
    };

	/**
	 * Schema setup runs at once, so the given helper must already hold an open database handle.
	 */
	public ProductHelper(_MainDatabaseHelper activity) {
        this.myDataBase = activity.myDataBase;
        this.activity = activity;
		initialize();
	}


	/**
	 * Safe to rerun: each CREATE TABLE or CREATE INDEX throws SQLException once the object exists,
	 * which is logged and ignored, so an existing database only gains the columns it lacks.
	 */
	private void initialize(){

		try {
			// Base column set only; the later columns come from the ALTER statements below, so a
			// fresh install and an upgraded database end with the same schema.
			String sql = " CREATE TABLE " + PRODUCTS + " (" +
					BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
					COLUMN_ID + " INTEGER, " +
					COLUMN_FREE_PRICE + " INTEGER, " +
					COLUMN_DATE + " TEXT, " +
					COLUMN_N_PRODUCT + " TEXT, " +
					COLUMN_A_PRODUCT + " TEXT, " +
					COLUMN_FAVORITE + " INTEGER, " +
					COLUMN_ARCHIVE + " INTEGER, " +
					COLUMN_ID_RUBRIC + " INTEGER, " +
					COLUMN_HAS_BARCODE + " INTEGER, " +
					COLUMN_PRESTATION_QUANTITY + " INTEGER, " +
					COLUMN_PRESTATION_DISPLAY + " INTEGER, " +
					COLUMN_TYPE + " INTEGER) ";
			this.myDataBase.execSQL(sql);
		} catch (SQLException e) {
			// An existing table lands here; logging and carrying on lets the migrations below
			// still run.
			Debug.e(TAG, "SQLException", e);
		}

		// Each ALTER runs on its own, so one that throws (column already present) does not
		// skip the later ones.
		_MainDatabaseHelper.execEach(this.myDataBase,
				" ALTER TABLE " + PRODUCTS + " ADD COLUMN " + COLUMN_EXPIRATION + " INTEGER DEFAULT 0",
				" ALTER TABLE " + PRODUCTS + " ADD COLUMN " + COLUMN_BLOCKED + " INTEGER DEFAULT 0",
				" ALTER TABLE " + PRODUCTS + " ADD COLUMN " + COLUMN_OPTIONAL_SELECTION + " INTEGER DEFAULT 0",
				" ALTER TABLE " + PRODUCTS + " ADD COLUMN " + COLUMN_POINTS + " TEXT",
				" ALTER TABLE " + PRODUCTS + " ADD COLUMN " + COLUMN_FIDELITY_POINTS + " TEXT",
				" ALTER TABLE " + PRODUCTS + " ADD COLUMN " + COLUMN_SUFFIX_KITCHEN_LEVEL + " TEXT",
				" ALTER TABLE " + PRODUCTS + " ADD COLUMN " + COLUMN_ID_KITCHEN_LEVEL + " INTEGER",
				" ALTER TABLE " + PRODUCTS + " ADD COLUMN " + COLUMN_DESCRIPTION + " TEXT",
				" ALTER TABLE " + PRODUCTS + " ADD COLUMN " + COLUMN_ORDER_NAME + " TEXT",
				" ALTER TABLE " + PRODUCTS + " ADD COLUMN " + COLUMN_EXTERNAL_ID + " TEXT",
				" ALTER TABLE " + PRODUCTS + " ADD COLUMN " + COLUMN_STOCK_MINIMUM + " REAL",
				" ALTER TABLE " + PRODUCTS + " ADD COLUMN " + COLUMN_ACCOUNT_ID + " INTEGER");


        try {
            // Created without FOR_SALE and ID_PRICE_PERIOD; both are added by the migrations below
            // for fresh and old databases alike.
            String sql = " CREATE TABLE " + PRODUCTS_PRICES + " (" +
                COLUMN_PRICE_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                COLUMN_PRICE_ID_PRODUCT + " INTEGER, " +
                COLUMN_PRICE_ID_SALE_METHOD + " INTEGER, " +
                COLUMN_PRICE_ID_TVA_CODE + " INTEGER, " +
                COLUMN_PRICE + " REAL) ";
            this.myDataBase.execSQL(sql);
        } catch (SQLException e) {
            Debug.e(TAG, "SQLException", e);
        }

        // Each price ALTER runs on its own, so ID_PRICE_PERIOD is still added when FOR_SALE
        // already exists.
        _MainDatabaseHelper.execEach(this.myDataBase,
                " ALTER TABLE " + PRODUCTS_PRICES + " ADD COLUMN " + COLUMN_PRICE_FOR_SALE + " INTEGER DEFAULT 1 ",
                " ALTER TABLE " + PRODUCTS_PRICES + " ADD COLUMN " + COLUMN_PRICE_ID_PRICE_PERIOD + " INTEGER DEFAULT 0 ");

		try {
			// Makes ID unique among products, so the INSERT OR REPLACE in insertFast replaces the
			// stored row for an ID instead of adding a second one.
			this.myDataBase.execSQL(" CREATE UNIQUE INDEX idx_id_product ON " + PRODUCTS + " (" + COLUMN_ID + "); ");
		} catch (SQLException e) {
			Debug.e(TAG, "SQLException", e);
		}
	}

    /**
     * -99 for product and account turns both filters off: the private overload filters by product
     * only when productID > 0 and by account only when accountID >= 0.
     */
    public ArrayList<Orderable> getPrices(long rubricID, long saleMethodID, boolean scanMode) {
        return getPrices(rubricID, saleMethodID, -99L, -99L, scanMode);
    }

	/**
	 * Rubric -1 skips the rubric filter; the first matching row is returned, and an empty result
	 * turns the IndexOutOfBoundsException from get(0) into null.
	 */
	public Orderable getOrderableByAccountID(long accountID, long saleMethodID) {
        try {
            return getPrices(-1L, saleMethodID, -99L, accountID, false).get(0);
        } catch (IndexOutOfBoundsException e) {
            return null;
        }
	}

	/**
	 * Same single-row pattern filtered by product ID; no ORDER BY is set for a product lookup, so
	 * when several price rows match, the first row the query yields is returned.
	 */
	public Orderable getOrderable(long saleMethodID, long productID) {
        try {
            return getPrices(-1L, saleMethodID, productID, -99L, false).get(0);
        } catch (IndexOutOfBoundsException e) {
            return null;
        }
	}

	/**
	 * Lists each non-archived product with no price or tax: the SELECT puts a literal 0 in the
	 * price slot and null is passed for the tax group.
	 */
	public ArrayList<Orderable> getStocks(){
        ArrayList<Orderable> results = new ArrayList<>();
		// GROUP BY p.ID keeps one row per product; cursor column 4 is the literal 0 used as price,
		// 10 the rubric's DECIMALS, 12 the stock minimum, 13 the external ID and 14 the type.
		String query = " SELECT p.ID, p.N_PRODUCT, p.A_PRODUCT, p.ID_RUBRIC, " +
                " 0, r.ID_TVA_CODE, 0, p.ID, p.FREE_PRICE, p.TYPE," +
                " \tr.DECIMALS, r.HEXA_COLOR, p."+COLUMN_STOCK_MINIMUM+", p."+COLUMN_EXTERNAL_ID+", p.TYPE " +
                " FROM  rubrics r, " + PRODUCTS + " p " +
				" WHERE r.ID = " + ProductHelper.COLUMN_ID_RUBRIC + " " +
				" AND p." + COLUMN_ARCHIVE + " = 0 " +
				" GROUP BY p." + ProductHelper.COLUMN_ID + " " +
				" ORDER BY A_RUBRIC, " + ProductHelper.COLUMN_ORDER_NAME + " ";

        Cursor c = this.myDataBase.rawQuery(query, null);
        if (c.moveToFirst()) {
            do {
                results.add(new Orderable(
                        c.getLong(0),
                        c.getLong(3),
                        c.getString(1),
                        c.getString(2),
                        null,
                        c.getFloat(4),
                        c.getInt(10),
						false,
						false,
                        c.getInt(12),
                        c.getString(13),
                        c.getInt(14),
						false,
						false
                ));
            } while (c.moveToNext());
        }

        c.close();
		return results;
	}

	/**
	 * Shared query behind the public Orderable lookups. Sentinels: rubricID -1 means any rubric,
	 * saleMethodID <= 0 any sale method, productID <= 0 any product, accountID < 0 any account.
	 * Each row becomes an Orderable carrying its price, resolved tax group and kitchen level.
	 */
	private ArrayList<Orderable> getPrices(long rubricID, long saleMethodID, long productID, long accountID, boolean scanMode){
        // Read once per call; points are copied onto the results only when the merchant has this
        // option.
        boolean fidelityActive = MerchantAccount.Companion.getInstance().hasOption("FIDELITY_GESTION");
		Debug.d(TAG, "getPrices() is called");
		Debug.d(TAG, "rubricID = "+rubricID);
		Debug.d(TAG, "saleMethodID = "+saleMethodID);
		Debug.d(TAG, "productId = "+productID);
		Debug.d(TAG, "accountId = "+accountID);
		Debug.d(TAG, "scanMode = "+scanMode);

		RequestManager requestManager = new RequestManager("SELECT");

        // Column order fixes the cursor indices read below (0 ID, 5 price tax code, 6 price, 7
        // rubric tax code, 8 favourite, 21 kitchen level, 24 price period, 25 optional selection,
        // 26 blocked); adding or removing a column shifts every later index.
        requestManager.addColumn(" p."+COLUMN_ID+" ");
		requestManager.addColumn(" p."+COLUMN_N_PRODUCT);
		requestManager.addColumn(" p."+COLUMN_A_PRODUCT);
		requestManager.addColumn(" p."+COLUMN_ID_RUBRIC);
		requestManager.addColumn(" pp."+COLUMN_PRICE_ID_SALE_METHOD);
        requestManager.addColumn(" pp."+COLUMN_PRICE_ID_TVA_CODE);
		requestManager.addColumn(" pp."+COLUMN_PRICE);
		requestManager.addColumn(" r.ID_TVA_CODE");
		requestManager.addColumn(" pf."+ProductFavoriteHelper.COLUMN_FAVORITE);
		requestManager.addColumn(" 1 ");
		requestManager.addColumn(" p." + COLUMN_FREE_PRICE);
		requestManager.addColumn(" p." + COLUMN_TYPE);
		requestManager.addColumn(" r.DECIMALS");
		requestManager.addColumn(" r.HEXA_COLOR");
		requestManager.addColumn(" p." + ProductHelper.COLUMN_PRESTATION_QUANTITY);
		requestManager.addColumn(" p." + ProductHelper.COLUMN_PRESTATION_DISPLAY);
		requestManager.addColumn(" r.EXCLUDED");
        requestManager.addColumn(" p." + ProductHelper.COLUMN_STOCK_MINIMUM);
		requestManager.addColumn(" p." + ProductHelper.COLUMN_EXTERNAL_ID);
		requestManager.addColumn(" p." + ProductHelper.COLUMN_TYPE);
		requestManager.addColumn(" p." + ProductHelper.COLUMN_DESCRIPTION);
        // A product kitchen level of 0 falls back to the rubric's level; the alias
        // pid_kitchen_level is what the kitchen_levels_v2 join and cursor index 21 use.
        requestManager.addColumn(" (CASE WHEN p." + ProductHelper.COLUMN_ID_KITCHEN_LEVEL + " = 0 THEN r." + ProductHelper.COLUMN_ID_KITCHEN_LEVEL + " ELSE p." + ProductHelper.COLUMN_ID_KITCHEN_LEVEL + " END) pid_kitchen_level ");
        requestManager.addColumn(" p." + ProductHelper.COLUMN_POINTS);
        requestManager.addColumn(" p." + ProductHelper.COLUMN_FIDELITY_POINTS);
		requestManager.addColumn(" pp." + ProductHelper.COLUMN_PRICE_ID_PRICE_PERIOD);
		requestManager.addColumn(" p." + ProductHelper.COLUMN_OPTIONAL_SELECTION);
        requestManager.addColumn(" p." + ProductHelper.COLUMN_BLOCKED);

		// With a sale method, the price table is an inner join filtered below, so only products
		// priced for that method appear. Without one it is left-joined, so products with no price
		// rows still come back with a null price.
		if(saleMethodID > 0) {
			requestManager.addTable(PRODUCTS_PRICES+" pp");
        } else {
			requestManager.setLeftJoin(" LEFT JOIN " +
					" " + PRODUCTS_PRICES+" pp ON p.ID" +
					" = pp.ID_PRODUCT ");
        }

		requestManager.addTable("tva_codes tc");
		requestManager.addTable("rubrics r");
        requestManager.addTable(PRODUCTS + " p");

		requestManager.setLeftJoin(" LEFT JOIN " +
				" " + ProductFavoriteHelper.TABLE +" pf ON pf.ID " +
				"= p." + ProductHelper.COLUMN_ID);

		requestManager.setLeftJoin(" LEFT JOIN " +
				" kitchen_levels_v2 kl ON kl.ID " +
				"= pid_kitchen_level");


		if(productID > 0)
            requestManager.addWhere(" p.ID = ".concat(String.valueOf(productID)));

        if(saleMethodID > 0) {
            requestManager.addWhere(" pp.ID_SALE_METHOD = " + saleMethodID);
			// Prices flagged as not for sale are left out for the chosen sale method.
			requestManager.addWhere(" pp.FOR_SALE = 1 ");
            requestManager.addWhere(" p.ID = pp.ID_PRODUCT ");
        }

        requestManager.addWhere(" r.ID = p.ID_RUBRIC");
		// Picks the tax-code row to join: the price's own code when it is positive, otherwise the
		// rubric's. With no price row, pp.ID_TVA_CODE is null, the test is not true and the
		// rubric's code is used.
		requestManager.addWhere(" (CASE WHEN pp.ID_TVA_CODE > 0 THEN tc.ID = pp.ID_TVA_CODE ELSE tc.ID = r.ID_TVA_CODE END)");
		requestManager.addWhere(" p.ARCHIVE = 0 ");
		requestManager.addWhere(" r.ARCHIVE = 0 ");

        // 0 is a valid account filter; only negative values, such as the -99 most callers pass,
        // disable it.
        if(accountID >= 0)
			requestManager.addWhere(" p.ACCOUNT_ID = "+accountID);

		// Scan mode keeps only rows whose HAS_BARCODE is 0, the value insertFast writes for every
		// product it stores.
		if(scanMode)
			requestManager.addWhere(" p.HAS_BARCODE = 0 ");

		// -1 is the only value that disables the rubric filter; any other negative number is used
		// as a filter value.
		if(rubricID != -1) {
            requestManager.addWhere(" ID_RUBRIC = " + rubricID);
        }
		// Without a sale method, the left join can give a product several price rows; grouping
		// keeps one row per product, and SQLite chooses which price row fills the pp columns.
		if(saleMethodID <= 0)
            requestManager.setGroupBy(" p.ID ");

		// Single-product lookups skip ordering; lists sort by rubric, then favourites first, then
		// order name, with higher price-period IDs ahead of lower ones.
		if(productID <= 0) {
            requestManager.setOrderby(" r.A_RUBRIC, pf." + ProductFavoriteHelper.COLUMN_FAVORITE + " DESC, p." + ProductHelper.COLUMN_ORDER_NAME + ", pp." + ProductHelper.COLUMN_PRICE_ID_PRICE_PERIOD + " DESC ");
		}

		ArrayList<Orderable> prices = new ArrayList<>();

        Debug.d(TAG, "buildQuery / "+requestManager.buildQuery());

		Cursor c = this.myDataBase.rawQuery(requestManager.buildQuery(), null);

		Debug.d(TAG, "c / "+c.getCount());

		if (c.moveToFirst()) {
			do {
                // the price's own tax code, or the rubric's when the price has none
                TaxGrouping tvaCMode = activity.tvaCodeHelper.get(c.getLong(c.getLong(5) > 0 ? 5 : 7));

				// Arguments come from cursor columns 0 ID, 3 rubric, 1 and 2 names, the tax group,
				// 6 price, 12 rubric decimals, then 10 free price, 16 rubric EXCLUDED, 17 stock
				// minimum, 18 external ID, 19 type, 25 optional selection and 26 blocked; a flag
				// is true only when its column holds exactly 1.
				Orderable p = new Orderable(
						c.getLong(0),
						c.getLong(3),
						c.getString(1),
						c.getString(2),
						tvaCMode,
						c.getFloat(6),
						c.getInt(12),
                        c.getInt(10)==1,
						c.getInt(16)==1,
                        c.getInt(17),
                        c.getString(18),
						c.getInt(19),
						c.getInt(25)==1,
						c.getInt(26)==1
				);

                p.setPrestationQuantity(c.getInt(14));
                p.setPrestationDisplay(c.getInt(15));
                // Column 8 comes from the favourites left join, so a product missing from that
                // table reads 0 and is not a favourite.
                p.setFavorite(c.getInt(8) == 1);
				p.setDescription(c.getString(20));
				p.setIdPricePeriod(c.getLong(24));

                if (fidelityActive) {
                    p.setPoints(c.getFloat(22));
                    p.setFidelityPoints(c.getFloat(23));
                }

                // A resolved level ID of 0 or less, including the 0 a NULL column reads as, leaves
                // the product without a kitchen level instead of looking one up.
                if(c.getLong(21) > 0)
					p.setKitchenLevel(activity.kitchenLevelHelper.get(c.getLong(21)));
                else
                    p.setKitchenLevel(null);



				// Sets a static flag on TakeNoteActivity as soon as any row read is a favourite;
				// this method never sets it back to false.
				if(c.getInt(8) == 1)
                    TakeNoteActivity.HAS_FAVORITES = true;

				// Rows whose Orderable ends up with no tax code are left out of the result.
				if(p.getTvaCode() != null)
					prices.add(p);

			} while (c.moveToNext());
		}

		c.close();

		Debug.d(TAG, "buildQuery end");

		return prices;
	}

	/**
	 * Catalogue listing driven by ParamQueryProduct. Each numeric filter applies only when its
	 * value is above -1, and the search text is bound as a parameter. Every returned row triggers
	 * two more lookups, for its prices and its barcodes.
	 */
	public List<Product> getProducts(ParamQueryProduct p) {
		List<Product> products = new ArrayList<>();

        // Cursor indices: 0 ID, 1 and 2 names, 3 rubric, 4 ARCHIVE, 5 favourite from the left
        // join, 6 ID again, 7 FREE_PRICE, 8 TYPE, 9 and 10 prestation fields, 11 stock minimum, 12
        // external ID, 13 order name, 14 to 16 points, fidelity points and expiration. ARCHIVE < 2
        // hides rows marked by remove().
        String query = " SELECT p." + COLUMN_ID + ", p." + COLUMN_N_PRODUCT + ", p." + COLUMN_A_PRODUCT +", p." + COLUMN_ID_RUBRIC + ", " +
				"p." + COLUMN_ARCHIVE + ", pf.FAVORITE, p." + ProductHelper.COLUMN_ID + ", " +
                " \tp." + COLUMN_FREE_PRICE + ", p." + COLUMN_TYPE + ", p." + COLUMN_PRESTATION_QUANTITY + ", p." + COLUMN_PRESTATION_DISPLAY + ", p." + COLUMN_STOCK_MINIMUM +", p." + COLUMN_EXTERNAL_ID +", p." + COLUMN_ORDER_NAME +
				" \t,p." + COLUMN_POINTS+" , p." + COLUMN_FIDELITY_POINTS+" , p." + COLUMN_EXPIRATION+" " +
                " FROM rubrics r, " + PRODUCTS + " p " +
				" LEFT JOIN " + ProductFavoriteHelper.TABLE + " pf ON pf.ID = p." + ProductHelper.COLUMN_ID + " " +
                " WHERE r.ID = p." + ProductHelper.COLUMN_ID_RUBRIC + " " +
                " AND p." + COLUMN_ARCHIVE + " < 2 ";

		if(p.getProductArchived() > -1)
			query += " AND p." + COLUMN_ARCHIVE + " = "+p.getProductArchived();

		if(p.getRubric() > -1)
			query += " AND p." + COLUMN_ID_RUBRIC + " = "+p.getRubric();

		// Sale-method filtering splices two left joins in front of the first WHERE. Because sm.ID
		// is then required in the WHERE, the joins behave as inner joins and keep only products
		// with a for-sale price for that method.
		if(p.getSaleMethod() > -1)
            query = query.replaceFirst("WHERE", " LEFT join products_prices pp on pp.ID_PRODUCT = p.ID LEFT join sale_methods sm ON pp.FOR_SALE = 1 AND pp.ID_SALE_METHOD = sm.ID WHERE ")+
                    " AND sm.ID = "+p.getSaleMethod();

		if(p.getTypeProductOption() > -1)
			query += " AND p." + COLUMN_TYPE + " = "+p.getTypeProductOption();

		String[] selectionArgs = null;
		// Blank or whitespace-only text adds no condition; otherwise the trimmed text matches
		// anywhere in A_PRODUCT, so "cof" becomes the bound pattern %cof%.
		if (p.getSearch() != null && !p.getSearch().trim().isEmpty()) {
			query += " AND p." + COLUMN_A_PRODUCT + " LIKE ? ";
			selectionArgs = new String[]{"%" + p.getSearch().trim() + "%"};
		}

		query += " ORDER BY r.N_RUBRIC, p." + ProductHelper.COLUMN_ORDER_NAME;

        // Element 0 is the offset and element 1 the row count: {20, 10} adds LIMIT 20 , 10,
        // returning rows 21 to 30. A negative count disables paging.
        if (p.getArrayLimit() != null && p.getArrayLimit().length > 0 && p.getArrayLimit()[1] >= 0)
			query += " LIMIT " + p.getArrayLimit()[0] + " , " + p.getArrayLimit()[1];

		Debug.d(TAG, "buildQuery / "+query);
        Cursor c = this.myDataBase.rawQuery(query, selectionArgs);

		if (c.moveToFirst()) {
			do {
				// Each row costs two extra queries, getPrices(id) and barCodeHelper.get(id). The
				// last two boolean arguments are always false in this listing, whereas
				// getBySelection reads them from OPTIONAL_SELECTION and BLOCKED.
				Product product = new Product(
                        c.getLong(0),
                        c.getString(1),
                        c.getString(2),
                        c.getString(13),
						c.getLong(3),
						getPrices(c.getLong(0)),
						c.getInt(4)==1,
						c.getInt(5)==1,
                        c.getInt(7)==1,
						this.activity.barCodeHelper.get(c.getLong(0)),
                        c.getInt(9),
						c.getInt(10),
						c.getInt(11),
						c.getString(12),
						c.getInt(8),
						false,
						false
				);

				product.setImage(c.getString(6));
                product.setPoints(c.getFloat(14));
                product.setFidelityPoints(c.getFloat(15));
                product.setExpiration(c.getInt(16));
				products.add(product);
			} while (c.moveToNext());
		}

		c.close();

		return products;
	}

	/**
	 * Returns every price row of one product, sorted by sale method. Each tax group carries only
	 * its ID, without the tvaCodeHelper lookup the Orderable path does. The join with products
	 * yields nothing for an ID no longer in the products table.
	 */
	public ArrayList<Price> getPrices(long productId) {

		String[] selectionArgs = new String[1];
		selectionArgs[0] = String.valueOf(productId);

        ArrayList<Price> prices = new ArrayList<>();

        String query = " SELECT pp."+COLUMN_PRICE_ID_SALE_METHOD+", pp." + COLUMN_PRICE_ID_TVA_CODE +
                ", pp."+ COLUMN_PRICE+", pp."+ COLUMN_PRICE_ID_PRICE_PERIOD +", pp."+ COLUMN_PRICE_FOR_SALE +" " +
                " FROM " + PRODUCTS_PRICES + " pp, " + PRODUCTS + " p " +
				" WHERE  pp." + COLUMN_PRICE_ID_PRODUCT + " = ? " +
				" AND p." + COLUMN_ID + " = pp." + COLUMN_PRICE_ID_PRODUCT + " " +
				" ORDER BY pp." + COLUMN_PRICE_ID_SALE_METHOD;

        Cursor c = this.myDataBase.rawQuery(query, selectionArgs);

        if (c.moveToFirst()) {
			do {

				Price price = new Price(
						c.getFloat(2),
						c.getLong(0),
						c.getLong(3),
                        new TaxGrouping(
                                c.getLong(1)
                        ),
						c.getInt(4) == 1
				);

				prices.add(price);
			} while (c.moveToNext());
		}

		c.close();

		return prices;
	}

	/**
	 * Counts rows in the rubric whatever their ARCHIVE value, so archived products and rows marked
	 * 2 are included.
	 */
	public int getProductCount(long rubricId) {
        String[] returnColumn = new String[1];
		returnColumn[0] = COLUMN_ID;

        String selection = COLUMN_ID_RUBRIC + " = ?";

		String[] selectionArgs = new String[1];
        selectionArgs[0] = String.valueOf(rubricId);

		Cursor c = this.myDataBase.query(PRODUCTS, returnColumn, selection, selectionArgs, null, null, null);

		int count = c.getCount();

		c.close();

		return count;
	}

	/**
	 * Replaces one product from a JSON object: delete its row and prices, reinsert it through
	 * insertFast, then swap its barcode variations. Any exception is logged and swallowed, so a
	 * failure partway leaves the earlier steps applied, for instance a product removed but not
	 * reinserted.
	 */
	public void insert(JSONObject json){

        try {

            // The delete is needed because insertFast only adds price rows; without it, the
            // product's old prices would stay next to the new ones.
            MyApplication.getInstance().getDatabase().productHelper.remove(json.getLong("id"));

			JSONArray jsonArray = new JSONArray();
			jsonArray.put(json);
			MyApplication.getInstance().getDatabase().productHelper.insertFast(jsonArray);

            // UPDATE BARCODE VARIATIONS
            MyApplication.getInstance().getDatabase().barCodeHelper.remove(json.getLong("id"));

            // A missing barcode_variations array throws after the product is stored, leaving it
            // with no barcodes, since they were just removed.
            MyApplication.getInstance().getDatabase().barCodeHelper.insertAll(json.getJSONArray("barcode_variations"));

        } catch (Exception e) {
            Debug.e(TAG, "Exception "+e.getMessage());
        }

	}

	public void remove(long productId){
        String[] selectionArgs = new String[1];
        selectionArgs[0] = String.valueOf(productId);
        this.myDataBase.delete(PRODUCTS, COLUMN_ID + " = ?", selectionArgs);
        this.myDataBase.delete(PRODUCTS_PRICES, COLUMN_PRICE_ID_PRODUCT + " = ?", selectionArgs);
	}

    /**
     * The argument is placed verbatim inside IN ( ), so it must be a comma-separated list of IDs
     * such as "4,7,9".
     */
    public void remove(String ids_to_replace){
        this.myDataBase.delete(PRODUCTS, COLUMN_ID + " IN (" + ids_to_replace + ") ", null);
        this.myDataBase.delete(PRODUCTS_PRICES, COLUMN_PRICE_ID_PRODUCT + " IN (" + ids_to_replace + ") ",null);
    }

    /**
     * Bulk import in one transaction: for each JSON product, write its price rows and category
     * links, then upsert its product row while keeping the stored favourite flag. Prices are only
     * inserted here, so existing ones must be cleared beforehand, as insert() does through
     * remove(long) and a full sync does through remove().
     */
    public void insertFast(JSONArray productArray){


		// FAVORITE is filled inside COALESCE: the subquery reads the current row's FAVORITE before
		// replacement, so a favourite survives re-import and a new product gets 0. There are 23
		// placeholders for 23 columns: 1 to 7, 8 for the subquery's ID, then 9 to 23.
		String sql = " INSERT OR REPLACE INTO " + ProductHelper.PRODUCTS + " ( "+COLUMN_TYPE +", " +
                ProductHelper.COLUMN_FREE_PRICE +
                ", " + ProductHelper.COLUMN_ID +
                ", " + ProductHelper.COLUMN_N_PRODUCT +
                ", " + ProductHelper.COLUMN_A_PRODUCT +
                ", " + ProductHelper.COLUMN_ID_RUBRIC +
                ", " + ProductHelper.COLUMN_ARCHIVE +
                ", " + ProductHelper.COLUMN_FAVORITE +
                ", " + ProductHelper.COLUMN_PRESTATION_QUANTITY +
                ", " + ProductHelper.COLUMN_PRESTATION_DISPLAY +
                ", " + ProductHelper.COLUMN_HAS_BARCODE +
                ", " + ProductHelper.COLUMN_ACCOUNT_ID +
                ", " + ProductHelper.COLUMN_STOCK_MINIMUM +
                ", " + ProductHelper.COLUMN_EXTERNAL_ID +
                ", " + ProductHelper.COLUMN_ORDER_NAME +
                ", " + ProductHelper.COLUMN_DESCRIPTION +
                ", " + ProductHelper.COLUMN_ID_KITCHEN_LEVEL +
                ", " + ProductHelper.COLUMN_SUFFIX_KITCHEN_LEVEL +
                ", " + ProductHelper.COLUMN_POINTS +
                ", " + ProductHelper.COLUMN_FIDELITY_POINTS +
                ", " + ProductHelper.COLUMN_OPTIONAL_SELECTION +
				", " + ProductHelper.COLUMN_BLOCKED +
				", " + ProductHelper.COLUMN_EXPIRATION +
                ")" +
				"  " +
                "VALUES (?,?,?,?,?,?,?,COALESCE(" +
                "(SELECT FAVORITE" +
                " FROM "+ProductHelper.PRODUCTS+" WHERE "+COLUMN_ID+" = ?)" +
                ",0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

        String sql_pc =
                " INSERT INTO " + ProductCategoryHelper.PRODUCT_CATEGORY_PRODUCT +
                        " (ID_PRODUCT, ID_CATEGORY)" +
                        " VALUES (?,?)";

        // Every insert of the batch shares this transaction, committed once after the loop.
        this.myDataBase.beginTransactionNonExclusive();





        // Compiled once and reused for every product and price, with clearBindings after each
        // execute so no value carries over to the next row.
        SQLiteStatement stmt = this.myDataBase.compileStatement(sql);
        SQLiteStatement price_stmt = this.myDataBase.compileStatement(" " +
				"INSERT INTO " + ProductHelper.PRODUCTS_PRICES + " " +
				"(" + ProductHelper.COLUMN_PRICE_ID_PRODUCT + ", " + ProductHelper.COLUMN_PRICE_ID_SALE_METHOD + ", " + ProductHelper.COLUMN_PRICE_ID_TVA_CODE + ", " + ProductHelper.COLUMN_PRICE_ID_PRICE_PERIOD + ", " + ProductHelper.COLUMN_PRICE + ", " + ProductHelper.COLUMN_PRICE_FOR_SALE + ") " +
				"VALUES (?,?,?,?,?,?)");
        SQLiteStatement category_stmt = this.myDataBase.compileStatement(sql_pc);

        for (int i = 0; i < productArray.length(); i++) {

			try {
				String item = productArray.get(i).toString();
				JSONObject json = new JSONObject(item);

				Product product = new Product(json);

                // Category links are deleted per product before the new ones are inserted, so
                // re-importing a product does not duplicate links.
                this.myDataBase.delete(ProductCategoryHelper.PRODUCT_CATEGORY_PRODUCT, ProductCategoryHelper.COLUMN_PRO_ID_PRODUCT + " = " + product.getId(), null);

                JSONArray price_array = json.getJSONArray("prices");

				for (int j = 0; j < price_array.length(); j++) {

					String price_item = price_array.get(j).toString();

					JSONObject price_json = new JSONObject(price_item);

					Price price = new Price(price_json);

					price_stmt.bindLong(1, product.getId());
					price_stmt.bindLong(2, price.getSaleMethod());
					// The stored tax code is the price's own; a value of 0 makes getPrices fall
					// back to the rubric's tax code.
					price_stmt.bindLong(3, price.getTvaCode().getId());
					price_stmt.bindLong(4, price.getIdPricePeriod());
					price_stmt.bindDouble(5, price.getPrice());
					// FOR_SALE is bound as 1.0 or 0.0; the column's INTEGER affinity stores these
					// as 1 and 0, which the FOR_SALE = 1 filters compare against.
					price_stmt.bindDouble(6, price.isForSale() ? 1.0 : 0.0);
					price_stmt.execute();
					price_stmt.clearBindings();

				}

                JSONArray category_array = json.getJSONArray("categories");

                for (int j = 0; j < category_array.length(); j++) {
                    category_stmt.bindLong(1, product.getId());
                    category_stmt.bindLong(2, category_array.getJSONObject(j).getLong("id"));
                    category_stmt.execute();
                    category_stmt.clearBindings();
                }

				stmt.bindLong(1, product.getType());
				stmt.bindLong(2, product.isFreePrice() ? 1 : 0);
				stmt.bindLong(3, product.getId());
				stmt.bindString(4, product.getName());
				stmt.bindString(5, product.getShortName());
				stmt.bindLong(6, product.getRubric());
				// ARCHIVE takes the incoming value, which clears the mark of 2 left by remove()
				// unless the product itself carries 2.
				stmt.bindLong(7, product.getArchived());
				stmt.bindLong(8, product.getId());
				stmt.bindLong(9, product.getPrestationQuantity());
				stmt.bindLong(10, product.getPrestationDisplay());
				// HAS_BARCODE is always written as 0 and DESCRIPTION (bind 16) as an empty string,
				// whatever the JSON holds.
				stmt.bindLong(11, 0);
				stmt.bindLong(12, product.getAccountId());
				stmt.bindLong(13, product.getMinimumStock());
				stmt.bindString(14, product.getExternalID());
				stmt.bindString(15, product.getOrderName());
				stmt.bindString(16, "");
				stmt.bindLong(17, product.getId_kitchen_level());
				stmt.bindString(18, product.getKitchenSuffix());
                // Points are stored as the text of the float, so 2.5f becomes "2.5"; readers get
                // them back with getFloat.
                stmt.bindString(19, String.valueOf(product.getPoints()));
                stmt.bindString(20, String.valueOf(product.getFidelityPoints()));
				stmt.bindLong(21, product.isOptionalSelection() ? 1 : 0);
				stmt.bindLong(22, product.isBlocked() ? 1 : 0);
				stmt.bindLong(23, product.getExpiration());
				stmt.execute();
				stmt.clearBindings();

			} catch (JSONException e) {
				// Only JSON errors are caught per item, so a bad product is skipped, but
				// statements already run for it, such as its prices, stay in the transaction.
				Debug.e(TAG, "JSONException", e);
			}

		}

		this.myDataBase.setTransactionSuccessful();
        this.myDataBase.endTransaction();

        // Runs after the commit: any row still marked 2 is deleted, that is, one remove() marked
        // and this batch did not replace. So after remove(), products missing from the batch
        // disappear here.
        this.myDataBase.delete(ProductHelper.PRODUCTS, "ARCHIVE = 2", null);
	}

	/**
	 * First half of a full sync: mark every product ARCHIVE = 2 and drop every price, so
	 * insertFast can reinsert the catalogue and then delete what stayed marked. Until then, marked
	 * products are hidden from the listing queries.
	 */
	public void remove(){
		ContentValues args = new ContentValues();
		args.put(COLUMN_ARCHIVE, 2);

        this.myDataBase.update(PRODUCTS, args, null, null);

        this.myDataBase.delete(PRODUCTS_PRICES, null, null);
	}

    /**
     * Looks up by imported ID, bound as a parameter; returns null when no row matches.
     */
    public Product get(long id, boolean withDependencies) {
        String[] selectionArgs = new String[1];
        selectionArgs[0] = String.valueOf(id);
        return getBySelection("ID = ?", selectionArgs, withDependencies);
    }

    /**
     * Resolves the barcode to a product ID first, then loads that product; returns null when the
     * barcode is unknown.
     */
    public Product get(String barcode, boolean withDependencies) {

		ProductBarcode productBarcode = this.activity.barCodeHelper.getProduct(barcode);

		if(productBarcode != null)
            return getBySelection(" ID = "+productBarcode.getIdProduct(), null, withDependencies);

        return null;
    }

	/**
	 * Loads one product whether archived or not, since no ARCHIVE condition is added. The gallery
	 * left join can give several rows; only the first is read. With dependencies, prices,
	 * categories and each category's products are loaded too, one extra query per category.
	 */
	private Product getBySelection(String selection, String[] selectionArgs, boolean withDependencies) {

        RequestManager query = new RequestManager("SELECT");

        // Cursor indices: 0 ID, 1 and 2 names, 3 rubric, 4 ARCHIVE, 5 FAVORITE from the product
        // row itself, 6 TYPE, 7 IMAGE_LINK, 8 and 9 prestation fields, 10 FREE_PRICE, 11
        // ACCOUNT_ID, 12 stock minimum, 13 external ID, 14 order name, 15 kitchen suffix, 16
        // kitchen level ID, 17 and 18 points, 19 OPTIONAL_SELECTION, 20 BLOCKED, 21 EXPIRATION.
        query.addColumn(" p.ID ");
		query.addColumn(" p.N_PRODUCT ");
        query.addColumn(" p.A_PRODUCT ");
		query.addColumn(" p.ID_RUBRIC ");
		query.addColumn(" p.ARCHIVE ");
		query.addColumn(" p.FAVORITE ");
		query.addColumn(" p.TYPE ");
        query.addColumn(" pg.IMAGE_LINK ");
		query.addColumn(" p.PRESTATION_QUANTITY ");
		query.addColumn(" p.PRESTATION_DISPLAY ");
		query.addColumn(" p.FREE_PRICE ");
        query.addColumn(" p." + ProductHelper.COLUMN_ACCOUNT_ID);
		query.addColumn(" p." + ProductHelper.COLUMN_STOCK_MINIMUM);
		query.addColumn(" p." + ProductHelper.COLUMN_EXTERNAL_ID);
		query.addColumn(" p." + ProductHelper.COLUMN_ORDER_NAME);
		query.addColumn(" p." + ProductHelper.COLUMN_SUFFIX_KITCHEN_LEVEL);
		query.addColumn(" p." + ProductHelper.COLUMN_ID_KITCHEN_LEVEL);
        query.addColumn(" p." + ProductHelper.COLUMN_POINTS);
        query.addColumn(" p." + ProductHelper.COLUMN_FIDELITY_POINTS);
		query.addColumn(" p." + ProductHelper.COLUMN_OPTIONAL_SELECTION);
		query.addColumn(" p." + ProductHelper.COLUMN_BLOCKED);
		query.addColumn(" p." + ProductHelper.COLUMN_EXPIRATION);

		query.addTable(ProductHelper.PRODUCTS + " p");

		query.setLeftJoin(" LEFT JOIN  product_gallery pg ON p.ID = pg.ID_PRODUCT ");

		query.addWhere(selection);

        Cursor c = this.myDataBase.rawQuery(query.buildQuery(), selectionArgs);

        Product p = null;

		if (c.moveToFirst()) {
			// Prices start as null and are filled only when withDependencies is set; the kitchen
			// level is kept as its raw ID, not resolved through kitchenLevelHelper as in
			// getPrices.
			p = new Product(
					c.getLong(0),
					c.getString(1),
					c.getString(2),
                    c.getString(14),
                    c.getLong(3),
					null,
					c.getInt(4)==1,
					c.getInt(5)==1,
                    c.getInt(10)==1,
					this.activity.barCodeHelper.get(c.getLong(0)),
                    c.getInt(8),
					c.getInt(9),
					c.getInt(12),
					c.getString(13),
					c.getInt(6),
					c.getInt(19)==1,
					c.getInt(20)==1
			);
			p.setKitchenSuffix(c.getString(15));
			p.setId_kitchen_level(c.getLong(16));
			p.setImage(c.getString(7));
			p.setAccountId(c.getLong(11));
            p.setPoints(c.getFloat(17));
            p.setFidelityPoints(c.getFloat(18));
			p.setExpiration(c.getInt(21));
			if(withDependencies) {
                p.setPrices(getPrices(p.getId()));
                p.setCategories(this.activity.productCategoryHelper.getCategories(p.getId()));

                // Each category gets its own product list, so a product in many categories costs
                // one query per category.
                for (Category category : p.getCategories()) {
                    category.setProducts(this.activity.productCategoryHelper.getCategoryProducts(category.getId()));
                }

            }
		}

		c.close();

        return p;
    }
}
