package com.evvador.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.evvador.R;
import com.evvador.datas.account.MerchantAccount;
import com.evvador.dialogs.ProgressDialog;
import com.evvador.fragments.devices.EditCashRecyclerFragment;
import com.evvador.fragments.devices.EditGloryFragment;
import com.evvador.fragments.devices.EditPaymentTerminalFragment;
import com.evvador.fragments.devices.EditPrintersFragment;
import com.evvador.fragments.devices.EditRenvovexFragment;
import com.evvador.fragments.devices.EditScreenKitchen;
import com.evvador.fragments.devices.EditSolviTec;
import com.evvador.service.PrintService;
import com.evvador.utility.MyApplication;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.velrelin.CreditCardPaymentManager;

/**
 * Device setup (menu "Printers"): one tab each for the printers, the payment terminals, the cash
 * recycler that the account's option names (or the list of recyclers on offer) and, with the
 * kitchen display option, the kitchen screens. A printer change sets EDITED; leaving the screen
 * then reconnects the printers (and tells the multi-POS clients), the activity finishing once
 * they are ready.
 */
public class DeviceActivity extends MyAppCompatActivity {

    public static boolean EDITED = false;

    private static final int TAB_PRINTERS = 0;
    private static final int TAB_TERMINALS = 1;
    private static final int TAB_CASH_RECYCLER = 2;
    private static final int TAB_KITCHEN_SCREENS = 3;

    private EditPrintersFragment printersFragment;
    private ExtendedFloatingActionButton addButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device);
        setSupportActionBar(findViewById(R.id.toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.printers);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        addButton = findViewById(R.id.add_printer);
        addButton.setOnClickListener(v -> {
            if (!printersFragment.hasPrintersMax())
                printersFragment.openDialog(null, -1);
        });

        TabLayout tabs = findViewById(R.id.tabs);
        tabs.addTab(tabs.newTab().setText(R.string.printers).setTag(TAB_PRINTERS));
        tabs.addTab(tabs.newTab().setText(R.string.payment_terminals).setTag(TAB_TERMINALS));
        tabs.addTab(tabs.newTab().setText(R.string.cash_recycler).setTag(TAB_CASH_RECYCLER));
        if (MerchantAccount.Companion.getInstance().hasKitchenDisplayOption())
            tabs.addTab(tabs.newTab().setText(R.string.kitchen_screens).setTag(TAB_KITCHEN_SCREENS));
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showTab((int) tab.getTag());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        showTab(TAB_PRINTERS);
    }

    private void showTab(int tab) {
        Fragment fragment;
        switch (tab) {
            case TAB_TERMINALS:
                fragment = new EditPaymentTerminalFragment();
                break;
            case TAB_CASH_RECYCLER:
                fragment = getCashRecyclerFragment();
                break;
            case TAB_KITCHEN_SCREENS:
                fragment = new EditScreenKitchen();
                break;
            default:
                fragment = printersFragment = new EditPrintersFragment();
                break;
        }
        addButton.setVisibility(tab == TAB_PRINTERS ? View.VISIBLE : View.GONE);
        getSupportFragmentManager().beginTransaction().replace(R.id.device_container, fragment).commit();
    }

    /** The settings of the recycler that the account's option names, else the recyclers on offer. */
    private Fragment getCashRecyclerFragment() {
        MerchantAccount account = MerchantAccount.Companion.getInstance();
        if (account.hasOption("GLORY_RECYCLER_GESTION"))
            return new EditGloryFragment();
        if (account.hasOption("RENVOVEX_RECYCLER_GESTION"))
            return new EditRenvovexFragment();
        if (account.hasOption("SOLVITEC_RECYCLER_GESTION"))
            return new EditSolviTec();
        return new EditCashRecyclerFragment();
    }

    public EditPrintersFragment getPrintersFragment() {
        return printersFragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Back from the printer screen: the list shows what it saved.
        if (printersFragment != null)
            printersFragment.refreshList();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A payment app's sign-in started from the terminals tab (Smile&Pay: 989) answers here.
        CreditCardPaymentManager.getInstance().handleActivityResult(this, requestCode, resultCode, intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        PrintService printService = MyApplication.getInstance().getPrintService();
        if (EDITED && printService != null) {
            EDITED = false;
            if (MyApplication.getInstance().getMultiposServerService() != null)
                MyApplication.getInstance().getMultiposServerService().dispatch_printers_sync();
            ProgressDialog progressDialog = new ProgressDialog(this, getString(R.string.is_handling));
            progressDialog.setCancelable(false);
            progressDialog.show();
            // The service dismisses the dialog and finishes this activity once the printers are
            // connected again.
            printService.initialize(progressDialog);
        } else {
            super.onBackPressed();
        }
    }
}
