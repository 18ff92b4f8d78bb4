/*
 * Shows a dialog with two tabs over one container: one pane picks an existing customer, the other
 * creates or edits one. Selecting a tab changes which of the two child fragments is shown. Picking
 * a customer moves to the second tab, and that pane is refreshed with the chosen customer. When
 * the create/edit pane reports success, the dialog hands the client to the caller's callback and
 * closes. onResume sets the window width to a percentage of the screen, centres it and dims what
 * is behind it.
 */
package com.evvador.dialogs

import android.graphics.Point
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager

import androidx.fragment.app.DialogFragment

import com.evvador.R
import com.evvador.datas.clients.Client
import com.evvador.fragments.CreateAndModifyClient
import com.evvador.fragments.SelectClientFragment
import com.google.android.material.tabs.TabLayout

import org.json.JSONException

class ChooseClientDialog(val callback : Companion.CallbackDialogMakeReservation? = null) : DialogFragment(), CreateAndModifyClient.Companion.CallbackCreateClientAndBooking, SelectClientFragment.Companion.CallbackSelectCustomer {

        private val TAG = "DialogMakeReservation"

        private lateinit var tabLayout : TabLayout

        /**
         * Both panes are built with the dialog and kept for its whole life. swipeFragment adds
         * them once and afterwards only shows or hides them, so what was entered in either pane
         * stays when the user switches tabs.
         */
        val selectCustomer = SelectClientFragment(this)
        val createClientAndBooking = CreateAndModifyClient(this)

        /**
         * The system recreates the dialog without its caller's callback: it then closes without
         * restoring its panes, and the booking form opens it again.
         */
        override fun onCreate(savedInstanceState: Bundle?) {
                super.onCreate(if (callback == null) null else savedInstanceState)
                if (savedInstanceState != null && callback == null) dismissAllowingStateLoss()
        }

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
                super.onCreateView(inflater, container, savedInstanceState)

                val view = inflater.inflate(R.layout.dialog_make_reservation, container, false)

                return view
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
                super.onViewCreated(view, savedInstanceState)

                this.isCancelable = true

                tabLayout = view.findViewById(R.id.title_tab)

                tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {

                        override fun onTabSelected (tab: TabLayout.Tab?) {
                                // The tab's position, 0 or 1, decides which pane swipeFragment
                                // shows.
                                swipeFragment(tab!!.position)
                        }

                        override fun onTabReselected (tab: TabLayout.Tab?) {

                        }

                        override fun onTabUnselected (tab: TabLayout.Tab?) {

                        }

                })

                // Adding the listener does not fire onTabSelected for the tab that is already
                // selected, so this call adds the panes and shows the selection pane first.
                swipeFragment(0)
        }

        /**
         * Cette méthode permet de changer la partie
         * centrale du dialog.
         *
         * @param positionTabLayout c position de la page
         *
         */
        protected fun swipeFragment(positionTabLayout: Int) {
                val ft = childFragmentManager.beginTransaction()
                ft.setReorderingAllowed(true)

                // Both panes use the same tag, so this lookup only tells whether they have already
                // been added; after the first call it finds one of them and they are not added
                // again.
                if(childFragmentManager.findFragmentByTag("Fragment") == null) {
                        ft.add(R.id.fragment_management_client, selectCustomer, "Fragment")
                        ft.add(R.id.fragment_management_client, createClientAndBooking, "Fragment")
                }

                // A position other than 0 or 1 leaves the visibility unchanged.
                if(positionTabLayout == 0) {
                        ft.show(selectCustomer)
                        ft.hide(createClientAndBooking)
                } else if(positionTabLayout == 1){
                        ft.show(createClientAndBooking)
                        ft.hide(selectCustomer)
                }

                // commitNow applies the show and hide at once, so isVisible below already matches
                // the new tab.
                ft.commitNow()

                if(createClientAndBooking.isVisible) {
                        // Each time the create/edit pane becomes visible, it receives the customer
                        // currently picked in the selection pane.
                        createClientAndBooking.refreshClient(selectCustomer.getClient())
                }
        }

        @Throws(JSONException::class)
        override fun onSuccess(client: Client) {
                // The caller is notified before the dialog closes; with no callback the client is
                // dropped and the dialog still closes.
                callback?.onSuccess(client)
                dismiss()
        }

        override fun onError()  {
        }

        override fun clientSelected() {
                // When tab 1 is not already selected, this fires onTabSelected, which shows the
                // create/edit pane and refreshes it with the chosen client.
                tabLayout.selectTab(tabLayout.getTabAt(1))
        }

        companion object {
                interface CallbackDialogMakeReservation {
                        @Throws(JSONException::class)
                        fun onSuccess(client : Client)
                        fun onError()
                }
        }

        override fun onResume() {
                super.onResume()

                dialog!!.window?.let { window ->
                        val size = Point()

                        val display = window.windowManager.defaultDisplay
                        display.getSize(size)

                        val width = size.x

                        val layoutParams = window.attributes
                        // Example: on a screen 1080 pixels wide with a width_dialog_percent of 80,
                        // the width is 1080 × 0.80 = 864 pixels. Dividing by 100f keeps the
                        // fraction, where integer division would give 0.
                        layoutParams.width = (width * (resources.getInteger(R.integer.width_dialog_percent) / 100f)).toInt()
                        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                        layoutParams.gravity = Gravity.CENTER
                        layoutParams.dimAmount = 0.5f

                        // FLAG_DIM_BEHIND is added to the existing flags so that dimAmount takes
                        // effect.
                        layoutParams.flags = layoutParams.flags or WindowManager.LayoutParams.FLAG_DIM_BEHIND
                        layoutParams.y = 5
                        // Assigning the attributes back makes the window apply the changed layout
                        // parameters.
                        window.attributes = layoutParams
                }


        }

}
