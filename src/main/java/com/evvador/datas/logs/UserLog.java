package com.evvador.datas.logs;

import android.content.Context;

import com.evvador.utility.MyApplication;
import com.google.gson.annotations.Expose;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An operator of the till. Operators log in with a numeric code (their password) or a badge
 * reference; what they may do comes from their profile's permissions.
 */
public class UserLog {

    /**
     * The maintenance operator, reached by the super admin mode of the log dialog. It holds every
     * permission and is stored in no table.
     */
    public static final UserLog SUPER_ADMIN_OBJECT = new UserLog(-1, "SUPER", "ADMIN", "", "", "", "", false, null);

    @Expose
    private final long id;
    @Expose
    private String firstname = "";
    @Expose
    private String lastName = "";
    private String password = "";
    private String reference = "";
    private String phone = "";
    private String mail = "";
    private boolean isDefault = false;
    @Expose
    private UserProfile profile;

    /**
     * Only the id is set. The names and codes stay empty and the profile null, so hasPermission is
     * false unless the id is -1.
     */
    public UserLog(long id) {
        this.id = id;
    }

    public UserLog(long id, String firstname, String lastName, String password, String reference, String phone, String mail, boolean isDefault, UserProfile profile) {
        this.id = id;
        this.firstname = firstname;
        this.lastName = lastName;
        this.password = password;
        this.reference = reference;
        this.phone = phone;
        this.mail = mail;
        this.isDefault = isDefault;
        this.profile = profile;
    }

    /**
     * An operator as the back end lists it: id, firstname, lastname, password, reference, phone,
     * mail, is_default and its profile (an object with at least its id).
     */
    public UserLog(JSONObject json) throws JSONException {
        this.id = json.getLong("id");
        this.firstname = json.optString("firstname", "");
        this.lastName = json.optString("lastname", "");
        this.password = json.optString("password", "");
        // isNull comes first because optString turns a JSON null into the text "null"; these three
        // fields then read as "". A missing profile object makes the whole constructor throw.
        this.reference = json.isNull("reference") ? "" : json.optString("reference", "");
        this.phone = json.isNull("phone") ? "" : json.optString("phone", "");
        this.mail = json.isNull("mail") ? "" : json.optString("mail", "");
        this.isDefault = json.optInt("is_default", 0) == 1;
        // the list of operators names each profile by its id only
        JSONObject profile = json.getJSONObject("profile");
        // With a name, the full profile is read. Otherwise only its id is kept, with an empty name
        // and no default flag.
        this.profile = profile.has("name") ? new UserProfile(profile) : new UserProfile(profile.getLong("id"), "", false, false, null);
    }

    /**
     * The operator whose code is the given one, or null. In super admin mode only an operator of
     * the default profile opens the maintenance operator.
     */
    public static UserLog logIn(Context context, String code, boolean superAdminMode) {
        // The code is looked up as given; null means no operator has it.
        UserLog log = MyApplication.getInstance().getDatabase().logHelper.get(code);
        // Super admin mode never returns the operator it found. A default-profile operator unlocks
        // SUPER_ADMIN_OBJECT, and anyone else gets null.
        if (superAdminMode) {
            return log != null && log.getProfile() != null && log.getProfile().isDefault() ? SUPER_ADMIN_OBJECT : null;
        }
        return log;
    }

    public boolean hasPermission(int permission) {
        // Compared by id only, so any operator with id -1 holds every permission, with or without
        // a profile.
        if (id == SUPER_ADMIN_OBJECT.getId())
            return true;
        // An operator with no profile has no permission.
        return profile != null && profile.hasPermission(new UserPermission(permission));
    }

    /**
     * The password is written only on request, and the profile only when there is one. A
     * JSONException stops the filling, and the object is returned as far as it got.
     */
    public JSONObject toJSON(boolean withPassword) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", id);
            jsonObject.put("firstname", firstname);
            jsonObject.put("lastname", lastName);
            if (withPassword)
                jsonObject.put("password", password);
            jsonObject.put("reference", reference);
            jsonObject.put("phone", phone);
            jsonObject.put("mail", mail);
            jsonObject.put("is_default", isDefault ? 1 : 0);
            if (profile != null)
                jsonObject.put("profile", profile.toJSON());
        } catch (JSONException ignored) {
        }
        return jsonObject;
    }

    public long getId() {
        return id;
    }

    public String getFirstname() {
        return firstname;
    }

    public String getLastName() {
        return lastName;
    }

    public String getFullName() {
        // A missing part leaves no stray space, so a first name alone comes back as it is.
        return ((firstname == null ? "" : firstname) + " " + (lastName == null ? "" : lastName)).trim();
    }

    /**
     * The first name and the last name's initial, such as "Jean D.".
     */
    public String getShortName() {
        String first = firstname == null ? "" : firstname.trim();
        String last = lastName == null ? "" : lastName.trim();
        // Without a last name the first name comes back alone. Without a first name, only the
        // initial and dot remain, such as "D.".
        return last.isEmpty() ? first : (first + " " + last.charAt(0) + ".").trim();
    }

    /**
     * The initials in capitals, such as "JD".
     */
    public String getInitials() {
        String initials = "";
        if (firstname != null && !firstname.trim().isEmpty())
            initials += firstname.trim().charAt(0);
        if (lastName != null && !lastName.trim().isEmpty())
            initials += lastName.trim().charAt(0);
        // Empty when both names are blank; a single name gives a single letter.
        return initials.toUpperCase();
    }

    public String getPassword() {
        return password;
    }

    public String getReference() {
        return reference;
    }

    public String getPhone() {
        return phone;
    }

    public String getMail() {
        return mail;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public UserProfile getProfile() {
        return profile;
    }

    @Override
    public String toString() {
        return getFullName();
    }
}
