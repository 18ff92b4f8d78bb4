/*
 * Links one client to one attribute, holding the chosen predefined value id and a free text value.
 * fromArrayJSON and fromJSON read the server's list of these links for a known client id. toJson
 * writes back only the attribute id, value id and text, without the client id.
 */
package com.evvador.datas.clients;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClientAttributesClient {
    /**
     * Both ids are fixed once built; idClient is -99 when the three-argument constructor is used.
     */
    private final long idClientAttributes, idClient;
    private long idClientAttributesValues;
    private String value;

    public ClientAttributesClient(long idClientAttributes, long idClient, long idClientAttributesValues, String value) {
        this.idClientAttributes = idClientAttributes;
        this.idClient = idClient;
        this.idClientAttributesValues = idClientAttributesValues;
        this.value = value;
    }

    public ClientAttributesClient(long idClientAttributes, long idClientAttributesValues, String value) {
        this.idClientAttributes = idClientAttributes;
        this.idClientAttributesValues = idClientAttributesValues;
        this.value = value;
        this.idClient = -99L;
    }


    /**
     * Entries that are not objects are skipped. An object missing a key makes fromJSON return
     * null, and that null is still added, so the list can hold nulls.
     */
    public static ArrayList<ClientAttributesClient> fromArrayJSON (long idClient, JSONArray jsonArray) {
        ArrayList<ClientAttributesClient> clientAttributesClients = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                clientAttributesClients.add(
                        ClientAttributesClient.fromJSON(idClient, jsonArray.getJSONObject(i))
                );
            } catch (JSONException ignored) {}
        }
        return clientAttributesClients;
    }

    public static ClientAttributesClient fromJSON (long idClient, JSONObject jsonObject) {
        try {
            return new ClientAttributesClient(
                    jsonObject.getLong("id_client_attribute"),
                    idClient,
                    jsonObject.getLong("id_client_attribute_value"),
                    jsonObject.isNull("value") ? "" : jsonObject.getString("value")
            );
        } catch (JSONException exception) {
            return null;
        }
    }

    public long getIdClientAttributes() {
        return idClientAttributes;
    }

    public long getIdClient() {
        return idClient;
    }

    public long getIdClientAttributesValues() {
        return idClientAttributesValues;
    }

    public String getValue() {
        return value;
    }

    /**
     * The value id and text stay mutable so a link can be edited before toJson.
     */
    public void setIdClientAttributesValues(long idClientAttributesValues) {
        this.idClientAttributesValues = idClientAttributesValues;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public JSONObject toJson () {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id_client_attribute", idClientAttributes);
            jsonObject.put("id_client_attribute_value", idClientAttributesValues);
            jsonObject.put("value", value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
}
