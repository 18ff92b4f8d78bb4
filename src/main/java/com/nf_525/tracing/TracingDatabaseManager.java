/*
 * Keeps a chained, signed audit trail in the SQLite table audit and checks that chain. connect()
 * opens the file path given to the constructor, and get, insert and setSync then use that handle,
 * so callers connect first and close afterwards; verify opens and closes on its own. insert reads
 * the newest row's id and signature, links the new row to it and signs it with
 * RSASignatureGenerator before writing. verify reloads the rows and replays the chain through
 * RSASignatureManager.decrypt, logging an integrity event at the first row that fails; getJsonLine
 * builds the JSON text stored as event descriptions.
 */
package com.nf_525.tracing;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.evvador.manager.ServiceManager;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;
import com.nf_525.encryption.RSASignatureGenerator;
import com.nf_525.encryption.RSASignatureManager;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TracingDatabaseManager  {

    public static final String TAG = "TracingDatabaseManager";


    /**
     * Path of the SQLite file; OPEN_READWRITE without a create flag means the file must already
     * exist for connect to succeed.
     */
    private final String DBPath;

    private static final String TABLE = "audit",
    COLUMN_ID = "id",
    COLUMN_NF_OPERATION = "operation",
    COLUMN_DESCRIPTION = "description",
    COLUMN_DATE= "horodatage",
    COLUMN_LOG = "operateur",
    COLUMN_CODE_DEVICE = "terminal",
    COLUMN_SIGNATURE = "signature",
    COLUMN_INTERN_OPERATION = "code",
    COLUMN_PREVIOUS_SIGNATURE = "PREVIOUS_SIGNATURE",
    COLUMN_FIRST_SIGNATURE = "FIRST_SIGNATURE",
    COLUMN_SERVICE_DATE = "SERVICE_DATE",
    COLUMN_SYNCHRONIZED = "synchronized";

    /**
     * Set by connect and read by get, insert and setSync; close() closes it but leaves the field
     * set.
     */
    private SQLiteDatabase myDataBase = null;

    /**
     * Pattern used to write horodatage, the same one _MainTracingManager.getDate parses back and
     * that SQLite date()/strftime() can read.
     */
    private final DateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    /**
     * Day-only pattern, used as the service date when no service is current.
     */
    private final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

    public TracingDatabaseManager(String DBPath){
        this.DBPath = DBPath;
    }

    // open database //
    public boolean connect(){
        // Open failures are only logged, so the boolean result is the caller's only sign of
        // failure.
        try {
            myDataBase = SQLiteDatabase.openDatabase(this.DBPath, null, SQLiteDatabase.OPEN_READWRITE);
        } catch (SQLiteException sqliteException) {
                Debug.e(TAG, "SQLiteException", sqliteException);

        } catch (Exception e) {
            Debug.e(TAG, "Exception", e);
        }
        return (myDataBase != null);
    }

    public void close(){
        if(myDataBase != null)
            myDataBase.close();
    }

    /**
     * Resolves the event's title string resource through the context and delegates with the event
     * code.
     */
    public static JSONObject getJsonLine(Context ctx, CustomEvents event, Map<String, String> data2d){
        return getJsonLine(event.getCode(), ctx.getString(event.getTitle()), data2d);
    }

    public static JSONObject getJsonLine(Context ctx, NF525_Events event, Map<String, String> data2d){
        return getJsonLine(event.getCode(), ctx.getString(event.getTitle()), data2d);
    }

    /**
     * Produces {"action", "title", "datas", "log"}; for example data2d {"data_1":"x"} gives
     * "datas":{"data_1":"x"}, and a null map still gives an empty "datas" object.
     */
    private static JSONObject getJsonLine(int action, String title, Map<String, String> data2d){
        JSONObject out = new JSONObject();

        JSONObject datas = new JSONObject();

        try {

            out.put("action", action);
            out.put("title", title);

            if(data2d != null){
                for (Map.Entry<String, String> pair : data2d.entrySet()) {
                    datas.put(pair.getKey(), pair.getValue());
                }
            }//end if

            out.put("datas", datas);

            // Kept in its own try so failing to read the logged operator only drops "log" and
            // keeps the rest of the object.
            try
            {
                out.put("log", MyApplication.getInstance().getUserLogManager().getLoggedOperatorID());
            }catch (Exception e){
                Debug.e(TAG, "Exception", e);
            }

        } catch (JSONException io) {
            Debug.e(TAG, "IOException", io);
        }

        return out;

    }

    // PRIVATE //
    private String getQuery(String dateServiceSelected, int[] report) {

        // Column order is relied on by index in get: 0 id, 1 operation, 2 description, 3
        // horodatage, 4 operateur, 5 terminal, 6 signature, 7 hour, 8 code, 9 PREVIOUS_SIGNATURE,
        // 10 FIRST_SIGNATURE, 11 SERVICE_DATE, 12 synchronized.
        String query = " SELECT id, operation, description, horodatage, operateur, terminal, signature, strftime('%H', horodatage), code,  PREVIOUS_SIGNATURE, FIRST_SIGNATURE, SERVICE_DATE, synchronized FROM audit WHERE 1 ";

        if(dateServiceSelected != null){
            query = " SELECT id, operation, description, horodatage, operateur, terminal, signature, strftime('%H', horodatage), code,  PREVIOUS_SIGNATURE, FIRST_SIGNATURE, SERVICE_DATE, synchronized FROM audit WHERE 1 ";
            // the date is bound as a query argument
            query += " AND date(horodatage) = date(?) ORDER BY id DESC";
        }

        // report is read as {offset, count} in SQLite's "LIMIT offset, count" form, so {20, 10}
        // returns the 21st to 30th rows; a non-empty array needs both elements.
        if(report != null && report.length > 0){
            query += " LIMIT " + report[0] + " , "+ report[1];
        }

        return query;
    }

    // PUBLIC //
    public ArrayList<Event> get(String dateServiceSelected, int[] report){
        ArrayList<Event> events = new ArrayList<>();

        // The single argument binds the one ? added by getQuery only when a date is given;
        // otherwise no placeholder exists and args stays null.
        String[] args = dateServiceSelected != null ? new String[]{dateServiceSelected} : null;
        Cursor cursor = this.myDataBase.rawQuery(getQuery(dateServiceSelected, report), args);

        if (cursor.moveToFirst()) { // not empty
            do {
                // Maps columns to the Event constructor as id, operation, code, description,
                // service date, parsed horodatage, operator, terminal, signature; the hour in
                // column 7 is not read.
                Event event = new Event(cursor.getInt(0), cursor.getInt(1), cursor.getInt(8), cursor.getString(2),
                        cursor.getString(11), _MainTracingManager.getDate(cursor.getString(3)),
                        cursor.getString(4), cursor.getString(5), cursor.getString(6));

                event.setPreviousSignature(cursor.getString(9));
                event.setHasReportSignature(cursor.getString(10));
                // synchronized is stored as 0 or 1, so only 1 marks the event as sent.
                event.setSync(cursor.getInt(12) ==1);

                events.add(event);
            } while (cursor.moveToNext());
        }//end if
        cursor.close();

        return events;
    }

    public boolean verify(Context context){

        // Uses its own connection and closes it before any integrity event is written through the
        // tracing manager.
        connect();
        ArrayList<Event> events = get(null, null);
        close();

        // An empty table counts as valid.
        if(events.isEmpty()){
            //
            // C'est good, pas d'audit sur cette database
            //
            return true;
        }

        Event event = events.get(0);
        // The first row returned must hold "N" in FIRST_SIGNATURE, which insert writes only when
        // the table had no previous signature.
        if(!event.hasReportSignature().equals("N")){
            HashMap<String, String> data2d = new HashMap<>();

            data2d.put("data_1", "Première signature");
            data2d.put("data_2", "La première ligne piste audit n'est pas la première signature");
            MyApplication.getInstance().getTracing().addNF525Operation(context, NF525_Events.AUDIT_INTEGRITY_DEFAULT, getJsonLine(context, NF525_Events.AUDIT_INTEGRITY_DEFAULT, data2d).toString());
            return false;
        }else{

            // Starts empty to match the previous signature that insert used for the first row.
            String chainedSignature = "";

                for (Event e : events) {

                    // set previous signature
                    e.setPreviousSignature(chainedSignature);

                    // The signed text is rebuilt with previousSignature taken from the running
                    // chain rather than the stored column, so an altered signature on one row
                    // makes the next row fail.
                    String jetSign = RSASignatureGenerator.jetStringSignature(e);

                    Debug.d(TAG, "jetStringSignature = " + jetSign);

                    // A false result logs AUDIT_INTEGRITY_DEFAULT naming the failing row's audit
                    // id and stops the check at that row.
                    boolean decrypt = RSASignatureManager.decrypt(e.getSignature(), jetSign);

                    Debug.d(TAG, "decrypt = " + decrypt);

                    if (!decrypt) {

                        HashMap<String, String> data2d = new HashMap<>();

                        data2d.put("data_1", "Chainage signature");
                        data2d.put("data_2", "identifiant " + e.getAuditId() + " ne chaine pas avec le précédent");

                        MyApplication.getInstance().getTracing().addNF525Operation(context, NF525_Events.AUDIT_INTEGRITY_DEFAULT, getJsonLine(context, NF525_Events.AUDIT_INTEGRITY_DEFAULT, data2d).toString());
                        return false;
                    }

                    // Advances the chain so the next row is checked against this row's stored
                    // signature.
                    chainedSignature = e.getSignature();

                }// end for //
        }//end else



        return true;
    }

    /**
     * Needs connect() first; returns the SQLiteDatabase.insert row id, which is -1 on failure.
     */
    public long insert(Context ctx, Event event){

        // GET PREVIOUS SIGN AND SIZE //
        int size = 0;
        String previousSign = "";
        // Only the newest row is needed, so the do-while body runs at most once.
        String query = "SELECT id, signature FROM " + TABLE + " ORDER BY id DESC LIMIT 1";
        Cursor cursor = this.myDataBase.rawQuery(query, null);
        if (cursor.moveToFirst()) { // not empty
            do{
                size = cursor.getInt(0);
                // A NULL signature counts as empty, which marks the new row as a first signature.
                previousSign = (cursor.isNull(1)) ? "" : cursor.getString(1);
            }while (cursor.moveToNext());
        }//end if

        cursor.close();

        // Audit id is the newest id plus one (41 gives 42, an empty table gives 1), set before
        // signing so jet sees it; COLUMN_ID itself is not put in values.
        event.setAuditId(size+1);
        event.setPreviousSignature(previousSign);
        // HAS_FIRST_SIGNATURE //
        event.setHasReportSignature((previousSign.isEmpty()) ? "N" : "O");

        // GET JET //
        event.setSignature(RSASignatureGenerator.jet(ctx, event));

        // prepare data
        ContentValues values = new ContentValues();
        values.put(COLUMN_NF_OPERATION, event.getOperation());
        values.put(COLUMN_INTERN_OPERATION, event.getCode());
        values.put(COLUMN_DESCRIPTION, event.getDescription());
        values.put(COLUMN_DATE, dateTimeFormat.format(event.getHorodatage()));

        // DATE SERVICE, IS THERE IS A SERVICE //
        if(ServiceManager.getInstance().getCurrent() != null)
            values.put(COLUMN_SERVICE_DATE, ServiceManager.getInstance().getCurrent().getDate());
        else
            values.put(COLUMN_SERVICE_DATE, dateFormat.format(event.getHorodatage()));

        values.put(COLUMN_LOG, event.getOperateur());
        values.put(COLUMN_CODE_DEVICE, event.getTerminal());
        // New rows start unsynchronized; setSync later sets the flag to 1.
        values.put(COLUMN_SYNCHRONIZED, 0);
        values.put(COLUMN_PREVIOUS_SIGNATURE, event.getPreviousSignature());
        values.put(COLUMN_SIGNATURE, event.getSignature());
        values.put(COLUMN_FIRST_SIGNATURE, event.hasReportSignature());

        return this.myDataBase.insert(TABLE, null, values);
    }


    /**
     * Marks an audit row as sent to the back end. The caller must have called connect().
     */
    public void setSync(int id) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_SYNCHRONIZED, 1);
        // Matches on the id column, so an unknown id updates no row.
        this.myDataBase.update(TABLE, values, COLUMN_ID + " = ?", new String[]{String.valueOf(id)});
    }

    //end class tracing helper
}
