package com.evvador.datas.clients;

import com.evvador.utility.Debug;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A client's postal address (delivery or invoicing), as /client_addresses lists it.
 */
public class Addresse {

    public static final String TAG = "Addresse";

    private long id;
    private long idClient;
    private String name;
    private String address;
    private String postal;
    private String city;
    private String country;
    private String comment;
    private boolean professionnal;
    private boolean isDefault;

    public Addresse(long id, long idClient, String name, String address, String postal, String city, String country, String comment, boolean professionnal, boolean isDefault) {
        this.id = id;
        this.idClient = idClient;
        this.name = name;
        this.address = address;
        this.postal = postal;
        this.city = city;
        this.country = country;
        this.comment = comment;
        this.professionnal = professionnal;
        this.isDefault = isDefault;
    }

    /**
     * Missing ids become -99. The two flags are true only for the value 1, so a missing flag or a
     * 2 reads as false.
     */
    public static Addresse fromJSON(JSONObject json) throws JSONException {
        return new Addresse(json.optLong("id", -99), json.optLong("id_client", -99),
                text(json, "name"), text(json, "address"), text(json, "postal"), text(json, "city"),
                text(json, "country"), text(json, "comment"),
                json.optInt("is_professionnal", 0) == 1, json.optInt("is_default", 0) == 1);
    }

    /**
     * The addresses of a list; an entry that can't be read is left out.
     */
    public static ArrayList<Addresse> fromArrayJSON(JSONArray array) {
        ArrayList<Addresse> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            try {
                // getJSONObject throws for an entry that isn't an object. Such an entry is logged
                // and skipped, so the list can be shorter than the array.
                list.add(fromJSON(array.getJSONObject(i)));
            } catch (JSONException e) {
                Debug.e(TAG, "JSONException " + e.getMessage());
            }
        }
        return list;
    }

    /**
     * optString would turn a JSON null into the text "null". With this check, missing and null
     * keys both give "".
     */
    private static String text(JSONObject json, String key) {
        return json.isNull(key) ? "" : json.optString(key, "");
    }

    public JSONObject toJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("id", id);
        json.put("id_client", idClient);
        json.put("name", name);
        json.put("address", address);
        json.put("postal", postal);
        json.put("city", city);
        json.put("country", country);
        json.put("comment", comment);
        // The flags go back as 1 or 0, the form fromJSON reads.
        json.put("is_professionnal", professionnal ? 1 : 0);
        json.put("is_default", isDefault ? 1 : 0);
        return json;
    }

    public long getId() {
        return id;
    }

    public long getIdClient() {
        return idClient;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPostal() {
        return postal;
    }

    public void setPostal(String postal) {
        this.postal = postal;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public boolean isProfessionnal() {
        return professionnal;
    }

    public void setProfessionnal(boolean professionnal) {
        this.professionnal = professionnal;
    }

    public boolean isDefault() {
        return isDefault;
    }

    @Override
    public String toString() {
        // Fields are joined as they are, so empty ones leave bare separators, such as " - , " when
        // every field is empty.
        return name + " - " + address + ", " + postal + " " + city;
    }
}
