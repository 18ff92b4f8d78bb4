/*
 * Keeps per-note tax totals in the SQLite table nf_notes_tva, one row per tax entry of a note, and
 * converts between those rows and NoteTaxe objects. insertAll writes a list of NoteTaxe through
 * the private insert. get reads rows back through getCursor and rebuilds each NoteTaxe with a Tax
 * made from the stored id, name and rate. getCursor also derives a letter code for each row from
 * its position in the sorted result. That code is never stored, so it depends on the sort order
 * used at read time.
 */
package com.evvador.database.shared_tickets;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.evvador.database._MainDatabaseHelper;
import com.evvador.datas.NoteTaxe;
import com.evvador.datas.Tax;
import com.evvador.datas.country.Country;
import com.evvador.utility.Debug;

import java.util.ArrayList;

public class NoteTVAHelper{

	public static final String TAG = "NoteTVAHelper";

	final public static String TABLE = "nf_notes_tva";
	
	private final static String COLUMN_ID 					= "_id";
	private final static String COLUMN_ID_NOTE 				= "ID_NOTE";
	private final static String COLUMN_N_LINE 				= "N_LINE";
	private final static String COLUMN_N_DOCUMENT 			= "N_DOCUMENT";
	private final static String COLUMN_ID_TVA 				= "ID_TVA";
	private final static String COLUMN_N_TVA 				= "N_TVA";
	private final static String COLUMN_RATE 				= "RATE";
	private final static String COLUMN_TOTAL_HT 			= "TOTAL_HT";
	private final static String COLUMN_TOTAL_TVA 			= "TOTAL_TVA";
	private final static String COLUMN_TOTAL_TTC 			= "TOTAL_TTC";
	private final static String COLUMN_TOTAL_DISCOUNT 		= "TOTAL_DISCOUNT";


	/**
	 * The trailing numbers are the positions getCursor reads each column from, so changing the
	 * order here means changing those getters as well.
	 */
	private static final String[] COLUMNS = new String[] { 	
			COLUMN_ID, 							//0
			COLUMN_ID_NOTE, 					//1
			COLUMN_N_LINE, 						//2
			COLUMN_N_DOCUMENT, 					//3
			COLUMN_ID_TVA, 						//4	
			COLUMN_N_TVA, 						//5
			COLUMN_RATE, 						//6
			COLUMN_TOTAL_HT, 					//7
			COLUMN_TOTAL_TVA, 					//8
			COLUMN_TOTAL_TTC, 					//9
			COLUMN_TOTAL_DISCOUNT 				//10			
	};
	
	private final SQLiteDatabase myDataBase;

    public NoteTVAHelper(_MainDatabaseHelper activity) {
        myDataBase      = activity.myDataBase;

        this.initialize();
    }

    /**
     * Table and index creation are tried on every construction. If they already exist, the
     * SQLException is caught and logged, so construction still completes.
     */
    private void initialize() {

		try {
			myDataBase.execSQL(
					" CREATE TABLE " + TABLE + " ("+ 
							COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
							COLUMN_ID_NOTE +  " INTEGER, " +
							COLUMN_N_LINE + " INTEGER, " +		
							COLUMN_N_DOCUMENT + " TEXT, " +

							COLUMN_ID_TVA + " INTEGER, " +
							
							COLUMN_N_TVA + " TEXT, " +
							COLUMN_RATE + " REAL, " +
							COLUMN_TOTAL_HT + " REAL, " +
							COLUMN_TOTAL_TVA + " REAL, " +
							COLUMN_TOTAL_TTC + " REAL, " +
							COLUMN_TOTAL_DISCOUNT + " REAL)");		
		} catch (SQLException sqle) {
			Debug.e(_MainDatabaseHelper.class.getSimpleName(), "SQLException", sqle);
		}

		try {
			String creationQuery =
					" CREATE INDEX index_note_t" +
							" ON " + TABLE + "(" + COLUMN_ID_NOTE + ")";
			myDataBase.execSQL(creationQuery);
		} catch (SQLException sqle) {
			Debug.e(TAG, "SQLException", sqle);
		}
    }

    /**
     * Inserts in list order and returns false at the first row SQLite rejects, signalled by insert
     * returning -1. Rows written before that one stay in the table, and an empty list returns
     * true.
     */
    boolean insertAll(long idNote, ArrayList<NoteTaxe> taxes) {
		for(NoteTaxe taxe:taxes) {
			long iid = insert(idNote, taxe);
			if ( iid == -1 )
				return false;
		}
		return true;
	}

	private long insert(long noteId, NoteTaxe taxe) {

		Debug.d("NoteTVAHelper", "insert() is called = " + taxe.getTvaRate().getId());

		ContentValues values = new ContentValues();
		values.put(COLUMN_ID_NOTE, noteId);
		values.put(COLUMN_N_LINE, taxe.getLine());
		values.put(COLUMN_N_DOCUMENT, taxe.getDocument());
		values.put(COLUMN_ID_TVA, taxe.getTvaRate().getId());
		values.put(COLUMN_N_TVA, taxe.getTvaRate().getName());
		values.put(COLUMN_RATE, taxe.getTvaRate().getPercent());
		values.put(COLUMN_TOTAL_HT, taxe.getTotalHT());
		values.put(COLUMN_TOTAL_TVA, taxe.getTotalTVA());
		values.put(COLUMN_TOTAL_TTC, taxe.getTotalTTC());
		values.put(COLUMN_TOTAL_DISCOUNT, taxe.getTotalDiscount());
		long iid = myDataBase.insert(TABLE, null, values);
		Debug.d("NoteTVAHelper", "iid = " + iid);
		return iid;
	}

	/**
	 * For France and its overseas territories, rows are sorted by RATE; elsewhere they are sorted
	 * by _id, which is insertion order. Example: rates 20, 5.5 and 10 inserted in that order get
	 * codes C, A and B under the rate sort, but A, B and C otherwise.
	 */
	public ArrayList<TaxeCursor> getCursor(long noteId) {

		String column = COLUMN_ID;
		if (Country.Companion.isFranceAndDomTom())
			column = COLUMN_RATE;

		ArrayList<TaxeCursor> retour = new ArrayList<>();
		Cursor cursor =  myDataBase.query(TABLE, COLUMNS,
				COLUMN_ID_NOTE + " = ?",
				new String[] { String.valueOf(noteId) }, null, null,
				column);

		if (cursor.moveToFirst()) {
			int i = 0;
			do {

				TaxeCursor item = new TaxeCursor();
				item.id = cursor.getLong(0);
				item.idNote = cursor.getLong(1);
				item.nLine = cursor.getInt(2);
				// The code is the i-th letter of the alphabet, so it follows row position, not the
				// tax id. A note with more than 26 rows makes charAt throw
				// StringIndexOutOfBoundsException.
				item.code = String.valueOf("ABCDEFGHIJKLMNOPQRSTUVWXYZ".charAt(i));
				item.nDocument = cursor.getString(3);
				item.idTva = cursor.getLong(4);
				item.nTva = cursor.getString(5);
				item.rate = cursor.getFloat(6);
				item.totalHT = cursor.getFloat(7);
				item.totalTVA = cursor.getFloat(8);
				item.totalTTC = cursor.getFloat(9);
				item.totalDiscount = cursor.getFloat(10);

				retour.add(item);
				i++;
			} while (cursor.moveToNext());
		}
		cursor.close();
		return retour;
	}

	/**
	 * Keeps the same order and letter codes as getCursor. The note id held in each TaxeCursor is
	 * not passed into the NoteTaxe.
	 */
	public ArrayList<NoteTaxe> get(long noteId) {

		ArrayList<NoteTaxe> retour = new ArrayList<>();

		ArrayList<TaxeCursor> cursors = getCursor(noteId);

		for(TaxeCursor cursor:cursors) {
			retour.add(new NoteTaxe(
					cursor.id, cursor.nLine, cursor.nDocument, cursor.code,
					new Tax(cursor.idTva, cursor.nTva, cursor.rate), cursor.totalHT, cursor.totalTVA, cursor.totalTTC, cursor.totalDiscount
			));
		}
		return retour;
	}



	/**
	 * Holds one row as read by getCursor, plus its derived code. The fields are public and filled
	 * directly.
	 */
	public static class TaxeCursor {

		public long id;
		public long idNote;
		public int nLine;
		public String code;
		public String nDocument;
		public long idTva;
		public String nTva;
		public float rate;
		public float totalHT;
		public float totalTVA;
		public float totalTTC;
		public float totalDiscount;

	}

}
