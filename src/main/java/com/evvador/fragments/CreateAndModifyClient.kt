/*
 * A form fragment that creates a client or edits the one it is given, then sends it to the server.
 * It inflates its layout, embeds an AskNumberPhone child fragment for the phone field and fills
 * the civility dropdown from Civility.get. refreshClient either fills the form from a picked
 * client and loads that client's attributes, or clears the form and installs an empty attribute
 * list. The add button runs validation through verifyInformation, builds or updates the client,
 * attaches the attributes as JSON and posts it with updateOrCreateClient. A positive reply stores
 * the new id, inserts the client locally and calls the callback; any other reply maps the server
 * message to field errors.
 */
package com.evvador.fragments

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.Button

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentContainerView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.evvador.R
import com.evvador.adapter.ListClientAttributesAdapter
import com.evvador.datas.clients.Civility
import com.evvador.datas.clients.Client
import com.evvador.datas.clients.ClientAttributesClient
import com.evvador.fragments.askNumberPhone.AskNumberPhone
import com.evvador.http.MyHttpConnectionError
import com.evvador.http.api.ApiFulleApps
import com.evvador.http.api.ApiFulleAppsAsyncTask
import com.evvador.interfaces.GetClient
import com.evvador.utility.Debug
import com.evvador.utility.MyApplication
import com.google.android.material.textfield.TextInputLayout
import com.google.i18n.phonenumbers.NumberParseException
import com.google.i18n.phonenumbers.PhoneNumberUtil

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * The form that creates a client or edits the picked one. The system recreates it without a
 * callback; ChooseClientDialog, which holds it, then closes without restoring it.
 */
class CreateAndModifyClient(val callback: CreateAndModifyClient.Companion.CallbackCreateClientAndBooking? = null) : Fragment(), GetClient {
    companion object {
        /**
         * The form calls onSuccess once the server has answered with a positive code, the returned
         * id has been set on the client and the client has been inserted into the local database.
         */
        interface CallbackCreateClientAndBooking {
            fun onError()
            @Throws(JSONException::class)
            fun onSuccess(client: Client)
        }
    }

    lateinit var clientAttributesRecyclerView: RecyclerView

    lateinit var contactFirstnameLayout: TextInputLayout
    lateinit var contactLastnameLayout: TextInputLayout


    private lateinit var contactCommentsText: TextInputLayout
    private lateinit var contactCivility: AutoCompleteTextView
    private lateinit var contactEmailLayout: TextInputLayout

    /**
     * Holds the civility id sent with the client. A click in the dropdown or refreshClient sets
     * it, and it stays 0 on a fresh form where nothing is picked.
     */
    private var contactCivilityValue: Int = 0

    /**
     * Null while a picked client's attributes are still loading, and then getAttributesClients
     * returns null.
     */
    var adapterClientAttributes: ListClientAttributesAdapter? = null

    private lateinit var containerPhone : FragmentContainerView
    private lateinit var phoneFragment: AskNumberPhone

    /**
     * Null means the form creates a client, and non-null means it edits that client. A successful
     * create also leaves the new client here, so the next submit edits it.
     */
    private var client: Client? = null

    private lateinit var civilityArray : ArrayList<Civility>


    private val TAG = "CreateAndModifyClient"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.create_client_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        contactFirstnameLayout = view.findViewById(R.id.firstname)
        contactLastnameLayout = view.findViewById(R.id.lastname)
        contactEmailLayout = view.findViewById(R.id.mail)
        containerPhone = view.findViewById(R.id.container_phone)
        // The child fragment receives the client held at this moment. Because commit only
        // schedules the transaction, phoneFragment's own views may not exist yet when this method
        // returns.
        val ft = childFragmentManager.beginTransaction()
        phoneFragment = AskNumberPhone(requireActivity() as Activity, client, true)
        ft.add(R.id.container_phone, phoneFragment)
        ft.commit()
        contactCommentsText = view.findViewById(R.id.comments)
        contactCivility = view.findViewById(R.id.civility)
        // The lambda reads civilityArray only when an item is clicked, so it is safe that the
        // array is assigned a few lines later. The position indexes the same list the adapter
        // shows.
        contactCivility.onItemClickListener =
            AdapterView.OnItemClickListener { parent, v, position, id ->
                contactCivilityValue = civilityArray[position].id
            }
        civilityArray = Civility.get(requireContext())
        val civilityArrayAdapter = ArrayAdapter(
            requireContext(),
            R.layout.list_item, civilityArray
        )
        contactCivility.setAdapter(civilityArrayAdapter)
        // While the comments field has focus, keep the parent from stealing its scroll gestures
        contactCommentsText.setOnTouchListener(View.OnTouchListener { view, motionEvent ->
            if (contactCommentsText.hasFocus()) {
                view.parent.requestDisallowInterceptTouchEvent(true)
                // Masking with ACTION_MASK keeps only the action code, so pointer-index bits
                // cannot hide a scroll event. On a scroll the parent may intercept again and the
                // event is consumed.
                if (motionEvent.action and MotionEvent.ACTION_MASK == MotionEvent.ACTION_SCROLL) {
                    view.parent.requestDisallowInterceptTouchEvent(false)
                    return@OnTouchListener true
                }
            }
            return@OnTouchListener false
        })
        clientAttributesRecyclerView = view.findViewById(R.id.list_client_attributes)

        view.findViewById<Button>(R.id.add_client).setOnClickListener(this::onClickCreateSelectCustomer)
    }

    /**
     * Checks first name, last name and phone in that order, and marks only the first empty one, so
     * one submit shows at most one "required" error. The mail is not checked here. It returns
     * firstname, lastname, mail, phone in E.164 and comments, or null when a check fails. An
     * unparsable phone throws NumberParseException to the caller.
     */
    @Throws(NumberParseException::class)
    private fun verifyInformation(): Array<String>? {
        var phone = ""
        val firstname: String = contactFirstnameLayout.editText!!.text.toString()
        val lastname: String = contactLastnameLayout.editText!!.text.toString()
        val mail: String = contactEmailLayout.editText!!.text.toString()

        try {
            // Uses slot 1 of the child's number array. NotAPhoneNumberException leaves phone
            // empty, so the empty-phone branch below reports it as required.
            phone = phoneFragment.numberPhone[1]
        } catch (e: AskNumberPhone.NotAPhoneNumberException) {
            Debug.d(TAG, "not a phone")
        }
        if (firstname.isEmpty()) {
            // Il y a en erreur
            val errorText = requireContext().resources.getString(R.string.error_field_required)
            setErrorForLayout(contactFirstnameLayout, errorText)
        } else if (lastname.isEmpty()) {
            // Il y a en erreur
            val errorText = requireContext().resources.getString(R.string.error_field_required)
            setErrorForLayout(contactLastnameLayout, errorText)
        }
        else if (phone.isEmpty()) {
            // Il y a en erreur
            val errorText =
                requireContext().resources.getString(R.string.error_field_required)
            phoneFragment.setError(errorText)

        } else {
            val phoneUtil = PhoneNumberUtil.getInstance()
            // The point-of-sale country code is the default region, so a number typed without an
            // international prefix is read as belonging to that country before it is validated.
            val phoneNumber = phoneUtil.parse(phone, MyApplication.getPointOfSaleInfos().country.code)
            if (!phoneUtil.isValidNumber(phoneNumber)) {
                // Il y a en erreur
                val errorText =
                    requireContext().resources.getString(R.string.error_phone_number)
                errorPhone(errorText)
            } else {
                phone =
                    phoneUtil.format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.E164)
                // The initial placeholder strings are all overwritten, because each of the five
                // slots is set.
                return Array(5){"it = $it"}.apply {
                    this[0] = firstname
                    this[1] = lastname
                    this[2] = mail
                    this[3] = phone
                    this[4] = contactCommentsText.editText!!.text.toString()
                }
            }
        }

        return null


    }

    /**
     * Needs onViewCreated to have run, because it writes into the views, civilityArray and
     * phoneFragment. Passing null resets the form to create mode.
     */
    fun refreshClient(clientSelected: Client?) {
        this.client = clientSelected
        if(clientSelected != null) {
            contactFirstnameLayout.editText!!.setText(clientSelected.firstName)
            contactLastnameLayout.editText!!.setText(clientSelected.lastName)
            contactEmailLayout.editText!!.setText(clientSelected.mail)
            phoneFragment.setClient(client)
            contactCivilityValue = clientSelected.civility
            // A negative civility shows the first entry's name, but contactCivilityValue keeps the
            // negative value, so it is sent back unchanged unless the user picks another entry.
            if(clientSelected.civility < 0) {
                contactCivility.setText(civilityArray[0].name, false)
            }
            else {
                // Falls back to the first entry of a fresh Civility list when no id matches. If
                // several entries share the id, the last one wins.
                var selectedCivility = Civility.get(requireContext())[0]
                for(civility in civilityArray) {
                    if(civility.id == clientSelected.civility)
                        selectedCivility = civility
                }
                contactCivility.setText(selectedCivility.name, false)
            }

            // Attributes are loaded from the server for this client id; the recycler and adapter
            // are set up only once the reply arrives, and a JSON error leaves the list as it was.
            // Until then there is no adapter, so a submit sends no attributes rather than those of
            // the client shown before.
            adapterClientAttributes = null
            val taskAttributesClient = object : ApiFulleAppsAsyncTask(requireContext()) {

                override fun onSuccess(result: JSONObject?) {
                    if (result != null) {
                        try {
                            Debug.e("ApiFulleAppsAsyncTask", "result = $result")
                            val items = ClientAttributesClient.fromArrayJSON(
                                clientSelected.id,
                                result.getJSONArray("list")
                            )
                            // Every item is tied to clientSelected.id, the client this request was
                            // made for.
                            adapterClientAttributes = ListClientAttributesAdapter(activity, items)

                            clientAttributesRecyclerView.apply {
                                setHasFixedSize(true)
                                adapter = adapterClientAttributes
                                layoutManager = LinearLayoutManager(requireContext())
                            }

                            // The adapter is attached before the insert notification, so the
                            // recycler lays out all items from position 0.
                            adapterClientAttributes?.notifyItemRangeInserted(0, items.size)
                        } catch (e: JSONException) {
                            Debug.e("ApiFulleAppsAsyncTask", "JSONException ${e.message}")
                        }
                    }
                }

                override fun onError() {
                }
            }
            // The request is keyed by the picked client's id, and the reply is handled by
            // onSuccess above.
            taskAttributesClient.executeRoutine(ApiFulleApps(requireContext()).getClientAttributes(clientSelected.id), null)
        }
        else {
            contactFirstnameLayout.editText!!.setText("")
            contactLastnameLayout.editText!!.setText("")
            contactEmailLayout.editText!!.setText("")
            phoneFragment.setClient(null)
            // This resets only the dropdown's selection. contactCivilityValue keeps whatever the
            // previous client or click set.
            contactCivility.setSelection(0)

            // An empty adapter is set so that a new client is sent with an empty attribute list.
            adapterClientAttributes = ListClientAttributesAdapter(
            requireContext(),
    ArrayList()
    )
            // The recycler is rebound on every reset, so attributes from a previously shown client
            // disappear.
            clientAttributesRecyclerView.setHasFixedSize(true)
            clientAttributesRecyclerView.adapter = adapterClientAttributes
            clientAttributesRecyclerView.layoutManager = LinearLayoutManager(requireContext())

            adapterClientAttributes?.notifyDataSetChanged()
        }
    }

    /**
     * Returns an empty array when the adapter list is empty, and null when there is no adapter yet
     * (the client's attributes have not arrived) or it has no list at all.
     */
    private fun getAttributesClients(): JSONArray? {
        if (adapterClientAttributes?.getClientAttributesClient() != null)
        {
            val orderItemsJSON = JSONArray()
            if (adapterClientAttributes!!.getClientAttributesClient()!!.isNotEmpty()) {

                for (itemAttribut in adapterClientAttributes!!.getClientAttributesClient()!!) {
                    orderItemsJSON.put(itemAttribut.toJson())
                }
            }
            return orderItemsJSON
        }
        return null
    }

    /**
     * Builds a new client with UNDEFINED_ID and CATEGORY_PERSON from the validated fields;
     * comments go into the slot after the null argument. It returns null when validation fails.
     */
    @Throws(NumberParseException::class)
    override fun getClient(): Client? {
        val information = verifyInformation()
        // A non-null result always has five entries, so in practice only the null check decides.
        return if (information != null && information.isNotEmpty()) {
            Client(
                Client.UNDEFINED_ID,
                contactCivilityValue,
                Client.CATEGORY_PERSON,
                false,
                information[0], //firstname
                information[1], //lastname
                "",
                information[2], //mail
                "",
                information[3], //phone
                "",
                "",
                "",
                "",
                "",

                null,
                information[4],
                "",
                "",
                "",
                ""

            )
        } else null
    }

    /**
     * Leaves the client unchanged and returns false when validation fails, so nothing is sent on
     * submit.
     */
    @Throws(NumberParseException::class)
    private fun modifyClient(): Boolean {
        val information = verifyInformation()
        if (information != null && information.isNotEmpty()) {
            // The fields are written into the held client before the request is made, so they stay
            // changed whatever the server answers.
            client?.apply {
                firstName = information[0]
                lastName = information[1]
                civility = contactCivilityValue
                mail = information[2]
                mobile = information[3]
                description = information[4]
            }
            return true
        }
        return false
    }

    /**
     * With no client the form creates one, otherwise it edits the current one; a failed validation
     * leaves client null on create, or unchanged on edit, and nothing is sent.
     */
    private fun onClickCreateSelectCustomer(view: View) {

        if(client == null)
            client = getClient()
        else if (!modifyClient())
            return
        client?.apply {
            val clientToSend = this.toJSON()
            // When the attributes have not loaded, the value is null, and org.json then leaves the
            // "client_attributes" key out instead of sending an empty array.
            clientToSend.put("client_attributes", getAttributesClients())

            val task = object : ApiFulleAppsAsyncTask(requireContext()) {
                override fun onSuccess(result: JSONObject?) {
                    // A positive code means success. A null result would throw here.
                    val code = result!!.getInt("code")
                    if (code > 0) {
                        // The server's id replaces UNDEFINED_ID before the local insert, so the
                        // stored row and the callback both carry it.
                        client!!.id = result.getLong("id")
                        MyApplication.getInstance().database.clientHelper.insert(client!!)
                        callback?.onSuccess(client!!)
                    } else {
                        // error
                        val errorUser = MyHttpConnectionError.getErrorClientAPI(requireContext(), result.getString("message"))
                            // The server's message string chooses which field shows the error.
                            // Unknown messages show nothing.
                            when (result.getString("message")) {
                                "CODE_ERR_NOT_VALID" -> {
                                    // An invalid client marks both name fields with the same
                                    // translated text.
                                    contactFirstnameLayout.setErrorIconDrawable(
                                        ContextCompat.getDrawable(
                                            requireActivity(),
                                            R.drawable.otto_icon_circles_warning_s
                                        )
                                    )
                                    contactFirstnameLayout.isErrorEnabled = true
                                    contactFirstnameLayout.error = errorUser
                                    contactLastnameLayout.setErrorIconDrawable(
                                        ContextCompat.getDrawable(
                                            requireActivity(),
                                            R.drawable.otto_icon_circles_warning_s
                                        )
                                    )
                                    contactLastnameLayout.isErrorEnabled = true
                                    contactLastnameLayout.error = errorUser
                                }

                                "CODE_ERR_PHONE_NOT_VALID" -> errorPhone(errorUser)
                                "CODE_ERR_MAIL_NOT_VALID" -> errorMail(errorUser)
                                "CODE_ERR_MAIL_USED" -> errorMail(errorUser)
                                "CODE_ERR_PHONE_USED" -> errorPhone(errorUser)
                                else -> {
                                }
                            }
                    }
                }

                // Transport failures leave the form as it is, with no error shown.
                override fun onError() {
                }
            }

            task.executeRoutine(
                ApiFulleApps(requireContext()).updateOrCreateClient(clientToSend),
                null
            )
        }

    }


    /**
     * Marks the email field using the shared warning style.
     */
    internal fun errorMail(errorString: String) {

        setErrorForLayout(contactEmailLayout, errorString)
    }

    /**
     * The phone input belongs to the child fragment, so the error is passed to it.
     */
    internal fun errorPhone(errorString: String) {
        phoneFragment.setError(errorString)
    }

    /**
     * Sets the warning icon, enables the error state and then sets the text. Nothing shown here
     * clears it again.
     */
    internal fun setErrorForLayout(textInputLayout: TextInputLayout, errorString:String) : Unit {
        textInputLayout.setErrorIconDrawable(
            ContextCompat.getDrawable(
                requireActivity() as Context,
                R.drawable.otto_icon_circles_warning_s
            )
        )
        textInputLayout.isErrorEnabled = true
        textInputLayout.error = errorString
    }


}
