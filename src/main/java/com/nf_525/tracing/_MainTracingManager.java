/*
 * Runs the application's NF525 trace. The constructor loads an RSA key pair from assets.
 * _initialize(instance) places a per-instance SQLite file in internal storage, copying
 * tracing.sqlite from assets when none opens, and wraps it in TracingDatabaseManager.
 * addNF525Operation and addCustomOperation build an Event from the current time, the terminal
 * prefix, the logged operator and the service date. They write it to the chained audit through
 * addNF_525 and to the custom tracing helper. get and addNF_525 each connect and close around a
 * single call; until _initialize sets database, addNF_525 returns false without writing.
 */
package com.nf_525.tracing;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Base64;

import com.evvador.manager.ServiceManager;
import com.evvador.preferences.LocalPreferenceConstant;
import com.evvador.preferences.LocalPreferenceManager;
import com.evvador.tools.Tools;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class _MainTracingManager{

    public static final String TAG = "_MainTracingManager";
    private final Context ctx;
    /**
     * Stays null when the asset is missing or cannot be parsed; those errors are only logged.
     */
    private PrivateKey privateKey;
    private PublicKey publicKey;
    private TracingDatabaseManager database;

    public _MainTracingManager(Context context){
        ctx = context;
        database = null;

        try {

            // get private key
            StringBuilder myR = new StringBuilder();
            // Lines are joined without separators before Base64 decoding, so line breaks in the
            // asset are dropped; the bytes must be a PKCS#8 encoded RSA private key.
            BufferedReader br = new BufferedReader(new InputStreamReader(ctx.getAssets().open("privateS.txt")));
            String line;
            while ((line = br.readLine()) != null) myR.append(line);
            byte[] buffer = Base64.decode(myR.toString(), Base64.NO_WRAP);
            PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(buffer);
            KeyFactory keyFactory;
            keyFactory = KeyFactory.getInstance("RSA");
            privateKey = keyFactory.generatePrivate(keySpec);

        } catch (IOException io) {
            Debug.d(TAG, "IOException " + io.getMessage());
        } catch (InvalidKeySpecException instance) {
            Debug.d(TAG, "InvalidKeySpecException " + instance.getMessage());
        } catch (NoSuchAlgorithmException e1) {
            Debug.d(TAG, "NoSuchAlgorithmException " + e1.getMessage());
        }

        try {
            // get public key
            StringBuilder myR = new StringBuilder();
            // Same reading as the private key, but the bytes must be an X.509 SubjectPublicKeyInfo
            // encoding.
            BufferedReader br = new BufferedReader(new InputStreamReader(ctx.getAssets().open("publicS.txt")));
            String line;
            while ((line = br.readLine()) != null) myR.append(line);
            byte[] buffer = Base64.decode(myR.toString(), Base64.NO_WRAP);
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(buffer);
            KeyFactory keyFactory;
            keyFactory = KeyFactory.getInstance("RSA");
            publicKey = keyFactory.generatePublic(keySpec);

        } catch (IOException io) {
            Debug.d(TAG, "IOException " + io.getMessage());
        } catch (InvalidKeySpecException instance) {
            Debug.d(TAG, "InvalidKeySpecException " + instance.getMessage());
        } catch (NoSuchAlgorithmException e1) {
            Debug.d(TAG, "NoSuchAlgorithmException " + e1.getMessage());
        }

    }

    public TracingDatabaseManager getDatabase(){
        return database;
    }

    public PrivateKey getPrivateKey() {
        return privateKey;
    }

    public PublicKey getPublicKey() {
        return publicKey;
    }
    
    /**
     * Existence is tested by trying a read-write open; any exception means absent, and a
     * successful handle is closed at once.
     */
    private boolean existsDataBase(String DBPath) {
        SQLiteDatabase checkDB = null;
        try {
            checkDB = SQLiteDatabase.openDatabase(DBPath, null, SQLiteDatabase.OPEN_READWRITE);
        } catch (Exception e) {
            Debug.e(TAG, "Exception", e);
            // database not exists
        }

        if (checkDB != null) {
            checkDB.close();
        }

        return (checkDB != null ? true : false);
    }

    public String getDBName(String instance){
        // For example instance "shop1" gives "jet-nf525-tracing-shop1.sqlite", so each instance
        // gets its own audit file.
        return "jet-nf525-tracing-"+ instance + ".sqlite";
    }

    public void _initialize(String instance) {

        final String dbName = getDBName(instance);
        final String filePath = ctx.getFilesDir().getPath();
        final String destPath = filePath + "/" + dbName;

        // existsDataBase records whether the file already opened; databaseAvailable turns false
        // only if the asset copy fails.
        boolean existsDataBase = false;
        boolean databaseAvailable = true;

        final File file = new File(filePath);
        // Creates the parent of the files directory when it is missing.
        if (!file.getParentFile().exists())
            file.getParentFile().mkdirs(); // creation du repertoire si celui-ci n'existe pas

        if (!existsDataBase(destPath)) {
            // copy the empty tracing database from the assets
            try {
                InputStream myInput = ctx.getAssets().open("tracing.sqlite");
                OutputStream myOutput = new FileOutputStream(destPath);
                // Copies in 1 KB chunks until read returns no more bytes.
                byte buffer[] = new byte[1024];
                int length;
                while ((length = myInput.read(buffer)) > 0) {
                    myOutput.write(buffer, 0, length);
                }
                myOutput.flush();
                myOutput.close();
                myInput.close();
            } catch (IOException io) {
                Debug.e(TAG, "IOException", io);
                databaseAvailable = false;
            }
        } else {
            existsDataBase = true;
        }

        try {
            // When the copy failed, database stays null, so the event below reaches only the
            // custom helper.
            if (databaseAvailable) {
                database = new TracingDatabaseManager(destPath);
            }
            // A freshly copied file gets AUDIT_INITILIZATION_DATA as its first trace row.
            if (!existsDataBase) {
                Debug.d(TAG, "AUDIT_INITILIZATION_DATA");

                HashMap<String, String> data2d = new HashMap<>();
                addNF525Operation(ctx, NF525_Events.AUDIT_INITILIZATION_DATA, TracingDatabaseManager.getJsonLine(ctx, NF525_Events.AUDIT_INITILIZATION_DATA, data2d ).toString());
            }
        } catch (Exception e) {
            Debug.e(TAG, "Exception", e);
        }
    }

    /**
     * Opens, reads and closes around one query; see TracingDatabaseManager.get for the meaning of
     * the two arguments.
     */
    public ArrayList<Event> get(String dateServiceSelected, int[] report) {
        database.connect();
        ArrayList<Event> audits = database.get(dateServiceSelected, report);
        database.close();
        return audits;
    }

    public void addNF525Operation(Context context, NF525_Events event, String description) {
        // Events whose canPurge() is true skip the chained audit; every event is still written to
        // the custom helper.
        if (!event.canPurge()) {
            addNF_525(context, event.getCode(), event.getCode(), description);
        }

        // Add CUSTOM //
        MyApplication.getInstance().getDatabase().customTracingHelper.insert(context, initEvent(event.getCode(), event.getCode(), description));
    }

    public void addCustomOperation(Context context, CustomEvents event, String description) {
        // Add CUSTOM //
        MyApplication.getInstance().getDatabase().customTracingHelper.insert(context, initEvent(event.getCode(), event.getCode(), description));
    }

    /**
     * The -99 fills the id slot and is replaced by insert's setAuditId on the chained path; with
     * no current service the service date is "0000-00-00", and the terminal is the stored prefix,
     * defaulting to 1.
     */
    private Event initEvent(int action, int internOperation, String description) {
        String horodatage = Tools.now();
        String ordinateur = String.valueOf(LocalPreferenceManager.getInstance(ctx).getInteger(LocalPreferenceConstant.prefix, 1));
        String loggedUserName = MyApplication.getInstance().getUserLogManager().getLoggedOperatorName();
        String service =  ((ServiceManager.getInstance().getCurrent() != null) ?
                ServiceManager.getInstance().getCurrent().getDate() : "0000-00-00");

        int status = -99;
        return new Event(status, action, internOperation, description, service, getDate(horodatage), loggedUserName, ordinateur, "");
    }

    /**
     * Returns false when database is null or any step throws.
     */
    private boolean addNF_525(Context ctx, int action, int internalAction, String description) {
        Debug.d(TAG, "add is called");
        if (database == null) return false;
        try {
            database.connect();
            database.insert(ctx, initEvent(action, internalAction, description));
            database.close();
        } catch (Exception e) {
            Debug.e(TAG, "Exception " + e.getMessage());
            return false;
        }

        return true;
    }

    /**
     * Parses "yyyy-MM-dd HH:mm:ss" text; null or unparsable input is logged and yields the current
     * time instead.
     */
    static public Date getDate(String dateRAW) {
        Date date = new Date();
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            Date computedDate = sdf.parse(sdf.format(date));
            date = sdf.parse(dateRAW);
        } catch (Exception e) {
            Debug.e(TAG, "Exception", e);
        }

        return date;
    }
}//end class mainTracingManager
