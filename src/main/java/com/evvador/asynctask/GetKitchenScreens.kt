/*
 * Fetches the kitchen screen list from the server and reads a locally stored list of disabled
 * screens from preferences. execute starts the request, and its success result goes through
 * onPostExecute, which turns the "list" array into KitchenScreen objects for the callback. A null,
 * empty or malformed response calls onError instead. The companion helpers parse the
 * SCREEN_KITCHEN_DISABLE preference string as a JSON array and return either the "id" of each
 * entry or each entry as a KitchenScreen.
 */
package com.evvador.asynctask

import android.content.Context
import com.evvador.datas.KitchenScreen
import com.evvador.http.api.ApiFulleApps
import com.evvador.http.api.ApiFulleAppsAsyncTask
import com.evvador.preferences.LocalPreferenceConstant
import com.evvador.preferences.LocalPreferenceManager
import com.evvador.utility.Debug
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class GetKitchenScreens(private val ctx: Context
                        , private val callback: Companion.CallbackKitchenScreens) {

    companion object {
        /**
         * Returns an empty array when the preference is empty or not valid JSON, so callers can
         * loop over the result without null checks.
         */
        private fun getJSONArrayFromLocalDisable(ctx: Context):JSONArray {
            val string = LocalPreferenceManager.getInstance(ctx).getString(LocalPreferenceConstant.SCREEN_KITCHEN_DISABLE, "")
            try {
                if (string.isNotEmpty()) {
                    return JSONArray(string)
                }
            } catch (e: JSONException) {
                Debug.e("getFromLocal", "exception"+e.message)
            }

            return JSONArray()
        }

        /**
         * The try wraps the whole loop, so the first entry that is not an object or has no "id"
         * stops it. Only the ids read before that entry are kept; for example
         * [{"id":3},{},{"id":5}] gives [3].
         */
        fun getJSONArrayIDFromLocalDisable(ctx: Context):JSONArray {
            val result = JSONArray()
            try {
                val jsonArrayFromLocalDisable = getJSONArrayFromLocalDisable(ctx)
                val size = jsonArrayFromLocalDisable.length()
                for (i in 0 until size) {
                    result.put(jsonArrayFromLocalDisable.getJSONObject(i).getLong("id"))
                }
            } catch (e: JSONException) {
                Debug.e("getFromLocal", "exception"+e.message)
            }

            return result
        }

        fun getFromLocalDisable(ctx: Context):List<KitchenScreen> {
            val listScreens: ArrayList<KitchenScreen> = ArrayList()
            val jsonArrayFromLocalDisable = getJSONArrayFromLocalDisable(ctx)
            val size = jsonArrayFromLocalDisable.length()
            // The try is per entry here, so a malformed entry is skipped and the entries after it
            // still load.
            for (i in 0 until size) {
                try {
                    listScreens.add(KitchenScreen.getKitchenScreen(jsonArrayFromLocalDisable.getJSONObject(i)))
                } catch (e: JSONException) {
                    Debug.e("getFromLocal", "exception"+e.message)
                }
            }

            return listScreens.toList()
        }

        interface CallbackKitchenScreens {
            fun onSuccess(listScreens: List<KitchenScreen>)
            fun onError()
        }
    }

    private val TAG = "GetKitchenScreens"

    fun execute() {
        object : ApiFulleAppsAsyncTask(ctx) {
            override fun onSuccess(result: JSONObject?) {
                Debug.d("ApiFulleAppsAsyncTask", "result $result")
                onPostExecute(result)
            }

            /**
             * A failed request is reported to the callback as an error, the same as a bad response
             * body.
             */
            override fun onError() {
                callback.onError()
            }
        }.executeRoutine(ApiFulleApps(ctx).getKitchenScreens(), null)
    }

    private fun onPostExecute(response: JSONObject?) {
        // An empty object {} counts as failure, just like null.
        if (response != null && response.length() > 0) {
            Debug.e(TAG, response.toString())
            try {
                val listScreens: ArrayList<KitchenScreen> = ArrayList()
                val array = response.getJSONArray("list")
                val size: Int = array.length()
                for (i in 0 until size) {
                    listScreens.add(KitchenScreen.getKitchenScreen(array.getJSONObject(i)))
                }
                // onSuccess runs inside the try, so an exception thrown by the callback itself is
                // caught and is then reported through onError as well.
                callback.onSuccess(listScreens.toList())
            } catch (e: Exception) {
                e.printStackTrace()
                callback.onError()
            }


        } else {
            callback.onError()
        }
    }

}
