/*
 * Shows a settings dialog for the payment SDK: it reports whether the user is logged in, offers
 * login and logout, edits three stored payment flags and opens the card reader screen.
 * onViewCreated loads the stored flags into check boxes, wires every button, initialises the SDK
 * and then observes the SDK's user state. Login and logout only call the SDK; the buttons and the
 * stored connection flag change later, when the observed state changes. onResume sizes and places
 * the dialog window each time it resumes, and the save button writes the check boxes back to
 * preferences.
 */
package com.zalsavel.dialog

import android.app.Activity
import android.content.res.Configuration.ORIENTATION_LANDSCAPE
import android.graphics.Point
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import com.evvador.R
import com.evvador.preferences.LocalPreferenceConstant
import com.evvador.preferences.LocalPreferenceManager
import com.evvador.utility.MyApplication
import com.zalsavel.android.commons.ext.state.toLiveData
import com.zalsavel.payments.android.sdk.ZalsaVelSDK
import com.zalsavel.payments.android.sdk.User
import com.zalsavel.payments.android.ui.readers.CardReadersActivity

class DialogZalsaVelParameters : DialogFragment() {

    /**
     * requireActivity throws when the fragment is not attached, so every path through ctx needs an
     * attached activity.
     */
    private val ctx: Activity
        get() = requireActivity()

    private val TAG = "DialogZalsaVelParameters"
    private lateinit var loginButton: Button
    private lateinit var logoutButton: Button
    private lateinit var loginStateText: TextView

    private lateinit var tippingCheckBox : CheckBox
    private lateinit var installmentsCheckBox : CheckBox
    private lateinit var loginCheckBox : CheckBox
    private lateinit var savePaymentSettingsButton: Button
    private lateinit var settingsButton: Button

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_zalsavel_parameters, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        loginStateText = view.findViewById(R.id.login_state)
        loginButton = view.findViewById(R.id.login_btn)
        logoutButton = view.findViewById(R.id.logout_btn)
        loginButton.setOnClickListener {
            onLoginClicked()
        }
        logoutButton.setOnClickListener { onLogoutClicked() }

        // Each flag reads as false when it was never stored, so a first launch shows all three
        // boxes unchecked.
        val tipping =
            LocalPreferenceManager.getInstance(activity).getBoolean(
                LocalPreferenceConstant.ZALSAVEL_ENABLE_TIPPING,
                false
            )

        val installments =
            LocalPreferenceManager.getInstance(activity).getBoolean(
                LocalPreferenceConstant.ZALSAVEL_ENABLE_INSTALLMENTS,
                false
            )

        val login =
            LocalPreferenceManager.getInstance(activity).getBoolean(
                LocalPreferenceConstant.ZALSAVEL_ENABLE_LOGIN,
                false
            )

        tippingCheckBox = view.findViewById(R.id.tipping_check_box)
        tippingCheckBox.isChecked = tipping

        loginCheckBox = view.findViewById(R.id.login_check_box)
        loginCheckBox.isChecked = login

        installmentsCheckBox = view.findViewById(R.id.installments_check_box)
        installmentsCheckBox.isChecked = installments

        savePaymentSettingsButton = view.findViewById(R.id.save_settings_payments)
        savePaymentSettingsButton.setOnClickListener{
            onSaveSettingsPaymentsClicked()
        }

        // The SDK is initialised here, before ZalsaVelSDK.user is read on the next line.
        MyApplication.getInstance().initZalsaVelSDK()
        // Only User.AuthState.LoggedIn counts as logged in; any other state is passed on as false.
        // The observer is bound to this fragment's lifecycle.
        ZalsaVelSDK.user.state.toLiveData().observe(this, Observer { state ->
            onUserAuthStateChanged(state is User.AuthState.LoggedIn)
        })

        settingsButton = view.findViewById(R.id.settings_btn)
        settingsButton.setOnClickListener  { onSettingsClicked() }
    }

    override fun onResume() {
        super.onResume()

        // apply returns the window itself, so the elvis return runs only when the dialog has no
        // window.
        dialog!!.window?.apply {
            val size = Point()
            windowManager.defaultDisplay.getSize(size)
            attributes = attributes.apply {
                // The width is a share of the display width: on a 1920-pixel-wide landscape
                // display it is 1920 × 0.5 = 960; in any other orientation it is the full width.
                width = (size.x * when(ctx.resources.configuration.orientation) {
                    ORIENTATION_LANDSCAPE -> 0.5f
                    else -> 1.0f
                }).toInt()
                height = WindowManager.LayoutParams.WRAP_CONTENT
                gravity = Gravity.TOP
                dimAmount = .5f
                // The dim flag is added to the existing flags so that dimAmount takes effect
                // without clearing other window flags.
                flags = flags or WindowManager.LayoutParams.FLAG_DIM_BEHIND
                // With gravity TOP, y moves the dialog 5 pixels down from the top edge.
                y = 5
            }
        } ?: return
    }

    /**
     * Keeps the login and logout buttons mutually exclusive and copies the auth state into
     * ZALSAVEL_CONNECTED, so the stored flag follows the SDK rather than the button clicks.
     */
    private fun onUserAuthStateChanged(isLoggedIn: Boolean) {
        loginStateText.text = if(isLoggedIn) activity?.resources?.getString(R.string.zalsavel_state_authentication) else activity?.resources?.getString(
            R.string.zalsavel_state_unauthentication)
        loginButton.isEnabled = !isLoggedIn
        loginButton.visibility = if(isLoggedIn) View.GONE else View.VISIBLE
        logoutButton.isEnabled = isLoggedIn
        logoutButton.visibility = if(isLoggedIn) View.VISIBLE else View.GONE

        LocalPreferenceManager.getInstance(ctx)
            .putBoolean(
                LocalPreferenceConstant.ZALSAVEL_CONNECTED,
                isLoggedIn
            )
    }

    private fun onLoginClicked() {
        // Login gets the activity, so the SDK's login flow can start from it. The result comes
        // back only through the state observer set up in onViewCreated.
        ZalsaVelSDK.user.login(ctx)
    }

    private fun onLogoutClicked() {
        // The buttons and ZALSAVEL_CONNECTED are not touched here; they update when the SDK emits
        // a state other than LoggedIn.
        ZalsaVelSDK.user.logout()
    }



    private fun onSettingsClicked(){
        startActivity(CardReadersActivity.newIntent(ctx))
    }

    /**
     * All three flags are written from the current box states on every save, whether they changed
     * or not. Unsaved changes are lost when the dialog closes.
     */
    private fun onSaveSettingsPaymentsClicked(){
        LocalPreferenceManager.getInstance(ctx).putBoolean(LocalPreferenceConstant.ZALSAVEL_ENABLE_INSTALLMENTS, installmentsCheckBox.isChecked)
        LocalPreferenceManager.getInstance(ctx).putBoolean(LocalPreferenceConstant.ZALSAVEL_ENABLE_LOGIN, loginCheckBox.isChecked)
        LocalPreferenceManager.getInstance(ctx).putBoolean(LocalPreferenceConstant.ZALSAVEL_ENABLE_TIPPING, tippingCheckBox.isChecked)
        // Every save also sets activatePaymentTerminal to true, whatever the three boxes hold.
        LocalPreferenceManager.getInstance(activity).putBoolean(LocalPreferenceConstant.activatePaymentTerminal, true)

        Toast.makeText(ctx, R.string.saved_configuration, Toast.LENGTH_LONG).show()
    }


}
