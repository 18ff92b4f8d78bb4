/*
 * Keeps the signed period-closure totals in the nf525_total_period table and a running grand total
 * in nf525_grand_total, both created or upgraded by initialize() whenever the helper is
 * constructed. Each insert method (daily, monthly, yearly) follows the same path. It reads the
 * newest signature with the same period prefix to chain onto, then takes or accumulates the
 * cumulative totals from an earlier row. It builds and signs the row through
 * generateContentValues, and after a successful insert records an audit event built by
 * generateJETParams. Reads rebuild TotalPeriod objects through generate, whose positional column
 * indexes depend on the COLUMNS order, while updateGrandTotal and resetGrandTotal change the
 * grand-total row.
 */
package com.evvador.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.evvador.datas.NoteTaxe;
import com.evvador.datas.TotalPeriod;
import com.evvador.tools.Tools;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;
import com.nf_525.encryption.RSASignatureGenerator;
import com.nf_525.tracing.NF525_Events;
import com.nf_525.tracing.TracingDatabaseManager;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONObject;

public class TotalPeriodHelper {

    public static final String TAG = "TotalPeriodHelper";
    /**
     * Database handle borrowed from the main helper; every query and write in this class goes
     * through it.
     */
    private final SQLiteDatabase myDataBase;
    /**
     * Owning helper, kept for its context, which the signer and the tracing calls in the insert
     * methods need.
     */
    private final _MainDatabaseHelper activity;

    private static final String TABLE = "nf525_total_period";
    private static final String COLUMN_ID = "_id";
    private static final String COLUMN_DATE = "DATE";
    private static final String COLUMN_PERIOD = "N_PERIOD";
    private static final String COLUMN_DATE_PERIOD = "DATE_PERIOD";
    private static final String COLUMN_COUNT = "COUNT";
    private static final String COLUMN_TOTAL = "TOTAL";
    private static final String COLUMN_TOTAL_VAT = "TOTAL_TVA";
    private static final String COLUMN_TOTAL_PERPETUAL = "TOTAL_PERPETUAL";
    private static final String COLUMN_TOTAL_HT = "TOTAL_HT";
    private static final String COLUMN_CUMUL_TOTAL = "CUMUL_TOTAL";
    private static final String COLUMN_CUMUL_TOTAL_PERPETUAL = "CUMUL_TOTAL_PERPETUAL";
    private static final String COLUMN_ID_ARCHIVE = "ID_ARCHIVE";
    private static final String COLUMN_SIGNATURE = "SIGNATURE";
    private static final String COLUMN_FIRST_SIGNATURE = "FIRST_SIGNATURE";
    private static final String COLUMN_LAST_SIGNATURE = "LAST_SIGNATURE";
    private static final String COLUMN_EVENT_CODE = "EVENT_CODE";
    private static final String COLUMN_JSON_DATA = "JSON_DATA";
    private static final String COLUMN_SYNCHRONIZED = "SYNCHRONIZED";

    private static final String TABLE_GRAND_TOTAL = "nf525_grand_total";
    private static final String COLUMN_GRAND_TOTAL_ID = "_id";
    private static final String COLUMN_GRAND_TOTAL_SIREN = "SIREN";
    private static final String COLUMN_GRAND_TOTAL_CUMUL = "CUMUL_TOTAL";
    private static final String COLUMN_GRAND_TOTAL_CUMUL_ABS = "CUMUL_TOTAL_ABS";

    /**
     * Projection used by both get methods; generate reads the cursor by position in exactly this
     * order (0 id through 14 TOTAL_HT), so inserting or reordering an entry shifts every index it
     * reads. DATE_PERIOD and the two cumul columns are not listed, so generate never sees them.
     */
    private final static String[] COLUMNS = {
            COLUMN_ID,
            COLUMN_DATE,
            COLUMN_PERIOD,
            COLUMN_COUNT,
            COLUMN_TOTAL,
            COLUMN_TOTAL_PERPETUAL,
            COLUMN_TOTAL_VAT,
            COLUMN_SIGNATURE,
            COLUMN_EVENT_CODE,
            COLUMN_FIRST_SIGNATURE,
            COLUMN_JSON_DATA,
            COLUMN_SYNCHRONIZED,
            COLUMN_LAST_SIGNATURE,
            COLUMN_ID_ARCHIVE,
            COLUMN_TOTAL_HT
    };

    /**
     * Table creation and upgrades run on every construction, not only on first install.
     */
    TotalPeriodHelper(_MainDatabaseHelper _activity) {
        myDataBase = _activity.myDataBase;
        activity = _activity;
        initialize();
    }

    private void initialize() {
        Debug.d(TAG, "initialize() is called");
        try {
            // The statement has no IF NOT EXISTS, so on any run after the first it throws and the
            // catch below only logs it; that is how repeated construction stays harmless.
            String DATABASE_CREATE_NF525_TOTAL_DAY = " CREATE TABLE " + TABLE + " (" +
                    COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    // date de cloture de la période
                    COLUMN_DATE + " TEXT, " +
                    // la période
                    COLUMN_PERIOD + " TEXT, " +
                    // nb de ticket sur la période
                    COLUMN_COUNT + " INTEGER, " +
                    // total de la période TTC
                    COLUMN_TOTAL + " REAL, " +
                    // total absolue de la période TTC
                    COLUMN_TOTAL_PERPETUAL + " REAL, " +
                    // total des TVA de la période
                    COLUMN_TOTAL_VAT + " TEXT, " +
                    // date de la période, format date, pour les requetes SQL
                    COLUMN_DATE_PERIOD + " TEXT, " +
                    // signature du total
                    COLUMN_SIGNATURE + " TEXT, " +
                    // données JSON
                    COLUMN_JSON_DATA + " TEXT, " +
                    COLUMN_ID_ARCHIVE + " INTEGER, " +
                    COLUMN_LAST_SIGNATURE + " TEXT, " +
                    // code de l'évènement
                    COLUMN_EVENT_CODE + " INTEGER, " +
                    // indicateur de synchronisation
                    COLUMN_SYNCHRONIZED + " INTEGER, " +
                    // indique s'il existe une signature précédente (O/N)
                    COLUMN_FIRST_SIGNATURE + " TEXT " +
                    ") ";
            myDataBase.execSQL(DATABASE_CREATE_NF525_TOTAL_DAY);
            Debug.d(TAG, "table " +TABLE);
        } catch (SQLException e) {
            Debug.e(TAG, "SQLException", e);
        }

        // mise à jour
        try {
            // The TOTAL_HT ALTER and the event-code backfill share one try block; once the ALTER
            // fails because TOTAL_HT already exists, the backfill is skipped. Each cumul ALTER
            // then runs on its own, regardless.
            myDataBase.execSQL("ALTER TABLE " + TABLE + " ADD COLUMN " + COLUMN_TOTAL_HT + " REAL DEFAULT NULL");
            // Backfills event codes from the period prefix: D- rows get 1, M- rows 2, Y- rows 3;
            // it only runs in the pass where the TOTAL_HT column was first added.
            myDataBase.execSQL("UPDATE " + TABLE + " SET " + COLUMN_EVENT_CODE + " = 1 WHERE " + COLUMN_PERIOD + " LIKE 'D-%' ");
            myDataBase.execSQL("UPDATE " + TABLE + " SET " + COLUMN_EVENT_CODE + " = 2 WHERE " + COLUMN_PERIOD + " LIKE 'M-%' ");
            myDataBase.execSQL("UPDATE " + TABLE + " SET " + COLUMN_EVENT_CODE + " = 3 WHERE " + COLUMN_PERIOD + " LIKE 'Y-%' ");
        } catch (SQLException e) {
            Debug.e(TAG, "SQLException", e);
        }
        _MainDatabaseHelper.execEach(myDataBase,
                "ALTER TABLE " + TABLE + " ADD COLUMN " + COLUMN_CUMUL_TOTAL + " REAL DEFAULT NULL",
                "ALTER TABLE " + TABLE + " ADD COLUMN " + COLUMN_CUMUL_TOTAL_PERPETUAL + " REAL DEFAULT NULL");

        try {
            // Same create-or-log pattern as above; the grand-total table keeps one row per reset,
            // keyed by company SIREN.
            String DATABASE_CREATE_NF525_GRAND_TOTAL = " CREATE TABLE " + TABLE_GRAND_TOTAL + " (" +
                    COLUMN_GRAND_TOTAL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    // SIREN de la société
                    COLUMN_GRAND_TOTAL_SIREN + " TEXT, " +
                    // cumul total TTC
                    COLUMN_GRAND_TOTAL_CUMUL + " REAL, " +
                    // cumul total absolu
                    COLUMN_GRAND_TOTAL_CUMUL_ABS + " REAL" +
                    ") ";

            myDataBase.execSQL(DATABASE_CREATE_NF525_GRAND_TOTAL);
            Debug.d(TAG, "table " +TABLE_GRAND_TOTAL);
        } catch (SQLException e) {
            Debug.e(TAG, "SQLException", e);
        }
    }

    /**
     * Returns the signed and absolute cumuls as text from whichever row the unordered query yields
     * first, or {"0", "0"} when the table is empty.
     */
    public String[] getTotals() {
        String[] totals = new String[] {"0", "0"};
        String[] columns2check = new String[] {
          COLUMN_GRAND_TOTAL_CUMUL, COLUMN_GRAND_TOTAL_CUMUL_ABS
        };
        Cursor cursor = myDataBase.query(TABLE_GRAND_TOTAL, columns2check, null, null, null, null, null);
        if (cursor.moveToFirst()) {
            totals[0] = cursor.getString(0);
            totals[1] = cursor.getString(1);
        }
        cursor.close();
        return totals;
    }

    /**
     * Adds amount to the signed cumul and its absolute value to the absolute cumul on every
     * grand-total row; a refund of -5.0 lowers CUMUL_TOTAL by 5.0 but raises CUMUL_TOTAL_ABS by
     * 5.0. With no row present nothing changes, since there is no insert here. The float is
     * spliced into the SQL as its Java string form.
     */
    public void updateGrandTotal(float amount) {
        String updateGrandTotal = "UPDATE " + TABLE_GRAND_TOTAL + " SET " +
                COLUMN_GRAND_TOTAL_CUMUL + " = (" + COLUMN_GRAND_TOTAL_CUMUL + " + " + amount + "), " +
                COLUMN_GRAND_TOTAL_CUMUL_ABS + " = (" + COLUMN_GRAND_TOTAL_CUMUL_ABS + " + " + Math.abs(amount) + ")";
        Debug.d(TAG, "updateGrandTotal() is called / " + updateGrandTotal);
        myDataBase.execSQL(updateGrandTotal);
    }

    /**
     * Reads the totals of the newest grand-total row, records them with the reason and SIREN as a
     * tracing event, then replaces the whole table with one zeroed row for the given SIREN. The
     * read must come before the delete, or the recorded totals would be the new zeros; with an
     * empty table both are recorded as 0.0.
     */
    public void resetGrandTotal(String reason, String siren) {
        Debug.d(TAG, "resetGrandTotal() is called");
        double grandTotal = 0, grandTotalAbsolute = 0;
        Cursor c = myDataBase.rawQuery(" SELECT " + COLUMN_GRAND_TOTAL_CUMUL + ", " + COLUMN_GRAND_TOTAL_CUMUL_ABS + " FROM " + TABLE_GRAND_TOTAL + " ORDER BY " + COLUMN_GRAND_TOTAL_ID + " DESC LIMIT 1 ", null);
        if (c.moveToFirst()) {
            grandTotal = c.getDouble(0);
            grandTotalAbsolute = c.getDouble(1);
        }
        c.close();
        HashMap<String, String> params = new HashMap<>();
        params.put("data_1", reason);
        params.put("data_2", siren);
        params.put("data_3", String.valueOf(grandTotal));
        params.put("data_4", String.valueOf(grandTotalAbsolute));
        MyApplication.getInstance().getTracing().addNF525Operation(MyApplication.getInstance(), NF525_Events.AUDIT_CHANGE_ASSUJETTI_SYSTEM, TracingDatabaseManager.getJsonLine(MyApplication.getInstance(), NF525_Events.AUDIT_CHANGE_ASSUJETTI_SYSTEM, params).toString());
        ContentValues contentValues = new ContentValues();
        contentValues.put(COLUMN_GRAND_TOTAL_SIREN, siren);
        contentValues.put(COLUMN_GRAND_TOTAL_CUMUL, 0);
        contentValues.put(COLUMN_GRAND_TOTAL_CUMUL_ABS, 0);
        // Deleting every row before inserting leaves a single row, so later updateGrandTotal calls
        // only ever touch that one.
        myDataBase.delete(TABLE_GRAND_TOTAL, null, null);
        myDataBase.insert(TABLE_GRAND_TOTAL, null, contentValues);
    }

    /**
     * Marks one period row as synchronized; returns true only when a row with that id existed and
     * was updated, false for an unknown id.
     */
    public boolean setSync(long idPeriod) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(COLUMN_SYNCHRONIZED, 1);
        return (myDataBase.update(TABLE, contentValues, COLUMN_ID + " = ?", new String[] {
                String.valueOf(idPeriod)
        }) > 0);
    }

    /**
     * Rebuilds a TotalPeriod from a cursor positioned on a row projected with COLUMNS.
     */
    private TotalPeriod generate(Cursor c) {
        Calendar date = Calendar.getInstance();
        try {
            // An unparsable DATE is logged and the Calendar keeps the current time from
            // getInstance, so the object is still built.
            date.setTime(TotalPeriod.dateFormat.parse(c.getString(1)));
        } catch (ParseException e) {
            Debug.e(TABLE, "ParseException", e);
        }
        ArrayList<NoteTaxe> taxes = new ArrayList<>();
        // TOTAL_TVA holds tax entries separated by ';', each with six ','-separated fields; any
        // entry with another field count is silently skipped, so an empty string yields an empty
        // tax list.
        for (String totalTax : c.getString(6).split(";")) {
            String[] t = totalTax.split(",");
            if (t.length == 6)
                taxes.add(new NoteTaxe(t));
        }
        // Index mapping from COLUMNS: 0 id, 8 event code, 1 parsed date, 2 period, 3 count, 4
        // total, 14 TOTAL_HT, 5 absolute total, then the parsed taxes; signature comes from 7 and
        // archive id from 13.
        TotalPeriod p = new TotalPeriod(c.getLong(0), c.getInt(8), date, c.getString(2), c.getInt(3), c.getFloat(4), c.getFloat(14), c.getFloat(5), taxes);
        p.setSignature(c.getString(7));
        p.setIdArchive(c.getInt(13));
        return p;
    }

    /**
     * Permet de savoir si la journée a déjà été cloturée
     * @param date date de la période
     * @return TotalPeriod
     */
    public TotalPeriod get(String date) {
        // No wildcard is appended, so this matches the daily period "D-" + date exactly (SQLite
        // LIKE ignores ASCII case); the first matching row is returned, or null when the day has
        // not been closed yet.
        String query = COLUMN_PERIOD + " LIKE ? ";
        Cursor c = myDataBase.query(TABLE, COLUMNS, query, new String[] {"D-" + date}, null, null, null, null);
        TotalPeriod totalPeriod = null;
        if (c.moveToFirst()) {
            totalPeriod = generate(c);
        }
        c.close();
        return totalPeriod;
    }

    /**
     * Filters are tried in order: a date prefix match on daily periods wins, then the DATE_PERIOD
     * range, then unsynchronized rows when all is false; with all true and both other arguments
     * null, every row is returned.
     */
    public ArrayList<TotalPeriod> get(boolean all, String date, String[] yearInterval) {
        ArrayList<TotalPeriod> totalPeriods = new ArrayList<>();
        String where = null;
        String[] whereArgs = null;
        if (date != null) {
            Debug.d(TAG, "get dayOfMonth " + date);
            where = COLUMN_PERIOD + " LIKE ? ";
            whereArgs = new String[] {"D-" + date + "%"};
        } else if (yearInterval != null) {
            Debug.d(TAG, "get closeYear " + yearInterval[0] + " ; " + yearInterval[1]);
            where = COLUMN_DATE_PERIOD + " BETWEEN ? AND ? ";
            whereArgs = new String[] {yearInterval[0], yearInterval[1]};
        } else if (!all) {
            Debug.d(TAG, "get !all");
            where = COLUMN_SYNCHRONIZED + " = 0 OR " + COLUMN_SYNCHRONIZED + " IS NULL ";
        }
        Cursor c = myDataBase.query(TABLE, COLUMNS, where, whereArgs, null, null, null, null);
        if (c.moveToFirst()) {
            do {
                totalPeriods.add(generate(c));
            } while (c.moveToNext());
        }
        c.close();
        return totalPeriods;
    }

    /**
     * Replaces the provisional archive id written at insert time with the real ticket id; an
     * unknown period id updates nothing and nothing is reported back.
     */
    public void updateWithArchive(long period, long ticket) {
        ContentValues contentValues =  new ContentValues();
        contentValues.put(COLUMN_ID_ARCHIVE, ticket);
        myDataBase.update(TABLE, contentValues, COLUMN_ID + " = " + period, null);
    }

    /**
     * Builds the row for an insert and, as a side effect, sets the item's first-signature flag and
     * signature. Callers set the cumuls and last signature on the item first, since the signer
     * receives the item as it stands at this point.
     */
    private ContentValues generateContentValues(TotalPeriod item) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(COLUMN_DATE, item.getDate());
        contentValues.put(COLUMN_PERIOD, item.getPeriod());
        contentValues.put(COLUMN_COUNT, item.getCount());
        contentValues.put(COLUMN_TOTAL_VAT, item.getTaxesString());
        contentValues.put(COLUMN_TOTAL, item.getTotalTTC());
        contentValues.put(COLUMN_TOTAL_HT, item.getTotalHT());
        contentValues.put(COLUMN_TOTAL_PERPETUAL, item.getTotalAbsolute());
        contentValues.put(COLUMN_CUMUL_TOTAL, item.getCumulTotal());
        contentValues.put(COLUMN_CUMUL_TOTAL_PERPETUAL, item.getCumulTotalPerpetual());
        contentValues.put(COLUMN_EVENT_CODE, item.getCodeEvent());
        // JSON_DATA always starts as an empty JSON object "{}".
        contentValues.put(COLUMN_JSON_DATA, new JSONObject().toString());
        // valeur provisoire de l'archive
        // l'id de l'archive est mis à jour via updateWithArchive
        contentValues.put(COLUMN_ID_ARCHIVE, -99);
        // New rows start unsynchronized, so get(false, null, null) returns them until setSync
        // flags them.
        contentValues.put(COLUMN_SYNCHRONIZED, 0);
        // DATE_PERIOD is written only when the item has one; otherwise it stays NULL and the row
        // drops out of year-range queries.
        if (item.getDatePeriod() != null)
            contentValues.put(COLUMN_DATE_PERIOD, item.getDatePeriod());
        // "N" when there is no previous signature to chain onto (the first closure of that
        // prefix), "O" otherwise; it is set before signing so the flag is already on the item
        // handed to the signer.
        item.setFirstSignature(item.getLastSignature().isEmpty() ? "N" : "O");
        item.setSignature(RSASignatureGenerator.total_period(activity.myContext, item));
        contentValues.put(COLUMN_SIGNATURE, item.getSignature());
        contentValues.put(COLUMN_LAST_SIGNATURE, item.getLastSignature());
        contentValues.put(COLUMN_FIRST_SIGNATURE, item.getFirstSignature());
        return contentValues;
    }

    /**
     * Builds the eight data fields of the tracing event for a closure; it reads the id and
     * signature, so callers build it only after the insert has run and setId has stored the new
     * row id.
     */
    private HashMap<String, String> generateJETParams(TotalPeriod item) {
        HashMap<String, String> params = new HashMap<>();
        // donnée n°1 : période de la clôture
        params.put("data_1", item.getPeriod());
        // donnée n°2 : id de la clôture
        params.put("data_2", String.valueOf(item.getId()));
        // donnée n°3 : Totale périodique absolue
        params.put("data_3", String.valueOf(item.getTotalAbsolute()));
        // donnée n°4 : Totaux de la TVA
        ArrayList<String> taxesString = new ArrayList<>();
        for (NoteTaxe noteTaxes : item.getTaxes())
            taxesString.add(noteTaxes.getTvaRate().getPercent() + "-" + ((int) Math.floor(noteTaxes.getTotalTTC() * Math.pow(10, MyApplication.getDecimals()))));
        params.put("data_4", Tools.implode(";", taxesString));
        // donnée n°5 : signature de la période précédante
        params.put("data_5", item.getLastSignature());
        // donnée n°6 : signature des totaux
        params.put("data_6", item.getSignature());
        // donnée n°7 : Indique s’il existe ou non une signature précédente
        params.put("data_7", item.getFirstSignature());
        // donnée n°8 : Code de l’évènement
        params.put("data_8", String.valueOf(item.getCodeEvent()));
        return params;
    }

    /**
     * Permet d'insérer la période Annuelle dans les totaux de période
     * Mais aussi de sauvegarder l'historique des cloture de période dans l'historique des document NF525
     * @param totalPeriod total periode à enregistrer
     */
    public long insertYearly(TotalPeriod totalPeriod) {
        // Chains onto the newest yearly signature, or "" for the first year closed.
        String last_signature = getPreviousSignature("Y-");
        // recupération du cumul de la dernière période mensuelle
        double cumulTotal = 0;
        double cumulTotalPerpetual = 0;
        // The yearly cumul is copied from the newest monthly row by id, not summed; with no
        // monthly row both cumuls stay 0.
        Cursor c = myDataBase.rawQuery(" SELECT " + COLUMN_CUMUL_TOTAL + ", " + COLUMN_CUMUL_TOTAL_PERPETUAL + " FROM " + TABLE + " WHERE " + COLUMN_PERIOD + " LIKE 'M-%' ORDER BY " + COLUMN_ID + " DESC LIMIT 1 ", null);
        if (c.moveToFirst()) {
            cumulTotal = c.getDouble(0);
            cumulTotalPerpetual = c.getDouble(1);
        }
        c.close();
        // cumul de l'exercice
        totalPeriod.setCumulTotal(cumulTotal);
        totalPeriod.setCumulTotalPerpetual(cumulTotalPerpetual);
        totalPeriod.setLastSignature(last_signature);
        // enregistrement dans la base des totaux
        ContentValues contentValues = generateContentValues(totalPeriod);
        // insert returns -1 on failure, which the id > 0 check below uses to skip the tracing
        // event; the item still receives that id.
        long id = myDataBase.insert(TABLE, null, contentValues);
        totalPeriod.setId(id);
        if (id > 0) {
            // insertion dans la base des documents (historique des Exercices) NF525
            MyApplication.getInstance().getTracing().addNF525Operation(activity.myContext, NF525_Events.AUDIT_CLOSE_EXERCICE, TracingDatabaseManager.getJsonLine(activity.myContext, NF525_Events.AUDIT_CLOSE_EXERCICE, generateJETParams(totalPeriod)).toString());
        }
        return id;
    }

    /**
     * Returns the SIGNATURE of the newest row (highest id) whose period starts with the given
     * prefix, or "" when none exists; the parameter named table holds that prefix, such as "D-".
     */
    private String getPreviousSignature(String table) {
        String signature = "";
        Cursor c = myDataBase.rawQuery(" SELECT " + COLUMN_SIGNATURE + ", " + COLUMN_CUMUL_TOTAL + ", " + COLUMN_CUMUL_TOTAL_PERPETUAL + " FROM " + TABLE + " WHERE " + COLUMN_PERIOD + " LIKE ? ORDER BY " + COLUMN_ID + " DESC LIMIT 1 ", new String[] {table + "%"});
        if (c.moveToFirst()) {
            signature = c.getString(0);
        }
        c.close();
        return signature;
    }

    /**
     * Permet d'insérer la période Mensuelle dans les totaux de période
     * Mais aussi de sauvegarder l'historique des cloture de période dans l'historique des document NF525
     * @param totalPeriod total de la période à enregistrer
     */
    public long insertMonthly(TotalPeriod totalPeriod) {
        // Chains onto the newest monthly signature, or "" for the first month closed.
        String last_signature = getPreviousSignature("M-");
        // recupération du cumul de la dernière journée du mois
        double cumulTotal = 0;
        double cumulTotalPerpetual = 0;
        // The period with every "M" turned into "D" becomes a prefix over that month's daily rows,
        // and ordering by the period text descending picks the latest day; its cumuls are copied
        // as they are, so a month with no closed day gets 0.
        Cursor c = myDataBase.rawQuery(" SELECT " + COLUMN_CUMUL_TOTAL + ", " + COLUMN_CUMUL_TOTAL_PERPETUAL + " FROM " + TABLE + " WHERE " + COLUMN_PERIOD + " LIKE ? ORDER BY " + COLUMN_PERIOD + " DESC LIMIT 1 ", new String[] {totalPeriod.getPeriod().replace("M", "D") + "%"});
        if (c.moveToFirst()) {
            cumulTotal = c.getDouble(0);
            cumulTotalPerpetual = c.getDouble(1);
        }
        c.close();
        // cumul du mois
        totalPeriod.setCumulTotal(cumulTotal);
        totalPeriod.setCumulTotalPerpetual(cumulTotalPerpetual);
        totalPeriod.setLastSignature(last_signature);
        // enregistrement dans la base des totaux
        ContentValues contentValues = generateContentValues(totalPeriod);
        long id = myDataBase.insert(TABLE, null, contentValues);
        totalPeriod.setId(id);
        if (id > 0) {
            // insertion dans la base des documents (historique des périodes) NF525
            MyApplication.getInstance().getTracing().addNF525Operation(activity.myContext, NF525_Events.AUDIT_CLOSE_PERIOD, TracingDatabaseManager.getJsonLine(activity.myContext, NF525_Events.AUDIT_CLOSE_PERIOD, generateJETParams(totalPeriod)).toString());
        }
        return id;
    }

    /**
     * Permet d'insérer la période journaliére dans les totaux de période
     * Mais aussi de sauvegarder l'historique des cloture de période dans l'historique des document NF525
     * @param totalPeriod total de la période à enregistrer
     */
    public long insertDaily(TotalPeriod totalPeriod) {
        // Chains onto the newest daily signature, or "" for the very first daily closure.
        String last_signature = getPreviousSignature("D-");
        // recupération du total précédent
        double cumulTotal = 0;
        double cumulTotalPerpetual = 0;
        // The previous cumuls come from the newest daily row by id, across all months and years,
        // so daily cumuls keep growing from one day to the next.
        Cursor c = myDataBase.rawQuery(" SELECT " + COLUMN_CUMUL_TOTAL + ", " + COLUMN_CUMUL_TOTAL_PERPETUAL + " FROM " + TABLE + " WHERE " + COLUMN_PERIOD + " LIKE 'D-%' ORDER BY " + COLUMN_ID + " DESC LIMIT 1 ", null);
        if (c.moveToFirst()) {
            cumulTotal = c.getDouble(0);
            cumulTotalPerpetual = c.getDouble(1);
        }
        c.close();
        // total générale de la journée, arrondi aux décimales de la devise
        double decimals = Math.pow(10, MyApplication.getDecimals());
        // New cumul = previous + today's total, rounded to the currency decimals; with 2 decimals,
        // 120.50 + 19.999 = 140.499, times 100 is 14049.9, rounded to 14050, divided back to
        // 140.5. The absolute cumul below is rounded the same way.
        totalPeriod.setCumulTotal(Math.round((cumulTotal + totalPeriod.getTotalTTC()) * decimals) / decimals);
        totalPeriod.setCumulTotalPerpetual(Math.round((cumulTotalPerpetual + totalPeriod.getTotalAbsolute()) * decimals) / decimals);
        totalPeriod.setLastSignature(last_signature);
        // enregistrement dans la base des totaux
        ContentValues contentValues = generateContentValues(totalPeriod);
        long id = myDataBase.insert(TABLE, null, contentValues);
        totalPeriod.setId(id);
        if (id > 0) {
            // insertion dans la base des documents (historique des périodes) NF525
            MyApplication.getInstance().getTracing().addNF525Operation(activity.myContext, NF525_Events.AUDIT_CLOSE_PERIOD, TracingDatabaseManager.getJsonLine(activity.myContext, NF525_Events.AUDIT_CLOSE_PERIOD, generateJETParams(totalPeriod)).toString());
        }
        return id;
    }
}
