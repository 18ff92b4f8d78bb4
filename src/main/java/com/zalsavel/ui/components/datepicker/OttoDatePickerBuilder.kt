/*
 * Builds a Material date picker whose initial selection comes from the text an
 * OttoDatePickerComponent currently shows, and writes the user's choice back into that component.
 * Setters chain by returning the builder, and setDatePickerComponent must be called before build,
 * because build reads the lateinit component for its type and texts. On build, the component texts
 * are parsed with dateFormat into epoch milliseconds, and the component's type picks a single or
 * range picker. Any calendar constraints and an accessibility-dependent theme are applied. On the
 * positive button, the selection is formatted with the same dateFormat, set on the component and
 * then passed to the matching listener.
 */
package com.zalsavel.ui.components.datepicker

import android.annotation.SuppressLint
import android.content.Context

import androidx.core.util.Pair

import com.google.android.material.datepicker.CalendarConstraints
import com.google.android.material.datepicker.MaterialDatePicker
import com.google.android.material.datepicker.MaterialPickerOnPositiveButtonClickListener
import com.zalsavel.android.sdk.core.R
import com.zalsavel.ui.components.datepicker.OttoDatePickerType.RANGE
import com.zalsavel.ui.components.datepicker.OttoDatePickerType.SINGLE
import com.zalsavel.ui.extentions.isScreenReaderOn

import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/*
 * Initialises and creates the MaterialDatePicker and handles its conversions
 *
 */
@SuppressLint("SimpleDateFormat")
class OttoDatePickerBuilder {

    /**
     * Stored by setMinMaxDate; the picker itself only sees these bounds through the
     * calendarConstraints built there.
     */
    private var minDate = 0L
    private var maxDate = 0L
    /**
     * Null means the picker is built without constraints; set directly by setCalendarConstraints
     * or derived by setMinMaxDate.
     */
    private var calendarConstraints: CalendarConstraints? = null
    /**
     * Both listener properties are read when the positive button is clicked, not when build runs,
     * so replacing a listener after build still takes effect.
     */
    var singleDatePickerListener: SingleDatePickerListener? = null
    var rangeDatePickerListener: RangeDatePickerListener? = null
    private lateinit var datePickerComponent: OttoDatePickerComponent

    /**
     * Turns component text into epoch milliseconds and falls back to the current time when the
     * text is empty, when parse throws or when it returns null, so an unreadable or blank field
     * preselects the current day.
     */
    private fun getDateStringFromText(dateString: String): Long {

        val calendar = Calendar.getInstance()
        var dueDateTimeLong = calendar.timeInMillis

        if (dateString.isNotEmpty()) {
            try {
                // A ParseException is swallowed on purpose so the current-time fallback stays in
                // place.
                val dueDate = dateFormat?.parse(dateString)
                if (dueDate != null) {
                    dueDateTimeLong = dueDate.time
                }
            } catch (e: ParseException) {
            }
        }
        return dueDateTimeLong
    }

    private fun getDeliveryDateFromText(): Long {
        return getDateStringFromText(datePickerComponent.getDeliverDateText())
    }

    private fun getDueDateFromText(): Long {
        return getDateStringFromText(datePickerComponent.getDueDateText())
    }

    /**
     * Get Selected Range Date (Day) from the custom view  components
     * in miliseconds format
     *
     */
    private fun getRangeSelectDate(): Pair<Long, Long> {

        // The due text is read before the delivery text, so two empty fields give due no later
        // than delivery and no reset happens.
        var dueDateTimeLong = getDueDateFromText()
        var deliveryDateTimeLong = getDeliveryDateFromText()

        val calendar = Calendar.getInstance()
        val initialDate = calendar.timeInMillis

        // An inverted pair is replaced by a zero-length range at the current time, so the
        // preselection never has its start after its end; for example, due 5000 and delivery 1000
        // both become the current time.
        if (dueDateTimeLong > deliveryDateTimeLong) {
            dueDateTimeLong = initialDate
            deliveryDateTimeLong = dueDateTimeLong
        }
        return Pair(dueDateTimeLong, deliveryDateTimeLong)
    }

    private fun getSingleSelectDate(): Long {
        return getDueDateFromText()
    }

    /**
     * Check if Screen Reader is turned on or off from the Accessibility Manager
     * if yes, applies different theme to support screen reader elements.
     */
    private fun getTheme(context: Context): Int {
        // The screen-reader theme is chosen at build time only, so toggling the screen reader
        // later needs a new build.
        return if (context.isScreenReaderOn()) R.style.DatePickerComponent_Theme_ScreenVoiceOn
        else R.style.DatePickerComponent_Theme
    }

    private fun onRangePositiveButtonClicked(
        datePickerComponent: OttoDatePickerComponent,
        startDateTimeStamp: Long,
        endDateTimeStamp: Long,
        rangeDatePickerListener: RangeDatePickerListener?
    ) {
        // Formatting uses the same dateFormat as parsing, so the text written here is read back as
        // the selection on the next build.
        val startDate = dateFormat?.format(Date(startDateTimeStamp))
        val endDate = dateFormat?.format(Date(endDateTimeStamp))
        // The due field holds the range start and the deliver field holds its end, matching how
        // getRangeSelectDate reads them.
        datePickerComponent.setDueDateText(startDate)
        datePickerComponent.setDeliverDateText(endDate)
        rangeDatePickerListener?.onRangeDatePicked(
            datePickerComponent,
            startDateTimeStamp,
            endDateTimeStamp
        )
    }

    private fun onSinglePositiveButtonClicked(
        datePickerComponent: OttoDatePickerComponent,
        date: Long,
        singleDatePickerListener: SingleDatePickerListener?
    ) {
        val selectedDate =
            dateFormat?.format(Date(date))
        // The component text is updated before the listener runs, so the listener already sees the
        // new text.
        datePickerComponent.setDueDateText(selectedDate)

        singleDatePickerListener?.onSingleDatePicked(
            datePickerComponent,
            date
        )

    }

    /**
     * Creates and initialises MaterialDatePicker based on the set DatePickerType
     * implements positive button click actions for SINGLE/RANGE date pickers
     * @return MaterialDatePicker<*>
     */
    @Suppress("UNCHECKED_CAST")
    fun build(context: Context): MaterialDatePicker<*> {
        // Throws UninitializedPropertyAccessException if setDatePickerComponent was not called
        // first.
        val datePickerType = datePickerComponent.getDatePickerType()
        val theme = getTheme(context)

        // The when has no else branch, so each OttoDatePickerType entry needs a case both here and
        // in the click handler below.
        val materialDatePicker: MaterialDatePicker<Any> = when (datePickerType) {
            SINGLE -> {
                MaterialDatePicker.Builder.datePicker()
                    .setTheme(theme)
                    .setSelection(getSingleSelectDate())
            }
            RANGE -> {
                MaterialDatePicker.Builder.dateRangePicker()
                    .setTheme(theme)
                    .setSelection(getRangeSelectDate())
            }

        }.apply {
            calendarConstraints?.let {
                setCalendarConstraints(it)
            }
        }.build() as MaterialDatePicker<Any>

        materialDatePicker.apply {
            // The selection is a Long for the single picker and a Pair of Longs for the range
            // picker; the casts below are only valid because they branch on the same
            // datePickerType used to build the picker.
            addOnPositiveButtonClickListener(object :
                MaterialPickerOnPositiveButtonClickListener<Any> {
                override fun onPositiveButtonClick(
                    selection: Any?
                ) {
                    when (datePickerType) {
                        SINGLE -> {
                            onSinglePositiveButtonClicked(
                                datePickerComponent,
                                selection as Long,
                                singleDatePickerListener
                            )
                        }
                        RANGE -> {
                            val selectedDate = selection as Pair<*, *>
                            onRangePositiveButtonClicked(
                                datePickerComponent,
                                selectedDate.first as Long,
                                selectedDate.second as Long,
                                rangeDatePickerListener
                            )
                        }
                    }
                }
            })
        }
        return materialDatePicker
    }

    /**
     * Falls back to a yyyy-MM-dd format in UTC when none is set
     */
    var dateFormat: DateFormat? = null
        get() = field ?: run {
            val formatter = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
            formatter.timeZone = TimeZone.getTimeZone("UTC")
            formatter
        }

    /**
     * @param dateFormat The date format is the Locale server date format and set to UTC
     */
    fun setDateFormat(dateFormat: DateFormat): OttoDatePickerBuilder {
        // Assigning the property replaces the fallback for both parsing the component text and
        // formatting the picked dates.
        this.dateFormat = dateFormat
        return this
    }

    /** @param calendarConstraints
     * @return OttoDatePickerBuilder
     */
    fun setCalendarConstraints(calendarConstraints: CalendarConstraints): OttoDatePickerBuilder {
        // Replaces any constraints built by setMinMaxDate, and a later setMinMaxDate with valid
        // bounds replaces these in turn.
        this.calendarConstraints = calendarConstraints
        return this
    }

    /**
     * @param datePickerComponent of type DatePickerComponent
     * this is the date custom view that contains all the selected date set by the user
     */
    fun setDatePickerComponent(datePickerComponent: OttoDatePickerComponent): OttoDatePickerBuilder {
        this.datePickerComponent = datePickerComponent
        return this
    }

    /**
     * Date Picker only allows dates between the minDate and maxDate ranges
     * all other dates are grayed out and not clickable
     */
    fun setMinMaxDate(minDate: Long, maxDate: Long): OttoDatePickerBuilder {
        this.minDate = minDate
        this.maxDate = maxDate

        // Constraints are only rebuilt when both bounds are non-zero and in order; otherwise
        // earlier constraints are left in place, so setMinMaxDate(0, 5000) or setMinMaxDate(9000,
        // 5000) keeps the previous calendarConstraints.
        if (minDate != 0L && maxDate != 0L) {
            if (minDate <= maxDate) {
                this.calendarConstraints = CalendarConstraints.Builder()
                    .setStart(minDate)
                    .setEnd(maxDate)
                    .setValidator(
                        RangeValidator(minDate, maxDate)
                    )
                    .build()
            }
        }
        return this
    }

    /**
     * Listener for SingleDatePickerType
     * @param singleDatePickerListener
     */
    fun setSingleDatePickerListener(singleDatePickerListener: SingleDatePickerListener): OttoDatePickerBuilder {
        this.singleDatePickerListener = singleDatePickerListener
        return this
    }

    /**
     * Listener for RangeDatePickerType
     * @param rangeDatePickerListener
     */
    fun setRangeDatePickerListener(rangeDatePickerListener: RangeDatePickerListener): OttoDatePickerBuilder {
        this.rangeDatePickerListener = rangeDatePickerListener
        return this
    }

    /**
     * Return startDate and endDate
     *
     */
    interface RangeDatePickerListener {
        /**
         * The timestamps are the picker's raw selection in epoch milliseconds, not the formatted
         * text.
         */
        fun onRangeDatePicked(
            datePickerComponent: OttoDatePickerComponent,
            startEpochTimeStamp: Long,
            endEpochTimeStamp: Long
        )
    }

    /**
     *  Return selected date
     *
     */
    interface SingleDatePickerListener {
        fun onSingleDatePicked(
            datePickerComponent: OttoDatePickerComponent,
            epochTimeStamp: Long
        )
    }

    /**
     * A null block still installs a listener, one that does nothing, which replaces any range
     * listener set before.
     */
    fun setRangeDatePickerListener(block: ((OttoDatePickerComponent, Long, Long) -> Unit)?): OttoDatePickerBuilder =
        setRangeDatePickerListener(object : RangeDatePickerListener {
            override fun onRangeDatePicked(
                datePickerComponent: OttoDatePickerComponent,
                startEpochTimeStamp: Long,
                endEpochTimeStamp: Long
            ) {
                block?.invoke(
                    datePickerComponent,
                    startEpochTimeStamp,
                    endEpochTimeStamp
                )
            }
        })

    /**
     * A null block still installs a do-nothing listener, which replaces any single-date listener
     * set before.
     */
    fun setSingleDatePickerListener(block: ((OttoDatePickerComponent, Long) -> Unit)?): OttoDatePickerBuilder =
        setSingleDatePickerListener(object : SingleDatePickerListener {
            override fun onSingleDatePicked(
                datePickerComponent: OttoDatePickerComponent,
                epochTimeStamp: Long
            ) {
                block?.invoke(datePickerComponent, epochTimeStamp)
            }
        })

}
