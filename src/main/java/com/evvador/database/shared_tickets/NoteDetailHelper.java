/*
 * Stores the lines of a note (ticket) in the note_details SQLite table and rebuilds them as
 * OrderDetail objects. insert rewrites a whole note: it deletes the old rows and their tax rows,
 * writes each detail, uses TaxCalculator to compute per-tax amounts that noteDetailTVAHelper
 * stores, then recurses into attributes, which point at their parent through ID_LINE. get goes the
 * other way: getCursor reads rows with their tax rows, and get rebuilds products, tax groupings
 * and prices, recursing on each row's _id to attach attributes. Two reporting queries sum
 * quantities and tax-included totals per rubric and per seller for one service date.
 */
package com.evvador.database.shared_tickets;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.evvador.R;
import com.evvador.database._MainDatabaseHelper;
import com.evvador.datas.DetailTVACursor;
import com.evvador.datas.NoteTicket;
import com.evvador.datas.OrderDetail;
import com.evvador.datas.Orderable;
import com.evvador.datas.Product;
import com.evvador.datas.ProductBarcode;
import com.evvador.datas.Rubric;
import com.evvador.datas.Tax;
import com.evvador.datas.TaxGrouping;
import com.evvador.tools.TaxCalculator;
import com.evvador.tools.Tools;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;
import com.evvador.utility.StockUtility;

import java.util.ArrayList;
import java.util.List;

public class NoteDetailHelper {


    private static final String TAG = "NoteDetailHelper";

    /**
     * Owning database helper; supplies the database handle, the app context and the sibling
     * helpers (products, rubrics, tax codes, tax rows, stock) that insert and get rely on.
     */
    private final _MainDatabaseHelper activity;

    public static final String TABLE = "note_details";

    private static final String COLUMN_ID = "_id";
    public static final String COLUMN_ID_NOTE = "ID_NOTE";
    /**
     * Holds the parent row's _id for attribute lines. Top-level lines never get it, because insert
     * builds fresh ContentValues per detail, so it stays NULL; getCursor depends on that to pick
     * top-level lines.
     */
    private static final String COLUMN_ID_LINE = "ID_LINE";
    private static final String COLUMN_ID_CATEGORY = "ID_CATEGORY";
    public static final String COLUMN_ID_PRODUCT = "ID_PRODUCT";
    private static final String COLUMN_ID_LOG = "ID_LOG";
    private static final String COLUMN_ID_VENDOR = "ID_VENDOR";
    private static final String COLUMN_ID_TVA_CODE = "ID_TVA_CODE";
    public static final String COLUMN_QUANTITY = "QUANTITY";
    private static final String COLUMN_CODE_DEVICE = "CODE_DEVICE";
    private static final String COLUMN_FREE = "FREE";
    private static final String COLUMN_N_LINE = "N_LINE";
    private static final String COLUMN_EXCLUDED = "EXCLUDED";
    /**
     * Multiplies QUANTITY for stock updates and rubric totals; attribute lines written by
     * insertDetails always store 1.
     */
    private static final String COLUMN_QUANTITY_DECIMAL = "QUANTITY_DECIMAL";
    private static final String COLUMN_BASE_PRICE = "BASE_PRICE";
    private static final String COLUMN_NAME = "NAME";
    private static final String COLUMN_TYPE_OPERATION = "TYPE_OPERATION";
    private static final String COLUMN_CODE_OPERATION = "CODE_OPERATION";
    /**
     * Still created by initialize and selected at index 20 in getCursor, but no value is read from
     * it.
     */
    @Deprecated
    private static final String COLUMN_PROFIT_CENTER = "PROFIT_CENTER";
    private static final String COLUMN_N_DOCUMENT = "N_DOCUMENT";
    private static final String COLUMN_DATE = "DATE";
    private static final String COLUMN_COMMENT = "COMMENT";
    private static final String COLUMN_SENDED = "SENDED";
    private static final String COLUMN_DISCOUNT = "DISCOUNT";
    private static final String COLUMN_UUID = "UUID";
    private static final String COLUMN_POINTS = "POINTS";
    private static final String COLUMN_USE_FIDELITY = "USE_FIDELITY_POINTS";
    private static final String COLUMN_ORIGIN = "ORIGIN";

    private static final String COLUMN_ID_DISCOUNT = "ID_DISCOUNT";

    /**
     * Taken from the owner in the constructor, so the owner's handle must already be set when this
     * helper is built.
     */
    private final SQLiteDatabase myDataBase;



    public NoteDetailHelper(_MainDatabaseHelper activity ){
        this.activity = activity;
        myDataBase = activity.myDataBase;
        // initialize catches errors around its CREATE statements itself; this outer catch logs any
        // SQLException that still escapes, such as one from the ALTER batch.
        try {
            initialize();
        } catch (SQLException e) {
            Debug.e("nf_payments", "SQLException", e);
        }
    }

    private void initialize() throws SQLException {
        // CREATE TABLE has no IF NOT EXISTS, so once the table exists this throws on every
        // construction; the exception is logged and setup goes on to the ALTER and index steps.
        try{
            myDataBase.execSQL(" CREATE TABLE " + TABLE +" (" + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    COLUMN_COMMENT + " TEXT, " +
                    COLUMN_ID_LINE + " INTEGER, " +
                    COLUMN_ID_NOTE + " INTEGER, " +
                    COLUMN_NAME + " TEXT, " +
                    COLUMN_ID_PRODUCT + " INTEGER, " +
                    COLUMN_QUANTITY + " INTEGER, " +
                    COLUMN_FREE + " INTEGER, " +
                    COLUMN_BASE_PRICE + " REAL, " +
                    COLUMN_ID_TVA_CODE + " INTEGER, " +
                    COLUMN_EXCLUDED + " INTEGER, " +
                    COLUMN_DATE + " TEXT, " +
                    COLUMN_ID_CATEGORY + " INTEGER, " +
                    COLUMN_ID_LOG + " INTEGER, " +
                    COLUMN_ID_VENDOR + " INTEGER, " +
                    COLUMN_PROFIT_CENTER + " TEXT, " +
                    COLUMN_N_DOCUMENT + " TEXT, " +
                    COLUMN_N_LINE + " INTEGER, " +
                    COLUMN_CODE_DEVICE + " INTEGER, " +
                    COLUMN_SENDED + " INTEGER, " +
                    COLUMN_DISCOUNT + " REAL, " +
                    COLUMN_UUID + " TEXT, " +
                    COLUMN_TYPE_OPERATION + " TEXT, " +
                    COLUMN_CODE_OPERATION + " TEXT, " +
                    COLUMN_ORIGIN + " TEXT, " +
                    COLUMN_QUANTITY_DECIMAL + " REAL" +
                    ")");
        } catch (SQLException e) {
            Debug.e(TAG, "SQLException", e );
        }
        // The three columns missing from CREATE TABLE are added here, so a freshly created table
        // and an older one both end up with them; ID_DISCOUNT defaults to NULL for rows that never
        // set it.
        _MainDatabaseHelper.execEach(myDataBase,
                " ALTER TABLE " + TABLE +
                        " ADD COLUMN " + COLUMN_ID_DISCOUNT + " INTEGER DEFAULT NULL",
                " ALTER TABLE " + TABLE +
                        " ADD COLUMN " + COLUMN_USE_FIDELITY + " INTEGER",
                " ALTER TABLE " + TABLE +
                        " ADD COLUMN " + COLUMN_POINTS + " REAL");
        // Index on ID_NOTE backs the per-note selections in getCursor and the per-note delete in
        // insert; a repeat creation throws and is only logged.
        try{
            myDataBase.execSQL(" CREATE INDEX index_note_d ON " + TABLE +"(" +
                    COLUMN_ID_NOTE + ")");
        } catch (SQLException e) {
            Debug.e(TAG, "SQLException", e );
        }
    }


    /**
     * Counts rows at any level, parent or attribute, that reference the product id; only the count
     * matters, so just _id is selected.
     */
    public boolean isUsed(Product product){
        Cursor c = myDataBase.query(TABLE, new String[] { COLUMN_ID }, COLUMN_ID_PRODUCT + " = " + product.getId(), null, null, null, null);
        int count = c.getCount();
        c.close();
        return  count > 0;
    }


    /**
     * The line argument chooses the level as in getCursor: a parent row _id returns its attribute
     * lines, -99 returns every line flat, and any other value that is not positive returns
     * top-level lines. stay_time_percent divides each stored base price.
     */
    public ArrayList<OrderDetail> get(long id_note, long line, float stay_time_percent){

        ArrayList<TicketDetailRow> rows = activity.noteDetailHelper.getCursor(id_note, line);
        ArrayList<OrderDetail> details = new ArrayList<>();
        for (TicketDetailRow row : rows) {


            // A line split over two taxes has one tax row per tax, so its HT and TTC amounts are
            // sums over row.tvas; for example tax rows with ttcUnit 6.00 and 4.00 give a unit TTC
            // of 10.00.
            float price_ht = 0.0f;
            float total_ht = 0.0f;
            float price_ttc = 0.0f;
            float total_ttc = 0.0f;
            for(DetailTVACursor tva : row.tvas){
                price_ht += tva.htUnit;
                total_ht += tva.htTotal;
                price_ttc += tva.ttcUnit;
                total_ttc += tva.ttcTotal;
            }

            // The product is looked up live; if it no longer exists, a placeholder built from the
            // stored id and name stands in so the line can still be rebuilt.
            Product product = activity.productHelper.get(row.idProduct, false);
            if(product == null){
                product = new Product(row.idProduct, row.name, row.name, row.name,
                        -99, null,
                        false, false, false, new ArrayList<ProductBarcode>(),
                        0, 0, 0, "", 0, false , false);
            }
            Rubric rubric = activity.rubricHelper.get(product.getRubric());
            // Overrides the product name with the name stored on the line, so the rebuilt line
            // shows the name it was saved with.
            product.setName(row.name);
            TaxGrouping taxCode = activity.tvaCodeHelper.get(row.idTvaCode);
            // When the stored tax grouping id no longer resolves, a placeholder grouping is built
            // from the line's first stored tax row, placed in both tax slots.
            if(taxCode == null){
                Tax tva1 = new Tax(row.tvas.get(0).idTva, row.tvas.get(0).nTva, row.tvas.get(0).rate);
                Tax tva2 = tva1;
                taxCode = new TaxGrouping(row.idTvaCode,
                        "Undefined_Tax_Grouping",
                        tva1,
                        tva2, 100f, 0f, false);
            }

            // Base price is the stored price divided by stay_time_percent and rounded to 2
            // decimals, for example 12.00 / 1.2 = 10.00; a factor of 0 yields 0 instead of
            // dividing. Decimals come from the rubric, 0 when it is missing, and excluded is true
            // only for a stored 1.
            Orderable orderable = new Orderable(
                    product.getId(),
                    product.getRubric(),
                    product.getName(),
                    product.getShortName(),
                    taxCode,
                    Tools.round((stay_time_percent != 0? (row.basePrice / stay_time_percent) : 0), 2),
                    rubric == null? 0 : rubric.getDecimals(),
                    false,
                    row.excluded == 1,
                    product.getMinimumStock(), product.getExternalID(), product.getType(), false, product.isBlocked());
            orderable.setPrestationQuantity(product.getPrestationQuantity());
            orderable.setPrestationDisplay(product.getPrestationDisplay());
            orderable.setPoints(product.getPoints());
            orderable.setFidelityPoints(product.getFidelityPoints());

            OrderDetail detail = new OrderDetail(row.id, row.codeDevice, row.idLog, row.nLine, row.date, orderable,
                    row.quantity, row.discount, row.origin, row.uuid);
            detail.setIdDiscount(row.idDiscount);
            // Recursion: this row's _id becomes the ID_LINE filter, fetching the attribute lines
            // that insertDetails linked to it; it ends when a row has no children.
            ArrayList<OrderDetail> attributes = get(id_note, row.id, stay_time_percent);
            detail.setAttributes(attributes);
            detail.setComment(row.comment);
            detail.setQuantityDecimal(row.quantityDecimal);
            detail.setTvas(row.tvas);
            detail.setSended(row.sended);
            detail.setFree(row.free);
            // Only switches the flag on; any other stored value leaves the OrderDetail default.
            if(row.useFidelity == 1){
                detail.setUsedFidelityPoints(true);
            }
            detail.setBasePrice(row.basePrice);
            detail.setIdLine(row.idLine);

            // Amounts come from the summed tax rows above rather than being recomputed from the
            // price and quantity.
            detail.setUnitHT(price_ht);
            detail.setTotalHT(total_ht);
            detail.setUnitTTC(price_ttc);
            detail.setTotalTTC(total_ttc);

            details.add(detail);
        }

        return details;
    }



    /**
     * Replaces every stored line of note id_note with the ticket's details, writing one or two tax
     * rows per line and nested attribute lines. The sale flag only controls whether local stock is
     * adjusted.
     */
    public void insert(long id_note, NoteTicket ticket, boolean sale) {
        // Old rows and tax rows go first, so calling insert twice with the same ticket leaves one
        // copy, and a ticket with no details leaves the note with no lines.
        myDataBase.delete(TABLE, COLUMN_ID_NOTE + " = ?", new String[]{String.valueOf(id_note)});
        activity.noteDetailTVAHelper.delete(id_note);

        if (ticket.getDetails().isEmpty()) return;


        // Top-level N_LINE numbering starts at 1; insertDetails numbers a line's attributes from
        // the value after the parent's number.
        int n_line = 1;
        for (OrderDetail detail : ticket.getDetails()) {

            ContentValues v = new ContentValues();
            // With local stock enabled and a sale, stock changes by quantity times quantity
            // decimal, for example 3 × 0.5 = 1.5; this runs before the row insert, whatever its
            // outcome.
            if (StockUtility.isEnabledLocal(activity.myContext) && sale) {
                MyApplication.getInstance().getDatabase().stockModelHelper.update(detail.getOrderable().getId(),
                        detail.getQuantity() * detail.getQuantityDecimal());
            }
            v.put(COLUMN_ID_NOTE, id_note);
            v.put(COLUMN_N_DOCUMENT, ticket.getIdentification());
            v.put(COLUMN_N_LINE, n_line++);
            v.put(COLUMN_ID_PRODUCT, detail.getOrderable().getId());
            v.put(COLUMN_ORIGIN, detail.getOrigin());
            v.put(COLUMN_NAME, detail.getOrderable().getName());
            v.put(COLUMN_QUANTITY, detail.getQuantity());
            v.put(COLUMN_ID_TVA_CODE, detail.getOrderable().getTvaCode().getId());
            v.put(COLUMN_BASE_PRICE, detail.getOrderable().getBasePrice());
            v.put(COLUMN_DISCOUNT, detail.getDiscount());
            // A discount id is stored only when both it and the discount are positive; otherwise
            // ID_DISCOUNT stays NULL.
            if (detail.getIDDiscount() > 0 && detail.getDiscount() > 0) {
                v.put(COLUMN_ID_DISCOUNT, detail.getIDDiscount());
            }
            v.put(COLUMN_QUANTITY_DECIMAL, detail.getQuantityDecimal());
            v.put(COLUMN_TYPE_OPERATION, detail.getCodeOperation());
            v.put(COLUMN_ID_LOG, detail.getLog());
            v.put(COLUMN_DATE, detail.getDate());
            v.put(COLUMN_CODE_DEVICE, detail.getCodeDevice());
            v.put(COLUMN_ID_VENDOR, detail.getLog());
            // Every row gets the localized "sale" string here whatever the sale flag, while
            // TYPE_OPERATION takes the detail's own code operation.
            v.put(COLUMN_CODE_OPERATION, activity.myContext.getString(R.string.sale));
            v.put(COLUMN_FREE, detail.getFree());
            int excluded = detail.getOrderable().isExcluded() ? 1 : 0;
            v.put(COLUMN_EXCLUDED, excluded);
            v.put(COLUMN_COMMENT, detail.getComment());
            v.put(COLUMN_UUID, detail.getUuid());
            v.put(COLUMN_SENDED, detail.getSended());
            v.put(COLUMN_POINTS, detail.getTotalPoints());
            // Stored as 1 only when the ticket has a client and the detail used fidelity points.
            v.put(COLUMN_USE_FIDELITY, ticket.getClient() != null && detail.getUsedFidelityPoints() ? 1 : 0);

            long insertedID = myDataBase.insert(TABLE, null, v);

            // Tax rows and attributes are written only when the insert returned a row id; a failed
            // insert (-1) skips them for this detail.
            if (insertedID > 0) {
                // The first calculator splits the unit TTC and the second the line total TTC; both
                // get the price without discount and the line discount, yielding HT, TTC and
                // discount share per tax.
                TaxCalculator taxHelper
                        = new TaxCalculator(detail.getOrderable().getTvaCode(), detail.getPriceWithoutDiscount(), detail.getDiscount(), detail.getDynamicUnitTTC());
                taxHelper.execute();

                TaxCalculator taxHelperTotalWithUD
                        = new TaxCalculator(detail.getOrderable().getTvaCode(), detail.getPriceWithoutDiscount(), detail.getDiscount(), detail.getDynamicTotalTTC(false));
                taxHelperTotalWithUD.execute();

                MyApplication.getInstance().getDatabase().noteDetailTVAHelper.insert(
                        id_note,
                        insertedID,
                        ticket.getNLog(),
                        detail.getOrderable().getTvaCode().getTva1().getName(),
                        detail.getOrderable().getTvaCode().getPercentTva1(),
                        detail.getOrderable().getTvaCode().getTva1().getPercent(),
                        taxHelper.getPriceHT_1(),
                        taxHelper.getPriceTTC_1(),
                        taxHelperTotalWithUD.getPriceHT_1(),
                        taxHelperTotalWithUD.getPriceTTC_1(),
                        taxHelperTotalWithUD.getPriceDiscount_1(),
                        detail.getOrderable().getTvaCode().getTva1().getId()
                );
                // A second tax row is written only when the grouping gives the second tax a
                // non-zero share, so each line has one or two tax rows, which get later sums.
                if (detail.getOrderable().getTvaCode().getPercentTva2() != 0) {
                    MyApplication.getInstance().getDatabase().noteDetailTVAHelper.insert(
                            id_note,
                            insertedID,
                            ticket.getNLog(),
                            detail.getOrderable().getTvaCode().getTva2().getName(),
                            detail.getOrderable().getTvaCode().getPercentTva2(),
                            detail.getOrderable().getTvaCode().getTva2().getPercent(),
                            taxHelper.getPriceHT_2(),
                            taxHelper.getPriceTTC_2(),
                            taxHelperTotalWithUD.getPriceHT_2(),
                            taxHelperTotalWithUD.getPriceTTC_2(),
                            taxHelperTotalWithUD.getPriceDiscount_2(),
                            detail.getOrderable().getTvaCode().getTva2().getId()
                    );
                }

                // Passes v with its values still set so attribute rows inherit the parent's note
                // id, document number, origin, date, discount and the rest; n_line already holds
                // the next number.
                insertDetails(id_note, ticket, insertedID, detail.getDiscount(), n_line,
                        v, detail.getAttributes(), sale, true);

            }

        }
    }


    /**
     * Sums the negative quantities recorded under one uuid, for example rows of -1 and -2 give -3;
     * positive quantities are ignored, and 0 is returned when the cursor yields no row.
     */
    public int getExchanged(String uuid){
        Cursor cursor = myDataBase.rawQuery(" select sum(" + COLUMN_QUANTITY + ") " + " from "+TABLE+" where " + COLUMN_UUID + " = ? AND " + COLUMN_QUANTITY + " < 0 ", new String[]{uuid});
        int count = 0;
        if (cursor.moveToFirst()) {
            count = cursor.getInt(0);
        }
        cursor.close();
        return count;
    }

    // Inserts the attribute lines of a detail, reusing the parent's values and linking them through ID_LINE.
    private void insertDetails(long id_note, NoteTicket ticket, long parentID,
                               float uD, int n_line,
                               ContentValues v, ArrayList<OrderDetail> details, boolean sale, boolean updateStock) {

        for (OrderDetail detail : details) {
            // Lines with product id -5 are skipped when hasSameParticipation finds a match for
            // their uuid within the sibling list; no row, stock change or tax row is written for
            // them.
            if (detail.getOrderable().getId() == -5 && detail.hasSameParticipation(details, detail.getUuid())) {
                Debug.d(TAG, "hasSameParticipation");
                continue;
            }
            TaxGrouping taxCode = detail.getOrderable().getTvaCode();

            // Attribute lines adjust stock the same way as their parent, by quantity times
            // quantity decimal.
            if (StockUtility.isEnabledLocal(activity.myContext) && sale) {
                MyApplication.getInstance().getDatabase().stockModelHelper.update(detail.getOrderable().getId(),
                        detail.getQuantity() * detail.getQuantityDecimal());
            }

            // Only these fields are overwritten; ID_LINE links the row to its parent, and
            // ID_CATEGORY is set only on attribute rows.
            v.put(COLUMN_ID_LINE, parentID);
            v.put(COLUMN_N_LINE, n_line);
            n_line++;
            v.put(COLUMN_ID_PRODUCT, detail.getOrderable().getId());
            v.put(COLUMN_NAME, detail.getOrderable().getName());
            v.put(COLUMN_QUANTITY, detail.getQuantity());
            v.put(COLUMN_QUANTITY_DECIMAL, 1);
            v.put(COLUMN_ID_CATEGORY, detail.getOrderable().getCategory());
            v.put(COLUMN_BASE_PRICE, detail.getOrderable().getBasePrice());
            v.put(COLUMN_ID_TVA_CODE, detail.getOrderable().getTvaCode().getId());
            v.put(COLUMN_COMMENT, detail.getComment());
            v.put(COLUMN_UUID, detail.getUuid());

            // Insertion uses the shared v, so any field not reset above keeps the value from the
            // parent or from the previous sibling.
            long insertedID = myDataBase.insert(TABLE, null, v);
            if (insertedID > 0) {
                // The unit calculator gets the detail's dynamic unit TTC as both price arguments,
                // with the parent's discount uD instead of the attribute's own.
                final float price = detail.getDynamicUnitTTC();
                TaxCalculator taxHelper
                        = new TaxCalculator(taxCode, price, uD, price);
                taxHelper.execute();

                // The total calculator gets getPriceWithoutDiscount and the total TTC from
                // getDynamicTotalTTC(false), again with the parent's discount uD.
                float discounted_total_ttc = detail.getPriceWithoutDiscount();
                float total_ttc = detail.getDynamicTotalTTC(false);

                Debug.d(TAG, "insertDetails / " + detail.getOrderable().getName() );
                Debug.d(TAG, "insertDetails / " + discounted_total_ttc );
                Debug.d(TAG, "insertDetails / " + total_ttc );

                TaxCalculator taxHelperTotalWithUD
                        = new TaxCalculator(taxCode, discounted_total_ttc, uD, total_ttc);
                taxHelperTotalWithUD.execute();

                MyApplication.getInstance().getDatabase().noteDetailTVAHelper.insert(
                        id_note,
                        insertedID,
                        ticket.getNLog(),
                        taxCode.getTva1().getName(),
                        taxCode.getPercentTva1(),
                        taxCode.getTva1().getPercent(),
                        taxHelper.getPriceHT_1(),
                        taxHelper.getPriceTTC_1(),
                        taxHelperTotalWithUD.getPriceHT_1(),
                        taxHelperTotalWithUD.getPriceTTC_1(),
                        taxHelperTotalWithUD.getPriceDiscount_1(),
                        taxCode.getTva1().getId()
                );
                if (taxCode.getPercentTva2() != 0) {
                    MyApplication.getInstance().getDatabase().noteDetailTVAHelper.insert(
                            id_note,
                            insertedID,
                            ticket.getNLog(),
                            taxCode.getTva2().getName(),
                            taxCode.getPercentTva2(),
                            taxCode.getTva2().getPercent(),
                            taxHelper.getPriceHT_2(),
                            taxHelper.getPriceTTC_2(),
                            taxHelperTotalWithUD.getPriceHT_2(),
                            taxHelperTotalWithUD.getPriceTTC_2(),
                            taxHelperTotalWithUD.getPriceDiscount_2(),
                            taxCode.getTva2().getId()
                    );
                }

                // Both calls in this class pass true, so nested attributes are always written,
                // with this row as their parent and the same shared v.
                if (updateStock) {
                    insertDetails(id_note, ticket, insertedID, uD, n_line, v, detail.getAttributes(), sale, true);
                }

            }
        }
    }

    /**
     * Deletes every line of every note; tax rows kept by noteDetailTVAHelper are left as they are.
     */
    public void reset(){
        myDataBase.delete(TABLE, null, null);
    }

    /**
     * Flat holder for one note_details row plus its tax rows, filled by getCursor and consumed by
     * get.
     */
    public static class TicketDetailRow {
        public long id;
        public long idNote;
        public long idLine;
        public long idCategory;
        public long idProduct;
        public long idLog;
        public long idVendor;
        public long idTvaCode;
        public int quantity;
        public int codeDevice;
        public int free;
        public int nLine;
        public int excluded;
        public float basePrice;
        public float quantityDecimal;
        public String name;
        public String origin;
        public String comment;
        public String typeOperation;
        public String codeOperation;
        public String nDocument;
        public String date;
        public String uuid;
        public float discount;
        /**
         * Tax rows of this line, loaded from noteDetailTVAHelper with a separate query per row.
         */
        public ArrayList<DetailTVACursor> tvas;
        public int sended;
        public long idDiscount;
        public float points;
        public int useFidelity;
    }

    /**
     * -99 selects every line of the note, parents and attributes together, without filtering on
     * ID_LINE.
     */
    public ArrayList<TicketDetailRow> getCursor(long noteId){
        return getCursor(noteId, -99);
    }

    // idLine > 0: lines attached to that parent; -99: every line of the note; otherwise top-level lines only.
    public ArrayList<TicketDetailRow> getCursor(long noteId, long idLine){

        // The positions in this array are the indices read below; adding or moving a column means
        // updating every getX index.
        String[] columns = new String[] {
                COLUMN_ID,
                COLUMN_ID_NOTE,
                COLUMN_ID_LINE,
                COLUMN_ID_CATEGORY,
                COLUMN_ID_PRODUCT,
                COLUMN_ID_LOG,
                COLUMN_ID_VENDOR,
                COLUMN_ID_TVA_CODE,
                COLUMN_QUANTITY,
                COLUMN_CODE_DEVICE,
                COLUMN_FREE,
                COLUMN_N_LINE,
                COLUMN_EXCLUDED,
                COLUMN_QUANTITY_DECIMAL,
                COLUMN_BASE_PRICE,
                COLUMN_NAME,
                COLUMN_ORIGIN,
                COLUMN_COMMENT,
                COLUMN_CODE_OPERATION,
                COLUMN_TYPE_OPERATION,
                COLUMN_PROFIT_CENTER,
                COLUMN_N_DOCUMENT,
                COLUMN_DATE,
                COLUMN_SENDED,
                COLUMN_DISCOUNT,
                COLUMN_UUID,
                COLUMN_POINTS,
                COLUMN_USE_FIDELITY,
                COLUMN_ID_DISCOUNT,
        };

        ArrayList<TicketDetailRow> result = new ArrayList<>();

        // Ids are concatenated into the selection as numbers rather than bound as arguments.
        String selection = COLUMN_ID_NOTE + " = " + noteId;
        if(idLine > 0) {
            selection += " AND " + COLUMN_ID_LINE + " = " + idLine;
        }
        else if(idLine != -99){
            selection += " AND " + COLUMN_ID_LINE + " IS NULL ";
        }
        // No ORDER BY is given, so rows come back in whatever order SQLite returns them.
        Cursor c = myDataBase.query(TABLE, columns, selection, null, null, null, null);
        if (c.moveToFirst()) {
            do {
                TicketDetailRow row = new TicketDetailRow();
                row.id = c.getLong(0);
                row.idNote = c.getLong(1);
                row.idLine = c.getLong(2);
                row.idCategory = c.getLong(3);
                row.idProduct = c.getLong(4);
                row.idLog = c.getLong(5);
                row.idVendor = c.getLong(6);
                row.idTvaCode = c.getLong(7);
                row.quantity = c.getInt(8);
                row.codeDevice = c.getInt(9);
                row.free = c.getInt(10);
                row.nLine = c.getInt(11);
                row.excluded = c.getInt(12);
                row.quantityDecimal = c.getFloat(13);
                row.basePrice = c.getFloat(14);
                row.name = c.getString(15);
                row.origin = c.getString(16);
                row.comment = c.getString(17);
                row.codeOperation = c.getString(18);
                row.typeOperation = c.getString(19);
                // Index 20, the deprecated profit center column, is skipped; the document number
                // is read from 21.
                row.nDocument = c.getString(21);
                row.date = c.getString(22);
                row.sended = c.getInt(23);
                row.discount = c.getFloat(24);
                row.uuid = c.getString(25);
                row.tvas = activity.noteDetailTVAHelper.getCursor(row.idNote, row.id);
                row.points = c.getFloat(26);
                row.useFidelity = c.getInt(27);
                row.idDiscount = c.getLong(28);
                result.add(row);
            } while (c.moveToNext());
        }
        c.close();
        return result;
    }

    /**
     * For one service date, returns per rubric the summed quantity times quantity decimal (rounded
     * to 3 places) and the summed TOTAL_TTC of the lines' tax rows (rounded to 2).
     */
    public List<RubricTotalAndPrice> getTotalPerRubric(String zDate) {
        List<RubricTotalAndPrice> list = new ArrayList<>();
        String selection_date = "notes.SERVICE_DATE = ?";
        String[] args = {zDate};
        // The correlated subquery totals the tax rows of each line by matching their ID_LINE to
        // the line's _id; lines whose product has no rubric all fall into one group with a NULL
        // N_RUBRIC.
        String rawQuery = "select rubrics.N_RUBRIC, " +
                "ROUND(sum("+ NoteDetailHelper.TABLE +"."+NoteDetailHelper.COLUMN_QUANTITY+" * "+ NoteDetailHelper.TABLE +"."+ NoteDetailHelper.COLUMN_QUANTITY_DECIMAL +"), 3) as total , " +
                "ROUND(SUM(( select sum(nf525_note_detail_tvas.TOTAL_TTC) " +
                    "from nf525_note_detail_tvas " +
                    "where nf525_note_detail_tvas.ID_LINE = "+ NoteDetailHelper.TABLE +"."+ NoteDetailHelper.COLUMN_ID+"  )), 2) as total_ttc " +
                "from " + NoteDetailHelper.TABLE +", " +
                "products , " +
                "notes left join rubrics on rubrics.ID = products.ID_RUBRIC " +
                "where "+selection_date+" and " +
                NoteDetailHelper.TABLE+"."+NoteDetailHelper.COLUMN_ID_NOTE+" = notes._id and " +
                "products.ID = "+ NoteDetailHelper.TABLE + "."+NoteDetailHelper.COLUMN_ID_PRODUCT+" "+
                "group by rubrics.N_RUBRIC";
        Cursor cursor = myDataBase.rawQuery(rawQuery, args);
        if (cursor.moveToFirst()) {
            do {
                // The quantity total is read with getInt, and the TTC total with getDouble.
                list.add(new RubricTotalAndPrice(cursor.getString(0), cursor.getInt(1), cursor.getDouble(2)));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }

    /**
     * For one service date, returns each seller's first and last name with the sum of TOTAL_TTC
     * over every tax row of their lines, rounded to 2 places.
     */
    public List<TotalPerSellers> getTotalPerSellers(String zDate) {
        List<TotalPerSellers> list = new ArrayList<>();

        String selection_date = "notes.SERVICE_DATE = ?";
        String[] args = {zDate};
        // Lines are grouped by logs.ID through a left join on ID_LOG, so lines whose log does not
        // match a logs row yield null names.
        String rawQuery = " select logs.FIRSTNAME, logs.LASTNAME, round(sum(nf525_note_detail_tvas.TOTAL_TTC),2) as total_day " +
                "from note_details,notes, nf525_note_detail_tvas " +
                "left join logs on note_details."+NoteDetailHelper.COLUMN_ID_LOG+" = logs.ID " +
                "where " + selection_date + " and " +
                "notes._id = note_details."+NoteDetailHelper.COLUMN_ID_NOTE+" " +
                "and nf525_note_detail_tvas.ID_LINE = note_details._id " +
                "group by logs.ID";
        Cursor cursor = myDataBase.rawQuery(rawQuery, args);
        if (cursor.moveToFirst()) {
            do {
                list.add(new TotalPerSellers(cursor.getString(0), cursor.getString(1), cursor.getDouble(2)));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }

    /**
     * Inner, non-static class so getTotal can reach the owner's context through activity.
     */
    public class TotalPerSellers{

        private final String firstname;
        private final String lastname;
        private final double total;

        private TotalPerSellers(String firstname, String lastname, double total) {
            this.firstname = firstname;
            this.lastname = lastname;
            this.total = total;
        }

        /**
         * Narrows the double total to float before formatting it with Tools.roundDecimals.
         */
        public String getTotal() {
            return Tools.roundDecimals(activity.myContext, (float)total);
        }

        @Override
        public String toString() {
            // Ends with " : ", leaving the formatted total from getTotal to be appended by the
            // caller.
            return firstname + " " + lastname + " : ";
        }
    }

    /**
     * One rubric row of getTotalPerRubric; inner so it can reach the owner's context for
     * formatting and labels.
     */
    public class RubricTotalAndPrice{

        private String name = "";
        private int totalRubric = 0;
        private double totalPrice = 0;

        private RubricTotalAndPrice(String name, int totalRubric, double price) {
            this.name = name;
            this.totalRubric = totalRubric;
            this.totalPrice = price;
        }

        public String getTotalPrice() {
            return Tools.roundDecimals(activity.myContext, (float) totalPrice);
        }

        @Override
        public String toString() {
            String append = "";
            // A null or empty rubric name, as produced by lines without a rubric, falls back to
            // the localized default rubric label.
            if(name == null || name.isEmpty()) {
                append = activity.myContext.getResources().getString(R.string.default_rubric_value) + " : ";
            } else {
                append = name + " : ";
            }
            // Gives the count first, then the label, for example "4 Drinks : ".
            return totalRubric + " " + append;
        }
    }

}
