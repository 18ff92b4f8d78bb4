/*
 * Holds the method, url and JSON params of one request.
 */
package com.evvador.http.api

import org.json.JSONObject

class ApiFulleAppsRequest(
    var method: String,
    var url: String,
    var params: JSONObject
)
