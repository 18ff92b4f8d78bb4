/*
 * Keeps one image row per product in the product_gallery table and mirrors each image as a file
 * named product-<id>.png in the p_images folder under the app's external files directory. The
 * constructor creates or upgrades the table on the database shared by _MainDatabaseHelper. insert
 * writes decoded image files and upserts rows in one transaction, delete removes both file and
 * row, and get reads the stored link. getDefault draws colored placeholder files for products that
 * have no gallery filename. All four build the file name the same way from the product id, so they
 * act on the same files.
 */
package com.evvador.database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Bitmap;
import android.util.Base64;

import com.evvador.R;
import com.evvador.tools.ImageHelper;
import com.evvador.tools.Tools;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductGalleryHelper {
    private static final String TAG = "ProductGalleryHelper";

    public static final String TABLE = "product_gallery";
    private static final String COLUMN_ID_PRODUCT = "ID_PRODUCT";
    private static final String COLUMN_IMAGE_LINK = "IMAGE_LINK";
    private static final String COLUMN_FILENAME = "FILENAME";
    public static String[] COLUMNS = {COLUMN_ID_PRODUCT, COLUMN_IMAGE_LINK, COLUMN_FILENAME};

    public static final String FOLDER_NAME = "p_images";

    /**
     * Handle owned by _MainDatabaseHelper; this class never opens or closes it.
     */
    private final SQLiteDatabase myDataBase;

    ProductGalleryHelper(_MainDatabaseHelper activity) {
        this.myDataBase = activity.myDataBase;
        try {
            initialize();
        } catch (SQLException mSQLException) {
            Debug.e(TABLE, "SQLException", mSQLException);
        }
    }

    private void initialize(){
        Debug.d(TAG, "initialize() is called");
        try {
            myDataBase.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "+ COLUMN_ID_PRODUCT + " INTEGER, "+ COLUMN_IMAGE_LINK + " TEXT)");
            // The unique index on ID_PRODUCT is what makes the INSERT OR REPLACE in insert() swap
            // out an existing product's row instead of adding a second one.
            myDataBase.execSQL("CREATE UNIQUE INDEX idx_unique_product ON "+ TABLE +" (" + COLUMN_ID_PRODUCT + ")");
        } catch (SQLException e) {
            Debug.e(TAG, "SQLException", e);
        }
        // Runs in its own try so the FILENAME column is still added when CREATE fails because the
        // table already exists. On later starts the column is already there, so the ALTER throws
        // and is only logged.
        try {
            myDataBase.execSQL("ALTER TABLE "+ TABLE +" ADD COLUMN "+ COLUMN_FILENAME + " TEXT");
        }catch (SQLException e){
            Debug.e(TAG, "SQLException "+e.getMessage());
        }

    }

    /**
     * Only products whose gallery FILENAME is null or empty get a file. With force false an
     * existing file is kept; with force true it is drawn again.
     */
    public void getDefault(Context context, boolean force){
        Debug.d(TAG, "getDefault() is called");

        File folder = new File(context.getExternalFilesDir(null) + "/"+FOLDER_NAME);
        folder.mkdirs();

        // Columns read by index below: 0 is the product id, 1 the gallery filename, 2 the
        // A_PRODUCT text drawn on the square, and 3 the rubric color. The WHERE drops products
        // with no matching rubric, while the LEFT JOIN keeps products with no gallery row and
        // gives them a null filename.
        String condition = " SELECT p.ID, pg.FILENAME, p.A_PRODUCT, r.HEXA_COLOR " +
                "  FROM products p, rubrics r" +
                "  LEFT JOIN "+ProductGalleryHelper.TABLE+" pg ON pg."+ProductGalleryHelper.COLUMN_ID_PRODUCT+" = p.ID" +
                "  WHERE r.ID = p.ID_RUBRIC ";
        Cursor cursor = myDataBase.rawQuery(condition, null);

        if (cursor.moveToFirst()) {
            do {
                if (cursor.isNull(1) || cursor.getString(1).isEmpty()) {
                    // The try wraps each row, so one failed bitmap or file write is logged and the
                    // loop moves on to the next product.
                    try {
                        //Generate the bitmap and its name and store it in gallery
                        String file_name = "product-" + cursor.getLong(0) + ".png";

                        // For product 42 this is product-42.png, the same name that insert() and
                        // delete() use.
                        File file = new File(folder, file_name);
                        if (force || !file.exists()) {
                            // A null or empty rubric color falls back to the app's rubric
                            // background color resource.
                            String hexaColor = cursor.getString(3);
                            if (hexaColor == null || hexaColor.isEmpty()) {
                                hexaColor = Tools.colorIntToHex(MyApplication.getInstance().getApplicationContext(), R.color.custom_view_all_rubric_background_color);
                            }
                            Bitmap bm = ImageHelper.createColoredSquare(hexaColor, cursor.getString(2));
                            // When no colored square can be made, the application's default bitmap
                            // is written instead, so a file is still produced.
                            if (bm == null) bm = MyApplication.getInstance().getDefaultBmp();

                            ByteArrayOutputStream stream = new ByteArrayOutputStream();
                            bm.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                            byte[] byteArray = stream.toByteArray();

                            file.createNewFile();

                            FileOutputStream fos = new FileOutputStream(file);
                            fos.write(byteArray);
                            fos.close();
                        }
                    } catch (Exception e) {
                        Debug.e(TAG, "Exception", e);
                    }
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        Debug.d(TAG, "get() close is called");
    }

    /**
     * Reads IMAGE_LINK, index 1 of COLUMNS, for the product. The unique index means at most one
     * row matches, and an empty string is returned when none does.
     */
    public String get(long id_product){
        String selection = COLUMN_ID_PRODUCT+" = "+id_product;

        Cursor cursor = myDataBase.query(TABLE, COLUMNS, selection, null,  null, null, null);
        String link = "";
        if (cursor.moveToFirst()) {
            link =  cursor.getString(1);
        }
        cursor.close();
        return link;
    }

    /**
     * Each element is re-parsed from toString(), so it may be either a JSONObject or a string
     * holding one. The whole loop runs in one transaction, which is committed even when some
     * elements were skipped.
     */
    public void insert(Context context, JSONArray arrayList){
        Debug.d(TAG, "insert "+arrayList.toString());

        File folder = new File(context.getExternalFilesDir(null) + "/"+FOLDER_NAME);
        folder.mkdirs();

        myDataBase.beginTransactionNonExclusive();
        try {
        final SQLiteStatement stmt = myDataBase.compileStatement(" INSERT OR REPLACE INTO "+ TABLE +" ( "+COLUMN_ID_PRODUCT+", "+COLUMN_IMAGE_LINK+", "+COLUMN_FILENAME+") VALUES (?,?,?)");
        try {
        for(int i = 0; i<arrayList.length(); i++){
            try {
                // A JSONException from a missing id_product or img_base64_standard skips only this
                // element.
                JSONObject object = new JSONObject(arrayList.get(i).toString());

                long id_product = object.getLong("id_product");
                String img_base64_standard = object.getString("img_base64_standard");

                String filename = "product-"+ id_product +".png";

                // generate file
                try {
                    // The first 21 characters are dropped before decoding. A shorter string throws
                    // here and is only logged, so the row below is still written without a file.
                    byte[] decoded = Base64.decode(img_base64_standard.substring(21), 0);

                    File f = new File(folder, filename);
                    f.createNewFile();

                    FileOutputStream fos = new FileOutputStream(f);
                    fos.write(decoded);
                    fos.close();
                }catch (Exception e){
                    Debug.e(TAG, "Exception "+e.getMessage());
                }

                // IMAGE_LINK keeps the full string as received, not the cut one. The compiled
                // statement is reused for every element, which is why its bindings are cleared
                // after each execute.
                stmt.bindLong(1, id_product);
                stmt.bindString(2, img_base64_standard);
                stmt.bindString(3, filename);
                stmt.execute();
                stmt.clearBindings();
            }catch (JSONException e){
                Debug.e(TAG, "JSONException "+e.getMessage());
            }
        }
        myDataBase.setTransactionSuccessful();
        } finally {
            stmt.close();
        }
        } finally {
            myDataBase.endTransaction();
        }
    }


    /**
     * Runs element by element without a transaction: the file is removed first, then the row. An
     * element without id_product is logged and skipped, and the rest still run.
     */
    public void delete(Context context, JSONArray arrayList){
        Debug.d(TAG, "delete "+arrayList.toString());

        File folder = new File(context.getExternalFilesDir(null) + "/"+FOLDER_NAME);
        folder.mkdirs();

        String condition;
        for (int i = 0; i<arrayList.length(); i++){
            try {
                long id_product = arrayList.getJSONObject(i).getLong("id_product");

                String filename = "product-"+ id_product +".png";
                File file = new File(folder, filename);
                if (file.exists()){
                    file.delete();
                }
                condition = " "+COLUMN_ID_PRODUCT+" = "+ id_product;

                myDataBase.delete(TABLE, condition, null);
            } catch (JSONException e) {
                Debug.d(TAG, "JSONException "+e.getMessage());
            }
        }
    }

}
