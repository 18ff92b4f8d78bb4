/*
 * Loads the point-of-sale's PMS configurations from the API, lets the user choose one, and opens
 * the customer or booking selection dialog that matches the chosen configuration's type. Control
 * runs from getPointOfSaleConfiguration to the async success callback
 * onSuccessGetPmsConfiguration, and then to onSelectPmsSetting. When Debug.debug is false and only
 * one configuration exists, it is chosen without showing a list. Each dialog that is opened
 * receives the NoteTicket passed to this manager. For the THAIS and HOTELLO types, completing the
 * selection finishes the hosting activity.
 */
package com.galvivan

import androidx.appcompat.app.AppCompatActivity

import com.evvador.R
import com.evvador.datas.NoteTicket
import com.evvador.dialogs.AlertView
import com.evvador.dialogs.MyListDialog
import com.evvador.dialogs.ProgressDialog
import com.evvador.http.api.ApiFulleApps
import com.evvador.http.api.ApiFulleAppsAsyncTask
import com.evvador.utility.Debug
import com.evvador.utility.drawer_utility.MyIcons
import com.galvivan.dialog.SelectHotelBookingDialog
import com.galvivan.geho.data.HotelInvoice
import com.galvivan.geho.dialog.SelectCustomerGehoDialog

import org.json.JSONObject

class PmsConfigurationManager(private val activity: AppCompatActivity, private val myNote: NoteTicket) {

    /**
     * A progress dialog is shown while the request runs. onError does nothing, so only a
     * successful response moves the flow on.
     */
    fun getPointOfSaleConfiguration() {

        object : ApiFulleAppsAsyncTask(activity) {
            override fun onError() {}

            override fun onSuccess(result: JSONObject?) {
                onSuccessGetPmsConfiguration(result)
            }
        }.executeRoutine(
            ApiFulleApps(activity).getPmsConfiguration(),
            ProgressDialog(activity, activity.getString(R.string.is_handling))
        )
    }

    private fun onSuccessGetPmsConfiguration(result: JSONObject?) {
        try {
            Debug.d(TAG, "result $result")
            // A null result or a missing "list" array throws here. The exception is caught at the
            // end of the method, where it is only logged.
            val jsonArray = result!!.getJSONArray("list")
            if (jsonArray.length() == 0) {
                AlertView.showError(R.string.no_pms_configuration, activity)
            } else if (!Debug.debug && jsonArray.length() == 1) {
                Debug.d(TAG, "jsonArray.length() == 1")
                onSelectPmsSetting(
                    jsonArray.getJSONObject(0).getLong("id"),
                    jsonArray.getJSONObject(0).getString("type")
                )
            } else {
                val myListOptionArrayList = ArrayList<MyListDialog.MyListOption>()
                // Options are added in array order. onListItemClick uses position to index
                // jsonArray again, so the dialog must keep that same order.
                for (i in 0 until jsonArray.length()) {
                    myListOptionArrayList.add(
                        MyListDialog.MyListOption(i, jsonArray.getJSONObject(i).getString("name"), jsonArray.getJSONObject(i).getString("type"), MyIcons.hotel)
                    )
                }
                object : MyListDialog(activity, myListOptionArrayList) {
                    override fun onListItemClick(position: Int) {
                        onSelectPmsSetting(
                            jsonArray.getJSONObject(position).getLong("id"),
                            jsonArray.getJSONObject(position).getString("type")
                        )
                    }
                }
                    .apply {
                        setTitle(activity.getString(R.string.select_pms_configuration))
                        show()
                    }
            }
        } catch (e: Exception) {
            Debug.e(TAG, "Exception ${e.message}")
        }
    }

    private fun onSelectPmsSetting(
        idPmsSetting: Long, type: String
    ) {
        Debug.d(TAG, "onSelectPmsSetting / $idPmsSetting / $type ")
        // Matching is exact and case-sensitive. An entry whose type is "geho" or any other value
        // outside the three constants opens no dialog.
        when (type) {
            TYPE_GEHO -> {
                // The GEHO dialog is built without idPmsSetting, so it only receives the note
                // ticket.
                SelectCustomerGehoDialog(object : SelectCustomerGehoDialog.Companion.CallbackSelectCustomerGehoDialog {
                    override fun onGehoCustomerSelected(hotelInvoice: HotelInvoice) {
                    }
                })
                    .apply { noteTicket = myNote }
                    .show(activity.supportFragmentManager, "SelectCustomerGehoDialog")
            }
            TYPE_THAIS -> {
                // THAIS and HOTELLO open the same booking dialog with the chosen idPmsSetting. The
                // activity closes once a booking is selected.
                SelectHotelBookingDialog(idPmsSetting, object : SelectHotelBookingDialog.Companion.CallbackSelectCustomerHotelloDialog {
                    override fun onHotelloCustomerSelected() {
                        activity.finish()
                    }
                })
                    .apply { noteTicket = myNote }
                    .show(activity.supportFragmentManager, "SelectCustomerGehoDialog")
            }

            TYPE_HOTELLO -> {
                SelectHotelBookingDialog(idPmsSetting, object : SelectHotelBookingDialog.Companion.CallbackSelectCustomerHotelloDialog {
                    override fun onHotelloCustomerSelected() {
                        activity.finish()
                    }
                })
                    .apply { noteTicket = myNote }
                    .show(activity.supportFragmentManager, "SelectCustomerGehoDialog")
            }
        }

    }

    /**
     * These values are compared with the "type" field of each configuration entry returned by the
     * API.
     */
    companion object {
        private const val TAG = "PmsConfigurationManager"
        private const val TYPE_GEHO = "GEHO"
        private const val TYPE_THAIS = "THAIS"
        private const val TYPE_HOTELLO = "HOTELLO"
    }

}
