/*
 * Collects an amount, a payment description and a mail or mobile contact for one client, builds a
 * ParametersRequestNormera from them and sends it through ApiFulleAppsAsyncTask while a progress
 * dialog is shown. The caller sets amountFixed, idOrder and ids, which are read when the view is
 * built or when the request is made. onViewCreated binds the views and listeners. onClickValid
 * calls getParams and, on a positive result code, shows a confirmation that closes the dialog and
 * the activity. onResume sizes the window.
 */
package com.normera

import android.graphics.Point
import android.os.Bundle
import android.text.InputType
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.RadioButton
import android.widget.Toast

import androidx.fragment.app.DialogFragment

import com.evvador.R
import com.evvador.activities.MyAppCompatActivity
import com.evvador.datas.clients.Client
import com.evvador.dialogs.MyAlertDialog
import com.evvador.dialogs.ProgressDialog
import com.evvador.http.api.ApiFulleApps
import com.evvador.http.api.ApiFulleAppsAsyncTask
import com.evvador.utility.Debug
import com.google.android.material.textfield.TextInputLayout

import org.json.JSONObject

import java.util.concurrent.Callable


/**
 * Dialog that collects amount, description and contact channel, then sends one payment request for
 * the given client and payment type. A dialog that the system recreates has neither its client
 * nor its amounts, and closes in onCreate.
 */
class DialogParametersNormera (val typePayment: Int = 0, private val givenClient: Client? = null) : DialogFragment() {

    private val TAG = "DialogParametersNormera"

    /**
     * Throws when no client was given, so every listener and getParams depends on givenClient
     * being set.
     */
    val client: Client
        get() = givenClient!!

    private lateinit var validButton: Button
    private var amountTextView: TextInputLayout? = null
    private lateinit var moreInfosTextView: TextInputLayout
    protected lateinit var mailButton: RadioButton
    protected lateinit var mobilePhone: RadioButton
    private var paymentDescription: TextInputLayout? = null


    /**
     * Starts as FILL_ACCOUNT and is replaced in onViewCreated according to typePayment, then again
     * by any dropdown choice. A typePayment outside the three constants keeps FILL_ACCOUNT.
     */
    private var descriptionPayment = NormeraConstant.Companion.DescriptionPayment.FILL_ACCOUNT

    /**
     * When non-empty, it is passed as the extra last argument of ParametersRequestNormera. An
     * empty array selects the constructor without it.
     */
    var ids = arrayOf<String>()

    /**
     * Zero or negative means no order, and getParams sends client.id instead.
     */
    var idOrder:Long = 0

    /**
     * Values of zero or less are ignored and keep the previous amount. If the view already exists,
     * the field is locked and filled at once; otherwise onViewCreated applies it, so it may be set
     * before or after showing. Example: 12.5f puts "12.5" in a disabled field.
     */
    var amountFixed:Float = 0f
    set(value) {
        if(value > 0) {
            if(amountTextView != null) {
                amountTextView!!.isEnabled = false
                amountTextView!!.editText!!.setText(value.toString())
            }
            field = value
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A dialog the system rebuilds has no constructor arguments, so givenClient is null here
        // and the dialog is closed rather than shown without a client.
        if (savedInstanceState != null && givenClient == null) dismissAllowingStateLoss()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        return inflater.inflate(R.layout.dialog_parameters_normera, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        // Amount
        amountTextView = view.findViewById(R.id.amount)

        // Applies an amountFixed that was set before the view existed, which the setter could not
        // show.
        if(amountFixed > 0) {
            amountTextView!!.isEnabled = false
            amountTextView!!.editText!!.setText(amountFixed.toString())
        }


        when (typePayment){
            NormeraConstant.TYPE_ADVANCE_PAYMENT -> {
                descriptionPayment = NormeraConstant.Companion.DescriptionPayment.FILL_ACCOUNT
            }
            NormeraConstant.TYPE_CREDIT_PAYMENT -> {
                descriptionPayment = NormeraConstant.Companion.DescriptionPayment.PAYMENT_CREDIT
            }
            NormeraConstant.TYPE_ORDER_PAYMENT -> {
                descriptionPayment = NormeraConstant.Companion.DescriptionPayment.PAYMENT_ORDER
            }
        }

        paymentDescription = view.findViewById(R.id.payment_description)
        // Lists every DescriptionPayment, shown through its toString label. The click listener
        // stores the chosen entry, and setText with false fills the initial label without opening
        // the dropdown.
        val adapter = ArrayAdapter<Any>(requireContext(), android.R.layout.simple_dropdown_item_1line, NormeraConstant.Companion.DescriptionPayment.values())
        (paymentDescription!!.editText as AutoCompleteTextView).setAdapter(adapter)
        (paymentDescription!!.editText as AutoCompleteTextView).setOnItemClickListener { _, _, i, _ -> descriptionPayment = adapter.getItem(i)!! as NormeraConstant.Companion.DescriptionPayment }
        (paymentDescription!!.editText as AutoCompleteTextView).setText(descriptionPayment.value, false)

        // More infos
        moreInfosTextView = view.findViewById(R.id.more_infos)

        // Validation button
        validButton = view.findViewById(R.id.valid)
        validButton.setOnClickListener(this::onClickValid)


        // We can either do the payment by mail or by the phone mobile
        mailButton = view.findViewById(R.id.mail)
        // Checking mail fills the contact field with the client's mail and switches icon, hint and
        // input type. In debug builds, an empty mail is replaced by a sample address.
        mailButton.setOnCheckedChangeListener { _, isChecked ->
            if(isChecked) {

                if(Debug.debug && client.mail.isNullOrEmpty())
                    moreInfosTextView.editText!!.setText("debug.user@mail.example")
                else
                    moreInfosTextView.editText!!.setText(client.mail)

                moreInfosTextView.setStartIconDrawable(R.drawable.ic_action_mail)
                moreInfosTextView.hint = requireContext().resources.getString(R.string.mail)
                moreInfosTextView.editText!!.inputType = InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
            }
        }
        // Prefills the mail before either button is checked. A null mail leaves the field as it
        // is.
        if(client.mail != null)
            moreInfosTextView.editText!!.setText(client.mail)


        mobilePhone = view.findViewById(R.id.phone)
        // Mirrors the mail listener with the mobile number, phone icon and phone input type. Debug
        // builds use a sample number when the mobile is empty.
        mobilePhone.setOnCheckedChangeListener { _, isChecked ->
            if(isChecked) {

                if(Debug.debug && client.mobile.isNullOrEmpty())
                    moreInfosTextView.editText!!.setText("0600000000")
                else
                    moreInfosTextView.editText!!.setText(client.mobile)

                moreInfosTextView.setStartIconDrawable(R.drawable.otto_icon_hardware_phone_s)
                moreInfosTextView.hint = requireContext().resources.getString(R.string.phone_mobile)
                moreInfosTextView.editText!!.inputType = InputType.TYPE_CLASS_PHONE
            }
        }

    }

    /**
     * Returns null when the amount is empty or not a float (for example "abc"), and onClickValid
     * reports this with a toast. Mode is "mail" only when the mail button is checked, otherwise
     * "phone", even when neither is checked.
     */
    private fun getParams():ParametersRequestNormera? {

        // An empty or non-numeric amount is rejected here.
        if(amountTextView!!.editText!!.text.toString().isEmpty()) {
            return null
        }

        val amount = amountTextView!!.editText!!.text.toString().toFloatOrNull() ?: return null
        val mode = if(mailButton.isChecked) "mail" else "phone"
        val informations = moreInfosTextView.editText!!.text.toString()
        // Example: idOrder 0 sends client.id, while idOrder 42 sends 42.
        val idOrderNormera = if(idOrder<=0) client.id else idOrder

        return if(ids.isNotEmpty()) {
            ParametersRequestNormera(
                amount,
                descriptionPayment,
                mode,
                informations,
                typePayment,
                idOrderNormera,
                ids
            )
        } else {
            ParametersRequestNormera(
                amount,
                descriptionPayment,
                mode,
                informations,
                typePayment,
                idOrderNormera
            )
        }

    }

    /**
     * Validates the input, then runs the payment request with the progress dialog. The outcome is
     * handled in onSuccess or onError of the anonymous task.
     */
    fun onClickValid(v:View) {

        val params = getParams()

        if(params==null) {
            Toast.makeText(requireContext(), R.string.error_entry, Toast.LENGTH_LONG).show()
            return
        }

        val mProgressDialog = ProgressDialog(requireContext(), requireContext().resources.getString(R.string.transaction_in_process))

        object : ApiFulleAppsAsyncTask(requireContext()) {


            override fun onSuccess(result: JSONObject?) {

                // Only a non-null result whose code is above zero counts as success. A null result
                // or a code of zero or less goes to onError.
                if(result !=null && result.getInt("code") > 0) {

                    Debug.e("ApiFulleAppsAsyncTask", result.toString())

                    val callable = Callable<Void?> {
                        // On confirmation, dismiss the dialog and close the activity
                        dismiss()
                        (requireActivity() as MyAppCompatActivity).finish()

                        null
                    }
                    MyAlertDialog(R.string.payment_normera, R.string.normera_transaction_sended, requireContext(), callable).show()



                } else {
                    onError()
                }
            }

            override fun onError() {
                // Shown both for errors the task reports and for results rejected in onSuccess.
                Toast.makeText(requireContext(), R.string.error_internet_ok, Toast.LENGTH_LONG).show()
            }

        }.executeRoutine(ApiFulleApps(requireContext()).normeraPaymentRequest(params.toJSON()), mProgressDialog, R.string.transaction_in_process)

    }

    /*
    Sizes the dialog to a percentage of the screen width and centers it
     */
    override fun onResume() {
        super.onResume()
        // Leaves the default size when the dialog has no window.
        val window = dialog!!.window ?: return

        // Get device width
        var width = 0
        val size = Point()
        val display = window.windowManager.defaultDisplay
        display.getSize(size)
        width = size.x

        val params = window.attributes
        // Dividing by 100.0f keeps the fraction. Example: a 1080 px width at 90 percent gives 972
        // px.
        params.width = (width * (resources.getInteger(R.integer.width_dialog_percent) / 100.0f)).toInt()
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT
        params.gravity = Gravity.CENTER
        params.dimAmount = 0.5f
        // ORs in the dim flag so existing flags stay set. dimAmount only takes effect with this
        // flag.
        params.flags = params.flags or WindowManager.LayoutParams.FLAG_DIM_BEHIND
        params.y = 5
        window.attributes = params
    }
}
