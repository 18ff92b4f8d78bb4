/*
 * Keeps note pictures in a note_picture table as Base64 text of a JPEG compressed at quality 50.
 * The constructor creates the table and logs the SQLException when it already exists. insert
 * removes a picture the note already has before writing the new one. get decodes the text back
 * into a Bitmap, getBase64 returns the raw text, and delete removes by note id.
 */
package com.evvador.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.evvador.utility.Debug;

import java.io.ByteArrayOutputStream;

public class NotePictureHelper {

    private final String TAG = "NotePicturehelper";
    private final Context ctx;
    private final String TABLE = "note_picture";
    private final String COLUMN_id = "_id";
    private final String COLUMN_ID_NOTE = "id_note";
    private final String COLUMN_PICTURE = "picture";
    private final String[] COLUMNS = {COLUMN_id, COLUMN_ID_NOTE, COLUMN_PICTURE};
    private final SQLiteDatabase myDatabase;

    public NotePictureHelper(Context ctx ,_MainDatabaseHelper activity){
        this.ctx = ctx;
        this.myDatabase = activity.myDataBase;
        this.initialize();
    }

    private void initialize(){
        try {
            String DATABASE_CREATE = "CREATE TABLE " + TABLE + " ( " +
                    COLUMN_id + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    COLUMN_ID_NOTE + " INTEGER," +
                    COLUMN_PICTURE + " TEXT )";
            this.myDatabase.execSQL(DATABASE_CREATE);
        }catch (SQLException e){
            // Reached on every construction once the table exists, because CREATE TABLE then
            // fails.
            Debug.e(TAG,"SQLException",e);
        }


    }

    public Bitmap get(long id_note){

        String[] selectionArgs = {String.valueOf(id_note)};

        Cursor cursor = this.myDatabase.query(TABLE,COLUMNS,COLUMN_ID_NOTE+" = ?",
                selectionArgs,


                null,null,null);

        Bitmap toReturn = null;

        if (cursor.moveToFirst()) {

            // Only the first matching row is used. decodeByteArray returns null when the bytes are
            // not a decodable image, so get can return null even when a row exists.
            String encodeImg = cursor.getString(2);
            byte[] decodedString = Base64.decode(encodeImg, Base64.DEFAULT);
            Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
            toReturn = decodedByte;
        }
        cursor.close();

        return toReturn;
    }

    public String getBase64(long id_note){

        String[] selectionArgs = {String.valueOf(id_note)};

        Cursor cursor = this.myDatabase.query(TABLE,COLUMNS,COLUMN_ID_NOTE+" = ?",
                selectionArgs,

                null,null,null);

        String toReturn = null;

        if (cursor.moveToFirst()) {
            toReturn = cursor.getString(2);
        }
        cursor.close();

        return toReturn;
    }

    public long insert(long id_note, Bitmap picture){

        // delete previous picture
        if(this.get(id_note)!=null){
            // get decodes the stored image to check that a row exists. delete then removes every
            // row with this note id.
            this.delete(id_note);
        }

        ContentValues values = new ContentValues();

        values.put(COLUMN_ID_NOTE,id_note);

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // JPEG drops any alpha channel, and quality 50 gives a smaller Base64 string.
        // Base64.DEFAULT inserts line breaks, which Base64.decode in get accepts.
        picture.compress(Bitmap.CompressFormat.JPEG, 50, stream);
        byte[] byte_arr = stream.toByteArray();
        String encodedString = Base64.encodeToString(byte_arr, Base64.DEFAULT);

        values.put(COLUMN_PICTURE,encodedString);

        // Returns the new row id, or -1 on failure.
        return this.myDatabase.insert(TABLE, null, values);
    }

    public void delete(long id_note){

        String[] selectionArgs = {String.valueOf(id_note)};
        this.myDatabase.delete(TABLE,
                COLUMN_ID_NOTE+" = ?",
                selectionArgs);
    }

}
