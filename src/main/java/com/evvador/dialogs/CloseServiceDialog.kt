/*
 * Abstract dialog that closes a service, either for the period or for the whole day, after a
 * weather choice. Its init block calls setUp, which fills the title, date subtitle and a spinner
 * of Weather values, and wires the buttons. Both close buttons dismiss, store the chosen weather
 * id on the service and call the subclass's onCloseService. The period button passes endOfDay
 * false and the neutral button passes true. The negative button only dismisses.
 * SpinnerCustomAdapter renders each Weather as an icon and a text row.
 */
package com.evvador.dialogs

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import com.evvador.R
import com.evvador.datas.Service
import com.evvador.datas.Weather
import com.evvador.tools.Tools
import com.evvador.utility.Debug

abstract class CloseServiceDialog(
    var ctx: Context,
    service: Service
) : MyDialog(
    ctx,
    View.inflate(ctx, R.layout.dialog_close_service, null)
) {

    var service : Service = service
    /**
     * Computed once at construction, so later changes to service do not update the button labels.
     */
    var serviceNumber : String = service.getNumber().toString()
    var serviceDate : String = Tools.secondsToString(service.getCalendar().timeInMillis, Tools.STRING_FULL_DATE_PATTERN)

    var btnCloseService : Button = view.findViewById(R.id.btnCloseService)
    var spinnerWeather : Spinner = view.findViewById(R.id.spinnerWeather)

    abstract fun onCloseService(service: Service, endOfDay: Boolean)

    /**
     * Maps the spinner position back through Weather.values(), which matches the array given to
     * the adapter. Position 2 gives the third constant's id. It returns 0 if the lookup throws.
     */
    private val selectedWeather: Int
        get() {
            var idWeather = 0
            try {
                idWeather = Weather.values()[spinnerWeather!!.selectedItemPosition].id
                Debug.d("MyDialog", "idWeather = $idWeather")
            } catch (e: Exception) {
                Debug.e("MyDialog", "Exception", e)
            }

            return idWeather
        }

    fun setUp(){
        setTitle(ctx.getString(R.string.audit_close_period))
        setSubTitle(serviceDate)
        val arraySpinner =
            SpinnerCustomAdapter(ctx, Weather.values())
        spinnerWeather!!.adapter = arraySpinner
        btnCloseService!!.text = ctx.getString(R.string.close_service, serviceNumber, serviceDate)
        btnCloseService!!.setOnClickListener {
            // Both close paths set the weather before handing the service to onCloseService.
            dismiss()
            service.setWeather(selectedWeather)
            onCloseService(service, false)
        }

        // The label carries the date; the click action is attached separately through
        // setNeutralListener.
        setNeutralButton(ctx.getString(R.string.close_day, serviceDate), null)
        setNeutralListener {
            dismiss()
            service.setWeather(selectedWeather)
            onCloseService(service, true)
        }
        setNegativeListener {
            dismiss()
        }
        setButtonsVertical()
        // The positive button is hidden because btnCloseService takes its role.
        setPositiveVisibility(View.GONE)
        setNeutralVisibility(View.VISIBLE)
    }

    /**
     * Placed after the property initializers, which Kotlin runs in declaration order, so the views
     * and strings setUp reads are already assigned.
     */
    init {
        setUp()
    }

    /**
     * Resource id 0 is never inflated, because both getView and getDropDownView are overridden.
     */
    class SpinnerCustomAdapter(ctx: Context, weathers: Array<Weather>) :
        ArrayAdapter<Weather>(ctx, 0, 0, weathers) {
        var flater: LayoutInflater? = null
        var ctx: Context

        init {
            this.ctx = ctx
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            return rowview(position, parent)
        }

        override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
            return rowview(position, parent)
        }

        /**
         * Inflates a fresh row on every call, ignoring convertView. It sets the text from the
         * weather's string resource and the icon from its drawable, then stores the holder as the
         * row's tag.
         */
        private fun rowview(position: Int, parent: ViewGroup): View {
            val weather = getItem(position)
            val viewHolder =
                viewHolder()
            val rowview: View?
            flater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            rowview = flater!!.inflate(R.layout.list_item_icon_text, parent, false)
            viewHolder.txtTitle = rowview.findViewById<View>(android.R.id.text2) as TextView
            viewHolder.imageView1 = rowview.findViewById<View>(R.id.imageView1) as ImageView

            viewHolder.txtTitle!!.text = context.getString(weather!!.string)
            viewHolder.imageView1!!.setImageResource(weather.drawable)
            viewHolder.imageView1!!.visibility = View.VISIBLE
            rowview?.tag = viewHolder

            return rowview!!
        }

        private class viewHolder {
            var txtTitle: TextView? = null
            var imageView1: ImageView? = null
        }
    }
}
