/*
 * Builds the grid of card payment terminal types that can be chosen on this device. onCreateView
 * adds each TPE entry only when the device model reported by POSDevices, the Android version, the
 * country, the licences, NFC availability and the currently connected type allow it. The order of
 * the checks is the display order. Every entry also receives the connected type, so the adapter
 * can compare it with its own. The Ingenico setup dialog is created lazily, and the instance is
 * reused on later calls.
 */
package com.evvador.fragments.devices;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evvador.R;
import com.evvador.adapter.TPERecyclerAdapter;
import com.evvador.datas.LicenceManager;
import com.evvador.datas.MyPrinter;
import com.evvador.datas.country.Country;
import com.evvador.dialogs.ingenico.IngenicoTPEDialog;
import com.evvador.preferences.GridSizeSettings;
import com.evvador.printing.DevicePrinter;
import com.evvador.tools.Tools;
import com.evvador.tools.nfc.NfcManager;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;
import com.velrelin.CreditCardPaymentManager;
import com.velrelin.TPE;
import com.branono.devicerecognizer.POSDevices;

import java.util.ArrayList;

public class EditPaymentTerminalFragment extends Fragment {

    public final static String TAG = "EditPaymentTerminalFragment";

    protected RecyclerView tpeListView;
    protected TPERecyclerAdapter tpeRecyclerAdapter;
    /**
     * Rebuilt from empty on every onCreateView, so entries never accumulate across view
     * recreations.
     */
    public ArrayList<TPE> tpes;


    /**
     * Built on first use and then cached. It scans every printer returned by get(false) and passes
     * each Ingenico one to the dialog, so with several Ingenico entries the last one in the list
     * is the one that was set last. Printers added later are not picked up by the cached dialog.
     */
    public IngenicoTPEDialog getIngenicoTPEDialog() {
        if(ingenicoTPEDialog == null) {
            ingenicoTPEDialog = new IngenicoTPEDialog(getActivity());
            ArrayList<MyPrinter> myPrinters = MyApplication.getInstance().getDatabase().printerHelper.get(false);
            for(int i = 0 ; i < myPrinters.size() ; i++) {
                MyPrinter mp = myPrinters.get(i);
                if(mp.isType(DevicePrinter.DeviceType.Ingenico))
                    ingenicoTPEDialog.setIngenicoDevice(myPrinters.get(i));
            }
        }
        return ingenicoTPEDialog;
    }

    private IngenicoTPEDialog ingenicoTPEDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View layoutView = inflater.inflate(R.layout.fragment_edit_payment_terminal, container, false);


        // The currently connected terminal type. It is passed to every entry and also chooses
        // which app-based entry appears below.
        CreditCardPaymentManager.CreditCardType cpt = CreditCardPaymentManager.getInstance().getTpeConnected(getContext());

        tpeListView = (RecyclerView) layoutView.findViewById(R.id.tpeListView);
        tpes = new ArrayList<>();



        // The embedded Sylavex SDK entry is offered on Pax E devices only when the standalone
        // Sylavex payment application is not installed.
        if(POSDevices.INSTANCE.isPaxE() && !Tools.isApplicationInstalled(getContext(), "com.sylavex.android.pfn.payment")) {
            tpes.add(new TPE(CreditCardPaymentManager.CreditCardType.Sylavex_SDK_Payment,
                    getString(R.string.payment_pax),
                    "Pax E Series",
                    R.drawable.pax_logo,
                    cpt));
        }

        // ZalsaVel is hidden on Solralio, Imin and the Pax A920, A50, A77 and E models.
        if(!POSDevices.INSTANCE.isSolralio() && !POSDevices.INSTANCE.isPaxA920() && !POSDevices.INSTANCE.isPaxA50() && !POSDevices.INSTANCE.isPaxA77() && !POSDevices.INSTANCE.isPaxE() && !POSDevices.INSTANCE.isImin()) {
            tpes.add(new TPE(CreditCardPaymentManager.CreditCardType.ZalsaVel,
                    getString(R.string.payment_zalsavel),
                    "zalsaVel Reader",
                    R.drawable.logo_zalsavel,
                    cpt));
        }

        // Concert needs API level 24 (Android N) or higher, a country other than Switzerland and a
        // device outside the four Pax models.
        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && !Country.Companion.isSuisse() && !POSDevices.INSTANCE.isPaxA920() && !POSDevices.INSTANCE.isPaxA50() && !POSDevices.INSTANCE.isPaxA77() && !POSDevices.INSTANCE.isPaxE()) {
            tpes.add(new TPE(CreditCardPaymentManager.CreditCardType.Concert_Protocol,
                    getString(R.string.concert_protocol),
                    getString(R.string.payment_concert_description),
                    R.drawable.ic_pm_ingenico,
                    cpt));
        }

        // Needs the Ingenico licence. Only Pax A920 and Pax E exclude it, so Pax A50 and A77 still
        // list it.
        if(LicenceManager.hasIngenicoManagement(getActivity()) && !POSDevices.INSTANCE.isPaxA920() && !POSDevices.INSTANCE.isPaxE()) {
            tpes.add(new TPE(CreditCardPaymentManager.CreditCardType.Ingenico_BT,
                    getString(R.string.payment_terminal),
                    "Bluetooth IWL250 / IWL256 / MOVE5000",
                    R.drawable.logo_ingenico,
                    cpt));
        }

        // Ajout du protocole CCV
        if((Country.Companion.isSuisse() && getResources().getBoolean(R.bool.enable_ccv_protocol)) || Debug.debug) {
            tpes.add(new TPE(CreditCardPaymentManager.CreditCardType.CCV_Protocol,
                    getString(R.string.ccv_protocol),
                    getString(R.string.ccv_protocol_description),
                    R.drawable.ic_list_ccv,
                    cpt));
        }

        // PayBridge is listed on every device except the four Pax models.
        if(!POSDevices.INSTANCE.isPaxA920() && !POSDevices.INSTANCE.isPaxA50() && !POSDevices.INSTANCE.isPaxA77() && !POSDevices.INSTANCE.isPaxE()) {
            tpes.add(new TPE(CreditCardPaymentManager.CreditCardType.PayBridge,
                    getString(R.string.fulle_paybridge),
                    getString(R.string.fulle_paybridge_description),
                    R.drawable.ic_fulle,
                    cpt));
        }


        // SumUp needs its licence and is hidden on Solralio, Pax A920 and Pax E.
        if (LicenceManager.hasSumUpManagement(getActivity()) && !POSDevices.INSTANCE.isSolralio() && !POSDevices.INSTANCE.isPaxA920() && !POSDevices.INSTANCE.isPaxE()) {
            tpes.add(new TPE(CreditCardPaymentManager.CreditCardType.Sum_UP,
                            getString(R.string.payment_sumup),
                            "SumUp Air",
                            R.drawable.sumup_logo,
                            cpt));
        }

        // At most one of these entries is added. Alrotro, Sylavex or Smile&Pay appears only when it
        // is the connected type. Viva Wallet is offered only when none of them is connected and
        // NFC is available.
        if(cpt == CreditCardPaymentManager.CreditCardType.Alrotro) {
            tpes.add(new TPE(CreditCardPaymentManager.CreditCardType.Alrotro,
                    getString(R.string.alrotro),
                    "Application Alrotro",
                    R.drawable.favicon_alrotro,
                    cpt));
        }else if(cpt == CreditCardPaymentManager.CreditCardType.Sylavex_Payment) {
            tpes.add(new TPE(CreditCardPaymentManager.CreditCardType.Sylavex_Payment,
                    getString(R.string.sylavex_application),
                    "Application Sylavex",
                    R.drawable.ic_pm_sylavex,
                    cpt));
        }else if(cpt == CreditCardPaymentManager.CreditCardType.Smile_And_Payment) {
            tpes.add(new TPE(CreditCardPaymentManager.CreditCardType.Smile_And_Payment,
                    getString(R.string.smile_and_pay_application),
                    "Application Smile&Pay",
                    R.drawable.ic_pm_smileandpay,
                    cpt));
        }else {
            // With cpt set to Alrotro, only the Alrotro entry is added here and Viva Wallet is not
            // offered even if NFC works.
            if(NfcManager.isNFCAvailable(getActivity())) {
                tpes.add(new TPE(CreditCardPaymentManager.CreditCardType.VIVA_WALLET,
                        getResources().getString(R.string.viva_wallet),
                        getString(R.string.viva_wallet_description),
                        R.drawable.ic_vivawallet,
                        cpt));
            }
        }


        // The column count comes from GridSizeSettings, and the grid scrolls vertically.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), GridSizeSettings.getTPEColumns(getContext()));
        gridLayoutManager.setOrientation(RecyclerView.VERTICAL);
        tpeListView.setLayoutManager(gridLayoutManager);
        // The adapter receives this fragment along with the list it displays.
        tpeRecyclerAdapter = new TPERecyclerAdapter(this, this.tpes);
        tpeListView.setAdapter(tpeRecyclerAdapter);

        return layoutView;
    }
}
