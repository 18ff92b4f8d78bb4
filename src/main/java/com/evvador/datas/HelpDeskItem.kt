package com.evvador.datas

import org.json.JSONObject

/**
 * Builds one help-desk ticket from a JSON object. The title, date and followup array are required
 * and throw if absent. Request and answer content are read only when those keys hold non-null
 * values, and otherwise keep their defaults.
 */
class HelpDeskItem(glpiTicket: JSONObject) {
    val title: String = glpiTicket.getString("title")
    var content: String = ""
    var solution: String? = ""
    val followUps: ArrayList<String>
    val date: String

    init {

        if(!glpiTicket.isNull("request"))
            content = glpiTicket.getJSONObject("request").getString("content")

        if(!glpiTicket.isNull("answer"))
            solution = glpiTicket.getJSONObject("answer").getString("content")

        followUps = ArrayList()
        // Each follow-up keeps only its content string, in array order.
        for(i in 0 until glpiTicket.getJSONArray("followup").length()) {
            followUps.add(glpiTicket.getJSONArray("followup").getJSONObject(i).getString("content"))
        }

        date = glpiTicket.getString("date")
    }
}
