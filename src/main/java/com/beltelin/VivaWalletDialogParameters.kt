/*
 * Shows a dialog with a tips switch and a save button, and saving stores the switch state as a
 * boolean preference before closing. onCreateView inflates the layout, onViewCreated binds the
 * views and the click handler, and the handler reads the switch only when save is tapped.
 */
package com.beltelin

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.DialogFragment
import com.evvador.R
import com.evvador.preferences.LocalPreferenceConstant
import com.evvador.preferences.LocalPreferenceManager
import com.google.android.material.switchmaterial.SwitchMaterial

class VivaWalletDialogParameters(private val ctx: Activity) : DialogFragment() {
    private val TAG = "VivaWalletDialogParameters"
    private lateinit var enableTips: SwitchMaterial
    private lateinit var saveButton: Button

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.viva_wallet_dialog_parameters, container, false)
    }

    override fun onViewCreated(view:View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Back or an outside tap then dismisses the dialog without writing anything.
        isCancelable = true

        // The !! makes setup throw if the layout lacks either id.
        enableTips = view.findViewById<SwitchMaterial>(R.id.enable_tips)!!
        saveButton = view.findViewById<Button>(R.id.save_button)!!
        saveButton.setOnClickListener(this::onClickSaveButton)
    }

    private fun onClickSaveButton(_v: View) {
        // Uses the Activity passed to the constructor, not the fragment's own context.
        val preferences = LocalPreferenceManager.getInstance(ctx)
        // The switch's checked state at the moment of the tap is what gets stored.
        preferences.putBoolean(LocalPreferenceConstant.VIVAWALLET_TIPS_ENABLE, enableTips.isChecked)
        dismiss()
    }
}
