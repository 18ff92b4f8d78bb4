/*
 * Fetches release notes on a background coroutine, fills a scrolling vertical list with one title
 * per version and one line per change, and then shows the dialog. The constructor shows a progress
 * dialog first. The main-dispatcher block dismisses it on both success and failure, but does no UI
 * work if the hosting activity is finishing or destroyed. display lists only versions whose
 * digits-only number does not exceed the installed app's.
 */
package com.evvador.dialogs

import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.content.pm.PackageManager
import android.view.View
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

import com.evvador.R
import com.evvador.http.MyHttpConnection
import com.evvador.tools.Tools
import com.evvador.utility.Debug

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class NewVersionDialog(context: Context) : MyDialog(context, ScrollView(context), R.string.ok, R.string.back, R.string.got_it) {
    /**
     * Holds every generated row; it is the single child added to the ScrollView that serves as the
     * dialog view.
     */
    private val linearLayout: LinearLayout
    internal val progressDialog: ProgressDialog

    init {

        setTitle(R.string.whats_new)

        linearLayout = LinearLayout(context)
        linearLayout.orientation = LinearLayout.VERTICAL
        linearLayout.setPadding(Tools.convertDpToPixel(26, context), 16, 16, 16)
        (view as ScrollView).addView(linearLayout)

        // Only the positive button remains, and it just closes the dialog.
        setNegativeVisibility(View.GONE)
        setPositiveListener {
            dismiss()
        }

        progressDialog = ProgressDialog(context, context.getString(R.string.is_handling))
        progressDialog.show()

        // The request runs off the main thread, and the dialog is shown only after a result
        // arrives, not at construction.
        GlobalScope.launch {
            val result = getReleaseNotes()

            withContext(Dispatchers.Main) {
                val activity = context as? Activity
                // A context that is not an Activity skips this check and always goes on to update
                // the UI.
                if (activity != null && (activity.isFinishing || activity.isDestroyed)) return@withContext

                // A null result means the request gave nothing back; an error alert is shown
                // instead of the notes.
                if (result != null) {
                    display(result)
                    progressDialog.dismiss()
                    show()
                } else {
                    progressDialog.dismiss()
                    AlertView.showError(R.string.error_internet_ok, context)
                }

            }
        }
    }

    /**
     * Get release notes.
     * @return notes json result if succeed.
     */

    private fun getReleaseNotes(): JSONObject? {

        // Runs on the coroutine's thread and asks for up to 20 version records with action get and
        // type versions, returning whatever launchURLRequest yields.
        val connection = MyHttpConnection(context)

        val nameValuePairs = ContentValues()
        nameValuePairs.put("action", "get")
        nameValuePairs.put("type", "versions")
        nameValuePairs.put("limit", 20)
        return connection.launchURLRequest("https://updates.example/api/mapping_tool.php", nameValuePairs)

    }

    /**
     * Expects an "array" of versions, each with version, date and a "listing" of entries holding a
     * type id and a description; a JSONException stops processing and leaves rows already added in
     * place.
     */
    internal fun display(result: JSONObject?) {
        if (result != null) {
            try {
                Debug.d(TAG, "result " + result)

                val jsonArray = result.getJSONArray("array")
                // Stays 0 if the package lookup fails, and then every version with a positive
                // number is skipped.
                var actualVersionFormatted = 0
                try {
                    val pInfo = context.packageManager.getPackageInfo(context.packageName, 0)
                    val version = pInfo.versionName
                    // Non-digits are stripped before parsing, so "2.3.1" becomes 231.
                    actualVersionFormatted = version.replace("[^0-9]".toRegex(), "").toInt()
                    Debug.d(TAG, "actualVersionFormatted = $actualVersionFormatted")
                } catch (e: PackageManager.NameNotFoundException) {
                    Debug.e(TAG, "NameNotFoundException", e)
                }

                for (i in 0 until jsonArray.length()) {
                    val versionFormatted = jsonArray.getJSONObject(i).getString("version")
                        .replace("[^0-9]".toRegex(), "").toInt()
                    // only versions up to the installed one are listed
                    if (actualVersionFormatted < versionFormatted) {
                        // For example, with 231 installed, a listed "2.4.0" gives 240, and since
                        // 231 < 240 it is skipped; "2.3.1" itself is still shown.
                        continue
                    }

                    // Title (version/date)
                    var rowTitle = View.inflate(context, R.layout.textview_title_large, null)
                    // The inflated layout root is cast to a TextView so its padding and text can
                    // be set.
                    rowTitle = rowTitle as TextView
                    rowTitle.setPadding(
                        0, Tools.convertDpToPixel(8, context),
                        Tools.convertDpToPixel(8, context), Tools.convertDpToPixel(16, context)
                    )
                    rowTitle.text = (jsonArray.getJSONObject(i).getString("version") + " / "
                            + jsonArray.getJSONObject(i).getString("date"))
                    linearLayout.addView(rowTitle)

                    // for each rows (type + description)
                    val listing = jsonArray.getJSONObject(i).getJSONArray("listing")

                    for (j in 0 until listing.length()) {
                        var rowDescription = View.inflate(context, R.layout.textview_body_large, null)
                        rowDescription = rowDescription as TextView

                        var itemText = ""
                        // Type ids 0 to 4 map to fixed labels; any other id leaves the label
                        // empty, so the line starts with " - ".
                        when (listing.getJSONObject(j).getJSONObject("type").getInt("id")) {
                            TYPE_0_NA -> itemText = context.getString(R.string.versioning_type_0)
                            TYPE_1_FUNCTIONALITY -> itemText = context.getString(R.string.versioning_type_1)
                            TYPE_2_IMPROVEMENT -> itemText = context.getString(R.string.versioning_type_2)
                            TYPE_3_CORRECTION -> itemText = context.getString(R.string.versioning_type_3)
                            TYPE_4_NF525 -> itemText = context.getString(R.string.versioning_type_4)
                        }

                        rowDescription.text = (itemText + " - "
                                + listing.getJSONObject(j).getString("description"))
                        linearLayout.addView(rowDescription)

                    }
                }
            } catch (e: JSONException) {
                Debug.e(TAG, "JSONException " + e.message)
            }

        }
    }

    companion object {
        private const val TYPE_0_NA = 0
        private const val TYPE_1_FUNCTIONALITY = 1
        private const val TYPE_2_IMPROVEMENT = 2
        private const val TYPE_3_CORRECTION = 3
        private const val TYPE_4_NF525 = 4
        /**
         * Tag used for Debug logging in display.
         */
        protected var TAG = "NewVersionDialog"
    }

}
