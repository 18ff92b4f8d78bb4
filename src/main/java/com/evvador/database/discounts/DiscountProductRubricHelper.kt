/*
 * Keeps discount entries in discount_product_rubric, where each row ties a discount group id to
 * either a product or a rubric with a REAL value. Which one a row targets is shown by which of
 * ID_PRODUCT and ID_RUBRIC is null: the readers treat a non-null product column as a product entry
 * and otherwise take the rubric column. insert splits on the group id -99: other groups always get
 * a new row, while -99 entries are looked up and then inserted or updated. delete removes every
 * row whose group is not -99.
 */
package com.evvador.database.discounts

import android.content.ContentValues
import android.content.Context
import android.database.SQLException
import android.database.sqlite.SQLiteDatabase
import com.evvador.database._MainDatabaseHelper
import com.evvador.datas.discount.Discount
import com.evvador.utility.Debug

class DiscountProductRubricHelper(private val ctx: Context, private val mainDatabaseHelper : _MainDatabaseHelper){
    private val TAG = "DiscountProductRubricHelper"

    private val TABLE = "discount_product_rubric"
    private val COLUMN_ID = "ID"
    private val COLUMN_ID_DISCOUNT = "ID_DISCOUNT" //ID_DISCOUNT_GROUP
    private val COLUMN_ID_PRODUCT = "ID_PRODUCT"
    private val COLUMN_ID_RUBRIC = "ID_RUBRIC"
    private val COLUMN_VALUE = "VALUE"


    private val database: SQLiteDatabase = mainDatabaseHelper.myDataBase

    /**
     * Index 0 is the row id, 1 the group, 2 the product, 3 the rubric and 4 the value.
     */
    private val COLUMNS = arrayOf(
        COLUMN_ID,
        COLUMN_ID_DISCOUNT,
        COLUMN_ID_PRODUCT,
        COLUMN_ID_RUBRIC,
        COLUMN_VALUE
    )

    init {
        initialize()
    }

    private fun initialize(){

        try { //CREATION DE LA TABLE
            var request = " CREATE TABLE "+ TABLE + " ( "
            // Here ID itself is the autoincrement key, so the row id returned by insert equals
            // this column.
            request += COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT , "
            request += COLUMN_ID_DISCOUNT + " INTEGER,"
            request += COLUMN_ID_PRODUCT + " INTEGER ,"
            request += COLUMN_ID_RUBRIC + " INTEGER, "
            request += COLUMN_VALUE + " REAL)"
            database.execSQL(request)

        } catch (e: SQLException) {
            // Logged under the tag _MainDatabaseHelper, not this class's TAG, including when the
            // table already exists.
            Debug.e("_MainDatabaseHelper", "SQLException", e)
        }
    }



    /**
     * Newest rows first by ID. Example: row (7, 3, null, 12, 0.5) has a null product, so it
     * becomes Discount(7, 3, 12, 0.5, false, true); the last two flags are always opposite.
     */
    fun get(idDiscounts: Long): List<Discount>{
        val where = COLUMN_ID_DISCOUNT + " = ?"
        val whereArgs = arrayOf(idDiscounts.toString())

        val list : MutableList<Discount> = mutableListOf()
        val cursor = database.query(TABLE, COLUMNS, where, whereArgs, null, null, "$COLUMN_ID DESC")

        if(cursor.moveToFirst()){
            do {
                val isProduct = !cursor.isNull(2)
                if(isProduct){
                    list.add(Discount(cursor.getLong(0), cursor.getLong(1),cursor.getLong(2),cursor.getFloat(4),isProduct, !isProduct))
                } else{
                    list.add(Discount(cursor.getLong(0), cursor.getLong(1),cursor.getLong(3),cursor.getFloat(4),isProduct, !isProduct))
                }

            }while (cursor.moveToNext())
        }

        return list.toList()
    }

    /**
     * Matches on the group column and builds only the row with the highest ID, or returns null
     * when none matches.
     */
    fun getDiscount(idDiscounts: Long) : Discount? {
        val where = COLUMN_ID_DISCOUNT + " = ?"
        val whereArgs = arrayOf(idDiscounts.toString())

        val cursor = database.query(TABLE, COLUMNS, where, whereArgs, null, null, "$COLUMN_ID DESC" )

        if (cursor.moveToFirst()) {
            return Discount(cursor.getLong(0), cursor.getLong(1),cursor.getLong(if (cursor.isNull(2)) 3 else 2),cursor.getFloat(4),
                !cursor.isNull(2), cursor.isNull(2)) //COLUMN_ID_PRODUCT
        }

        return null
    }

    /**
     * Each call writes the new or kept row id back into that discount object.
     */
    fun insert(listDiscount: List<Discount>){
        for(discount in listDiscount){
            insert(discount)

        }
    }


    fun insert(discount: Discount): Long{
        val contentValues = ContentValues()

        // Any group other than -99 always adds a new row, even if the same group and object are
        // already stored.
        if(discount.idDiscountGroup != -99L) {
            contentValues.put(COLUMN_ID_DISCOUNT, discount.idDiscountGroup)
            if(discount.isProduct){
                contentValues.put(COLUMN_ID_PRODUCT, discount.idObjectDiscount)
                contentValues.putNull(COLUMN_ID_RUBRIC)

            }else {
                contentValues.put(COLUMN_ID_RUBRIC, discount.idObjectDiscount)
                contentValues.putNull(COLUMN_ID_PRODUCT)
            }

            contentValues.put(COLUMN_VALUE, discount.valueDiscount)

            // SQLiteDatabase.insert returns -1 on failure, and that value is then kept as the id.
            discount.id = database.insert(TABLE, null, contentValues)
        } else {
            // The lookup passes discount.id to the group-column query; no row or a different
            // object id leads to a new row, and the same object id leads to an update.
            val discountGet = getDiscount(discount.id)

            if(discountGet == null || discount.idObjectDiscount != discountGet.idObjectDiscount) {
                contentValues.put(COLUMN_ID_DISCOUNT, discount.idDiscountGroup)
                // In this branch the entry is always stored as a rubric row, whatever isProduct
                // says.
                contentValues.put(COLUMN_ID_RUBRIC, discount.idObjectDiscount)
                contentValues.putNull(COLUMN_ID_PRODUCT)
                contentValues.put(COLUMN_VALUE, discount.valueDiscount)

                discount.id = database.insert(TABLE, null, contentValues)
            } else {
                discount.id = update(discount)

            }

        }

        return discount.id
    }

    fun update(discount: Discount) : Long {

        // Example: group 4, product 9, not a rubric gives ID_DISCOUNT = 4 AND ID_PRODUCT = 9;
        // group -99 always compares against ID_RUBRIC.
        var where = COLUMN_ID_DISCOUNT +" = ? AND "
        where += if(!discount.isRubric && discount.idDiscountGroup != -99L) {
            COLUMN_ID_PRODUCT+ " = ? "
        } else {
            COLUMN_ID_RUBRIC+ " = ? "
        }
        val whereArgs = arrayOf(discount.idDiscountGroup.toString(), discount.idObjectDiscount.toString())

        val contentValues = ContentValues()

        contentValues.put(COLUMN_ID_DISCOUNT, discount.idDiscountGroup)
        if(discount.isProduct && discount.idDiscountGroup != -99L) {
            contentValues.put(COLUMN_ID_PRODUCT, discount.idObjectDiscount)
            contentValues.putNull(COLUMN_ID_RUBRIC)
        } else {
            contentValues.put(COLUMN_ID_RUBRIC, discount.idObjectDiscount)
            contentValues.putNull(COLUMN_ID_PRODUCT)
        }
        contentValues.put(COLUMN_VALUE, discount.valueDiscount)

        // Every matching row is rewritten, and the affected-row count is discarded.
        database.update(TABLE, contentValues, where, whereArgs )

        // Returns the id the caller passed in, unchanged.
        return discount.id
    }

    fun delete(){
        // Rows in group -99 are the only ones this keeps.
        val whereClause = "$COLUMN_ID_DISCOUNT != ? "
        val whereArgs = arrayOf("-99")

        database.delete(TABLE, whereClause, whereArgs )

    }



}
