/*
 * Static helpers shared by the app: device identification, hex and text formatting, barcode shape
 * checks, date parsing and formatting, JSON files under the app's external files directory (plain
 * or Base64-encoded), licence expiry checks against the merchant account, joining and splitting
 * lists, and small device and UI helpers such as sound with vibration, delayed callbacks and
 * button blocking. The only state is the static pattern strings and the two shared DateFormat
 * instances. readCryptedJSONFile goes through stringifyCryptedJSONFile, which falls back to the
 * deprecated reader and rewrites a file found there into the new location before reading it.
 * checkExpiration builds on the private isExpired. Most methods catch their own exceptions and
 * return a default such as "", null, false, -1 or an empty JsonObject instead of throwing.
 */
package com.evvador.tools;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.Spanned;
import android.util.Base64;
import android.util.Patterns;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.text.HtmlCompat;

import com.evvador.R;
import com.evvador.activities.MyCaptureActivity;
import com.evvador.datas.Activities;
import com.evvador.datas.MyDatas;
import com.evvador.datas.Order;
import com.evvador.datas.account.MerchantAccount;
import com.evvador.dialogs.LicenceExpiredDialog;
import com.evvador.manager.RequestCodeManager;
import com.evvador.preferences.LocalPreferenceConstant;
import com.evvador.preferences.LocalPreferenceManager;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;
import com.branono.devicerecognizer.POSDevices;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.integration.android.IntentIntegrator;
import com.gallavio.GallaVioManager;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.Normalizer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Calendar;
import java.util.Date;
import java.util.DuplicateFormatFlagsException;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.util.TextUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static, so callers use Tools.method(...) without creating an instance.
 */
public class Tools {
    public static String TAG = "Tools";
    public static String GOOGLE_MAPS_PACKAGE = "com.google.android.apps.maps";
    public static String PLAY_STORE_PACKAGE = "com.android.vending";
    public static String VIVAWALLET_POS_PACKAGE = "com.vivawallet.spoc.payapp";
    public static String VIVAWALLET_POS_PACKAGE_DEMO = "com.vivawallet.spoc.payapp.demo";
    public static String PACKAGE_EURESTO_OT = "com.euresto.ar";
    public static String STRING_FULL_DATE_PATTERN = "EEEE d MMMM yyyy";
    public static String STRING_FULL_DATE_HOUR_PATTERN = "EEEE d MMMM yyyy, HH:mm:ss";
    public static String STRING_SHORT_DATE_PATTERN = "E d MMMM";
    public static String HOUR_PATTERN_SHORT = "HH:mm";
    public static String HOUR_PATTERN = "HH:mm:ss";
    public static String STRING_DATE_PATTERN = "EEEE d MMMM";
    public static String DATE_PATTERN = "yyyy-MM-dd";
    public static String DEFAULT_DATE_PATTERN = "yyyy-MM-dd HH:mm:ss";
    /**
     * 24 * 60 * 60 * 1000; diffLastSync divides a millisecond gap by this to get whole days.
     */
    public static final int ONE_DAY_IN_MILLISECONDS = 86400000;
    /**
     * Sixteen ASCII digit bytes indexed by a nibble value (0..15) in bytesToHex.
     */
    private static final byte[] HEX_ARRAY = "0123456789ABCDEF".getBytes(StandardCharsets.US_ASCII);
    public static DateFormat signatureDateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
    /**
     * Same pattern as DEFAULT_DATE_PATTERN; checkAutomaticOrderDate parses "date hour" strings
     * with this shared instance.
     */
    public static DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    public static String getUniqueDeviceID(Context context)
    {
        String uniqueID = "";
        // When POSDevices reports the terminal model checked here, the id is the serial number
        // from the manager; on every other device it is Settings.Secure.ANDROID_ID, which on
        // Android 8 and later differs per app signing key and per user.
        if(POSDevices.INSTANCE.isAxiumDX8000()) {
            uniqueID = GallaVioManager.Companion.getInstance().getSerialNumber(context);
        } else
        {
            uniqueID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }

        Debug.d(TAG, "getUniqueDeviceID() is called / uniqueID = "+uniqueID);
        return uniqueID;
    }

    /**
     * Scans the list from Activities.getActivities in order and takes the title of the first entry
     * whose id matches; "N/A" comes back when nothing matches, including when the list is empty.
     */
    public static String getActivityName(Context context, int id)
    {
        String name = "N/A";
        for(MyDatas myDatas: Activities.getActivities(context))
        {
            if(myDatas.getId() == id)
            {
                name = myDatas.getTitle();
                break;
            }
        }
        return name;
    }



    /**
     * Convert a color ressource id from R to
     * hexa representation
     *
     * @param context The context
     * @param colorResourceID The color ressource id from R
     * @return A string with hexa code
     */
    public static String colorIntToHex(Context context, int colorResourceID)
    {
        int color=ContextCompat.getColor(context,colorResourceID);
        // Masking with 0xFFFFFF drops the alpha byte, so opaque red 0xFFFF0000 prints as
        // "#ff0000"; %06x keeps leading zeros and uses lower-case digits.
        return String.format("#%06x", 0xFFFFFF & color);
    }



    public static String bytesToHex(byte[] bytes) {
        // The output holds two hex characters per byte, for example {0x0A, (byte) 0xFF} gives
        // "0AFF"; an empty array gives "".
        byte[] hexChars = new byte[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            // Masking with 0xFF turns a negative byte such as -1 into 255 before the shift, so
            // both table indexes stay in 0..15.
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = HEX_ARRAY[v >>> 4];
            hexChars[j * 2 + 1] = HEX_ARRAY[v & 0x0F];
        }
        return new String(hexChars, StandardCharsets.UTF_8);
    }

    /**
     * Disable a button for two seconds
     * @param button View object
     */
    public static void blockButton(View button)
    {
        button.setEnabled(false);
        // new Handler() binds to the calling thread's Looper, so this must run on a thread that
        // has one, normally the main thread; the view is re-enabled after 2000 ms whatever else
        // changed it in between.
        new Handler().postDelayed(() -> button.setEnabled(true), 2000);
    }

    public static boolean isFulleWebshopBarcode(String barcode)
    {
        Debug.d(TAG, "isFulleWebshopBarcode() is called");
        Debug.d(TAG, "barcode = "+barcode);

        try
        {
            // Only the first three characters are compared, upper-cased, so "fw-123" matches as
            // well as "FW-123"; a null or shorter string throws here and the method returns false.
            String substring = barcode.substring(0,3).toUpperCase();
            Debug.d(TAG, "substring = "+substring);
            if(substring.equals("FW-"))
            {
                return true;
            }
        } catch (Exception e)
        {
            Debug.e(TAG, "Exception "+e.getMessage());
        }
        return false;
    }

    public static boolean isFulleClientBarcode(String barcode)
    {
        Debug.d(TAG, "isFulleClientBarcode() is called");

        try
        {
            // Accepts exactly three underscore-separated parts: the literal "ful", a middle part
            // that parses as a long, and a third part of exactly seven characters. For example
            // "ful_42_ABCDEFG" gives true, while "ful_x_ABCDEFG" and "ful_42_ABC" give false.
            String[] split = barcode.split("_");
            if(split.length == 3)
            {
                if(split[0].equals("ful") && split[2].length() == 7)
                {
                    // The parse is the numeric check on the middle part: a non-numeric or
                    // out-of-range value throws NumberFormatException, which the catch turns into
                    // false.
                    long idClient = Long.parseLong(split[1]);
                    return true;
                }
            }
        } catch (Exception e)
        {
            Debug.e(TAG, "Exception "+e.getMessage());
        }
        return false;
    }

    public static void ring(Context context)
    {
        Debug.d(TAG, "ring() is called");
        try {
            // MediaPlayer.create returns null if the resource cannot be prepared; start() then
            // throws and the vibration is skipped. The player is released when playback completes.
            MediaPlayer mediaPlayer = MediaPlayer.create(context, R.raw.servicebell);
            mediaPlayer.setOnCompletionListener(MediaPlayer::release);
            mediaPlayer.start();

            // The vibration runs only after playback has started, because both steps share one try
            // block.
            Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            if (v != null) {
                // Vibrate for 1000 milliseconds
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    v.vibrate(VibrationEffect.createOneShot(1000,VibrationEffect.DEFAULT_AMPLITUDE));
                } else {
                    //deprecated in API 26
                    v.vibrate(1000);
                }
                Debug.d(TAG, "VIBRATOR_SERVICE is not null" );
            } else
            {
                Debug.e(TAG, "VIBRATOR_SERVICE is null" );
            }

        } catch (Exception e)
        {
            Debug.e(TAG, "Exception VIBRATOR_SERVICE "+e.getMessage() );
        }
    }

    public static String elapsedRealtimeFormat()
    {
        // Time since boot, deep sleep included, printed as HH:MM:SS. Hours do not wrap at 24:
        // 90061000 ms, which is 25 h 1 min 1 s, gives "25:01:01". Minutes and seconds are the
        // totals minus the whole hours or minutes already counted.
        long elapsedMillis = SystemClock.elapsedRealtime();
        return String.format("%02d:%02d:%02d",
                TimeUnit.MILLISECONDS.toHours(elapsedMillis),
                TimeUnit.MILLISECONDS.toMinutes(elapsedMillis) - TimeUnit.HOURS.toMinutes(
                        TimeUnit.MILLISECONDS.toHours(elapsedMillis)),
                TimeUnit.MILLISECONDS.toSeconds(elapsedMillis) - TimeUnit.MINUTES.toSeconds(
                        TimeUnit.MILLISECONDS.toMinutes(elapsedMillis)));
    }

    public static long diffLastSync(Context context)
    {
        Debug.d(TAG, "diffLastSync() is called");
        long diffDays = -1;
        try {
            // The last sync is stored as text such as a day, a month name and a year. A missing
            // value skips the block, so the method returns -1.
            String lastS = LocalPreferenceManager.getInstance(context).getString(LocalPreferenceConstant.lastSynchronization, null);
            if(lastS != null) {
                Debug.d(TAG, "lastS = "+lastS);
                // The month name is parsed in the current default locale, so a value saved under
                // another locale fails to parse, is caught, and also yields -1.
                SimpleDateFormat stringDateFormat = new SimpleDateFormat("d MMMM yyyy", Locale.getDefault());

                Calendar last = Calendar.getInstance(Locale.getDefault());
                // Parsing a date without a time gives midnight of that day in the default time
                // zone.
                last.setTime(stringDateFormat.parse(lastS));



                Calendar now = Calendar.getInstance(Locale.getDefault());
                Date lNow = new Date();
                now.setTime(lNow);

                // Long division truncates partial days, and Math.abs counts a stored future date
                // like a past one. For example, a sync saved two days ago, read at 18:00, is 66
                // hours old: 66 / 24 gives 2.
                diffDays = Math.abs((now.getTimeInMillis() - last.getTimeInMillis()) / ONE_DAY_IN_MILLISECONDS);
                Debug.d(TAG, "diffDays = "+diffDays);
                return diffDays;
            }
        } catch (Exception e)
        {
            Debug.d(TAG, "Exception "+e.getMessage());
        }
        Debug.d(TAG, "diffDays = "+diffDays);
        return diffDays;
    }

    /**
     * Convert a date format to another
     * @param inputDate The date / time string
     * @param datePatern The pattern of the input date
     * @param patern Convert the date with this format
     * @return The string date format
     */
    public static String datePatternToPattern(String inputDate, String datePatern, String patern)
    {
        String dateString = "";
        SimpleDateFormat dateFormat = new SimpleDateFormat(datePatern, Locale.getDefault());
        Date myDate = null;
        try {
            // Parses with the source pattern and then re-formats through secondsToString with the
            // target pattern, in the default locale. A parse failure or a null argument is caught
            // and leaves the result as "".
            myDate = dateFormat.parse(inputDate);

            if(myDate != null)
            {
                // StringUtils.capitalize upper-cases only the first character, so a localized
                // weekday name that starts in lower case comes back capitalized.
                dateString = StringUtils.capitalize(Tools.secondsToString(myDate.getTime(), patern));
            }

        } catch (ParseException e) {
            Debug.e(TAG, "ParseException", e);
        } catch (NullPointerException e1)
        {
            Debug.e(TAG, "NullPointerException", e1);
        }

        return dateString;
    }
    /**
     * Check if e-mail is correctly formatted
     *
     * @param target E-mail string
     * @return true if e-mail is valid
     */
    public static boolean isValidEmail(CharSequence target) {
        // This TextUtils is the org.apache.http.util one; it treats null and zero length as empty,
        // so null returns false before the matcher is reached.
        if(TextUtils.isEmpty(target))
        {
            return false;
        }
        else
        {
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }

    /**
     * Gives the same upper-case result as bytesToHex, for example {(byte) 0xAB} gives "AB", but
     * builds the text by string concatenation.
     */
    public static String byteArrayToHexString(byte[] bytes){
        String[] hexDigits = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "A", "B", "C", "D", "E", "F"};
        String strHex = "";
        for (int n = 0; n < bytes.length; n++) {
            int v = bytes[n] & 0xFF;
            // Each byte is written as two upper-case hex digits
            strHex = strHex + hexDigits[v >> 4 & 0xF];
            strHex = strHex + hexDigits[v & 0xF];
        }
        return strHex;
    }

    /**
     * Get Android resource string by name
     * @param context The context activity
     * @param aString The ressource name
     * @return The translated string
     */
    public static String getStringResourceByName(Context context, String aString) {
        String packageName = context.getPackageName();
        // getIdentifier returns 0 when no resource of type "string" has that name in this package,
        // and the method then returns "".
        int resId = context.getResources().getIdentifier(aString, "string", packageName);
        if (resId > 0) {
            return context.getString(resId);
        }
        return "";
    }

    public static float getBytesSize(String content)
    {
        float bytesSize = 0;
        // The size is computed only when Debug.debug is set; otherwise the result is 0.
        if(Debug.debug)
        {
            try {
                // The division is on ints before the widening to float, so the result counts whole
                // 1000-byte units: 2500 UTF-8 bytes give 2.0.
                bytesSize = content.getBytes(StandardCharsets.UTF_8).length / 1000;
            } catch (Exception e)
            {
                Debug.e(TAG, "Exception "+e.getMessage());
            }

        }
        return bytesSize;
    }

    public static String getA4Link(Context context, long id)
    {
        int mediaSize = 4;
        try {
            mediaSize = LocalPreferenceManager.getInstance(context).getInteger(LocalPreferenceConstant.CLOUD_PRINT_MEDIA_SIZE, 4);
        } catch (Exception e)
        {
            Debug.e(TAG, "Exception "+e.getMessage());
        }
        // The link always carries the current login from MyApplication and the given id as query
        // values, with the format fixed to a4.
        String url = "https://invoices.example/sandbox/invoice.php?user="+ MyApplication.getInstance().getLogin()+"&id="+id+"&format=a4";
        return url;
    }

    public static void takePhoto(Activity activity)
    {
        // Without the camera permission this call only requests it, and the answer arrives in the
        // activity's onRequestPermissionsResult under MY_PERMISSIONS_REQUEST_CAMERA. The caller
        // has to call takePhoto again after the grant to start the scan.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, RequestCodeManager.MY_PERMISSIONS_REQUEST_CAMERA);
        } else {
            // Starts a ZXing scan that shows MyCaptureActivity; the scanned result returns through
            // the activity's onActivityResult, where IntentIntegrator.parseActivityResult reads
            // it.
            IntentIntegrator integrator = new IntentIntegrator(activity);
            integrator.setCaptureActivity(MyCaptureActivity.class);
            integrator.setBeepEnabled(true);
            integrator.setOrientationLocked(true);
            integrator.initiateScan();
        }
    }

    public static boolean openApp(Context context, String packageName) {
        PackageManager manager = context.getPackageManager();
        try {
            // The launch intent is null when the package is not installed or has no launcher
            // activity. On Android 11 and later it is also null for packages this app cannot see
            // under package visibility rules.
            Intent i = manager.getLaunchIntentForPackage(packageName);
            if (i == null) {
                return false;
            }
            i.addCategory(Intent.CATEGORY_LAUNCHER);
            context.startActivity(i);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    public static Spanned fromHtml(String data) {

        // Legacy mode separates block-level elements such as paragraphs with blank lines, as the
        // old Html.fromHtml did.
        return HtmlCompat.fromHtml(data, HtmlCompat.FROM_HTML_MODE_LEGACY);
    }

    public static boolean dateIsAfter(String firstDate, String latestDate, String datePattern)
    {
        boolean after = false;

        Debug.d(TAG, "dateIsAfter() is called");
        Debug.d(TAG, "firstDate = "+firstDate);
        Debug.d(TAG, "secondDate = "+latestDate);

        // Both strings are parsed with the same pattern in the default locale. Only ParseException
        // is caught, so both arguments must be non-null.
        SimpleDateFormat myFormat = new SimpleDateFormat(datePattern, Locale.getDefault());

        Date date1 = null;
        Date date2 = null;
        try {
            date1 = myFormat.parse(firstDate);
            date2 = myFormat.parse(latestDate);

            // The check is strict: equal moments give false, as does a parse failure.
            after = date2.after(date1);

        } catch (ParseException e) {
            return false;
        }

        return after;
    }

    public static String padRight(String s, int n) {
        String string = "";
        try {
            // Builds a left-justified format such as "%1$-5s", so padRight("ab", 5) gives "ab   ";
            // longer strings are not cut. A negative n produces "%1$--3s", whose repeated '-' flag
            // throws DuplicateFormatFlagsException, which is caught and returns "".
            string = String.format("%1$-" + n + "s", s);
        } catch (DuplicateFormatFlagsException e)
        {
            string = "";
        }
        return string;
    }

    public static String padLeft(String s, int n) {
        // padLeft("ab", 5) gives "   ab". No exception is caught here: n = 0 makes the invalid
        // format "%1$0s" and throws, while a negative n such as -3 makes "%1$-3s" and pads on the
        // right instead.
        return String.format("%1$" + n + "s", s);
    }
    public static boolean checkAutomaticOrderDate(Context context, Order order)
    {
        int hoursInAdvance = 0;
        try {
            // The number of hours is stored as a string preference; a missing or non-numeric value
            // leaves it at 0.
            hoursInAdvance = Integer.valueOf(LocalPreferenceManager.getInstance(context).getString(LocalPreferenceConstant.PREFERENCE_PRINT_ORDERS_AUTOMATIC, "0"));
        } catch (Exception e)
        {

        }


        Debug.d(TAG, "checkAutomaticOrderDate() is called");
        try {
            // The date and the hour are joined with a space and parsed with the shared "yyyy-MM-dd
            // HH:mm:ss" format, so the hour must include seconds or the parse fails and the method
            // returns false.
            String dateS = order.getDateExecution()+" "+order.getHourExecution();
            Debug.d(TAG, "dateS = "+dateS);
            Date dateOrder = dateFormat.parse(dateS);
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.HOUR_OF_DAY, hoursInAdvance);
            // This formatted value is used only in the log line below.
            SimpleDateFormat format = new SimpleDateFormat(Tools.DEFAULT_DATE_PATTERN, Locale.getDefault());
            String nowS = format.format(calendar.getTime());
            Debug.d(TAG, "now + = "+nowS);
            // The order qualifies when it falls before now plus the configured hours. With 2 hours
            // at 10:00, an order at 11:30 gives true and one at 13:00 gives false. Orders already
            // in the past also give true.
            long diff = dateOrder.getTime() - calendar.getTime().getTime();
            if(diff < 0)
            {
                return true;
            }

        } catch (ParseException e) {
            Debug.e(TAG, "ParseException "+e.getMessage());
        } catch (Exception e)
        {
            Debug.e(TAG, "Exception "+e.getMessage());
        }
        return false;
    }


    public static JsonObject readJSONFile(Context context, String file)
    {
        String jsonStr = null;
        try {
            // The same sync subdirectory is used by createJSONFile; mkdirs has no effect when the
            // directory already exists.
            File dir = new File(context.getExternalFilesDir(null) + File.separator + "fulle_sync");
            dir.mkdirs();
            File appFile = new File(dir.getAbsolutePath(), file);

            FileInputStream is = new FileInputStream(appFile);
            jsonStr = new String(Parser.convertStreamToString(is).getBytes());



        } catch (FileNotFoundException e) {
            // A missing file leaves jsonStr null, so the method returns null. Content that is not
            // a JSON object also returns null, through the empty catch below.
            Debug.e(file, "Erreur de lecture du fichier");
        }
        if(jsonStr!=null)
        {
            try
            {
                return JsonParser.parseString(jsonStr).getAsJsonObject();
            }catch (Exception e){}
        }
        return null;
    }

    public static boolean createJSONFile(Context context, JSONObject jsonObject, String file)
    {
        boolean isCreated = false;
        // An empty JSONObject serializes as "{}", not as an empty string, so it is still written;
        // only a null object is refused here.
        if(jsonObject != null && !jsonObject.toString().isEmpty()) {
            try {
                Debug.d(Tools.TAG, "jsonObject : " + jsonObject.toString());
                File dir = new File(context.getExternalFilesDir(null) + File.separator + "fulle_sync");
                // mkdirs also returns false when the directory already exists, so the log below
                // appears on every write after the first one, not only when creation fails.
                boolean isDirCreated = dir.mkdirs();
                if (!isDirCreated) {
                    Debug.e(Tools.TAG, file + " / failure or if the directory already existed.");
                }

                File appFile = new File(dir.getAbsolutePath(), file);
                // The file is truncated and overwritten. isCreated becomes true only after the
                // write, flush and close all succeed.
                OutputStreamWriter out = new OutputStreamWriter(new FileOutputStream(appFile, false));
                BufferedWriter writer = new BufferedWriter(out);
                writer.write(jsonObject.toString());
                writer.flush();
                writer.close();
                isCreated = true;
            } catch (Exception e) {
                Debug.e(Tools.TAG, "Erreur d'initialisation du fichier " + file);
                Debug.e(Tools.TAG, "e = " + e.getMessage());
                isCreated = false;
            }
        }else
        {
            Debug.e(Tools.TAG, "Fichier JSON corrompu / "+file);
        }

        return isCreated;
    }

    public static boolean createCryptedJSONFile(Context context, JSONObject jsonObject, String file)
    {
        boolean isCreated;
        if(jsonObject != null && !jsonObject.toString().isEmpty()) {
            try {
                // Unlike createJSONFile, this writes directly into the external files root, with
                // no subdirectory.
                File appFile = new File(context.getExternalFilesDir(null), file);
                OutputStreamWriter out = new OutputStreamWriter(new FileOutputStream(appFile, false));
                BufferedWriter writer = new BufferedWriter(out);
                // Base64.DEFAULT inserts line breaks in the output; Base64.decode in the readers
                // accepts them.
                String crypted = new String(Base64.encode(jsonObject.toString().getBytes(), Base64.DEFAULT));
                writer.write(crypted);
                writer.flush();
                writer.close();
                isCreated = true;
            } catch (Exception e) {
                Debug.e(Tools.TAG, "Erreur d'initialisation du fichier "+file);
                Debug.e(Tools.TAG, "e = "+e.getMessage());
                isCreated = false;
            }
        }else
        {
            Debug.e(Tools.TAG, "Fichier JSON corrompu / "+file);
            isCreated = false;
        }

        return isCreated;
    }



    @Deprecated
    public static String OLDstringifyCryptedJSONFile(Context context, String file)
    {
        Debug.d(TAG, "OLDstringifyCryptedJSONFile "+file);
        String jsonStr = null;
        try {
            // Reads the same Base64 layout from the older MyApplication.MAIN_DIRECTORY location;
            // any failure, including a missing file, returns null.
            File dir = new File(MyApplication.MAIN_DIRECTORY);
            dir.mkdirs();
            File appFile = new File(dir.getAbsolutePath(), file);

            FileInputStream is = new FileInputStream(appFile);
            jsonStr = new String(Base64.decode(Parser.convertStreamToString(is).getBytes(), Base64.DEFAULT));
            is.close();

        } catch (Exception e) {
            Debug.e(TAG, "Erreur de lecture du fichier "+file);
        }
        return jsonStr;
    }


    public static String stringifyCryptedJSONFile(Context context, String file)
    {
        Debug.d(TAG, "stringifyCryptedJSONFile "+file);
        String jsonStr = null;
        File f = new File(context.getExternalFilesDir(null), file);
        // Migration happens only when the new file is absent. Old content that parses as a
        // JSONObject is re-encoded into the new location, and the old file is left in place. A
        // failed migration is ignored and the read below then returns null.
        if(!f.exists())
        {
            Debug.d(TAG, "file not exists "+file);
            String oldString = OLDstringifyCryptedJSONFile(context, file);
            if(oldString != null)
            {
                try {
                    Debug.e(TAG, "Migration fichier "+file);
                    createCryptedJSONFile(context, new JSONObject(oldString), file);
                }catch (Exception e){}

            }
        }
        try {

            // The file is read only after the migration step, so migrated content is returned from
            // its new location.
            File appFile = new File(context.getExternalFilesDir(null), file);

            FileInputStream is = new FileInputStream(appFile);

            jsonStr = new String(Base64.decode(Parser.convertStreamToString(is).getBytes(), Base64.DEFAULT));
            is.close();

        } catch (Exception e) {
            Debug.e(TAG, "Erreur de lecture du fichier "+file);
        }
        return jsonStr;
    }

    public static JsonObject readCryptedJSONFile(Context context, String file)
    {
        Debug.d(TAG, "readCryptedJSONFile "+file);
        String paramsJson = stringifyCryptedJSONFile(context, file);
        if(paramsJson != null)
        {
            try
            {
                return JsonParser.parseString(paramsJson).getAsJsonObject();
            } catch (Exception e) {}
        }

        // An empty JsonObject comes back for a missing or unparsable file. Unlike readJSONFile,
        // callers therefore never see null and cannot tell a missing file from an empty one.
        return new JsonObject();
    }


    public static int convertDpToPixel(int dp, Context context){
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds positive values to the nearest pixel: 3 dp at density
        // 1.5 gives 4.5 + 0.5, so 5 px.
        return (int) (dp * scale + 0.5f);
    }

    private static boolean isExpired()
    {
        // Any non-empty subscription id counts as not expired, whatever the expiration date says.
        if(!MerchantAccount.Companion.getInstance().getIdStripeSubscription().isEmpty() )
        {
            return false;
        }


        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            Date now = Calendar.getInstance().getTime();
            Date expirationDate = format.parse(MerchantAccount.Companion.getInstance().getExpiration());


            // The account is expired once its parsed expiration moment is earlier than now; an
            // unparsable date counts as not expired.
            long diff = expirationDate.getTime() - now.getTime();
            if(diff < 0 )
            {
                return true;
            }

        } catch (ParseException e) {
            Debug.e(TAG, "ParseException "+e.getMessage());
        }

        return false;
    }

    public static int getExpirationDays()
    {
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            Date now = Calendar.getInstance().getTime();
            Date expirationDate = format.parse(MerchantAccount.Companion.getInstance().getExpiration());


            float diff = expirationDate.getTime() - now.getTime();

            // Divides by the 86400000 ms in a day and rounds to the nearest day: 36 hours left
            // gives 1.5, then 2. An expiry 12 hours ago gives -0.5, and Math.round gives 0. A
            // parse failure also returns 0.
            float days = Math.round((float) (diff / (1000 * 60 * 60 * 24)));
            return Math.round(days);

        } catch (ParseException e) {
            e.printStackTrace();
            Debug.e(TAG, "ParseException "+e.getMessage());
        }
        return 0;
    }

    public static boolean checkExpiration(Activity ctx)
    {
        try {

            boolean isExpired = isExpired();
            if (isExpired) {
                String mail = "";
                String phone = "";

                try {
                    // A failure reading the reseller's support contact leaves mail and phone empty
                    // but still shows the dialog.
                    mail = MerchantAccount.Companion.getInstance().getResaler().getSupportMail();
                    phone = MerchantAccount.Companion.getInstance().getResaler().getSupportPhone();

                } catch (Exception e) {
                    Debug.e(TAG, "Exception " + e.getMessage());
                }

                LicenceExpiredDialog expiredDialog = new LicenceExpiredDialog(ctx, MyApplication.getInstance().getLogin(),
                        mail, phone, true) {
                    @Override
                    public void onValid() {
                        // Confirming the dialog finishes the calling activity. The method returns
                        // true so the caller can stop its own flow; any exception on the way
                        // returns false, the same as a valid licence.
                        ctx.finish();
                    }
                };
                expiredDialog.show();

                return true;
            }
        } catch (Exception e) {
            Debug.e(TAG, "Exception " + e.getMessage());
        }
        return false;
    }

    public static String now()
    {
        // Uses the default locale and time zone, so the text matches what the shared dateFormat
        // parses.
        SimpleDateFormat dt = new SimpleDateFormat(DEFAULT_DATE_PATTERN, Locale.getDefault());
        return dt.format(new Date());
    }

    public static String beginningMonth()
    {
        Calendar calendar = Calendar.getInstance();
        // Keeps the current year and month and sets day 1, so the result always ends in "-01".
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        SimpleDateFormat dt = new SimpleDateFormat(DATE_PATTERN, Locale.getDefault());
        return dt.format(calendar.getTime());
    }

    public static String today()
    {
        SimpleDateFormat dt = new SimpleDateFormat(DATE_PATTERN, Locale.getDefault());
        return dt.format(new Date());
    }

    public static String implode(String separator, List<?> data) {
        // Elements are appended through String.valueOf, so a null entry prints "null".
        // ["a","b","c"] joined with "," gives "a,b,c", and an empty list gives "".
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < data.size(); i++) {
            //data.get(i) . toString () 是 list 的每个元素
            sb.append(data.get(i));
            // 如果不是最后一个元素，则添加分隔符
            if ((i + 1) >0 && i < data.size() - 1) {
                sb.append(separator);
            }
        }
        return sb.toString();
    }

    public static String implode(String separator, JSONArray data)
    {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < data.length(); i++) {
            //data.get(i) . toString () 是 list 的每个元素
            try {
                // An element for which getString throws is dropped together with the separator
                // that would follow it.
                sb.append(data.getString(i));
                // 如果不是最后一个元素，则添加分隔符
                if ((i + 1) >0 && i < data.length() - 1) {
                    sb.append(separator);
                }
            } catch (JSONException e) {
            }

        }
        return sb.toString();
    }

    public static String implodeFloat(String separator, ArrayList<Float> data) {
        StringBuffer sb = new StringBuffer();//存放字符串
        int i;
        for (i = 0; i < data.size(); i++) {
            //data.get(i) . toString () 是 list 的每个元素
            sb.append(data.get(i));
            // 如果不是最后一个元素，则添加分隔符
            if ((i + 1) > 0 && i < data.size() - 1) {
                sb.append(separator);
            }
        }
        return sb.toString();
    }

    public static String implodeLong(String separator, ArrayList<Long> data) {
        StringBuffer sb = new StringBuffer();//存放字符串
        int i;
        for (i = 0; i < data.size(); i++) {
            //data.get(i) . toString () 是 list 的每个元素
            sb.append(data.get(i));
            // 如果不是最后一个元素，则添加分隔符
            if ((i + 1) > 0 && i < data.size() - 1) {
                sb.append(separator);
            }
        }
        return sb.toString();
    }

    public static String implodeInt(String separator, ArrayList<Integer> data) {
        StringBuffer sb = new StringBuffer();//存放字符串
        int i;
        for (i = 0; i < data.size(); i++) {
            //data.get(i) . toString () 是 list 的每个元素
            sb.append(data.get(i));
            // 如果不是最后一个元素，则添加分隔符
            if ((i + 1) > 0 && i < data.size() - 1) {
                sb.append(separator);
            }
        }
        return sb.toString();
    }

    public static boolean isApplicationInstalled(Context mContext, String mPackage) {
        Debug.d(TAG, "isApplicationInstalled() is called packageName = "+mPackage);
        try {
            // getApplicationInfo throws NameNotFoundException for a package that is absent, or, on
            // Android 11 and later, not visible to this app.
            mContext.getPackageManager().getApplicationInfo(mPackage, 0);
            Debug.d(TAG, "isApplicationInstalled true" );
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            Debug.d(TAG, "isApplicationInstalled false" );
            return false;
        }
    }

    public static String[] getStringArray(ArrayList<String> arr) {

        // The result keeps the list's order and length; an empty list gives an empty array.
        String[] str = new String[arr.size()];

        // Convert ArrayList to object array
        Object[] objArr = arr.toArray();

        // Iterating and converting to String
        int i = 0;
        for (Object obj : objArr) {
            str[i++] = (String) obj;
        }

        return str;
    }

    public static Integer[] getIntegerArray(ArrayList<Integer> arr) {

        // Same copy as getStringArray, for Integer elements; null entries are kept as null.
        Integer[] str = new Integer[arr.size()];

        // Convert ArrayList to object array
        Object[] objArr = arr.toArray();

        // Iterating and converting to Integer
        int i = 0;
        for (Object obj : objArr) {
            str[i++] = (Integer) obj;
        }

        return str;
    }

    public static ArrayList<Float> explodeFloat(String content)
    {
        ArrayList<Float> ids = new ArrayList<>();
        if(content!=null) {
            // use semicolon as separator
            String[] values = content.split(";");
            for(int i = 0 ; i < values.length;i++)
            {
                try {
                    float var = Float.parseFloat(values[i].trim());
                    ids.add(var);
                }
                catch (NumberFormatException e){}
            }
        }
        return ids;
    }

    /**
     * Cut a string with separator
     * @param text The text content to cut
     * @param maxSize The max length of each category of content
     * @return The cutted content
     */
    public static String[] cutString(String text, int maxSize)
    {
        StringBuilder builder = new StringBuilder();
        StringBuffer currentString = new StringBuffer();
        String[] word = text.split(" ");
        for (String s : word) {
            // Greedy wrapping: a space follows every word, and the length check counts the chunk's
            // trailing space. "aa bb cc" with maxSize 5 gives ["aa bb ", "cc "], so a chunk can
            // exceed maxSize by one.
            if ((currentString.length()) + s.length() <= maxSize) {
                currentString.append(s).append(" ");
            } else {
                // A word longer than maxSize is never broken. When it is the first word, an empty
                // chunk is flushed first and becomes a leading "" element.
                builder.append(currentString).append(";");
                currentString = new StringBuffer();
                currentString.append(s).append(" ");
            }
        }
        builder.append(currentString).append(";");
        Debug.d(TAG, "cutString() is called");
        Debug.d(TAG, "maxLength = "+maxSize);
        Debug.d(TAG, "builder.toString() / "+builder.toString());
        // ';' marks chunk ends, so semicolons already in the text split chunks too; split drops
        // only trailing empty strings.
        return builder.toString().split(";");
    }

    /**
     * Convert a time in milliseconds to string
     * @param seconds The time in milliseconds
     * @param pattern The date format
     * @return The string with pattern
     */
    public static String secondsToString(long seconds, String pattern)
    {
        // Formats in the default time zone and locale, so the same millisecond value can show a
        // different hour or day on devices set to other zones.
        SimpleDateFormat sdf1 = new SimpleDateFormat(pattern, Locale.getDefault());
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(seconds);
        return sdf1.format(calendar.getTime());
    }

    public static Date dateFromUTC(long date) {

        // Subtracts the local zone offset at that instant. In a UTC+2 zone, millis for 14:00 UTC
        // become a Date two hours earlier, which the local formatter then prints as 14:00.
        return new Date(date - Calendar.getInstance().getTimeZone().getOffset(date));
    }

    /**
     * Return current year
     * @return Current year as int
     */
    public static int getYear()
    {
        Calendar calendar = Calendar.getInstance();
        return calendar.get(Calendar.YEAR);
    }

    /**
     * Delete all accents from a string
     * @param src A string with accents
     * @return The same string without accents
     */
    public static String rA(String src) {
        // "Crème brûlée" becomes "Creme brulee". Letters with no canonical decomposition, such as
        // "ø" or "ß", pass through unchanged.
        String decomposed = Normalizer.normalize(src, Normalizer.Form.NFD);
        // Note that this still contains diacritics: `é` is rendered as `e +  ́`
        // So remove all diacritics:
        return decomposed.replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
    }

    /**
     * Format the number to float decimals
     * regarding to the value in Preferences
     * @param context The context
     * @param value The value to format
     * @return The formatted value
     */
    public static String roundDecimals(Context context, float value)
    {
        DecimalFormat decimalFormat;
        // Only 0, 1, 3 and 4 decimals get their own pattern; any other value, 2 included, uses two
        // decimals. DecimalFormat rounds half-even and uses the default locale's separator, so
        // 1.25 with one decimal gives "1.2" (or "1,2" in a comma locale). "#0" keeps one integer
        // digit: 0.5 with two decimals gives "0.50".
        int decimal = MyApplication.getDecimals();
        if(decimal == 0)
        {
            decimalFormat = new DecimalFormat("#0");
        }
        else if(decimal == 1)
        {
            decimalFormat = new DecimalFormat("#0.0");
        }
        else if(decimal == 3)
        {
            decimalFormat = new DecimalFormat("#0.000");
        }
        else if(decimal == 4)
        {
            decimalFormat = new DecimalFormat("#0" +
                    ".0000");
        }
        else
        {
            decimalFormat = new DecimalFormat("#0.00");
        }
        String sValue = decimalFormat.format(value);

        return sValue;
    }

    public static void setTimeout(Runnable runnable, int delay){
        Debug.d(TAG, "setTimeout() is called");
        // The handler is bound to the main Looper, so the runnable always runs on the main thread,
        // after delay milliseconds, from whatever thread setTimeout is called on. No handle is
        // returned, so callers cannot cancel it.
        Handler handler = new Handler(Looper.getMainLooper(),msg -> {
            if(msg.what == 0)
            {
                Debug.d(TAG, "runnable.run() is called");
                runnable.run();
            }
            // Returning true tells the Handler the message was handled by this callback.
            return true;
        });

        Message message = new Message();
        message.what = 0;
        handler.sendMessageDelayed(message, delay);
    }

    /**
     * Format the number to double decimals
     * regarding to the value in Preferences
     * @param context The context
     * @param value The value to format
     * @return The formatted value
     */
    public static String roundDecimals(Context context, double value)
    {
        DecimalFormat decimalFormat;
        // The decimal choice matches the float overload, but the value is formatted as a double
        // with no float conversion.
        int decimal = MyApplication.getDecimals();
        if(decimal == 0)
        {
            decimalFormat = new DecimalFormat("#0");
        }
        else if(decimal == 1)
        {
            decimalFormat = new DecimalFormat("#0.0");
        }
        else if(decimal == 3)
        {
            decimalFormat = new DecimalFormat("#0.000");
        }
        else if(decimal == 4)
        {
            decimalFormat = new DecimalFormat("#0" +
                    ".0000");
        }
        else
        {
            decimalFormat = new DecimalFormat("#0.00");
        }
        return decimalFormat.format(value);
    }

    public static float round(double value, int places)
    {
        // Scales by 10^places, rounds with Math.rint (ties go to the even neighbour), then scales
        // back: round(2.5, 0) gives 2.0 and round(3.5, 0) gives 4.0. round(1.005, 2) gives 1.0,
        // because 1.005 * 100 is just below 100.5 in binary.
        double d = (float) Math.pow(10, places);
        return (float) (Math.rint(value * d) / d);
    }
    public static float round(float value, int places)
    {
        // Same steps as the double overload, with the scaling product computed in float.
        float d = (float) Math.pow(10, places);
        return (float) (Math.rint(value * d) / d);
    }

    public static Bitmap overlay(Bitmap bmp1, int times) {
        // The result is `times` source widths wide and as tall as the source; copies are drawn
        // side by side, so a 100 px bitmap with times 3 gives 300 px with copies at x = 0, 100 and
        // 200. times must be at least 1, since a zero width makes Bitmap.createBitmap throw.
        Bitmap overlayBitmap = Bitmap.createBitmap(
                bmp1.getWidth() * times, bmp1.getHeight(), bmp1.getConfig());
        Canvas canvas = new Canvas(overlayBitmap);
        canvas.drawBitmap(bmp1, new Matrix(), null);
        for(int i = 1 ; i < times ; i++)
        {

            canvas.drawBitmap(bmp1, bmp1.getWidth() * i , 0, null);
        }
        return overlayBitmap;
    }

    /**
     * Get the android RAM
     * @param context The context
     * @return The RAM in gigabytes
     */
    public static double getRAM(Context context)
    {
        try {
            ActivityManager actManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
            actManager.getMemoryInfo(memInfo);
            // totalMem is in bytes; dividing by 1024^3 gives GiB, so 4294967296 bytes gives 4.0.
            // Any failure falls through and reports 1.
            double totalMemory = memInfo.totalMem / Math.pow(1024, 3);
            Debug.d(TAG, "getRAM = " + totalMemory);
            return totalMemory;
        } catch (Exception e) { }
        return 1;
    }

    /**
     * Check if android has enough RAM
     * @param context The context
     * @param gigas Needed RAM
     * @return true if Android has enough RAM
     */
    public static boolean hasEnoughRAM(Context context, float gigas)
    {
        try {
            double ram = getRAM(context);
            // Because getRAM reports 1 when it fails, a request for 2 GB returns false on that
            // path.
            boolean enoughRAM = (ram >= gigas);
            Debug.d(TAG, "hasEnoughRAM = " + enoughRAM);
            return enoughRAM;
        } catch (Exception e) { }
        return true;
    }

    public static String frenchTime(String date){
        // "HH" is the 24-hour field, so 12:30 and 15:00 are read as given. No locale is given, so
        // month names follow the default locale.
        // Unparsable input returns null.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String s = null;
        try {
            Date d = formatter.parse(date);
            // The output drops the seconds and puts two spaces between the year and the hour.
            SimpleDateFormat sdf = new SimpleDateFormat("dd MMMM yyyy  HH:mm");
            s = sdf.format(d);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return s;
    }

}
