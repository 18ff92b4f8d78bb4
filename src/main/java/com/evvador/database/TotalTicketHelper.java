/*
 * Creates the nf525_total_ticket table of per-ticket totals, cumuls and chained signatures, and
 * turns a cursor row over it back into a TotalTicket. Construction runs the CREATE TABLE every
 * time; when the table already exists the SQLException is only logged.
 */
package com.evvador.database;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.evvador.datas.NoteTaxe;
import com.evvador.datas.TotalPeriod;
import com.evvador.datas.TotalTicket;
import com.evvador.utility.Debug;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;

public class TotalTicketHelper {

    public static final String TAG = "TotalTicketHelper";
    private final SQLiteDatabase myDataBase;
    private final _MainDatabaseHelper activity;
    private static final String TABLE = "nf525_total_ticket";
    private static final String COLUMN_ID = "_id";
    private static final String COLUMN_ID_NOTE = "ID_NOTE";
    private static final String COLUMN_DATE = "DATE";
    private static final String COLUMN_N_DOCUMENT = "N_DOCUMENT";
    private static final String COLUMN_TOTAL = "TOTAL";
    private static final String COLUMN_TOTAL_VAT = "TOTAL_TVA";
    private static final String COLUMN_CUMUL_TOTAL = "CUMUL_TOTAL";
    private static final String COLUMN_CUMUL_TOTAL_PERPETUAL = "CUMUL_TOTAL_PERPETUAL";
    private static final String COLUMN_SIGNATURE = "SIGNATURE";
    private static final String COLUMN_FIRST_SIGNATURE = "FIRST_SIGNATURE";
    private static final String COLUMN_LAST_SIGNATURE = "LAST_SIGNATURE";
    /**
     * generate reads by position in this order, so a cursor handed to it must project exactly
     * these columns; reordering breaks every index it uses.
     */
    private static final String[] COLUMNS = {
            COLUMN_ID,
            COLUMN_ID_NOTE,
            COLUMN_N_DOCUMENT,
            COLUMN_TOTAL_VAT,
            COLUMN_DATE,
            COLUMN_TOTAL,
            COLUMN_CUMUL_TOTAL,
            COLUMN_CUMUL_TOTAL_PERPETUAL,
            COLUMN_SIGNATURE,
            COLUMN_FIRST_SIGNATURE,
            COLUMN_LAST_SIGNATURE
    };

    TotalTicketHelper(_MainDatabaseHelper _activity) {
        myDataBase = _activity.myDataBase;
        activity = _activity;
        initialize();
    }

    private void initialize() {
        try {
            String DATABASE_CREATE_NF525_TICKET_TABLE = " CREATE TABLE " + TABLE + " (" +
                    COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    COLUMN_ID_NOTE + " INTEGER, " +
                    COLUMN_DATE + " TEXT, " +
                    COLUMN_N_DOCUMENT + " TEXT, " +
                    COLUMN_TOTAL + " REAL, " +
                    COLUMN_CUMUL_TOTAL + " REAL, " +
                    COLUMN_CUMUL_TOTAL_PERPETUAL + " REAL, " +
                    COLUMN_TOTAL_VAT + " TEXT, " +
                    COLUMN_SIGNATURE + " TEXT, " +
                    COLUMN_FIRST_SIGNATURE + " TEXT, " +
                    COLUMN_LAST_SIGNATURE + " TEXT" +
                    ") ";
            activity.myDataBase.execSQL(DATABASE_CREATE_NF525_TICKET_TABLE);
        } catch (SQLException e) {
            Debug.e("_MainDatabaseHelper", "SQLException", e);
        }
    }

    /**
     * The cursor must be positioned on a row projected with COLUMNS. An unparsable DATE is logged
     * and leaves the current time, and tax entries without exactly six ','-separated fields are
     * dropped.
     */
    public TotalTicket generate(Cursor c) {
        Calendar date = Calendar.getInstance();
        try {
            // DATE is parsed with the same format TotalPeriod uses, so ticket and period dates are
            // written alike.
            date.setTime(TotalPeriod.dateFormat.parse(c.getString(4)));
        } catch (ParseException e) {
            Debug.e(TABLE, "ParseException", e);
        }
        ArrayList<NoteTaxe> taxes = new ArrayList<>();
        for (String totalTax : c.getString(3).split(";")) {
            String[] t = totalTax.split(",");
            if (t.length == 6)
                taxes.add(new NoteTaxe(t));
        }
        // Index mapping: 0 id, 1 note id, 2 document number, 4 parsed date, 5 total, 6 cumul, 7
        // absolute cumul, then the taxes; the three signature fields come from 8 to 10.
        TotalTicket totalTicket = new TotalTicket(c.getLong(0), c.getLong(1), c.getString(2), date, c.getFloat(5), c.getFloat(6), c.getFloat(7), taxes);
        totalTicket.setSignature(c.getString(8));
        totalTicket.setFirstSignature(c.getString(9));
        totalTicket.setLastSignature(c.getString(10));
        return totalTicket;
    }
}
