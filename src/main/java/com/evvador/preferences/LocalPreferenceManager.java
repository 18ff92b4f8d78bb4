package com.evvador.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.evvador.R;
import com.evvador.utility.Debug;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.json.JSONArray;

/**
 * Reads and writes the app's default SharedPreferences. getInstance builds a new object on every
 * call, so each caller gets its own editor.
 */
public class LocalPreferenceManager {

    public static final String TAG = "LocalPreferenceManager";
    public static final String TYPE_STRING = "";
    public static final Boolean TYPE_BOOL = true;
    public static final Integer TYPE_INT = 0;
    public static final Long TYPE_LONG = 0L;
    public static final Float TYPE_FLOAT = 0.0F;
    private final Context ctx;

    /**
     * Every put method and insert stage changes on this one editor. Each commit writes whatever is
     * still pending on it, not only the value just put.
     */
    private final SharedPreferences.Editor editor;
    private final SharedPreferences settings;

    private LocalPreferenceManager(Context context) {
        settings = PreferenceManager.getDefaultSharedPreferences(context);
        editor = settings.edit();
        ctx = context;
    }

    /**
     * Instances are not cached. Any two instances still read the same default preferences file.
     */
    public static LocalPreferenceManager getInstance(Context ctx) {
        return new LocalPreferenceManager(ctx);
    }

    public SharedPreferences getSettings() {
        return settings;
    }

    /**
     * Uses a fresh editor, so changes still pending on the shared editor are not written here.
     */
    public boolean remove(String key) {
        return getSettings().edit().remove(key).commit();
    }

    public boolean clear() {
        return getSettings().edit().clear().commit();
    }

    // Take an argument of the references possible, return the equivalent ENUM.
    public LocalPreferenceConstant valueOfPreference(String argument) throws IllegalArgumentException {
        // The match ignores case and the first constant in declaration order wins. An unknown
        // argument returns null; nothing is thrown.
        for (LocalPreferenceConstant element : LocalPreferenceConstant.values()) {
            if (element.getReference().equalsIgnoreCase(argument)) {
                return element;
            }
        }
        return null;
    }

    /**
     * Insert the preferences of a JSON array into the preferences
     *
     * @param jsonArray is JSON representation of preferences
     */
    public void insert(String jsonArray) {
        Debug.d(TAG, "insert() is called");
        Debug.d(TAG, "jsonArray = " + jsonArray);
        // A string that is not a JSON array throws out of this method before any entry is
        // processed.
        JsonArray array = JsonParser.parseString(jsonArray).getAsJsonArray();
        for (int i = 0; i < array.size(); i++) {
            try {
                JsonObject object = array.get(i).getAsJsonObject();
                String type = object.get("type").getAsString();
                String key = object.get("key").getAsString();
                // Keys that match no constant are skipped. A matched key is stored as spelled in
                // the JSON, not as the constant's reference.
                if (valueOfPreference(key) == null)
                    continue;
                // Only these four type names are applied. Any other type, including "Float",
                // writes nothing for that entry.
                switch (type) {
                    case "String":
                        editor.putString(key, object.get("value").getAsString());
                        break;
                    case "Boolean":
                        try {
                            // A numeric value counts as true only when it is 1. A value like
                            // "true" makes getAsInt throw and falls through to the literal check
                            // below.
                            editor.putBoolean(key, object.get("value").getAsInt() == 1);
                        } catch (Exception e) {
                            // Only the exact strings "false" and "true" are accepted. Anything
                            // else leaves the key unchanged.
                            if (object.get("value").getAsString().equals("false"))
                                editor.putBoolean(key, false);
                            else if (object.get("value").getAsString().equals("true"))
                                editor.putBoolean(key, true);
                        }
                        break;
                    case "Integer":
                        editor.putInt(key, object.get("value").getAsInt());
                        break;
                    case "Long":
                        editor.putLong(key, object.get("value").getAsLong());
                        break;
                }
            } catch (Exception e) {
                // One bad entry is logged and skipped, and the rest of the array is still applied.
                Debug.e(TAG, "Exception " + e.getMessage());
            }
        }
        // All entries are written in a single commit at the end. A failed commit is only logged,
        // and the caller is not told.
        if (!editor.commit())
            Debug.e(TAG, "insert : not written to persistent storage.");
    }


    /**
     * Return the synchronized preferences as a JSONArray
     */
    public JSONArray getAll() {
        Debug.d(TAG, "getAll() is called");
        JSONArray jsonArray = new JSONArray();
        for (LocalPreferenceConstant preferenceConstant : LocalPreferenceConstant.values()) {
            // Only constants flagged for synchronisation are exported. A constant whose
            // toJSONObject throws is left out with no log entry.
            if (preferenceConstant.isSynchronize()) {
                try {
                    jsonArray.put(preferenceConstant.toJSONObject(ctx));
                } catch (Exception ignored) {
                }
            }
        }
        Debug.d(TAG, jsonArray.toString());
        return jsonArray;
    }

    /**
     * Return the multipos synchronized preferences in JsonArray representation
     */
    public JsonArray getMultipos() {
        Debug.d(TAG, "getMultipos() is called");
        JsonArray jsonArray = new JsonArray();
        for (LocalPreferenceConstant preferenceConstant : LocalPreferenceConstant.values()) {
            if (preferenceConstant.isMultiposSync()) {
                try {
                    // The org.json object is serialised and reparsed so it can be added to a Gson
                    // array.
                    JsonObject object = JsonParser.parseString(preferenceConstant.toJSONObject(ctx).toString()).getAsJsonObject();
                    jsonArray.add(object);
                } catch (Exception ignored) {
                }
            }
        }
        Debug.d(TAG, "size = " + jsonArray.size());
        return jsonArray;
    }

    /**
     * Retrieve a preference value corresponding to the keyName string in parameter.
     *
     * @param defaultValue the value which will be returned if the preference is not defined yet.
     * @return a long value corresponding to the keyName in parameter, or the default value.
     */
    public long getLong(String keyName, long defaultValue) {
        return getSettings().getLong(keyName, defaultValue);
    }

    /**
     * Retrieve a preference value corresponding to the keyName string in parameter.
     *
     * @param keyName      the preference you want to retrieve data from.
     * @param defaultValue the value which will be returned if the preference is not defined yet.
     * @return a long value corresponding to the keyName in parameter, or the default value.
     */
    public long getLong(LocalPreferenceConstant keyName, long defaultValue) {
        // Enum overloads use the constant's toString() as the key, while insert matches on
        // getReference().
        return getLong(keyName.toString(), defaultValue);
    }

    /**
     * Save in the preference file an int value corresponding to the keyName string in parameter.
     *
     * @param keyName the preference you want to save data to.
     * @param value   the value to save in the preference file.
     * @return true if the save succeeded, false otherwise.
     */
    public boolean putInt(String keyName, int value) {
        Debug.d(TAG, "putInt() is called");
        Debug.d(TAG, "key = " + keyName);
        Debug.d(TAG, "value = " + value);
        // This commits synchronously on the calling thread and returns whether the write reached
        // storage.
        editor.putInt(keyName, value);
        return editor.commit();
    }

    /**
     * Save in the preference file an int value corresponding to the keyName string in parameter.
     *
     * @param keyName the preference you want to save data to.
     * @param value   the value to save in the preference file.
     * @return true if the save succeeded, false otherwise.
     */
    public boolean putInt(LocalPreferenceConstant keyName, int value) {
        return putInt(keyName.toString(), value);
    }

    /**
     * Save in the preference file a long value corresponding to the keyName string in parameter.
     *
     * @param keyName the preference you want to save data to.
     * @param value   the value to save in the preference file.
     * @return true if the save succeeded, false otherwise.
     */
    public boolean putLong(String keyName, long value) {
        Debug.d(TAG, "putLong() is called");
        Debug.d(TAG, "key = " + keyName);
        Debug.d(TAG, "value = " + value);
        editor.putLong(keyName, value);
        return editor.commit();
    }

    /**
     * Save in the preference file a long value corresponding to the keyName string in parameter.
     *
     * @param keyName the preference you want to save data to.
     * @param value   the value to save in the preference file.
     * @return true if the save succeeded, false otherwise.
     */
    public boolean putLong(LocalPreferenceConstant keyName, long value) {
        return putLong(keyName.toString(), value);
    }

    /**
     * Save in the preference file a float value corresponding to the keyName string in parameter.
     *
     * @param keyName the preference you want to save data to.
     * @param value   the value to save in the preference file.
     * @return true if the save succeeded, false otherwise.
     */
    public boolean putFloat(String keyName, float value) {
        Debug.d(TAG, "putFloat() is called");
        Debug.d(TAG, "key = " + keyName);
        Debug.d(TAG, "value = " + value);
        editor.putFloat(keyName, value);
        return editor.commit();
    }

    /**
     * Save in the preference file a float value corresponding to the keyName string in parameter.
     *
     * @param keyName the preference you want to save data to.
     * @param value   the value to save in the preference file.
     * @return true if the save succeeded, false otherwise.
     */
    public boolean putFloat(LocalPreferenceConstant keyName, float value) {
        return putFloat(keyName.toString(), value);
    }

    /**
     * Save in the preference file a boolean value corresponding to the keyName string in parameter.
     *
     * @param keyName the preference you want to save data to.
     * @param value   the value to save in the preference file.
     * @return true if the save succeeded, false otherwise.
     */
    public boolean putBoolean(String keyName, boolean value) {
        Debug.d(TAG, "putBoolean() is called");
        Debug.d(TAG, "key = " + keyName);
        Debug.d(TAG, "value = " + value);
        editor.putBoolean(keyName, value);
        return editor.commit();
    }

    /**
     * Save in the preference file a boolean value corresponding to the keyName string in parameter.
     *
     * @param keyName the preference you want to save data to.
     * @param value   the value to save in the preference file.
     * @return true if the save succeeded, false otherwise.
     */
    public boolean putBoolean(LocalPreferenceConstant keyName, boolean value) {
        return putBoolean(keyName.toString(), value);
    }

    /**
     * Save in the preference file a String value corresponding to the keyName string in parameter.
     *
     * @param keyName the preference you want to save data to.
     * @param value   the value to save in the preference file.
     * @return true if the save succeeded, false otherwise.
     */
    public boolean putString(String keyName, String value) {
        editor.putString(keyName, value);
        return editor.commit();
    }

    /**
     * Save in the preference file a String value corresponding to the keyName string in parameter.
     *
     * @param keyName the preference you want to save data to.
     * @param value   the value to save in the preference file.
     * @return true if the save succeeded, false otherwise.
     */
    public boolean putString(LocalPreferenceConstant keyName, String value) {
        return putString(keyName.toString(), value);
    }


    /**
     * Retrieve a preference value corresponding to the keyName string in parameter.
     *
     * @param keyName      the preference you want to retrieve data from.
     * @param defaultValue the value which will be returned if the preference is not defined yet.
     * @return a int value corresponding to the keyName in parameter, or the default value.
     */
    public int getInteger(String keyName, int defaultValue) {
        // A value stored under another type makes SharedPreferences throw ClassCastException.
        // Unlike getBoolean, this method does not catch it.
        return getSettings().getInt(keyName, defaultValue);
    }

    /**
     * Retrieve a preference value corresponding to the keyName string in parameter.
     *
     * @param keyName      the preference you want to retrieve data from.
     * @param defaultValue the value which will be returned if the preference is not defined yet.
     * @return a int value corresponding to the keyName in parameter, or the default value.
     * @see getInteger(String keyName, int defaultValue)
     */
    public int getInteger(LocalPreferenceConstant keyName, int defaultValue) {
        return getInteger(keyName.toString(), defaultValue);
    }

    /**
     * Retrieve a preference value corresponding to the keyName string in parameter.
     *
     * @param keyName      the preference you want to retrieve data from.
     * @param defaultValue the value which will be returned if the preference is not defined yet.
     * @return a boolean value corresponding to the keyName in parameter, or the default value.
     */
    public boolean getBoolean(LocalPreferenceConstant keyName, boolean defaultValue) {
        try {
            return getSettings().getBoolean(keyName.toString(), defaultValue);
        } catch (Exception e) {
            // Any failure, such as a value stored as another type, returns false whatever
            // defaultValue is.
            return false;
        }
    }

    /**
     * Retrieve a preference value corresponding to the keyName string in parameter.
     *
     * @param keyName      the preference you want to retrieve data from.
     * @param defaultValue the value which will be returned if the preference is not defined yet.
     * @return a String value corresponding to the keyName in parameter, or the default value.
     */
    public String getString(String keyName, String defaultValue) {
        String res = getSettings().getString(keyName, defaultValue);
        // A blank or whitespace-only stored value also yields defaultValue. A non-blank value is
        // returned untrimmed.
        if (res == null || res.trim().isEmpty())
            return defaultValue;
        return res;
    }

    /**
     * Retrieve a preference value corresponding to the keyName string in parameter.
     *
     * @param keyName      the preference you want to retrieve data from.
     * @param defaultValue the value which will be returned if the preference is not defined yet.
     * @return a Boolean value corresponding to the keyName in parameter, or the default value.
     */
    public boolean getBoolean(String keyName, boolean defaultValue) {
        try {
            return getSettings().getBoolean(keyName, defaultValue);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Retrieve a preference value corresponding to the keyName string in parameter.
     *
     * @param keyName      the preference you want to retrieve data from.
     * @param defaultValue the value which will be returned if the preference is not defined yet.
     * @return a float value corresponding to the keyName in parameter, or the default value.
     */
    public float getFloat(String keyName, float defaultValue) {
        return getSettings().getFloat(keyName, defaultValue);
    }

    /**
     * Retrieve a preference value corresponding to the keyName string in parameter.
     *
     * @param keyName      the preference you want to retrieve data from.
     * @param defaultValue the value which will be returned if the preference is not defined yet.
     * @return a float value corresponding to the keyName in parameter, or the default value.
     */
    public float getFloat(LocalPreferenceConstant keyName, float defaultValue) {
        return getSettings().getFloat(keyName.toString(), defaultValue);
    }

    /**
     * Retrieve a preference value corresponding to the keyName string in parameter.
     *
     * @param keyName      the preference you want to retrieve data from.
     * @param defaultValue the value which will be returned if the preference is not defined yet.
     * @return a String value corresponding to the keyName in parameter, or the default value.
     */
    public String getString(LocalPreferenceConstant keyName, String defaultValue) {
        return getString(keyName.toString(), defaultValue);
    }

    public String getTicketGiftTitle() {
        // The default title comes from the ticket_no_price string resource.
        return getString(LocalPreferenceConstant.TICKET_GIFT_LIBELLE, ctx.getString(R.string.ticket_no_price));
    }

    public void putTicketGiftTitle(String value) {
        putString(LocalPreferenceConstant.TICKET_GIFT_LIBELLE, value);
    }

    public int getBalanceGestionType() {
        // The value is stored as a String. A blank value reads as "1", and non-numeric text makes
        // parseInt throw.
        int balanceGestionType = Integer.parseInt(LocalPreferenceManager.getInstance(ctx).getString(LocalPreferenceConstant.balanceGestionType, "1"));
        Debug.d(TAG, "getBalanceGestionType() is called = " + balanceGestionType);
        return balanceGestionType;
    }
}
