/*
 * Describes a named note field that collects string values, with flags for numeric, average,
 * required and archived, and the sale methods it applies to. Instances are built from plain
 * arguments or from a JSON object using 0/1 integer flags. Values are gathered through addValue.
 * They leave through writeJSON, which sends the first value with name and id, or through toJSON,
 * which sends the full definition with its sale methods. Gson sees only the @Expose fields under
 * their one-letter keys, so isAverage, archived and saleMethods are left out of that form. clone
 * copies the values list so a copy can be filled separately.
 */
package com.evvador.datas;

import android.widget.EditText;

import com.evvador.tools.Tools;
import com.evvador.utility.Debug;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InfoNote implements Serializable, Cloneable {

    public static final String TAG = "InfoNote";
    @Expose
    @SerializedName("a")
    protected long id;
    @Expose
    @SerializedName("b")
    protected String name;
    @Expose
    @SerializedName("f")
    protected boolean isNumeric;
    protected boolean isAverage;
    @Expose
    @SerializedName("e")
    protected boolean required;
    protected boolean archived;
    @Expose
    @SerializedName("d")
    protected ArrayList<String> values;
    protected ArrayList<SaleMethodInfoNote> saleMethods;

    public EditText editText;

    public InfoNote(long id, String name, boolean isNumeric, boolean isAverage, boolean archived,
                    ArrayList<SaleMethodInfoNote> saleMethodInfoNotes) {
        this.id = id;
        // The name is upper-cased with the default locale, so a null name throws
        // NullPointerException. setName stores its argument unchanged.
        this.name = name.toUpperCase(Locale.getDefault());
        this.isNumeric = isNumeric;
        this.isAverage = isAverage;
        this.required = false;
        this.archived = archived;
        values = new ArrayList<>();
        // A null list is replaced by an empty one, so toJSON and other readers get a list to
        // iterate.
        if(saleMethodInfoNotes == null) {
            this.saleMethods = new ArrayList<>();
        } else {
            this.saleMethods = saleMethodInfoNotes;
        }
    }

    /**
     * Each flag is true only when the integer is exactly 1. A missing key or a non-numeric value
     * throws JSONException. required starts false and values starts empty, as in the main
     * constructor.
     */
    public InfoNote(JSONObject json) throws JSONException {
        this(json.getLong("id"), json.getString("name"), json.getInt("is_numeric") == 1,
                json.getInt("is_average") == 1, json.getInt("archive") == 1, new ArrayList<SaleMethodInfoNote>());
    }


    public boolean isArchived() {
        return archived;
    }

    public boolean isAverage() {
        return isAverage;
    }

    public long getId() {
        return id;
    }

    public ArrayList<SaleMethodInfoNote> getSaleMethods() {
        // Falls back to a fresh empty list that is not stored, so adding to it does not change the
        // note.
        return saleMethods == null ? new ArrayList<>() : saleMethods;
    }

    public String getName() {
        return name;
    }

    public boolean isNumeric() {
        return isNumeric;
    }

    public String getFirstValue() {
        String out = "";
        if(!values.isEmpty()) {
            out = values.get(0);
        }
        return out;
    }

    public boolean isRequired() {
        return required;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    /**
     * Reads only the first value. An empty list or a non-integer first value both give 0; for
     * example ["abc"] gives 0.
     */
    public int getFirstIntValue() {
        try {
            if (!values.isEmpty()) {
                return Integer.parseInt(values.get(0));
            }
        } catch (Exception e) {
            Debug.d(TAG, "Exception " + e.getMessage());
        }
        return 0;
    }

    /**
     * Parsing stops at the first value that is not an integer and keeps the values before it, so
     * ["1","x","3"] gives [1].
     */
    public ArrayList<Integer> getIntValues() {
        ArrayList<Integer> out = new ArrayList<>();
        try {
            for(String s : getValues()) {
                out.add(Integer.parseInt(s));
            }
        } catch (Exception e) {
            Debug.d(TAG, "Exception " + e.getMessage());
        }
        return out;
    }


    public ArrayList<String> getValues() {
        return values;
    }

    public void addValue(String v) {
        // Null and empty strings are ignored and never added.
        if (v != null && !v.isEmpty()) {
            Debug.d(TAG, "addValue() is called = " + v);
            try {
                // The parse is used only as a test. A value that parses as a long is cut to its
                // first 12 characters, e.g. "12345678901234" becomes "123456789012". Any other
                // text is kept as is.
                Long.parseLong(v);
                //1 — 9 223 372 036 854 775 807 (Long)
                if (v.length() > 12) {
                    v = v.substring(0, 12);
                }
            } catch (NumberFormatException e) {
                Debug.e(TAG, "NumberFormatException " + e.getMessage());
            }
            getValues().add(v);
        }
    }

    public void setAverage(boolean average) {
        isAverage = average;
    }

    public void setArchived(boolean archived) {
        this.archived = archived;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNumeric(boolean numeric) {
        isNumeric = numeric;
    }

    public boolean isValid() {
        // A null name throws here, and a name made only of spaces is invalid.
        return name.trim().length() > 0;
    }

    @Override
    public String toString() {
        return name;
    }

    /**
     * Sends only the first value, so any further values are left out. A JSONException is logged
     * and the partly filled object is returned.
     */
    public JSONObject writeJSON() {
        JSONObject out = new JSONObject();
        try {
            out.put("value", getFirstValue());
            out.put("name", name);
            out.put("info_note", id);
        } catch (JSONException exJTID) {
            Debug.e(TAG, "JSONException", exJTID);
        }
        return out;
    }

    @Override
    public InfoNote clone() throws CloneNotSupportedException {
        // Object.clone copies fields shallowly, so the values list is rebuilt here to keep the
        // copy's values apart. saleMethods and editText stay shared.
        InfoNote out = (InfoNote) super.clone();
        ArrayList<String> newStrings = new ArrayList<>();
        for(String v : getValues()) {
            newStrings.add(new String(v));
        }
        out.setValues(newStrings);
        return out;
    }

    private void setValues(ArrayList<String> values) {
        this.values = values;
    }


    /**
     * Returns null when a put fails, so callers get either the complete object or null.
     */
    public JSONObject toJSON() {
        try {
            JSONObject object = new JSONObject();
            object.put("id", id);
            object.put("value", getFirstValue());
            object.put("name", name);
            object.put("is_numeric", isNumeric ? 1 : 0);
            object.put("is_average", isAverage ? 1 : 0);
            // sale methods
            JSONArray saleMethods = new JSONArray();
            if(this.saleMethods != null) {
                for (int k = 0; k < this.saleMethods.size(); k++) {
                    // Entries that are null or have no sale method are skipped. Each kept entry
                    // becomes an object with compulsory as 1 or 0 and a nested sale_method holding
                    // only its id.
                    if (this.saleMethods.get(k) != null
                            && this.saleMethods.get(k).getSaleMethod()!= null) {
                        JSONObject sm = new JSONObject();
                        JSONObject saleMethod = new JSONObject();
                        saleMethod.put("id", this.saleMethods.get(k).getSaleMethod().getId());
                        sm.put("compulsory", this.saleMethods.get(k).isCompulsory() ? 1 : 0);
                        sm.put("sale_method", saleMethod);
                        saleMethods.put(sm);
                    }
                }
            }
            object.put("sale_methods", saleMethods);
            return object;
        } catch (JSONException e) {
            Debug.e(TAG, "JSONException " + e.getMessage());
            return null;
        }
    }


    /**
     * Returns an empty string when there are no values, and a single value is shown alone. With
     * several values, implode joins them all with glue; otherwise only the first is shown followed
     * by "+", e.g. ["2","5"] gives "2+". displayName puts the name and a space in front.
     */
    public String getImplode(boolean implode, boolean displayName, String glue) {
        if(getValues().isEmpty()) {
            return "";
        }
        String notes = "";
        if(getValues().size() > 1) {
            if(implode) {
                notes = Tools.implode(glue, getValues());
            } else {
                notes += getValues().get(0) + "+";
            }
        } else {
            notes = String.valueOf(getValues().get(0));
        }
        if(displayName) {
            notes = name +" "+notes;
        }
        return notes;
    }
}
