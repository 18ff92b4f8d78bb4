/*
 * Holds a kitchen level's id, color string, name and position, which Gson serializes under
 * one-letter keys. Before it returns or stores a value, every getter, setter and toString writes
 * debug entries through Debug.d naming the call and the value. The fields carry no checks, so any
 * value, including null, is accepted.
 */
package com.evvador.datas;

import com.evvador.utility.Debug;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class KitchenLevel {

    public static final String TAG = "KitchenLevel";
    @Expose
    @SerializedName("a")
    private long id;
    @Expose
    @SerializedName("b")
    private String color;
    @Expose
    @SerializedName("d")
    private String name;
    @Expose
    @SerializedName("e")
    private int position;

    /**
     * Arguments are stored as given, and unlike the setters the constructor writes no log entry.
     */
    public KitchenLevel(long id, String color, String name, int position) {
        this.name = name;
        this.color = color;
        this.id = id;
        this.position = position;
    }

    public String getColor() {
        Debug.d(TAG, "getColor() is called");
        Debug.d(TAG, "color = " + color);
        return color;
    }

    public long getId() {
        Debug.d(TAG, "getId() is called");
        Debug.d(TAG, "id = " + id);
        return id;
    }

    public String getName() {
        Debug.d(TAG, "getName() is called");
        Debug.d(TAG, "name = " + name);
        return name;
    }

    public int getPosition() {
        Debug.d(TAG, "getPosition() is called");
        Debug.d(TAG, "position = " + position);
        return position;
    }

    public void setId(long id) {
        Debug.d(TAG, "setId() is called");
        Debug.d(TAG, "id = " + id);
        this.id = id;
    }

    public void setColor(String color) {
        Debug.d(TAG, "setColor() is called");
        Debug.d(TAG, "color = " + color);
        this.color = color;
    }

    public void setName(String name) {
        Debug.d(TAG, "setName() is called");
        Debug.d(TAG, "name = " + name);
        this.name = name;
    }

    public void setPosition(int position) {
        Debug.d(TAG, "setPosition() is called");
        Debug.d(TAG, "position = " + position);
        this.position = position;
    }

    /**
     * Returns the name, so anything that shows this object through toString shows the name, or
     * null when none was set.
     */
    @Override
    public String toString() {
        Debug.d(TAG, "toString() is called");
        return name;
    }
}
