/*
 * Appends date/amount entries to a history kept in historic_shedding.json in a monnayeurs folder
 * of the app's external files directory, and reads it back as a list. addSheddingEvent saves the
 * date and amount into fields that the JSON builders read, then reads, decodes, appends and
 * rewrites the file on the calling thread. Readers decode the same file and fall back to empty
 * results on bad content. resetHistory empties the file, and the next append treats an empty file
 * as a new history.
 */
package com.solvovex.shedding

import android.content.Context
import android.os.Environment
import android.util.Base64

import com.evvador.asynctask.CopyDatabaseTask
import com.evvador.utility.Debug
import com.google.gson.JsonParser

import java.io.File
import java.io.FileNotFoundException
import java.io.IOException

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Keeps an event history in a Base64-encoded JSON file under the app's external files dir, shaped
 * as {"Solvovex":[{"date","amount"},...]}.
 */
class ManagerHistoricShedding(val ctx: Context) {
    private var copyDatabaseTask: CopyDatabaseTask? = null
    private val TAG = "ManagerHistoricDelestage"
    private val nameFile = "historic_shedding.json"
    private val pathFile = Environment.DIRECTORY_DOWNLOADS+"/solvovex/"
    private var date: String = ""
    private var amount: String = ""

    companion object{
        data class SheddingObject(val date: String, val amount: String)
    }

    /**
     * Despite the doInBackground name, the write happens synchronously. IOExceptions are only
     * logged, and the event is then lost.
     */
    fun addSheddingEvent(date: String, amount: String){
        this.date = date
        this.amount = amount
        doInBackground()
    }

    private fun createJsonHistoricShedding(): String {
        val historic = JSONObject()
        val jsarray = JSONArray()
        jsarray.put(createSheddingJsonObject())
        historic.put("Solvovex", jsarray)
        return historic.toString()
    }

    private fun createSheddingJsonObject(): JSONObject {
        val jsonObject = JSONObject()
        jsonObject.put("date", date)
        jsonObject.put("amount", amount)
        return jsonObject
    }

    // The file holds the Base64-encoded JSON history; returns the encoded history with the current event appended
    private fun addLastShedding(path: String): String {
        val json = File(path).readText()
        var historic: String
        // An empty file, whether new or reset, starts a history holding only this event. Content
        // that is not valid Base64 or JSON throws exceptions that doInBackground does not catch.
        if (json.isEmpty()){
            historic = createJsonHistoricShedding().toString()
        }else {
            // The history is parsed with Gson and then re-parsed with org.json so the array can be
            // appended in place.
            val history = String(Base64.decode(json, Base64.DEFAULT))
            val his = JSONObject(JsonParser.parseString(history).asJsonObject.toString())
            val solvovex = his.getJSONArray("Solvovex")
            solvovex.put(createSheddingJsonObject())
            historic = his.toString()
        }
        return Base64.encodeToString(historic.toByteArray(), Base64.DEFAULT)
    }

    private fun doInBackground() : Boolean {
        Debug.d(TAG, "doInBackground() is called")
        try {
            File(getPath()).writeText(addLastShedding(getPath()))
            return true
        } catch (e: FileNotFoundException) {
            Debug.e(TAG, "FileNotFoundException " + e.message)
        } catch (e: IOException) {
            Debug.e(TAG, "IOException " + e.message)
        }
        return false
    }

    /**
     * Creates the folder and an empty file if they are missing. createNewFile leaves an existing
     * file untouched.
     */
    private fun getPath() : String{
        val dir = File(ctx.getExternalFilesDir(null).toString()+File.separator+"monnayeurs")
        dir.mkdirs()
        val file = File(dir, nameFile)
        file.createNewFile()
        return file.path
    }

    private fun readSheddingFileString(): String{
        val json = File(getPath()).readText()
        return String(Base64.decode(json, Base64.DEFAULT))
    }

    /**
     * An empty file decodes to "", which JSONObject rejects, so a reset history reads as an empty
     * object.
     */
    fun readSheddingFileJsonObject(): JSONObject {
        return try {
            JSONObject(readSheddingFileString())
        }catch (e: Exception){
            JSONObject()
        }
    }

    val listSheddingHistory: List<SheddingObject> get() {
        val list = ArrayList<SheddingObject>()
        val json = readSheddingFileJsonObject()
        // An entry missing date or amount ends the loop at that point, and the entries read before
        // it are still returned.
        if (json.length() > 0){
            try {
                val jsonArray = json.getJSONArray("Solvovex")
                val jsonObject = JSONObject()
                for (i in 0 until jsonArray.length()) {
                    val jsonObject = jsonArray.getJSONObject(i)
                    val date = jsonObject.getString("date")
                    val amount = jsonObject.getString("amount")
                    list.add(SheddingObject(date, amount))
                }
            }catch (e: JSONException){

            }
        }
        return list.toList()
    }

    fun resetHistory(){
        File(getPath()).writeText("")
    }

}
