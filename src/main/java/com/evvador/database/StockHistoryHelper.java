package com.evvador.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.evvador.datas.NoteTicket;
import com.evvador.tools.Tools;
import com.evvador.utility.Debug;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StockHistoryHelper {

    // Parent database helper
    private final _MainDatabaseHelper activity;

    // Database object
    private final SQLiteDatabase myDataBase;

    private final static String TABLE = "stock_history_v4";

    // Table columns
    private static final String COLUMN_TYPE = "TYPE";
    private static final String COLUMN_SYNCHRONIZED = "SYNCHRONIZED";
    private static final String COLUMN_DOCUMENT = "DOCUMENT";
    private static final String COLUMN_DATE = "DATE";

    /**
     * Order matters: get() reads index 0 as id, 1 as document, 2 as type.
     */
    private final static String[] COLUMNS = { "_id", COLUMN_DOCUMENT, COLUMN_TYPE };

    /**
     * Stored in TYPE and sent as "type" in get(): 1 for a saved note, 2 for a removed one.
     */
    private static final int SAVE_NOTE = 1;
    private static final int DELETE_NOTE = 2;

    private static final String TAG = "StockHistoryHelper";

    public StockHistoryHelper(final _MainDatabaseHelper activity) {
        this.activity = activity;
        this.myDataBase = this.activity.myDataBase;

        this.initialize();
    }

    // Create table of stock history if needed
    private void initialize() {
        try {
            // Runs on each construction; the SQLException from an existing table is logged and
            // ignored.
            this.myDataBase
                    .execSQL(" CREATE TABLE " + StockHistoryHelper.TABLE + " (" +
                            "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                            COLUMN_TYPE + " TEXT, " +
                            COLUMN_SYNCHRONIZED + " INTEGER, "+
                            COLUMN_DOCUMENT + " TEXT, " +
                            COLUMN_DATE + " TEXT" +
                            ")");
        } catch (SQLException ex) {
            Debug.e("_MainDatabaseHelper", "SQLException", ex);
        }
    }

    public void removeNote(final long pIdNote) {
        Debug.d(TAG, "removeNote() is called / idNote = " + pIdNote);

        // Create a new ContentValues objet (association clef valeur)
        // SQL "INSERT INTO ..."
        try {
            // On créé une instance de la classe ContentValues, c'est une classe
            // permettant de mettre de côté divers objets sous la forme d'un ensemble clef - valeur
            // similaire à la structure JSONObject mais uniquement en une dimension
            ContentValues values = new ContentValues();

            // Type du document
            values.put(COLUMN_TYPE, DELETE_NOTE);

            // On créé une instance de la classe JSONObject
            JSONObject jsonObject = new JSONObject();

            // On ajoute la sous-entrée "id"
            jsonObject.put("id", pIdNote);

            // On ajoute la sous-entrée "document" à values
            values.put(COLUMN_DOCUMENT, jsonObject.toString());

            // On ajoute la sous-entrée "date" à values
            values.put(COLUMN_DATE, Tools.now());

            // On insert values
            // SQL "... VALUES..."
            this.myDataBase.insert(TABLE, null, values);
        } catch (Exception ex) {
            // ignored
        }
    }

    public void setSynchronized(final String inClause) {
        Debug.d(TAG, "setSynchronized() is called / inClause = " + inClause);

        // inClause is placed as is inside IN (...); it must be a comma-separated list of ids.
        // Synchronized rows are deleted, not flagged.
        this.myDataBase.delete(TABLE, "_id IN (" + inClause + ")", null);
    }

    public void insertNoteDetails(final long pIdNote, final NoteTicket pNote) {
        Debug.d(TAG, "insertNoteDetails() is called / idNote = " + pIdNote);

        // Create a new ContentValues objet (association clef valeur)
        // SQL "INSERT INTO ..."
        try {
            // On créé une instance de la classe ContentValues, c'est une classe
            // permettant de mettre de côté divers objets sous la forme d'un ensemble clef - valeur
            // similaire à la structure JSONObject mais uniquement en une dimension
            ContentValues values = new ContentValues();

            // Type du document
            values.put(COLUMN_TYPE, SAVE_NOTE);

            // The total is recomputed from the lines before serializing, so the stored JSON holds
            // the current sum.
            pNote.setTotalTTC(pNote.getDynamicTotalTTC());

            // On converti le ticket en objet JSON passé en paramètre, l'ensemble des données sont résumées
            // en un seul objet JSONObject
            JSONObject jsonObject = pNote.toJSON(this.activity.myContext);

            if (Debug.debug) {
                Debug.text(TAG, "toJSON = " + jsonObject.toString());
            }

            // On ajoute la sous-entrée "id"
            jsonObject.put("id", pIdNote);
            // point_of_sale is always sent as an empty object.
            jsonObject.put("point_of_sale", new JSONObject());
            // On ajoute la sous-entrée "sale_method"
            jsonObject.put("sale_method", pNote.getSaleMethod().toJSONID());
            // Log where document has been created
            jsonObject.put("operator", pNote.getLog().toJSON(false));

            // On ajoute la sous-entrée "document" à values
            values.put(COLUMN_DOCUMENT, jsonObject.toString());

            // On ajoute la sous-entrée "date" à values
            values.put(COLUMN_DATE, Tools.now());

            // On insert values et on récupère l'id
            // SQL "... VALUES..."
            long result = this.myDataBase.insert(TABLE, null, values);

            Debug.d(TAG, "inserted = " + result);

        } catch (Exception ex) {
            Debug.d(TAG, "Exception insertNoteDetails " + ex.getMessage());
        }
    }

    public JSONObject get() throws JSONException {
        // Création de l'objet JSONObject
        JSONObject jsonObject = new JSONObject();
        // Création de la sous-entrée "list" au format JSONArray
        JSONArray jsonArray = new JSONArray();

        // On cherche les infos = un SELECT en SQL
        // Utiliser Cursor en permet de lire le résultat
        Cursor cursor = this.myDataBase.query(TABLE, StockHistoryHelper.COLUMNS, COLUMN_SYNCHRONIZED + " IS NULL ", null, null, null, "_id");

        // Si une ligne en résultat du SELECT a été retournée
        if (cursor.moveToFirst()) {
            // On boucle sur les résultats
            do {
                // Création de l'objet JSONObject
                JSONObject document_infos = new JSONObject();
                // On remplit les colonnes
                document_infos.put("id", cursor.getLong(0));
                // On remplit les colonnes
                document_infos.put("type", cursor.getInt(2));
                // On remplit les colonnes
                document_infos.put("document", new JSONObject(cursor.getString(1)));
                // On ajoute le tout à la sous-entrée "list"
                jsonArray.put(document_infos);
            } while (cursor.moveToNext());
        }	// fin de la boucle et du bloc "if"
        cursor.close();

        // On ajoute la sous-entrée "list"
        jsonObject.put("list", jsonArray);

        Debug.d(TAG, "jsonObject = " + jsonObject.toString());

        return jsonObject;
    }

    /**
     * Purge l'historique déjà synchronisé
     */
    public void reset() {
        Debug.e(TAG, "reset() is called");
        // Only rows with SYNCHRONIZED = 1 are removed; rows written here stay NULL, and
        // setSynchronized deletes them instead.
        int result = this.myDataBase.delete(TABLE, COLUMN_SYNCHRONIZED + " = 1 ", null);
        Debug.e(TAG, "affected = " + result);
    }
}
