/*
 * Shows a list of bookings as cards in a RecyclerView. Each row reads its fields from the
 * booking's JSON, formats them in upper case and shows or hides the optional phone and comment
 * lines. The people and table labels are looked up once in the app database when the adapter is
 * built. For finished bookings, a shared note for the booking is looked up during binding. The
 * level's colour from the JSON tints the level badge.
 */
package com.evvador.adapter

import android.app.Activity
import android.graphics.Color
import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView

import com.evvador.R
import com.evvador.datas.account.MerchantAccount
import com.evvador.datas.bookings.Booking
import com.evvador.tools.Tools
import com.evvador.utility.Debug
import com.evvador.utility.MyApplication

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Locale

import org.json.JSONException
import org.json.JSONObject

/**
 * The list is used as given, so a caller that changes it must notify the adapter itself.
 */
class EditClientBookingAdapter(
    private val context: Activity,
    val items: ArrayList<Booking>
) : RecyclerView.Adapter<EditClientBookingAdapter.ViewHolder>() {
    private val TAG = "EditClientBookingAdapter"

    /**
     * Looked up once at construction, so a label changed later is not seen until a new adapter is
     * made; when null, the people count is shown without a suffix.
     */
    private val peopleInfoNote = MyApplication.getInstance().database.infoNoteHelper.getInByID(MerchantAccount.instance.ID_PeopleAttribute)
    private val tableInfoNote = MyApplication.getInstance().database.infoNoteHelper.getInByID(MerchantAccount.instance.ID_TableAttribute)

    class ViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        var view: View = itemView

        var booking_item: LinearLayout = itemView.findViewById(R.id.booking_item)
        var linearLayoutChecked: LinearLayout = itemView.findViewById(R.id.LinearLayoutChecked)

        var booking_reference: TextView = itemView.findViewById(R.id.booking_reference)
        var booking_hour: TextView = itemView.findViewById(R.id.booking_hour)
        var booking_people: TextView = itemView.findViewById(R.id.booking_people)
        var booking_level: TextView = itemView.findViewById(R.id.booking_level)
        var booking_client: TextView = itemView.findViewById(R.id.booking_client)
        var booking_client_phone: TextView = itemView.findViewById(R.id.booking_client_phone)
        var booking_comment: TextView = itemView.findViewById(R.id.booking_comment)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.adapter_booking, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        try {
            // Assigning a Booking to a JSONObject means Booking is a JSONObject subtype, so every
            // field below is read with the org.json getters, which throw JSONException on a
            // missing key.
            val booking: JSONObject = items[viewHolder.adapterPosition]

            // Rows are recycled, so background and checked marker are reset on every bind rather
            // than kept from a previous booking.
            viewHolder.booking_item.setBackgroundColor(context.resources.getColor(R.color.white))
            viewHolder.linearLayoutChecked.visibility = View.GONE

            val reference = "#" + booking.getString("reference")
            val comment = booking.getString("comment")
            var people = booking.getString("n_people")
            if (peopleInfoNote != null) {
                people = "$people ${peopleInfoNote.name}"
            }
            val hour = booking.getString("hour_execution")
            val client = booking.getJSONObject("client").getString("fullname")
            val service = booking.getJSONObject("booking_service").getString("name")
            val bookingID = booking.getLong("id")

            val nLevel: Int = booking.getJSONObject("booking_level").getInt("id")
            val levelName = booking.getJSONObject("booking_level").getString("name")
            val levelColor = booking.getJSONObject("booking_level").getString("color")

            viewHolder.booking_reference.text = reference.uppercase(Locale.ROOT)
            // Only finished bookings get the table or note suffix, and only when both the table
            // label and a shared note for this booking id exist.
            if (nLevel == Booking.FINISHED) {
                if (tableInfoNote != null) {
                    val noteTicket = MyApplication.getInstance().database.sharedNoteHelper.getByIdBooking(bookingID)
                    if (noteTicket != null) {
                        // A positive table number appends the table label and number, for example
                        // "4 PEOPLE" becomes "4 PEOPLE TABLE 7"; otherwise the note's text is
                        // appended.
                        people += if (noteTicket.getnTable() > 0) " ${tableInfoNote?.name} ${noteTicket.getnTable()}" else "${noteTicket.getrNote()} ".trimIndent()
                    }
                }
            }
            var date = booking.getString("date_execution")
            try {
                // If parsing fails, the exception is logged and the raw date string is shown, so a
                // bad date never blanks the row.
                val resultDate = SimpleDateFormat(Tools.DATE_PATTERN, Locale.getDefault()).parse(date)
                if (resultDate != null) date = Tools.secondsToString(resultDate.time, Tools.STRING_DATE_PATTERN).uppercase(Locale.ROOT)
            } catch (e : Exception) {
                Debug.e(TAG, "Exception ${e.message}")
            }

            // With hour "20:00" and service "Dinner" the line reads "<date> 20:00 / DINNER".
            viewHolder.booking_hour.text = "${String.format("%s %s", date.uppercase(Locale.ROOT), hour.uppercase(Locale.ROOT))} / ${service.uppercase(Locale.ROOT)}"
            viewHolder.booking_people.text = people.uppercase(Locale.ROOT)
            viewHolder.booking_level.text = levelName.uppercase(Locale.ROOT)
            viewHolder.booking_client.text = client.uppercase(Locale.ROOT)

            // Non-empty phone numbers are joined with " / ", so "0601" and "" show just "0601"; if
            // both are empty, the line is hidden.
            val phones = arrayListOf<String>()
            val phone1 = booking.getJSONObject("client").getString("phone")
            if (phone1.isNotEmpty()) {
                phones.add(booking.getJSONObject("client").getString("phone"))
            }
            val phone2 = booking.getJSONObject("client").getString("phone_2")
            if (phone2.isNotEmpty()) {
                phones.add(booking.getJSONObject("client").getString("phone_2"))
            }
            if (phones.isEmpty()) {
                viewHolder.booking_client_phone.visibility = View.GONE
            } else {
                viewHolder.booking_client_phone.text = Tools.implode(" / ", phones)
                viewHolder.booking_client_phone.visibility = View.VISIBLE
            }

            val myDrawable = ResourcesCompat.getDrawable(context.resources, R.drawable.round_corner, null)

            if (myDrawable != null) {
                // SRC_ATOP recolours the rounded shape with the level colour while keeping its
                // outline.
                myDrawable.setColorFilter(Color.parseColor(levelColor), PorterDuff.Mode.SRC_ATOP)
            }

            viewHolder.booking_level.background = myDrawable
            viewHolder.booking_level.setTextColor(Color.WHITE)

            if (comment.isEmpty()) {
                viewHolder.booking_comment.visibility = View.GONE
            } else {
                viewHolder.booking_comment.text = comment.uppercase(Locale.ROOT)
                viewHolder.booking_comment.visibility = View.VISIBLE
            }
        } catch (je: JSONException) {
            Debug.e(TAG, "JSONException ${je.message}")
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }
}
