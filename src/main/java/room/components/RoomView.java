/*
 * Holds one room's identity and its FormView pieces, builds the pieces from a JSON array and
 * writes the room back out as JSON. Loading keeps the source array. Saving rebuilds the forms
 * array from each piece and adds sale-method ids read from preferences.
 */
package room.components;

import android.content.Context;

import com.evvador.preferences.LocalPreferenceConstant;
import com.evvador.preferences.LocalPreferenceManager;
import com.evvador.utility.Debug;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RoomView {
    public static final String TAG = "RoomView";
    private long id;
    private long cloudId;
    private String name;
    /**
     * Must be non-null before loadFromJson, which appends to it.
     */
    private ArrayList<FormView> forms;
    private JSONArray roomJsonArray;

    public RoomView(long id, long cloudId, String name, float mScaleFactor, ArrayList<FormView> forms) {
        this.id = id;
        this.cloudId = cloudId;
        this.name = name;
        this.forms = forms;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setCloudId(long cloudId) { this.cloudId = cloudId; }


    public long getId() { return id; }

    public JSONArray getRoomJsonArray() {
        return roomJsonArray;
    }

    /**
     * Only id, angle, rotate and type are optional. A missing left, top, drawable, width, height
     * or n_table throws JSONException and stops the loop, keeping pieces already added. With a
     * null context nothing is added, but the array is still stored.
     */
    public void loadFromJson(Context context, JSONArray jsonForms) throws JSONException {
        this.roomJsonArray = jsonForms;

        for(int i=0; i<jsonForms.length(); i++){
            JSONObject o = jsonForms.getJSONObject(i);

            long id = 0;
            try {
                id = o.getLong("id");
            }catch (Exception ignored) {

            }
            int left, top, width, height, n_table, angle;
            String type = null, drawable;

            angle = 0;
            try {
                angle = o.getInt("angle");
            } catch (Exception ignored) {
            }

            // A rotate value of 1 overrides any angle with 90, so angle 0 with rotate 1 loads as
            // 90.
            try {
                if(o.getInt("rotate") == 1) {
                    angle = 90;
                }
            } catch (Exception ignored) {
            }

            left = o.getInt("left");
            top = o.getInt("top");
            try {
                type = o.getString("type");
            } catch (Exception ignored) {}
            drawable = o.getString("drawable");
            width = o.getInt("width");
            height = o.getInt("height");

            n_table = o.getInt("n_table");

            if(context != null) {
                forms.add(
                        new FormView(id, context, drawable, n_table, type, width,
                                height, left, top, angle));
            }
        }
    }

    public ArrayList<FormView> getForms() {
        return forms;
    }

    /**
     * _id holds the local id and id the cloud id, and scale is always 1. Each type's sale-method
     * id comes from preferences, defaulting to 0. On a JSON error the partly filled object is
     * still returned.
     */
    public JSONObject getJSON(Context c) {

        Debug.d(TAG, "getJSON() is called");
        JSONObject result = new JSONObject();
        try {
            result.put("_id", id);
            result.put("id", cloudId);
            result.put("name", name);
            result.put("scale", 1);
            result.put("room", getFormsJSON());
            result.put("type_table", LocalPreferenceManager.getInstance(c).getLong(LocalPreferenceConstant.ROOM_PLAN_TYPE_SM_+FormView.TYPE_TABLE, 0));
            result.put("type_bar", LocalPreferenceManager.getInstance(c).getLong(LocalPreferenceConstant.ROOM_PLAN_TYPE_SM_+FormView.TYPE_BAR, 0));
            result.put("type_transat", LocalPreferenceManager.getInstance(c).getLong(LocalPreferenceConstant.ROOM_PLAN_TYPE_SM_+FormView.TYPE_TRANSAT, 0));

        } catch (JSONException e) {
            Debug.e(TAG, "JSONException = "+e.getMessage());
        }

        return result;
    }

    /**
     * If one piece fails to serialize, the loop stops and only earlier pieces are returned.
     */
    public JSONArray getFormsJSON() {
        JSONArray forms = new JSONArray();
        try {
            for(FormView form : getForms()) {
                forms.put(form.getJSON());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return forms;
    }

    public long getCloudId() {
        return cloudId;
    }

    public void setForms(ArrayList<FormView> forms) {
        this.forms = forms;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
