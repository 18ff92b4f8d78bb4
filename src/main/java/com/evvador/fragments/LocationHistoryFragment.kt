/*
 * Shows the table number of a FormView in a text view. The FormView can come through setLocation
 * either before or after the view exists. For that reason both setLocation and onViewCreated call
 * refreshScreen, and the text is written only once the text view and the FormView are both set.
 */
package com.evvador.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.evvador.R
import com.evvador.utility.Debug

import room.components.FormView

class LocationHistoryFragment : Fragment() {
    private val TAG = "LocationHistoryFragment"
    var formView: FormView? = null
    var locationNumberTextView: TextView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.list_booking_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Debug.d(TAG, "onViewCreated() is called")
        Debug.d(TAG, "savedInstanceState is null : "+(savedInstanceState == null))
        // This is looked up after inflation so that a FormView set earlier can be shown right away
        // by the refreshScreen call that follows.
        locationNumberTextView = view.findViewById(R.id.LocationNumberTewtView)
        refreshScreen()
    }

    fun setLocation(formView: FormView) {
        this.formView = formView
        refreshScreen()
    }

    fun refreshScreen() {
        try {
            requireContext()
        }
        catch (e: IllegalStateException) {
            Debug.e(TAG, "IllegalStateException")
        }

        // If only one of the two is set, nothing is written yet. The second call, from
        // onViewCreated or from setLocation, fills in the text.
        if(locationNumberTextView != null && formView != null) {
            locationNumberTextView!!.text = formView!!.getnTable().toString()
        }
    }
}
