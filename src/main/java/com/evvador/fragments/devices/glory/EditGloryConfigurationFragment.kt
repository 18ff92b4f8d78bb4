/*
 * Lets the user set the coin acceptor's IP address and model, and triggers connect, reset and
 * disconnect on the parent screen. When the view is created, it copies the stored coin acceptor
 * preferences into the parent's SolvovexBind. If no preferences exist, it uses an empty IP and
 * GLORY_CI10 instead. It then binds the layout to that same object, so the parent's solvovexBind
 * must already exist when this view is created. The IP dialog writes its values back into that
 * object, and the login button passes it to startConnection.
 */
package com.evvador.fragments.devices.glory

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment

import com.evvador.R
import com.evvador.databinding.EditGloryConfigurationFragmentBinding
import com.evvador.datas.SolvovexBind
import com.evvador.dialogs.MyAlertDialog
import com.evvador.fragments.devices.EditGloryFragment
import com.evvador.utility.Debug
import com.evvador.utility.MyApplication
import com.solvovex.dialog.DialogParametersCoinAcceptor
import com.solvovex.utility.CoinAcceptorModel
import com.solvovex.utility.preference.PreferenceFieldConstant

import com.evvador.dialogs.ConfirmDialog

import org.json.JSONException
import org.json.JSONObject

/**
 * Settings tab of the Glory coin acceptor screen. It edits the shared SolvovexBind owned by
 * mainFragment and passes every device action (connect, reset, disconnect) back to it.
 */
class EditGloryConfigurationFragment : Fragment() {
    private val TAG = "EditGloryConfigurationFragment"

    /** The coin acceptor screen that holds this tab, also when the system recreates them. */
    val mainFragment: EditGloryFragment
        get() = requireParentFragment() as EditGloryFragment

    /**
     * Taken from mainFragment.solvovexBind in onViewCreated, and any use before then throws
     * because it is lateinit.
     */
    lateinit var solvovexBind: SolvovexBind

    private lateinit var binding: EditGloryConfigurationFragmentBinding

    private lateinit var loginButton : Button
    private lateinit var resetButton : Button
    private lateinit var logoutButton : Button
    private lateinit var IPButton : Button

    /**
     * Stored coin acceptor settings as JSON, where null makes onViewCreated fall back to the
     * default IP and model.
     */
    private var preferenceToSave: JSONObject? = null



    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        binding = DataBindingUtil.inflate(inflater, R.layout.edit_glory_configuration_fragment, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        logoutButton = view.findViewById(R.id.LogoutButton)
        resetButton = view.findViewById(R.id.ResetButton)
        loginButton = view.findViewById(R.id.LoginButton)
        IPButton = view.findViewById(R.id.IPButton)

        // These values are applied before binding.solvovex is set further down, so the layout's
        // first bind already shows them.
        preferenceToSave = MyApplication.getInstance().getPreferencesFileCoinAcceptor(requireActivity())
        solvovexBind = mainFragment.solvovexBind

        if (preferenceToSave != null) {
            // getString throws JSONException when a key is absent, and the exception is only
            // printed. A missing IP key leaves both fields unchanged. A missing model key leaves
            // ip already updated, because ip is assigned first.
            try {
                solvovexBind.apply {
                    ip = preferenceToSave!!.getString(PreferenceFieldConstant.IPSERVERADDRESS.toString())
                    modelToSave = CoinAcceptorModel.fromString(preferenceToSave!!.getString(PreferenceFieldConstant.MODELCOINACCEPTOR.toString()))
                }

            } catch (e: JSONException) {
                e.printStackTrace()
            }
        } else {
            solvovexBind.apply {
                ip = ""
                modelToSave = CoinAcceptorModel.GLORY_CI10
            }
        }

        // The layout is bound to solvovexBind, so values set in the dialog callback reach the UI
        // through data binding.
        binding.solvovex = solvovexBind


        IPButton.setOnClickListener {
            // The dialog opens prefilled with the current IP and model, and onValid receives
            // whatever the user confirms.
            object : DialogParametersCoinAcceptor(requireContext(), solvovexBind.ip, solvovexBind.modelToSave!!) {
                override fun onValid(ipAddress: String, model: CoinAcceptorModel) {
                    dismiss()

                    // Both fields go back into solvovexBind, so the bound layout updates and the
                    // login button later sends these values to startConnection.
                    solvovexBind.apply {
                        this.ip = ipAddress
                        this.modelToSave = model
                    }

                    Debug.e(TAG, solvovexBind.modelToSave.toString())
                }
            }.show()
        }

        resetButton.setOnClickListener {
            // This dialog only asks for confirmation, and the reset itself is carried out by
            // mainFragment.resetRequest.
            object : ConfirmDialog(R.string.valid, R.string.back, getString(R.string.reset_coin_acceptor), "", context) {
                override fun onValid() {
                    mainFragment.resetRequest()
                }

                override fun onCancel() {}
            }.show()
        }

        loginButton.setOnClickListener {
            // An empty IP shows an alert instead of connecting, but any non-empty text is passed
            // on unchecked.
            if (solvovexBind.ip.isEmpty()) {
                MyAlertDialog(R.string.coin_acceptor, "Veuillez rentrer l'ip de l'automate", activity, null).show()
            } else {
                mainFragment.startConnection(solvovexBind)
            }
        }

        logoutButton.setOnClickListener {
            object : ConfirmDialog(R.string.valid, R.string.back, getString(R.string.log_out), "", context) {
                override fun onValid() {
                    mainFragment.disconnectRequest()
                }

                override fun onCancel() {}
            }.show()
        }

    }
}
