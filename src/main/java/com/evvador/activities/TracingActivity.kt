/*
 * Shows tracing events for one day as a list that grows page by page as the user scrolls. Every
 * fetch goes through getData, which starts a TracingTask carrying the selected date, the shared
 * offset/limit array and the filter values. The task shows the progress dialog, runs the database
 * query on a background coroutine and hands the rows to display on the main thread, which appends
 * them to the adapter's list. Picking a date or confirming the filter dialog first calls
 * resetRecyclerView, so loading restarts at offset 0.
 */
package com.evvador.activities

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.Toast

import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.evvador.R
import com.evvador.adapter.TracingRecyclerAdapter
import com.evvador.asynctask.CopyDatabaseTask
import com.evvador.database._MainDatabaseHelper
import com.evvador.datas.country.Country
import com.evvador.dialogs.ProgressDialog
import com.evvador.dialogs.TracingFilterDialog
import com.evvador.manager.PermissionManager
import com.evvador.tools.Tools
import com.evvador.utility.MyApplication
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.card.MaterialCardView
import com.google.android.material.datepicker.MaterialDatePicker
import com.nf_525.tracing.Event

import java.lang.ref.WeakReference
import java.util.Calendar

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.apache.commons.lang3.StringUtils

class TracingActivity : MyAppCompatActivity() {

    /**
     * Offset of the first page; resetRecyclerView writes it back into arrayLimit[0].
     */
    private var REQUEST_OFFSET = 0
    private val REQUEST_LIMIT = 10

    private var ctx : TracingActivity? = null
    /**
     * Holds [offset, limit]. Each TracingTask gets this same array, so the query reads whatever
     * offset is stored when it runs. Example: after one load-more it holds [10, 10].
     */
    private lateinit var arrayLimit: IntArray
    private lateinit var dateFromFilter: Button

    /**
     * Day passed to the query as a "yyyy-MM-dd" string; it is today until a date is picked.
     */
    private var selectedDate: String? = null

    /**
     * The same list instance the adapter renders; display appends to it and resetRecyclerView
     * clears it in place.
     */
    private var audits: ArrayList<Event>? = null

    private var tracingAdapter: TracingRecyclerAdapter? = null
    private lateinit var tracingListView: RecyclerView

    private var datePickerDialog: MaterialDatePicker<Long>? = null

    var tracingFilterDialog: TracingFilterDialog? = null

    var emptyView: View? = null
    var tracingCardView: MaterialCardView? = null

    /**
     * Values checked in the filter dialog. The first fetch in onCreate runs with this list empty,
     * while onValid shows the empty view without querying when nothing is checked.
     */
    var valueIsCheck: List<Int> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_tracing)
        ctx = this

        val toolbar = findViewById<MaterialToolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        // Runs before the first getData, so selectedDate already holds today's date.
        initializeDateButton()

        valueIsCheck = ArrayList()

        emptyView = findViewById(R.id.emptyView)
        tracingCardView = findViewById(R.id.tracingCardView)

        val moreFilter = findViewById<Button>(R.id.moreFilter)
        // onValid copies the checked values and clears the loaded rows and offset. It then either
        // reloads from page one or shows the empty view.
        tracingFilterDialog = object : TracingFilterDialog(this@TracingActivity) {
            override fun onValid() {
                valueIsCheck = tracingFilterDialog!!.isCheck
                resetRecyclerView()
                if(valueIsCheck.isNotEmpty())
                    getData()
                else
                {
                    tracingCardView!!.visibility = View.GONE
                    emptyView!!.visibility = View.VISIBLE
                }
            }
        }
        moreFilter.setOnClickListener {
            // The offset goes back to the first page only in onValid (resetRecyclerView), so a
            // cancelled dialog leaves the rows and the next page as they were.
            tracingFilterDialog!!.show()
        }

        audits = ArrayList()
        arrayLimit = intArrayOf(REQUEST_OFFSET, REQUEST_LIMIT)
        this.tracingListView = findViewById(R.id.tracingListView)
        val linearLayoutManager = LinearLayoutManager(this)
        this.tracingListView.layoutManager = linearLayoutManager

        val dividerItemDecoration: RecyclerView.ItemDecoration = DividerItemDecoration(
            this.tracingListView.context, linearLayoutManager.orientation)
        this.tracingListView.addItemDecoration(dividerItemDecoration)

        this.tracingAdapter = TracingRecyclerAdapter(this.audits, this.tracingListView)
        // Each load triggered by scrolling moves the offset one page forward before fetching, e.g.
        // 0 → 10 → 20.
        this.tracingAdapter!!.setOnLoadMoreListener {
            // load the next page
            arrayLimit[0] += REQUEST_LIMIT
            getData()
        }
        this.tracingListView.adapter = this.tracingAdapter

        getData()
    }

    private fun getData()
    {
        // A new task is built on each call, reusing the current arrayLimit and valueIsCheck.
        TracingTask(this, progressDialog, selectedDate, arrayLimit, valueIsCheck).execute()
    }

    private fun initializeDateButton()
    {
        val dateNow = Calendar.getInstance()
        val mCal = Calendar.getInstance()
        mCal.add(Calendar.MONTH, -1)

        this.dateFromFilter = findViewById(R.id.dateFromFilter)

        // The picker opens on the current day and reports its selection as epoch milliseconds.
        datePickerDialog =
            MaterialDatePicker.Builder.datePicker()
                .setSelection(Calendar.getInstance().time.time)
                .setInputMode(MaterialDatePicker.INPUT_MODE_CALENDAR)
                .build()

        datePickerDialog!!.addOnPositiveButtonClickListener {
            // The picked value goes through Tools.dateFromUTC before it is formatted for the query
            // string and for the button label.
            val date = Tools.dateFromUTC(it).time

            Log.d("DatePicker Activity", "Date String = \${picker.headerText}:: Date epoch value = \${it}")
            val taskStartDateCal = Calendar.getInstance()
            taskStartDateCal.timeInMillis = date
            selectedDate = Tools.secondsToString(taskStartDateCal.time.time, "yyyy-MM-dd")
            dateFromFilter.text = StringUtils.capitalize(Tools.secondsToString(taskStartDateCal.time.time, Tools.STRING_SHORT_DATE_PATTERN))
            // Resetting first makes the new day's rows replace the old ones instead of being
            // appended at a non-zero offset.
            resetRecyclerView()
            getData()
        }

        selectedDate = Tools.secondsToString(dateNow.time.time, "yyyy-MM-dd")

        dateFromFilter.text =
            StringUtils.capitalize(
                Tools.secondsToString(
                    dateNow.time.time,
                    Tools.STRING_SHORT_DATE_PATTERN
                )
            )
        dateFromFilter.setOnClickListener { _chooseDate() }

        // The subtitle keeps the day the screen was opened; picking a date only changes the button
        // text.
        supportActionBar!!.subtitle =
            StringUtils.capitalize(
                Tools.secondsToString(
                    dateNow.time.time,
                    Tools.STRING_FULL_DATE_PATTERN
                )
            )
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.activity_tracing, menu)
        return true
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {

        val nf525: MenuItem? = menu.findItem(R.id.to_nf525)
        // Recomputed each time the menu is prepared, so the NF525 entry shows only when
        // Country.isFranceAndDomTom is true.
        nf525?.isVisible = (Country.isFranceAndDomTom)

        return super.onPrepareOptionsMenu(menu)
    }

    fun resetRecyclerView()
    {
        // Returns to the first page. The caller then calls getData, as onValid and the date
        // listener do.
        arrayLimit[0] = REQUEST_OFFSET
        audits!!.clear()
        tracingAdapter!!.notifyDataSetChanged()
    }

    /**
     * An empty page while rows are already loaded means there is no more data, so the list stays
     * visible. Only an empty result with nothing loaded shows the empty view. setLoading is called
     * only after rows are added.
     */
    fun display(listAuditsDatabase: ArrayList<Event>) {
        if (listAuditsDatabase.isEmpty()) {
            if (audits!!.isEmpty()) {
                tracingCardView!!.visibility = View.GONE
                emptyView!!.visibility = View.VISIBLE
            }
        } else {
            emptyView!!.visibility = View.GONE
            tracingCardView!!.visibility = View.VISIBLE
            audits!!.addAll(listAuditsDatabase)
            tracingAdapter!!.notifyDataSetChanged()
            tracingAdapter!!.setLoading()
        }
    }

    private fun copyFile()
    {
        // Starts two copies: the main database from its DB path, and the tracing database from the
        // files directory under the name the tracing helper gives for the current login. The toast
        // appears as soon as both tasks are started.
        CopyDatabaseTask(this, progressDialog, _MainDatabaseHelper.DB_PATH, "DATABASE_V1", "application/vnd.sqlite3", true).execute()
        CopyDatabaseTask(this, progressDialog, ctx!!.filesDir.path + "/" + MyApplication.getInstance().getTracing().getDBName(
            MyApplication.getInstance().login
        ), "DATABASE_TR", "application/vnd.sqlite3", false).execute()
        Toast.makeText(ctx, ctx!!.getString(R.string.copy_ok), Toast.LENGTH_SHORT).show()
    }

    private fun _chooseDate() {
        datePickerDialog!!.show(supportFragmentManager, "Datepickerdialog")
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }
            R.id.to_file -> {
                // copyFile is wrapped in a Runnable and handed to PermissionManager with request
                // code 999.
                PermissionManager.execute(ctx, 999,
                    Runnable {
                    copyFile()
                }
                )
                return true
            }
            R.id.to_nf525 -> {
                startActivity(Intent(ctx, NF525_TracingActivity::class.java))
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Holds the activity and dialog through weak references. execute and onPostExecute dereference
     * them with !!, so both must still be reachable at each step.
     */
    class TracingTask(ctx: TracingActivity, progressDialog: ProgressDialog?, private val selectedDate: String?, private val arrayLimit: IntArray, private val valueIsCheck: List<Int>?)
    {
        private val progressDialogWeakReference = WeakReference(progressDialog)
        private val tracingActivityWeakReference = WeakReference(ctx)

        fun execute() {
            progressDialogWeakReference.get()!!.setTitle(
                tracingActivityWeakReference.get()!!.getString(R.string.is_handling)
            )
            progressDialogWeakReference.get()!!.show()
            // The query runs on a GlobalScope coroutine off the main thread. The result switches
            // back to Dispatchers.Main because display updates views and the adapter.
            GlobalScope.launch {
                val result = doInBackground()
                withContext(Dispatchers.Main) {
                    onPostExecute(result)
                }
            }
        }

        protected fun doInBackground(): ArrayList<Event> {
            // Calls the helper's indexed get with the date, the [offset, limit] array and the
            // filter values.
            return MyApplication.getInstance().database.customTracingHelper[selectedDate, arrayLimit, valueIsCheck]
        }

        protected fun onPostExecute(listAuditsDatabase: ArrayList<Event>) {
            progressDialogWeakReference.get()!!.dismiss()
            tracingActivityWeakReference.get()!!.display(listAuditsDatabase)
        }
    }

    companion object {
        const val TAG = "TracingActivity"
    }
}
