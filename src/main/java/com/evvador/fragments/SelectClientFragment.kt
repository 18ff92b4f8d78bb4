/*
 * Searches clients on the server as the user types and shows the results as a single-choice list.
 * Each qualifying keystroke calls getClientRequest, which shows the progress bar and runs
 * doInBackground through Observable.fromCallable. The JSON reply goes to onPostExecute, which
 * rebuilds listClients, the list the adapter shares with the fragment. swipeListAndNoData then
 * chooses between showing the list and showing the empty message. Row taps come back through the
 * adapter callback, which updates both the isSelected flags in listClients and the clientSelected
 * field that getClient() returns; all views are looked up in onViewCreated, so requests and
 * callbacks rely on it having run.
 */
package com.evvador.fragments

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.evvador.R
import com.evvador.adapter.SelectClientAdapter
import com.evvador.adapter.SelectClientAdapter.Companion.CallbackSelectCustomerAdapter
import com.evvador.adapter.SelectClientAdapter.Companion.ClientSelected
import com.evvador.asynctask.coroutines.Observable
import com.evvador.datas.clients.Client
import com.evvador.http.MyHttpConnection
import com.evvador.interfaces.GetClient
import com.evvador.utility.Debug
import com.google.android.material.textfield.TextInputLayout

import org.json.JSONObject

/**
 * Lets the user search clients by name and pick at most one. The host reads the pick through
 * getClient() and gets callback.clientSelected() only when a client becomes selected, not when it
 * is cleared. The system recreates it without a callback; ChooseClientDialog, which holds it, then
 * closes without restoring it.
 */
class SelectClientFragment(
        val callback: SelectClientFragment.Companion.CallbackSelectCustomer? = null
) : Fragment(), GetClient {
    private val TAG = "SelectCustomer"

    /**
     * Set and cleared only by row taps and the end icon, not by a new search, so getClient() can
     * keep returning a client whose row is no longer shown.
     */
    private var clientSelected: Client? = null
    /**
     * Handed to the adapter by reference, so every change made here needs
     * adapter.notifyDataSetChanged() before it appears on screen.
     */
    private val listClients = mutableListOf<ClientSelected>()
    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter: SelectClientAdapter
    private lateinit var progressBar: ProgressBar
    private lateinit var textfieldCustomer: TextInputLayout
    private lateinit var noData: TextView

    companion object {
        interface CallbackSelectCustomer {
            fun clientSelected()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.select_customer_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        textfieldCustomer = view.findViewById(R.id.textField)
        recyclerView = view.findViewById(R.id.list_client)
        recyclerView.visibility = View.GONE
        noData = view.findViewById(R.id.no_data)
        noData.visibility = View.VISIBLE
        progressBar = view.findViewById(R.id.progress_bar)

        // Search starts once at least three characters are typed
        textfieldCustomer.editText!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Every change that leaves three or more characters sends its own request, so
                // typing "mart" sends one for "mar" and another for "mart".
                if (s != null && s.length >= 3) {
                    getClientRequest(s.toString())
                }
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })

        // Resets the search: the pick, the text and the results are all cleared, and the empty
        // text set here has length 0, so onTextChanged sends no request.
        textfieldCustomer.setEndIconOnClickListener {
            clientSelected = null
            textfieldCustomer.editText!!.setText("")
            listClients.clear()
            adapter.notifyDataSetChanged()
            swipeListAndNoData()
        }

        val callbackSelectCustomerAdapter = object : CallbackSelectCustomerAdapter {
            override fun clientSelected(clientSelected: ClientSelected) {
                Debug.e(TAG, clientSelected.client.getFullName())
                // Stores the tapped client before toggling its flag; if the toggle turns the row
                // off, the branch below clears the field again.
                this@SelectClientFragment.clientSelected = clientSelected.client
                clientSelected.isSelected = !clientSelected.isSelected
                if (!clientSelected.isSelected) {
                    this@SelectClientFragment.clientSelected = null
                } else {
                    // Selecting one row clears the flag on every other row, so at most one row is
                    // flagged; with B flagged, tapping A leaves only A flagged.
                    for (clientSelectedDuplicate in listClients) {
                        if (clientSelectedDuplicate != clientSelected) {
                            clientSelectedDuplicate.isSelected = false
                        }
                    }
                }
                adapter.notifyDataSetChanged()

                if (clientSelected.isSelected) {
                    this@SelectClientFragment.callback?.clientSelected()
                }
            }
        }

        adapter = SelectClientAdapter(requireContext(), listClients, callbackSelectCustomerAdapter)
        recyclerView.adapter = adapter
        recyclerView.layoutManager = LinearLayoutManager(requireContext())

        // The list is still empty here, so swipeListAndNoData shows the no-data message.
        adapter.notifyDataSetChanged()
        swipeListAndNoData()

    }

    override fun getClient(): Client? {
        return clientSelected
    }

    private fun getClientRequest(firstLetters: String) {
        // Hides both the list and the empty message while the request is pending; onPostExecute
        // hides the progress bar again.
        progressBar.visibility = View.VISIBLE
        recyclerView.visibility = View.GONE
        noData.visibility = View.GONE
        Observable.fromCallable(
                task = {
                    doInBackground(firstLetters)
                },
                onSuccess = ::onPostExecute,
                onError = { throwable ->
                    Debug.e("GetSuppliersTask", "Throwable " + throwable.message)
                    Toast.makeText(requireContext(), requireContext().resources.getString(R.string.error_internet_ok), Toast.LENGTH_LONG).show()
                }
        )
    }

    private fun doInBackground(firstLetters: String) : JSONObject {
        val c = MyHttpConnection(requireContext(), 10)
        val params = JSONObject()
        // Falls back to the empty params object when apiFulleApps returns null.
        return c.apiFulleApps(requireContext(), "GET", "/clients?search=$firstLetters", params) ?: params
    }

    /**
     * Replaces the shown results with the entries of the reply's "list" array instead of merging
     * them, and every new row starts unselected.
     */
    fun onPostExecute(response: JSONObject) {
        listClients.clear()
        Debug.d(TAG, "response = $response")
        val listDatas = response.getJSONArray("list")
        for (i in 0 until listDatas.length()) {
            val clientLocal = listDatas.getJSONObject(i)
            val clientSelected =  ClientSelected(Client(clientLocal), false)
            listClients.add(clientSelected)
        }
        progressBar.visibility = View.GONE
        swipeListAndNoData()
        adapter.notifyDataSetChanged()

    }

    /**
     * Shows the list when there are rows and the message otherwise, leaving both untouched if rows
     * exist and the list is already visible; after getClientRequest hides both, a reply with two
     * clients turns the list on and keeps noData off.
     */
    private fun swipeListAndNoData() {
        if (listClients.isNotEmpty()) {
            if (recyclerView.visibility == View.GONE) {
                recyclerView.visibility = View.VISIBLE
                noData.visibility = View.GONE
            }
        } else {
            recyclerView.visibility = View.GONE
            noData.visibility = View.VISIBLE
        }
    }
}
