/*
 * Keeps user profiles in the profiles table. A sync removes every profile and inserts the received
 * ones. Reads go through generate, which turns the stored permissions string back into objects
 * through the shared helper's permissionHelper. hasProfilesWithoutPassword joins profiles with the
 * operator table logs to find operators whose profile does not ask for a password.
 */
package com.evvador.database.datas;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.evvador.database._MainDatabaseHelper;
import com.evvador.datas.logs.UserProfile;
import com.evvador.utility.Debug;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileHelper {
    private _MainDatabaseHelper activity;
    private static final String PROFILES = "profiles";
    private static final String COLUMN_ID = "ID";
    private static final String COLUMN_NAME = "NAME";
    private static final String COLUMN_PERMISSIONS = "PERMISSIONS";
    private static final String COLUMN_IS_DEFAULT = "IS_DEFAULT";
    private static final String COLUMN_ASK_PASSWORD = "ASK_PASSWORD";
    private SQLiteDatabase myDataBase;
    /**
     * generate reads by position: 0 ID, 1 NAME, 2 PERMISSIONS, 3 IS_DEFAULT, 4 ASK_PASSWORD.
     */
    private static String[] COLUMNS = new String[]{
            COLUMN_ID,
            COLUMN_NAME,
            COLUMN_PERMISSIONS,
            COLUMN_IS_DEFAULT,
            COLUMN_ASK_PASSWORD };

    public ProfileHelper(_MainDatabaseHelper activity){
        this.myDataBase = activity.myDataBase;
        this.activity = activity;

        initialize();
    }

    private void initialize() {
        try {
            String requete = "CREATE TABLE "+PROFILES+" ( _id INTEGER PRIMARY KEY AUTOINCREMENT, "+COLUMN_ID+" INTEGER, "+COLUMN_NAME+" TEXT, "+COLUMN_PERMISSIONS+" TEXT, "+COLUMN_IS_DEFAULT+" INTEGER)";
            this.myDataBase.execSQL(requete);
        } catch (SQLException e) {
            Debug.e("_MainDatabaseHelper", "SQLException", e);
        }

        try {
            // Added by ALTER so existing tables get it too; rows that have no value for it hold
            // NULL.
            String requete = "ALTER TABLE "+PROFILES+" ADD COLUMN "+COLUMN_ASK_PASSWORD+" INTEGER";
            this.myDataBase.execSQL(requete);
        } catch (SQLException e) {
            Debug.e("_MainDatabaseHelper", "SQLException", e);
        }
    }

    /**
     * True when at least one operator's ID_PROFILE matches a profile whose ASK_PASSWORD is 0.
     * Operators pointing to unknown profiles, and profiles with NULL ASK_PASSWORD, do not count.
     */
    public boolean hasProfilesWithoutPassword() {
        String query = " SELECT l."+BaseColumns._ID+" FROM logs l, "+PROFILES+" p "
                +"WHERE p."+ProfileHelper.COLUMN_ID+" = l."+ OperatorHelper.COLUMN_ID_PROFILE
                +" AND "+ProfileHelper.COLUMN_ASK_PASSWORD+" = 0 ";

        Cursor c = myDataBase.rawQuery(query, null);
        boolean hasResult = c.getCount() > 0;
        c.close();

        return hasResult;
    }

    /**
     * Full replacement: every profile is deleted before the array is inserted element by element.
     */
    public void insert(JSONArray profiles) throws JSONException {
        remove();

        for(int i=0;i<profiles.length();i++){
            insert(new UserProfile(new JSONObject(profiles.get(i).toString())));
        }
    }

    /**
     * Returns the new row ID, or -1 when SQLiteDatabase.insert fails.
     */
    public long insert(UserProfile profile){
        ContentValues values = new ContentValues();
        values.put(COLUMN_ID, profile.getId());
        values.put(COLUMN_NAME, profile.getName());
        values.put(COLUMN_IS_DEFAULT, profile.isDefault() ? 1 : 0);
        values.put(COLUMN_ASK_PASSWORD, profile.isAskPassword() ? 1 : 0);

        // Stored as the string from getPermissionsString; generate passes it to
        // permissionHelper.get to rebuild the permissions.
        values.put(COLUMN_PERMISSIONS, profile.getPermissionsString());
        return myDataBase.insert(PROFILES, null, values);
    }

    /**
     * Returns null when no profile has this ID; OperatorHelper.generate passes that null into the
     * UserLog it builds.
     */
    public UserProfile get(long id){
        UserProfile profile;
        Cursor c = myDataBase.query(PROFILES, COLUMNS, COLUMN_ID+" = ?", new String[]{String.valueOf(id)}, null, null, COLUMN_ID);
        if(c.moveToFirst()){
            profile = generate(c);
        } else {
            profile = null;
        }
        c.close();
        return profile;
    }

    private UserProfile generate(Cursor c){
        // IS_DEFAULT and ASK_PASSWORD are true only when they hold 1.
        return new UserProfile(c.getInt(0), c.getString(1), c.getInt(3) == 1, c.getInt(4) == 1, activity.permissionHelper.get(c.getString(2)));
    }

    /**
     * Returns every profile ordered by ID, or an empty list.
     */
    public ArrayList<UserProfile> get(){
        ArrayList<UserProfile> profiles = new ArrayList<>();

        Cursor c = myDataBase.query(PROFILES, COLUMNS, null, null, null, null, COLUMN_ID);
        if (c.moveToFirst()) {
            do {
                UserProfile profile = generate(c);
                profiles.add(profile);
            } while (c.moveToNext());
        }
        c.close();
        return profiles;
    }

    /**
     * Only profiles are deleted; the operators' ID_PROFILE values are left as they are.
     */
    public void remove() {
        myDataBase.delete(PROFILES, null, null);
    }
}
