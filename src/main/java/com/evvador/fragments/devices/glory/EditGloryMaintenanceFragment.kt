package com.evvador.fragments.devices.glory

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.evvador.R
import com.evvador.fragments.devices.EditGloryFragment

/**
 * Maintenance tab of the Glory coin acceptor screen: each button hands its request to mainFragment,
 * which talks to the device and shows the matching dialog.
 */
class EditGloryMaintenanceFragment : Fragment() {

    /** The coin acceptor screen that holds this tab, also when the system recreates them. */
    val mainFragment: EditGloryFragment
        get() = requireParentFragment() as EditGloryFragment

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.edit_glory_maintenance_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.StatusButton).setOnClickListener { mainFragment.statusRequest() }
        view.findViewById<View>(R.id.StartFillButton).setOnClickListener { mainFragment.startFillCoinAcceptorRequest() }
        view.findViewById<View>(R.id.CollectButton).setOnClickListener { mainFragment.collectRequestRequest() }
        view.findViewById<View>(R.id.CollectVerificationButton).setOnClickListener { mainFragment.collectVerificationRequest() }
        view.findViewById<View>(R.id.HistoricCollectButton).setOnClickListener { mainFragment.historicCollectButtonRequest() }
        view.findViewById<View>(R.id.ReturnCoinsButton).setOnClickListener { mainFragment.returnCoinsActionRequest() }
        view.findViewById<View>(R.id.OpenUnitDoorButton).setOnClickListener { mainFragment.openOperationUnitDoorRequest() }
        view.findViewById<View>(R.id.OpenShutterButton).setOnClickListener { mainFragment.openShutterBillsModuleRequest() }
        view.findViewById<View>(R.id.CloseShutterButton).setOnClickListener { mainFragment.closeShutterBillsModuleRequest() }
        view.findViewById<View>(R.id.DisableDenominationButton).setOnClickListener { mainFragment.dialogDisableDenominationRequest() }
        view.findViewById<View>(R.id.EnableDenominationButton).setOnClickListener { mainFragment.dialogEnableDenominationRequest() }
    }
}
