package com.evvador.datas.logs;

import com.google.gson.annotations.Expose;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One permission of an operator profile, known by its server id; the name is a string resource
 * name.
 */
public class UserPermission {

    @Expose
    private final long id;
    private String name;
    // ticked in the profile editor
    public boolean selected = false;

    /**
     * Built with the id alone when UserLog asks a profile whether it holds a permission; the name
     * is then null.
     */
    public UserPermission(long id) {
        this.id = id;
    }

    public UserPermission(long id, String name) {
        this.id = id;
        this.name = name;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public JSONObject toJSON() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", id);
        } catch (JSONException ignored) {
        }
        return jsonObject;
    }
}
