/*
 * Shows a list of bookings fetched from the server, filtered by a state spinner and a text field,
 * and on confirm sends the current note with one payment movement and the chosen booking. Changing
 * the spinner calls executeGetBookings, which fetches on an io thread and hands the "list" array
 * to loadGetBookings on the main thread. That method refills the bookings list that the adapter
 * shares. The positive button stores the adapter's selection and calls executeAddBookings, which
 * inserts the note, recomputes its taxes, posts it to /thais/tickets and, on a positive code,
 * prints and destroys the note before calling onDone.
 */
package com.evvador.dialogs

import android.app.Activity
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.evvador.R
import com.evvador.adapter.ThaisBookingRecyclerAdapter
import com.evvador.asynctask.multipos.InsertNoteTask
import com.evvador.datas.DetailTVACursor
import com.evvador.datas.NoteTaxe
import com.evvador.datas.NoteTicket
import com.evvador.datas.OrderDetail
import com.evvador.datas.payment.Movement
import com.evvador.datas.payment.MovementConstant
import com.evvador.http.MyHttpConnection
import com.evvador.manager.NoteManagement
import com.evvador.tools.Tools
import com.evvador.tools.TvaCalculator
import com.evvador.utility.Debug
import com.evvador.utility.MyApplication

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers

import java.util.ArrayList

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Abstract so the host supplies onDone; note is a var because the insertion task replaces it with
 * the stored NoteTicket before the upload.
 */
abstract class ThaisCheckinDialog(private val activity: Activity, private var note: NoteTicket) : MyDialog(activity, View.inflate(activity, R.layout.dialog_thais_checkin, null), R.string.valid, R.string.cancel, R.string.cancel, Gravity.CENTER) {

    companion object {
        const val TAG = "ThaisCheckinDialog"
    }

    /**
     * Shared by the insertion task and the upload; shown in executeAddBookings and dismissed by
     * the upload's result or error handlers.
     */
    private val progressDialog = ProgressDialog(context, context.getString(R.string.is_handling))
    /**
     * The adapter receives this same list instance, so loadGetBookings clears and refills it in
     * place and then asks the adapter to reload.
     */
    private val bookings = ArrayList<Booking>()
    private val adapter = ThaisBookingRecyclerAdapter(activity, bookings)
    private val editText: EditText
    /**
     * Assigned only by the positive button just before executeAddBookings, which reads it, as does
     * doInBackgroundAddBookings.
     */
    private lateinit var selectedBooking: Booking
    private val listStateBedroom: MutableList<String>
    private val stateBedroomSpinner: Spinner
    private val textError: TextView
    private val recyclerView: RecyclerView
    init {
        editText = view.findViewById<EditText>(R.id.editText1)
        listStateBedroom = ArrayList()
        // The order of these four entries must match positions 0 to 3 in
        // doInBackgroundGetBookings; reordering them changes the type sent to the server.
        listStateBedroom.add(activity.resources.getString(R.string.all_reservations))
        listStateBedroom.add(activity.resources.getString(R.string.waiting_reservations))
        listStateBedroom.add(activity.resources.getString(R.string.checkin_reservations))
        listStateBedroom.add(activity.resources.getString(R.string.checkout_reservations))
        val stateAdapter = ArrayAdapter<String>(activity,  android.R.layout.simple_spinner_dropdown_item, listStateBedroom)
        stateBedroomSpinner = view.findViewById<Spinner>(R.id.state_bedroom)
        stateBedroomSpinner.adapter = stateAdapter
        stateBedroomSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Clearing the field also fires afterTextChanged, so the adapter drops any text
                // filter before the new list arrives.
                editText.setText("")
                executeGetBookings()
            }
            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
        // Position 2, the check-in entry, is the starting filter; init never calls
        // executeGetBookings itself, so the first fetch comes from the spinner's selection
        // callback.
        stateBedroomSpinner.setSelection(2)
        textError = view.findViewById<TextView>(R.id.text_error)
        recyclerView = view.findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.setHasFixedSize(true)
        val layoutManager = LinearLayoutManager(activity)
        // The LayoutManager built above only supplies the divider orientation, which is vertical
        // by default; the list gets its own instance.
        recyclerView.setLayoutManager(LinearLayoutManager(activity))
        recyclerView.addItemDecoration(
            DividerItemDecoration(
                recyclerView.getContext(),
                layoutManager.getOrientation()
            )
        )
        recyclerView.adapter = adapter
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
            override fun afterTextChanged(p0: Editable?) {
                // Each edit reloads the adapter with the typed text over the current bookings.
                adapter.load(p0.toString())
            }
        })
        // If no row is selected, the click starts nothing.
        setPositiveListener { _ ->
            val selected = adapter.getSelected()
            if (selected != null){
                selectedBooking = selected
                executeAddBookings()
            }
        }
        setNegativeListener {
            dismiss()
        }

        get().window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
    }

    abstract fun onDone()

    @Throws(JSONException::class)
    fun loadGetBookings(jsonArray: JSONArray) {
        Debug.d(TAG, "jsonArray = $jsonArray")
        bookings.clear()
        var count = jsonArray.length()
        if (count > 0) {
            var i = 0
            do {
                val jsonObject = jsonArray.getJSONObject(i++)
                val client = jsonObject.getJSONObject("customer").getString("lastname")+" "+jsonObject.getJSONObject("customer").getString("firstname")
                var count_room = jsonObject.getJSONArray("booking_rooms").length()
                if (count_room > 0){
                    var j = 0
                    do {
                        val jsonObject_room = jsonObject.getJSONArray("booking_rooms").getJSONObject(j++)
                        val type = jsonObject_room.getJSONObject("room").getJSONObject("room_type").getString("label")
                        val room = jsonObject_room.getJSONObject("room").getString("label")
                        val rate = jsonObject_room.getJSONObject("rate").getString("label")
                        val idBooking = jsonObject.getLong("id")
                        val idBookingRoom = jsonObject_room.getLong("id")
                        bookings.add(Booking(client, type, rate, room, idBooking, idBookingRoom));
                    } while (j < count_room)
                }
            } while (i < count)
        }
        Debug.d(TAG, "bookings = ${bookings.size}")
        // An empty filter shows every row; the spinner listener has already cleared the text
        // field.
        adapter.load("")
    }

    fun executeGetBookings() {
        recyclerView.visibility = View.GONE
        textError.visibility = View.VISIBLE
        textError.text = activity.resources.getString(R.string.is_loading)
        Debug.d(TAG, "executeGetBookings() is called")
        // When the background step returns null, the !! throws, so the error consumer shows the
        // no-internet message instead.
        Observable.fromCallable { doInBackgroundGetBookings()!! }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result -> onPostExecuteGetBookings(result) }, { throwable ->
                recyclerView.visibility = View.GONE
                textError.visibility = View.VISIBLE
                textError.text = activity.resources.getString(R.string.no_internet)
                Debug.e(TAG, "Throwable " + throwable.message)
            })
    }

    private fun doInBackgroundGetBookings(): JSONObject? {
        Debug.d(TAG, "doInBackground() is called")
        Debug.d(TAG, "add() is called")
        try {
            val jsonObject = JSONObject()
            // Position 0 sends an empty object, meaning no type filter.
            when(stateBedroomSpinner.selectedItemPosition){
                0 -> {}
                1 -> jsonObject.put("type", "pending")
                2 -> jsonObject.put("type", "checkin")
                3 -> jsonObject.put("type", "checkout")
            }
            val http = MyHttpConnection(context);
            return http.apiFulleApps(context, "GET", "/thais/bookings", jsonObject);
        } catch (e: Exception) {
            Debug.e(TAG, e.message)
        }
        return null;
    }

    private fun onPostExecuteGetBookings(result: JSONObject?) {
        if (result != null){
            textError.visibility = View.GONE
            recyclerView.visibility = View.VISIBLE
            val jsonArray = result.getJSONArray("list")
            loadGetBookings(jsonArray)
        } else {
            recyclerView.visibility = View.GONE
            textError.visibility = View.VISIBLE
            textError.text = activity.resources.getString(R.string.no_data)
        }
    }


    fun executeAddBookings() {
        Debug.d(TAG, "executeAddBookings() is called")
        // Set before insertion so the stored note carries the room label followed by the room
        // type.
        note.comment = "${selectedBooking.room} - ${selectedBooking.roomType}"
        progressDialog.show()
        object: InsertNoteTask(progressDialog, true){
            override fun onSuccess(noteTicket: NoteTicket) {
                Debug.d(TAG, "InsertNoteTask onSuccess")
                // Shown again in case the insertion task hid it, since the tax and upload steps
                // still follow.
                if (!progressDialog.isShowing) progressDialog.show()
                note = noteTicket
                // Taxes and the HT total are rebuilt from the note returned by the task, which now
                // replaces the field.
                note.taxes = NoteTaxe.process(activity, note)
                note.totalHT = note.dynamicTotalHT
                if (!processDetailTaxes(note.details)){
                    Toast.makeText(context, R.string.error_entry, Toast.LENGTH_LONG).show()
                    return
                }
                // Same pattern as the fetch: a null upload result throws at !!, and the error
                // consumer hides the progress and shows the synchronize error.
                Observable.fromCallable { doInBackgroundAddBookings(note)!! }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ result -> onPostExecuteAddBookings(result) }, {

                        progressDialog.dismiss()
                        Debug.e(TAG, "Throwable " + it.message)
                        Toast.makeText(context.applicationContext, context.getString(R.string.error_synchronize_thais), Toast.LENGTH_LONG).show()
                    })
            }

            override fun onError() {
                // Shown when insertion fails; the dialog stays open so the user can confirm again.
                AlertView.showAlert(activity.getString(R.string.error), activity.getString(R.string.error_retry), activity, null)
            }

        }.launch(activity, note)
    }

    // Builds the first-rate VAT line of each detail, then recurses into its attributes
    private fun processDetailTaxes(details: List<OrderDetail>): Boolean{
        // Replaces each detail's tvas with a single entry built from tva1 only, and overwrites the
        // detail's HT total and unit HT with that entry's values.
        for (detail in details){
            // tva is given the unit TTC and yields per-unit HT and TTC; tva2 uses the same VAT
            // code on the line's total TTC and yields the totals and the discount.
            val tva = TvaCalculator(detail.orderable.tvaCode, detail.priceWithoutDiscount, detail.discount, detail.dynamicUnitTTC)
            val tva2 = TvaCalculator(detail.orderable.tvaCode, detail.priceWithoutDiscount, detail.discount, detail.getDynamicTotalTTC(false))
            detail.tvas = ArrayList<DetailTVACursor>()
            var dtva1 = DetailTVACursor()
            dtva1.id = 0
            dtva1.idNote = 0
            dtva1.idLine = 0
            dtva1.rate = detail.orderable.tvaCode.tva1.percent
            dtva1.repartition = detail.orderable.tvaCode.percentTva1
            dtva1.htUnit = tva.priceHT_1
            dtva1.ttcUnit = tva.priceTTC_1
            dtva1.htTotal = tva2.priceHT_1
            dtva1.ttcTotal = tva2.priceTTC_1
            dtva1.discountTotal = tva2.priceDiscount_1
            dtva1.nTva = detail.orderable.tvaCode.tva1.name
            dtva1.idTva = detail.orderable.tvaCode.tva1.id
            detail.tvas.add(dtva1)
            detail.totalHT = dtva1.htTotal
            detail.setUnitHT(dtva1.htUnit)
            if (!processDetailTaxes(detail.attributes)) return false
        }
        return true
    }

    private fun doInBackgroundAddBookings(noteTicket: NoteTicket): JSONObject? {
        Debug.d(TAG, "doInBackgroundAddBookings() is called")
        try {
            val jsonArray = JSONArray()
            // One movement covers the note's whole dynamic TTC, stamped with the current time, the
            // note's service date and the logged-in operator. The field note read here is the same
            // object passed in as noteTicket.
            jsonArray.put(Movement(
                1,
                1,
                MovementConstant.getHotelThais(context),
                note.dynamicTotalTTC,
                Tools.now(),
                note.serviceDate,
                "",
                MyApplication.getInstance().userLogManager.loggedOperatorID,
                null
            ).toJSON())
            val jsonObject = noteTicket.toJSON(activity)
            jsonObject.put("payments", jsonArray)
            // Only the two booking ids from Booking.toJSON go with the ticket.
            jsonObject.put("booking", selectedBooking.toJSON())
            val http = MyHttpConnection(context);
            return http.apiFulleApps(context, "POST", "/thais/tickets", jsonObject);
        } catch (e: Exception) {
            Debug.e(TAG, e.message)
        }
        return null
    }


    private fun onPostExecuteAddBookings(result: JSONObject?) {
        if (result != null){
            Debug.d(TAG, "result = $result")
            Debug.d(TAG, "code = ${result.getInt("code")}")
            // The server signals success with a code above zero; a missing "code" key throws
            // JSONException.
            if (result.getInt("code") > 0){
                MyApplication.getInstance().printService.noteOrTicket(note)
                // Dismissing and calling onDone inside the callback makes them run only after the
                // local note is destroyed.
                NoteManagement.destroy(activity, note, null) {
                    Debug.d(TAG, "destroy is done")
                    dismiss()
                    progressDialog.dismiss()
                    onDone()
                    // The callback must return a value, so it returns null.
                    null
                }
            } else {
                // A zero or negative code keeps the dialog open and asks the user to retry.
                progressDialog.dismiss()
                AlertView.showAlert(activity.getString(R.string.error), activity.getString(R.string.error_retry), activity, null);
            }
        } else {
            // With a null result, the error handler has already run in practice, because the !! in
            // executeAddBookings throws first.
            progressDialog.dismiss()
        }
    }

    /**
     * One row per booked room; selected is neither read nor written in this file.
     */
    class Booking(val client: String, val roomType: String, val rate: String, val room: String, val idBooking: Long, val idBookingRoom: Long){
        var selected = false
        /**
         * Returns null only when putting a value throws JSONException.
         */
        fun toJSON(): JSONObject? {
            val jsonObject = JSONObject()
            try {
                jsonObject.put("id_booking", idBooking)
                jsonObject.put("id_booking_room", idBookingRoom)
                return jsonObject
            } catch (e: org.json.JSONException) {
                Debug.e(TAG, "JSONException ${e.message}")
            }
            return null
        }
    }
}
