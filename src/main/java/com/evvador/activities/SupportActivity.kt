/*
 * Shows the support features: a static menu offers asking a question, opening the helpdesk
 * history, opening the helpdesk web page or starting a remote-support app, and the activity itself
 * lists helpdesk entries fetched from the server. In the activity, each spinner selection stores a
 * filter index and calls initHelpdesks, which shows a progress dialog and runs getHelpDesks (a
 * blocking HTTP call) on helpdeskScope. It then switches to the main thread to store the "list"
 * array in items and attach a new HelpdeskAdapter, which reads items directly. onDestroy cancels
 * helpdeskScope so pending loads end with the activity.
 */
package com.evvador.activities

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.app.Activity
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.evvador.R
import com.evvador.dialogs.AlertView
import com.evvador.dialogs.MyListDialog
import com.evvador.dialogs.ProgressDialog
import com.evvador.dialogs.helpdesk.AskSupportDialog
import com.evvador.dialogs.helpdesk.OverViewHelpdeskDialog
import com.evvador.datas.account.MerchantAccount
import com.evvador.http.MyHttpConnection
import com.evvador.multipos.MultiPosClientService
import com.evvador.preferences.GridSizeSettings
import com.evvador.tools.Tools
import com.evvador.utility.Debug
import com.evvador.utility.drawer_utility.MyIcons
import com.branono.devicerecognizer.POSDevices
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButton
import com.mikepenz.iconics.typeface.library.fontawesome.FontAwesome
import com.mikepenz.materialdrawer.iconics.IconicsImageHolder

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import java.util.Locale

class SupportActivity : MyAppCompatActivity() {

    companion object {
        const val TAG = "SupportActivity"

        /**
         * Builds the option list shown by MyListDialog; each option's first argument (0 to 3) is
         * the value that onListItemClick later receives as item.
         */
        fun openMenu(activity: Activity) {
            val items = ArrayList<MyListDialog.MyListOption>()
            items.add(MyListDialog.MyListOption(0, activity.getString(R.string.support_ask), null, IconicsImageHolder(FontAwesome.Icon.faw_question_circle)))
            items.add(MyListDialog.MyListOption(1, activity.getString(R.string.support_history), null, MyIcons.history))
            items.add(MyListDialog.MyListOption(2, activity.getString(R.string.support_website), null, IconicsImageHolder(FontAwesome.Icon.faw_external_link_alt)))
            // The remote-support option is added only when the device is none of these four
            // POSDevices models, so item 3 never arrives on them.
            if (!POSDevices.isPaxE() && !POSDevices.isPaxA920() && !POSDevices.isPaxA77() && !POSDevices.isPaxA50())
                items.add(MyListDialog.MyListOption(3, "TeamViewer", null, IconicsImageHolder(FontAwesome.Icon.faw_headset)))

            val myListDialog: MyListDialog = object : MyListDialog(activity, items) {
                override fun onListItemClick(item: Int) {
                    when (item) {
                        0 -> {
                            // While the multipos client is active, choosing "ask" does nothing.
                            if (!MultiPosClientService.isMultiposClientActive(activity)) {
                                val askSupportDialog = AskSupportDialog(activity)
                                askSupportDialog.show()
                            }
                        }
                        1 -> {
                            activity.startActivity(Intent(activity, SupportActivity::class.java))
                        }
                        2 -> {
                            val intent = Intent(activity, WebViewActivity::class.java)
                            intent.putExtra("URL", "http://helpdesk.example/")
                            activity.startActivity(intent)
                        }
                    }

                    // The remote-support app is resolved in order: open it directly if it is
                    // installed; otherwise open the store link when the store app exists;
                    // otherwise open the plain link through ACTION_VIEW.
                    if (item == 3) {
                        val intent = Intent(Intent.ACTION_VIEW)
                        val packageTeamviewer = activity.getString(R.string.package_teamviewer)
                        when {
                            Tools.isApplicationInstalled(activity, packageTeamviewer) -> {
                                Tools.openApp(activity, packageTeamviewer)
                            }
                            Tools.isApplicationInstalled(activity, Tools.PLAY_STORE_PACKAGE) -> {
                                intent.data = Uri.parse(activity.getString(R.string.link_teamviewer_ps))
                                activity.startActivity(intent)
                            }
                            else -> {
                                intent.data = Uri.parse(activity.getString(R.string.link_teamviewer))
                                activity.startActivity(intent)
                            }
                        }
                    }
                }
            }
            myListDialog.setTitle(activity.getString(R.string.support))
            // The subtitle is the reseller's support phone; MerchantAccount must already have a
            // resaler, or the !! throws.
            myListDialog.setSubTitle(MerchantAccount.instance.resaler!!.supportPhone)
            myListDialog.show()

        }
    }

    /**
     * Index of the selected spinner entry; getHelpDesks sends it to the server as "filter".
     */
    private var filter = 0
    /**
     * A SupervisorJob keeps the scope usable for later reloads after one load fails, and
     * Dispatchers.Default keeps the blocking HTTP call off the main thread.
     */
    private val helpdeskScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    /**
     * The last "list" array received; it stays null until the first successful load, and
     * HelpdeskAdapter reads it directly.
     */
    var items: JSONArray? = null
    var context: Context? = null
    lateinit var helpdeskRecyclerView: RecyclerView
    var adapter: HelpdeskAdapter? = null
    private lateinit var supportFilterSpinner: Spinner
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_support)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        context = this@SupportActivity
        setSupportActionBar(findViewById<MaterialToolbar>(R.id.toolbar))
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        helpdeskRecyclerView = findViewById(R.id.helpdeskRecyclerView)
        // The column count comes from GridSizeSettings, not from the layout.
        val layoutManager = GridLayoutManager(this@SupportActivity, GridSizeSettings.getTPEColumns(this))
        layoutManager.orientation = RecyclerView.VERTICAL
        helpdeskRecyclerView.layoutManager = layoutManager
        supportFilterSpinner = findViewById(R.id.supportFilterSpinner)
        val stateAdapter = ArrayAdapter<String>(this@SupportActivity, android.R.layout.simple_spinner_dropdown_item, context!!.resources.getStringArray(R.array.SupportFilter))
        supportFilterSpinner.setAdapter(stateAdapter)
        supportFilterSpinner.setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, pos: Int, id: Long) {
                // A Spinner also reports its initial selection, so this listener triggers the
                // first load as well as each later filter change.
                filter = supportFilterSpinner.getSelectedItemPosition()
                initHelpdesks()
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        })
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
    }

    /**
     * Each call shows its own progress dialog and starts an independent load. If the filter
     * changes quickly, overlapping loads can finish in any order, and the last one to finish
     * decides what is shown.
     */
    private fun initHelpdesks() {
        val progressDialog = ProgressDialog(this@SupportActivity, null)
        progressDialog.setTitle(getString(R.string.is_handling))
        progressDialog.show()
        helpdeskScope.launch { // launch new coroutine in background and continue
            val result = getHelpDesks()
            // Dismissing the dialog and touching the RecyclerView must happen on the main thread.
            withContext(Dispatchers.Main) {
                progressDialog.dismiss()
                if (result != null) {
                    try {
                        // A response that has no "list" array throws JSONException here, so the
                        // user gets the retry error instead of an empty list.
                        items = result.getJSONArray("list")
                        adapter = HelpdeskAdapter()
                        // A fresh adapter is set on every load rather than notifying the old one,
                        // so the view always rebinds against the new items.
                        helpdeskRecyclerView!!.setAdapter(adapter)
                    } catch (ex: JSONException) {
                        AlertView.showError(R.string.error_retry, context)
                    }
                } else {
                    // A null result from the HTTP helper is treated as a connection failure.
                    AlertView.showError(R.string.error_internet_ok, context)
                }
            }
        }
    }

    /**
     * Runs on the background scope. It builds a body such as {"filter": 2} from the current
     * spinner index and returns the parsed response, or null, which initHelpdesks treats as a
     * connection failure.
     */
    private fun getHelpDesks(): JSONObject? {
        val http = MyHttpConnection(this@SupportActivity)
        val postData = JSONObject()
        try {
            postData.put("filter", filter)
        } catch (e: JSONException) {
            Debug.e(TAG, "JSONException " + e.message)
        }
        return http.apiFulleApps(this@SupportActivity, "GET", "/helpdesk", postData)
    }

    /**
     * The adapter has no data of its own. It relies on the outer items field, which initHelpdesks
     * assigns before creating the adapter.
     */
    inner class HelpdeskAdapter : RecyclerView.Adapter<HelpdeskAdapter.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val v = LayoutInflater.from(parent.context).inflate(R.layout.adapter_datas_2_lines_2_buttons, parent, false)

            return ViewHolder(v)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            try {
                // Each entry needs "id", "title" and "date". If one is missing, the exception is
                // only printed, and a recycled row keeps the text it showed before.
                val jsonObject = items!!.getJSONObject(holder.adapterPosition)
                val id = jsonObject.getLong("id")
                val title = jsonObject.getString("title")
                val date = jsonObject.getString("date")
                // Tapping the row passes the entry's id to OverViewHelpdeskDialog.
                holder.mainView.setOnClickListener { OverViewHelpdeskDialog(context!!, id) }
                // Titles are upper-cased with the device's default locale.
                holder.textView.text = title.uppercase(Locale.getDefault())
                holder.textView2.text = date
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }

        override fun getItemCount(): Int {
            // The row count is the size of the current items array.
            return items!!.length()
        }

        /**
         * The row layout is shared with other lists, so the holder sets a fixed lifesaver icon and
         * hides the edit and delete buttons that this list does not use.
         */
        inner class ViewHolder(var mainView: View) : RecyclerView.ViewHolder(mainView) {
            var textView: TextView
            var textView2: TextView
            var imageView1: ImageView
            var editLog: MaterialButton
            var deleteLog: MaterialButton

            init {
                textView = mainView.findViewById(R.id.adapter_datas_title)
                textView2 = mainView.findViewById(R.id.adapter_datas_subtitle)
                imageView1 = mainView.findViewById(R.id.imageView1)
                imageView1.setImageResource(R.drawable.lifesaver)
                editLog = mainView.findViewById(R.id.editLog)
                deleteLog = mainView.findViewById(R.id.deleteLog)
                editLog.visibility = View.GONE
                deleteLog.visibility = View.GONE
            }
        }
    }

    override fun onDestroy() {
        // Cancelling stops pending loads. A blocking request that is already running is not
        // interrupted, but the main-thread block after it does not start once the job is
        // cancelled.
        helpdeskScope.cancel()
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's up arrow behaves like the back button.
        return if (item.itemId == android.R.id.home) {
            onBackPressed()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }
}
