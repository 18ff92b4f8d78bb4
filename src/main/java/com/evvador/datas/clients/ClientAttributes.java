/*
 * Describes one client attribute: a name, a free-value flag and a list of predefined values, each
 * with its own id and text. toJSON nests the values as a "values" array, and an id equal to -99 is
 * left out at both levels. setClientAttribute and resetValues let a caller rename the attribute
 * and rebuild its values list in place.
 */
package com.evvador.datas.clients;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClientAttributes {
    /**
     * 1 marks a free-value attribute, as tested in isFreeValue.
     */
    private int freeValue;
    private long id;
    private String name;
    private List<ClientAttributesValues> listValues;

    public ClientAttributes(int freeValue, long id, String name) {
        this.freeValue = freeValue;
        this.id = id;
        this.name = name;
        listValues = new ArrayList<>();
    }

    public void insertValues(long id, String value){
        listValues.add(new ClientAttributesValues(id, value));
    }

    public List<ClientAttributesValues> getValues() {
        return listValues;
    }

    public int getFreeValue() {
        return freeValue;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * Swaps in a fresh list, so a list obtained earlier from getValues keeps the old values.
     */
    public void resetValues() {
        listValues = new ArrayList<>();
    }

    public JSONObject toJSON(){
        JSONObject jsonObject = new JSONObject();
        // A JSONException is ignored, and the object built up to that point is returned.
        try {
            if(id != -99L) jsonObject.put("id", id);
            jsonObject.put("name", name);
            jsonObject.put("free_value", freeValue);
            JSONArray jsonArray=new JSONArray();
            for(ClientAttributesValues clientAttributesValues : listValues){
                jsonArray.put(clientAttributesValues.toJSON());
            }
            jsonObject.put("values", jsonArray);
        } catch (JSONException ignored) {

        }
        return jsonObject;
    }

    public boolean isFreeValue(){
        return freeValue == 1;
    }

    public void setClientAttribute(int freeValue, String name){
        this.freeValue = freeValue;
        this.name = name;
    }

    /**
     * One predefined value of an attribute; toString gives its text.
     */
    public static class ClientAttributesValues {
        private long id;
        private String value;

        public ClientAttributesValues(long id, String value) {
            this.id = id;
            this.value = value;
        }

        public long getId() {
            return id;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public JSONObject toJSON(){
            JSONObject jsonObject = new JSONObject();
            try {
                if(id != -99L) jsonObject.put("id", id);
                jsonObject.put("value", value);
            } catch (JSONException ignored) {

            }
            return jsonObject;
        }

        @Override
        public String toString() {
            return value;
        }
    }
}
