package com.solralio.commerce.entities;

import org.json.JSONObject;

/**
 * Implemented by entities that serialize themselves to JSON under fixed key names.
 */
public interface ICpToJson {
    /**
     * Helper function for all CP classes to encapsulate their marshalling into JSON
     * @return non-null JSONObject containing serialized data.
     */
    JSONObject buildToCpJson();
}
