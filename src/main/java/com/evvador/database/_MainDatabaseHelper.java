/*
 * Owns the app's single main SQLite database and the table helpers that work on it. getInstance
 * lazily builds one instance on the application context. initDatabase must then run before any
 * helper field is used: it derives DB_PATH from the given name, copies the bundled asset database
 * there when no openable file exists, opens that file read-write into myDataBase and constructs
 * every helper around it. Most helpers receive this object and read myDataBase from it, and a few
 * receive the connection itself, so all of them share one connection. reset and resetTracing purge
 * old data and record NF525 audit events through the application's tracing.
 */
package com.evvador.database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.evvador.R;
import com.evvador.database.datas.ClientAttributesHelper;
import com.evvador.database.datas.ClientAttributesValuesHelper;
import com.evvador.database.datas.OperatorHelper;
import com.evvador.database.datas.PaymentMeanHelper;
import com.evvador.database.datas.PricePeriodHelper;
import com.evvador.database.datas.ProductHelper;
import com.evvador.database.datas.ProfileHelper;
import com.evvador.database.datas.SaleMethodHelper;
import com.evvador.database.datas.TaxGroupingSQLHelper;
import com.evvador.database.datas.TvaRateHelper;
import com.evvador.database.discounts.DiscountProductRubricHelper;
import com.evvador.database.discounts.DiscountsHelper;
import com.evvador.database.shared_notes.SharedNoteHelper;
import com.evvador.database.shared_notes.SharedNotePaymentHelper;
import com.evvador.database.shared_tickets.NoteClientHelper;
import com.evvador.database.shared_tickets.NoteDetailHelper;
import com.evvador.database.shared_tickets.NoteDetailTVAHelper;
import com.evvador.database.shared_tickets.NoteTVAHelper;
import com.evvador.database.shared_tickets.TicketAttributeHelper;
import com.evvador.database.shared_tickets.TicketHelper;
import com.evvador.dialogs.MyAlertDialog;
import com.evvador.tools.Tools;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;
import com.nf_525.tracing.NF525_Events;
import com.nf_525.tracing.TracingDatabaseManager;
import com.galvivan.database.HotelTransferHelper;
import com.galvivan.geho.database.GehoHelper;
import com.galvivan.geho.database.GehoInvoicesSyncHelper;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class _MainDatabaseHelper extends SQLiteOpenHelper {
    public static final String TAG = "_MainDatabaseHelper";

    public static final String TVACODES = "tva_codes";
    public static final String SALE_METHODS = "sale_methods";
    public static final String RUBRICS = "rubrics";
    public static final String LOGS = "logs";

    public TotalPeriodHelper totalPeriodHelper;
    public AssetSettingHelper assetSettingHelper;
    public PayerHelper payerHelper;
    public CashFlowHelper paymentHelper;
    public TicketAttributeHelper ticketAttributeHelper;
    public NoteDetailTVAHelper noteDetailTVAHelper;
    public NoteDetailHelper noteDetailHelper;
    public NoteClientHelper noteClientHelper;
    public TicketHelper noteHelper;
    public DuplicataHelper duplicataHelper;
    public KitchenDisplayHistoryHelper kitchenDisplayHistoryHelper;
    public StockHistoryHelper stockHistoryHelper;
    public InfoNoteHelper infoNoteHelper;
    public ArchiveHelper archiveHelper;
    public PrinterHelper printerHelper;
    public ClientAttributesHelper clientAttributesHelper;
    public ClientAttributesValuesHelper clientAttributesValuesHelper;
    public OperatorHelper logHelper;
    public PermissionHelper permissionHelper;
    public ProfileHelper profileHelper;
    public SaleMethodHelper saleMethodHelper;
    public TaxGroupingSQLHelper tvaCodeHelper;
    public NoteTVAHelper noteTvaHelper;
    public TvaRateHelper tvaRateHelper;
    public ClientHelper clientHelper;
    public RubricHelper rubricHelper;
    public ProductHelper productHelper;
    public OrderLevelHelper orderLevelHelper;
    public WebshopOrderHelper webshopOrderHelper;
    public ProductFavoriteHelper productFavoriteHelper;
    public RubricFavoriteHelper rubricFavoriteHelper;
    public PaymentMeanHelper paymentMeanHelper;
    public AdvancePaymentHelper advancePaymentHelper;
    public CBReceiptHelper cbReceiptHelper;
    public AccountClientHistoryHelper accountClientHistoryHelper;
    public SharedNoteHelper sharedNoteHelper;
    public SharedNotePaymentHelper sharedNotePaymentHelper;
    public TimeSlotHelper timeSlotHelper;
    public RoomHelper roomHelper;
    public ClientGroupHelper clientGroupHelper;
    public PricePeriodHelper pricePeriodHelper;
    public ServiceHelper serviceHelper;
    public ServiceCashflowHelper serviceCashflowHelper;
    public StockModelHelper stockModelHelper;
    public KitchenTracingHelper kitchenTracingHelper;
    public DetailCommentHelper comProHelper;
    public HotelTransferHelper hotelTransferHelper;
    public AccountantBankHelper accountantBankHelper;
    public DiscountProductRubricHelper discountProductRubricHelper;
    public ProductCategoryHelper productCategoryHelper;
    public ProductGalleryHelper productGalleryHelper;
    public BarCodeHelper barCodeHelper;
    public KitchenLevelHelper kitchenLevelHelper;
    public AccountHelper accountHelper;
    public PointOfSaleHelper pointOfSaleHelper;
    public DiscountsHelper discountsHelper;
    public NotePictureHelper notePictureHelper;
    public CashFundHelper cashFundHelper;
    public NoteSignatureHelper noteSignatureHelper;
    public JustificatifSignatureHelper justificatifSignatureHelper;
    public CustomTracingHelper customTracingHelper;
    public GehoHelper gehoHelper;
    public GehoInvoicesSyncHelper gehoInvoicesSyncHelper;

    /**
     * Connection opened directly on DB_PATH by openDataBase and read by every helper; it stays
     * null until initDatabase gets that far.
     */
    public SQLiteDatabase myDataBase;
    /**
     * Name of the asset file copied to DB_PATH when nothing openable exists there; it is not the
     * name handed to SQLiteOpenHelper.
     */
    public static String DB_NAME = "DATABASE_20";

    /**
     * Set once by getInstance and then returned to every later caller for the life of the process.
     */
    protected static _MainDatabaseHelper mInstance;
    /**
     * DB_PATH and DB_PATH_NAME are static and rewritten by each initDatabase call, so the last
     * call decides which file checkDataBase, copyDataBase and openDataBase use.
     */
    public static String DB_PATH;
    public static String DB_PATH_NAME;

    public final Context myContext;
    /**
     * Version given to SQLiteOpenHelper; because onCreate and onUpgrade are empty, raising it
     * changes no schema by itself.
     */
    private  static final int DATABASE_VERSION = 20;

    public static _MainDatabaseHelper getInstance(Context ctx) {
        if (mInstance == null) {
            // Keeps the application context rather than the caller's, so the singleton does not
            // hold on to an activity; the new instance has no open database until initDatabase
            // runs.
            mInstance = new _MainDatabaseHelper(ctx.getApplicationContext());
        }
        return mInstance;
    }

    /**
     * Runs each statement on its own, so one that fails (typically an ALTER whose column already
     * exists) is logged and the next ones still run.
     */
    public static void execEach(SQLiteDatabase db, String... statements) {
        // Statements run in the given order and each on its own, so earlier successes stay applied
        // when a later one fails.
        for (String sql : statements) {
            try {
                db.execSQL(sql);
            } catch (SQLException e) {
                Debug.e(TAG, "SQLException", e);
            }
        }
    }


    private _MainDatabaseHelper(Context context)
    {
        // The SQLiteOpenHelper's own database file is named by TAG and is separate from the file
        // at DB_PATH that myDataBase opens.
        super(context, TAG, null, DATABASE_VERSION);
        Debug.d(TAG , TAG+"() is called");
        myContext = context;
    }

    public void initDatabase(Context context, String database_name)
    {
        // Example: a database_name of shop gives DATABASE_V1_shop, resolved inside the app's
        // databases directory.
        DB_PATH_NAME = "DATABASE_V1_" + database_name;

        DB_PATH = context.getDatabasePath(DB_PATH_NAME).getPath();

        Debug.d(TAG , "DB_PATH "+DB_PATH);
        try
        {
            // createDataBase runs first so that a file exists at DB_PATH before openDataBase opens
            // it without a create flag. If either step throws, the error is logged and a dialog is
            // shown, and only the helpers built before the failure are set.
            createDataBase();
            openDataBase();
        } catch(SQLException e)
        {
            Debug.e(TAG, "SQLException "+e.getMessage());
            new MyAlertDialog(R.string.error, R.string.error_initializing_database, context, null).show();
        } catch(Exception e)
        {
            Debug.e(TAG, "Exception "+e.getMessage());
            new MyAlertDialog(R.string.error, R.string.error_initializing_database, context, null).show();
        }
    }

    public String getSQLiteVersion()
    {
        String version = "";
        try
        {
            // An in-memory database is enough because sqlite_version() reports the library version
            // rather than anything stored in a file; on any failure the empty string is returned.
            SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(":memory:", null);
            Cursor cursor = db.rawQuery("select sqlite_version() AS sqlite_version", null);
            if(cursor.moveToNext()){
                version = "SQLITE V"+cursor.getString(0);
            }

            cursor.close();
        }
        catch (Exception e)
        {
            Debug.e(TAG, "Exception "+e.getMessage());
        }
        return version;
    }

    /**
     * Both callbacks are empty: the shipped schema comes from the asset copy, and helper
     * constructors such as WebshopOrderHelper's create their own tables.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    private void createDataBase()
    {
        // getWritableDatabase and getReadableDatabase open the SQLiteOpenHelper file named by TAG,
        // not DB_PATH. Opening it also makes the app's databases directory exist, which the
        // FileOutputStream in copyDataBase needs.
        boolean bDBExists = checkDataBase();
        if (bDBExists) {
            this.getWritableDatabase();
        }

        // Checked again rather than reusing bDBExists, so the asset is copied only when DB_PATH
        // still cannot be opened. A failed copy is only logged, which leaves openDataBase to fail
        // if no usable file results.
        if(!checkDataBase()) {
            this.getReadableDatabase();
            try {
                copyDataBase();
            } catch (IOException e) {
                Debug.e(TAG, "IOException", e);
            }
        }
    }

    private boolean checkDataBase()
    {
        SQLiteDatabase checkDB = null;
        try
        {
            // Any failure to open, including a missing file, counts as not existing; the handle is
            // closed at once because only the outcome is needed.
            checkDB = SQLiteDatabase.openDatabase(DB_PATH, null, SQLiteDatabase.OPEN_READWRITE);
        } catch(Exception e)
        {
            Debug.e(TAG, "Exception", e);
        }
        if(checkDB != null)
            checkDB.close();

        return checkDB != null;
    }

    private void copyDataBase() throws IOException
    {
        InputStream myInput;
        myInput = myContext.getAssets().open(DB_NAME);


        String outFileName = DB_PATH;
        OutputStream myOutput;
        myOutput = new FileOutputStream(outFileName);
        // Copies in 1024-byte chunks until read returns -1 at the end of the stream; any existing
        // file at DB_PATH is overwritten.
        byte[] buffer = new byte[1024];
        int length;
        while ((length = myInput.read(buffer))>0){
            myOutput.write(buffer, 0, length);
        }

        myOutput.flush();
        myOutput.close();
        myInput.close();
    }

    private void openDataBase() throws SQLException
    {
        // myDataBase must be assigned before the helpers are built, because their constructors
        // read it as WebshopOrderHelper does. If a constructor throws, the fields after it stay
        // null.
        myDataBase = SQLiteDatabase.openDatabase(DB_PATH, null, SQLiteDatabase.OPEN_READWRITE);
        clientHelper = new ClientHelper(this);
        noteHelper = new TicketHelper(this);
        noteDetailTVAHelper = new NoteDetailTVAHelper(this);
        serviceHelper = new ServiceHelper(this);
        totalPeriodHelper = new TotalPeriodHelper(this);
        assetSettingHelper = new AssetSettingHelper(this);
        duplicataHelper = new DuplicataHelper(this);
        roomHelper = new RoomHelper(this);
        serviceCashflowHelper = new ServiceCashflowHelper(this);
        kitchenTracingHelper = new KitchenTracingHelper(this);
        kitchenDisplayHistoryHelper = new KitchenDisplayHistoryHelper(this);
        noteDetailHelper = new NoteDetailHelper(this);
        noteClientHelper = new NoteClientHelper(this);
        ticketAttributeHelper = new TicketAttributeHelper(this);
        paymentHelper = new CashFlowHelper(this);
        archiveHelper = new ArchiveHelper(this);
        sharedNoteHelper = new SharedNoteHelper(this);
        hotelTransferHelper = new HotelTransferHelper(this);
        sharedNotePaymentHelper = new SharedNotePaymentHelper(this);
        payerHelper = new PayerHelper(this);
        customTracingHelper  = new CustomTracingHelper(myDataBase);
        webshopOrderHelper = new WebshopOrderHelper(this);
        comProHelper = new DetailCommentHelper(this);
        tvaRateHelper = new TvaRateHelper(myDataBase);
        printerHelper = new PrinterHelper(this);
        clientAttributesHelper = new ClientAttributesHelper(this);
        clientAttributesValuesHelper = new ClientAttributesValuesHelper(myDataBase);
        saleMethodHelper = new SaleMethodHelper(this);
        infoNoteHelper = new InfoNoteHelper(myContext, this);
        tvaCodeHelper = new TaxGroupingSQLHelper(this);
        productFavoriteHelper = new ProductFavoriteHelper(this);
        rubricFavoriteHelper = new RubricFavoriteHelper(this);
        clientGroupHelper = new ClientGroupHelper(this);
        orderLevelHelper = new OrderLevelHelper(this);
        timeSlotHelper = new TimeSlotHelper(this);
        stockHistoryHelper = new StockHistoryHelper(this);
        stockModelHelper = new StockModelHelper(this);
        rubricHelper = new RubricHelper(this);
        productHelper = new ProductHelper(this);
        pricePeriodHelper = new PricePeriodHelper(this);
        productGalleryHelper = new ProductGalleryHelper(this);
        productCategoryHelper = new ProductCategoryHelper(this);
        barCodeHelper = new BarCodeHelper(this);
        kitchenLevelHelper = new KitchenLevelHelper(this);
        cbReceiptHelper = new CBReceiptHelper(this);
        pointOfSaleHelper = new PointOfSaleHelper(this);
        accountantBankHelper = new AccountantBankHelper(this);
        noteTvaHelper = new NoteTVAHelper(this);
        permissionHelper = new PermissionHelper(this);
        profileHelper = new ProfileHelper(this);
        logHelper = new OperatorHelper(this);
        paymentMeanHelper = new PaymentMeanHelper(this);
        advancePaymentHelper = new AdvancePaymentHelper(this);
        accountClientHistoryHelper = new AccountClientHistoryHelper(this);
        cashFundHelper = new CashFundHelper(myContext, this);
        noteSignatureHelper = new NoteSignatureHelper(myContext, this);
        justificatifSignatureHelper = new JustificatifSignatureHelper(this);
        accountHelper = new AccountHelper(this);
        notePictureHelper = new NotePictureHelper(myContext, this);
        discountsHelper = new DiscountsHelper(myContext, this);
        discountProductRubricHelper = new DiscountProductRubricHelper(myContext, this);
        gehoInvoicesSyncHelper = new GehoInvoicesSyncHelper(myContext, this);
        gehoHelper = new GehoHelper(myContext, this);
    }

    @Override
    public synchronized void close() {
        // super.close only closes the SQLiteOpenHelper's own database, so myDataBase, opened
        // directly, is closed separately.
        super.close();
        if(myDataBase != null)
            myDataBase.close();
    }

    public void query(String query)
    {
        Debug.d(TAG , "query = "+query);
        Cursor c;
        try
        {
            // Runs the statement only to log how many rows it returns; the rows are discarded, and
            // an SQLException is logged rather than thrown.
            c = myDataBase.rawQuery(query, new String[]{});
            Debug.d(TAG , "query = "+c.getCount());

            c.close();
        } catch(SQLException sqle)
        {
            Debug.e(TAG , "SQLException" , sqle);
        }
    }

    public void resetTracing(Context context , String date)
    {
        HashMap<String , String> parameters = new HashMap<>();
        parameters.put("data_1" , date);
        // The AUDIT_RESET_JET event is recorded with the date as data_1 before the custom tracing
        // rows are reset; customTracingHelper exists only after initDatabase.
        MyApplication.getInstance().getTracing().addNF525Operation(context, NF525_Events.AUDIT_RESET_JET , TracingDatabaseManager.getJsonLine(context , NF525_Events.AUDIT_RESET_JET , parameters).toString());

        customTracingHelper.reset(date);
    }

    public void reset(Context context)
    {
        // These four helpers are reset on every call, whether or not any notes are purged below.
        kitchenDisplayHistoryHelper.reset();
        stockHistoryHelper.reset();
        sharedNoteHelper.reset();
        cbReceiptHelper.reset();

        // Finds the most recent closed note (LEVEL 4) whose SERVICE_DATE is at least one month
        // before now, with its month and year as zero-padded text from strftime. The comparison is
        // on text, so it relies on SERVICE_DATE being stored in ISO form. If no such note exists,
        // nothing else is deleted.
        Cursor c = myDataBase.rawQuery(" SELECT SERVICE_DATE, strftime('%m',SERVICE_DATE), strftime('%Y',SERVICE_DATE) FROM notes WHERE SERVICE_DATE <= date('now','-1 month') AND LEVEL = 4  ORDER BY SERVICE_DATE DESC LIMIT 1 " , null);
        if(c.moveToFirst())
        {
            String servive_date = c.getString(0);
            String month = c.getString(1);
            String year = c.getString(2);

            // The key M-year-month contains no wildcards, so LIKE matches only that exact monthly
            // archive; notes are purged only if that archive exists with SYNCHRONIZED set to 1.
            String query = " SELECT PERIOD FROM nf525_fisc_archives WHERE PERIOD LIKE 'M-"+year+"-"+month+"' AND SYNCHRONIZED = 1 ";
            Debug.d(TAG, query);
            Cursor cursor_periodIsArchived = myDataBase.rawQuery(query, null);
            // Une archive fiscal a été faite et synchronisée avec le serveur sur la période demandée
            // On peut supprimer les données...
            if(cursor_periodIsArchived.moveToFirst()) {
                // Takes the closed notes up to that date within that archived month only.
                query = " SELECT _id FROM notes WHERE SERVICE_DATE <= '" + servive_date + "' AND strftime('%Y',SERVICE_DATE) = ? AND strftime('%m',SERVICE_DATE) = ? AND LEVEL = 4 ";
                Debug.d(TAG, query);
                Cursor cursor = myDataBase.rawQuery(query, new String[]{year, month});
                if (cursor.moveToFirst()) {
                    ArrayList<String> string_array = new ArrayList<>();
                    do {
                        string_array.add(cursor.getString(0));
                    } while (cursor.moveToNext());

                    // The _id values are joined with commas into the IN lists below, and the
                    // AUDIT_RESET event is written before any row is removed.
                    String id_notes = Tools.implode(",", string_array);
                    HashMap<String, String> parameters = new HashMap<>();
                    parameters.put("data_1", servive_date);
                    MyApplication.getInstance().getTracing().addNF525Operation(context, NF525_Events.AUDIT_RESET, TracingDatabaseManager.getJsonLine(context, NF525_Events.AUDIT_RESET, parameters).toString());

                    // Rows that point at the notes through ID_NOTE are deleted first and the notes
                    // themselves last, so no detail, payment, VAT or duplicate row is left
                    // referring to a removed note.
                    myDataBase.delete("duplicatas", "ID_NOTE IN (" + id_notes + ") ", null);
                    myDataBase.delete("kitchen_history_v5", "ID_NOTE IN (" + id_notes + ") ", null);
                    myDataBase.delete("nf525_note_detail_tvas", "ID_NOTE IN (" + id_notes + ") ", null);
                    myDataBase.delete("nf_notes_tva", "ID_NOTE IN (" + id_notes + ") ", null);
                    myDataBase.delete("nf_payments", "ID_NOTE IN (" + id_notes + ") ", null);
                    myDataBase.delete("note_details", "ID_NOTE IN (" + id_notes + ") ", null);
                    myDataBase.delete("note_details_infos", "ID_NOTE IN (" + id_notes + ") ", null);
                    myDataBase.delete("notes_clients_informations", "ID_NOTE IN (" + id_notes + ") ", null);
                    // This table's name comes from GehoHelper, and its note column is the
                    // lowercase id_note.
                    myDataBase.delete(GehoHelper.Companion.getTABLE(), "id_note IN (" + id_notes + ") ", null);
                    myDataBase.delete("notes", "_id IN (" + id_notes + ") ", null);
                }
                // Each call purges a single month. A later call, finding that month empty, moves
                // on to the next older month that has closed notes, provided that month's archive
                // is also synchronized.
                cursor.close();
            }
            cursor_periodIsArchived.close();
        }
        c.close();
    }
}
