/*
 * Keeps discount groups in a local SQLite table and rebuilds that table from a server JSON array.
 * Each group row holds only header fields. Its per-rubric and per-product entries live in a second
 * table reached through mainDatabaseHelper.discountProductRubricHelper, which generate, insert and
 * delete call so both tables stay in step. The constructor creates or upgrades the table before
 * any other call can run. insert(JSONArray) is the full refresh: it wipes both tables, writes a
 * placeholder group with id -99, then writes each server group.
 */
package com.evvador.database.discounts

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.SQLException
import android.database.sqlite.SQLiteDatabase

import com.evvador.R
import com.evvador.database._MainDatabaseHelper
import com.evvador.datas.discount.Discount
import com.evvador.datas.discount.DiscountGroup
import com.evvador.utility.Debug

import org.json.JSONArray

class DiscountsHelper(private val ctx: Context, private val mainDatabaseHelper: _MainDatabaseHelper) {

    private val TAG = "DiscountsHelper"

    private val TABLE = "discounts"
    private val COLUMN_ID = "ID"
    private val COLUMN_NAME = "NAME"
    private val COLUMN_FROM_DATE = "FROM_DATE"
    private val COLUMN_TO_DATE = "TO_DATE"
    private val COLUMN_HOUR_FROM = "HOUR_FROM"
    private val COLUMN_HOUR_TO = "HOUR_TO"
    private val COLUMN_AUTOMATIC = "AUTOMATIC"

    private val database: SQLiteDatabase = mainDatabaseHelper.myDataBase

    init {
        initialize()
    }

    private fun initialize() {
        try {
            // The CREATE statement leaves out AUTOMATIC, so the ALTER below adds it. When the
            // table or column already exists, each statement throws SQLException, which is logged
            // and ignored, so running this on every construction is harmless.
            database.execSQL("CREATE TABLE " + TABLE + " (" + COLUMN_ID + " INTEGER PRIMARY KEY, " + COLUMN_NAME + " TEXT," +
                    COLUMN_FROM_DATE + " TEXT , " + COLUMN_TO_DATE + " TEXT," + COLUMN_HOUR_FROM + " TEXT, " + COLUMN_HOUR_TO
                    + " TEXT)")
        } catch (se: SQLException) {
            Debug.e("_MainDatabaseHelper", "SQLException", se)
        }
        try {
            database.execSQL(" ALTER TABLE " + TABLE + " ADD COLUMN " + COLUMN_AUTOMATIC + " INTEGER DEFAULT 0 ")
        } catch (se: SQLException) {
            Debug.e("_MainDatabaseHelper", "SQLException", se)
        }
    }

    val discounts: List<DiscountGroup>
        get() {
            val discounts: MutableList<DiscountGroup> = ArrayList()
            // Rows come in descending ID order, so the -99 placeholder sorts after every group
            // with a larger id.
            val cursor = database.query(TABLE, COLUMNS, null, null, null, null, "$COLUMN_ID DESC")
            if (cursor.moveToFirst()) {
                do {
                    val discountGroup = generate(cursor)
                    // The loop stops at the placeholder only when the child lookup for -99 gives
                    // nothing. That row and every row after it (all lower ids) are then left out.
                    if(discountGroup.id == -99L && discountGroup.listDiscount.isNullOrEmpty())
                        break

                    discounts.add(discountGroup)
                } while (cursor.moveToNext())
            }
            cursor.close()
            return discounts.toList()
        }

    fun getDiscount(idDiscountGroup: Long): DiscountGroup? {
        var discount: DiscountGroup? = null
        val cursor = database.query(TABLE, COLUMNS, "$COLUMN_ID = ?", arrayOf(idDiscountGroup.toString()), null, null, "$COLUMN_ID DESC")
        if (cursor.moveToFirst()) {
            discount = generate(cursor)
        }
        cursor.close()
        return discount
    }

    fun getAutomaticDiscount(): DiscountGroup? {
        var discount: DiscountGroup? = null
        // With the limit of 1 and descending order, only the highest-id group with AUTOMATIC = 1
        // is returned, or null if none is flagged.
        val cursor = database.query(TABLE, COLUMNS, "$COLUMN_AUTOMATIC = 1", null, null, null, "$COLUMN_ID DESC"," 1 ")
        if (cursor.moveToFirst()) {
            discount = generate(cursor)
        }
        cursor.close()
        return discount
    }

    /**
     * Column indexes follow the order of COLUMNS: 0 ID, 1 NAME, 2 FROM_DATE, 3 TO_DATE, 6
     * AUTOMATIC. The hour columns 4 and 5 are never read. The child list is loaded by group id.
     */
    private fun generate(c: Cursor): DiscountGroup {
        val discount = DiscountGroup(c.getLong(0), c.getString(1),c.getString(2), c.getString(3),
            mainDatabaseHelper.discountProductRubricHelper.get(c.getLong(0)), if(c.getInt(6) == 1) true else false)

        return discount
    }

    fun insert(discounts: JSONArray) {
        Debug.e(TAG, discounts.toString())
        // This clears both the group table and the child table, so a refresh replaces everything
        // rather than merging.
        delete()

        // The placeholder group with id -99 is stored with an empty child list and a name from a
        // string resource.
        val allDiscountsGroup = DiscountGroup(-99,ctx.getString(R.string.discount),"","", ArrayList(), false)
        insert(allDiscountsGroup)

        for (p in 0 until discounts.length()) {
            val discountJS = discounts.getJSONObject(p)
            // Each key is read with a get call, so an entry missing any of them throws
            // JSONException. Groups already inserted stay in the table.
            val discountId = discountJS.getLong("id")
            val automatic = discountJS.getInt("automatic")
            val name = discountJS.getString("name")
            val dateE = discountJS.getString("from_date")
            val dateS = discountJS.getString("to_date")

            val discountsJS = ArrayList<Discount>()

            val rubrics = discountJS.getJSONArray("rubrics")
            if(rubrics.length() > 0) {
                for (i in 0 until rubrics.length()) {
                    val r = rubrics.getJSONObject(i)
                    Debug.e(TAG, r.toString())
                    discountsJS.add(
                        Discount(-99,
                            discountId,
                            r.getLong("id"),
                            r.getDouble("value").toFloat(),
                            isProduct = false,
                            isRubric = true
                        )
                    )
                }
            }
            val product = discountJS.getJSONArray("products")
            if(product.length() > 0) {
                for (i in 0 until product.length()) {
                    val r = product.getJSONObject(i)
                    Debug.e(TAG, r.toString())
                    discountsJS.add(Discount(-99, discountId, r.getLong("id"), r.getDouble("value").toFloat(), isProduct = true, isRubric = false))
                }
            }
            val disc = DiscountGroup(discountId, name, dateE, dateS, discountsJS.toList(), automatic == 1)
            insert(disc)
        }
    }
    /**
     * Child rows are written before the group row. The hour columns are always stored as NULL. The
     * return value is the group's row id, or -1 if SQLite rejects the row, for example on a
     * duplicate ID.
     */
    fun insert(discount: DiscountGroup): Long {
        val initialValues = ContentValues()
        initialValues.put(COLUMN_ID, discount.id)
        initialValues.put(COLUMN_NAME, discount.name)
        initialValues.put(COLUMN_FROM_DATE, discount.dateStart)
        initialValues.put(COLUMN_TO_DATE, discount.dateEnd)
        initialValues.put(COLUMN_AUTOMATIC, discount.automatic)
        initialValues.putNull(COLUMN_HOUR_FROM)
        initialValues.putNull(COLUMN_HOUR_TO)
        discount.listDiscount.forEach {
            it.id = mainDatabaseHelper.discountProductRubricHelper.insert(it)
        }
        return database.insert(TABLE, null, initialValues)
    }

    /**
     * Clears both tables without a where clause.
     */
    fun delete() {
        database.delete(TABLE, null, null)
        mainDatabaseHelper.discountProductRubricHelper.delete()
    }

    private val COLUMNS = arrayOf(COLUMN_ID, COLUMN_NAME, COLUMN_FROM_DATE, COLUMN_TO_DATE, COLUMN_HOUR_FROM, COLUMN_HOUR_TO, COLUMN_AUTOMATIC)
}
