/*
 * Shows a form for creating or editing a stored printer profile and saves it through the
 * database's printer helper. onCreate loads an existing MyPrinter from the "ID" extra or builds a
 * new default one. init wires the widgets and lists, and setUp copies the profile into them.
 * Picking a connection mode then fills the address through an IP prompt, a Bluetooth picker, a USB
 * list or a fixed marker string. getDevice validates the form and writes it back into the same
 * device object; both saving and the test print go through it, and each spinner position is used
 * as an index into the list its adapter was built from.
 */
package com.evvador.activities;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evvador.R;
import com.evvador.adapter.SpinnerCustomAdapter;
import com.evvador.datas.LicenceManager;
import com.evvador.datas.MyPrinter;
import com.evvador.datas.NoteDetailPrepare;
import com.evvador.datas.Rubric;
import com.evvador.datas.account.MerchantAccount;
import com.evvador.dialogs.AlertView;
import com.evvador.dialogs.BluetoothDeviceDialog;
import com.evvador.dialogs.LicenceRestrictedDialog;
import com.evvador.dialogs.ListDialog;
import com.evvador.dialogs.MyAlertDialog;
import com.evvador.dialogs.PromptDialog;
import com.evvador.printing.DevicePrinter;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;
import com.evvador.utility.MyUSBManager;
import com.branono.devicerecognizer.POSDevices;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * On this activity the user can register a new printer by selecting the new Device model, the connection mode ...
 */
public class NewPrinterActivity extends MyAppCompatActivity {
    protected static String TAG = "PrinterDialog";
    /**
     * Starting width for a new printer. getDevice later replaces it with the typed value or a
     * terminal-specific one.
     */
    public static final int DEFAULT_WIDTH = 80;

    private TabLayout indicator;
    /**
     * Containers for the two tabs; showTab makes exactly one of them visible.
     */
    private ViewGroup position0, position1;
    /**
     * Profile being edited. getDevice writes the form into this same instance and returns it, so
     * even a test print updates it in memory.
     */
    public MyPrinter device;
    private EditText denomination, ticketWidthEditText;
    private Spinner connectionSpinner, modelSpinner, backupSpinner;
    private CheckBox ticketCheckBox, orderCheckBox, barcodeCheckBox, prepareCheckBox, selectAll, buzzerCheckbox, reclamDetailCheckbox;
    private RecyclerView listView;
    private RecyclerAdapter recyclerAdapter;
    private Activity ctx;
    private Spinner baudrateSpinner;
    /**
     * Baud rate strings from a resource array. baudrateSpinner positions index this array, and
     * setUp and getDevice parse each entry with Integer.parseInt.
     */
    private String[] baudrates;
    private TextView addressTextView;
    private LinearLayout rubricsLayout;
    /**
     * Rubrics loaded once in init. The row adapter edits their checked and checkedType flags in
     * place, and getDevice reads them back.
     */
    private List<Rubric> rubrics;
    private ImageView help;
    /**
     * Rebuilt by initModels on each connection selection. modelSpinner positions index this list
     * directly.
     */
    private ArrayList<DevicePrinter.DeviceModel> models;
    /**
     * Built once by initConnections. connectionSpinner positions index it directly, so getDevice
     * and onConnectionSelected depend on it matching the adapter.
     */
    private ArrayList<DevicePrinter.ConnectionMode> connections;
    private BluetoothAdapter mBluetoothAdapter;
    private MyUSBManager usbManager;
    /**
     * Backup choices: a placeholder with id 0 at index 0, then every other stored printer.
     */
    private ArrayAdapter<MyPrinter> backupAdapter;
    /**
     * Lets onConnectionSelected skip the first spinner callback, which fires after setUp attaches
     * the listener.
     */
    private boolean firstFire = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_printer);
        setSupportActionBar(findViewById(R.id.toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.printer));
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
        }
        ctx = this;
        usbManager = new MyUSBManager(ctx);
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        ((ExtendedFloatingActionButton) findViewById(R.id.valid_btn)).setOnClickListener(v -> onValid());

        denomination = (EditText) findViewById(R.id.denomination);
        listView = (RecyclerView) findViewById(R.id.rubricsList);
        connectionSpinner = (Spinner) findViewById(R.id.connectionSpinner);
        modelSpinner = (Spinner) findViewById(R.id.modelSpinner);
        baudrateSpinner = (Spinner) findViewById(R.id.baudrateSpinner);
        ticketWidthEditText = (EditText) findViewById(R.id.ticketWidthEditText);
        ticketCheckBox = (CheckBox) findViewById(R.id.ticketCheckBox);
        barcodeCheckBox = (CheckBox) findViewById(R.id.barcodeCheckBox);
        orderCheckBox = (CheckBox) findViewById(R.id.orderCheckBox);
        position0 = (ViewGroup) findViewById(R.id.position0);
        position1 = (ViewGroup) findViewById(R.id.position1);
        prepareCheckBox = (CheckBox) findViewById(R.id.prepareCheckBox);
        selectAll = (CheckBox) findViewById(R.id.selectAll);
        addressTextView = (TextView) findViewById(R.id.addressPrinterTextView);
        rubricsLayout = (LinearLayout) findViewById(R.id.rubricsLayout);
        buzzerCheckbox = (CheckBox) findViewById(R.id.buzzerCheckbox);
        reclamDetailCheckbox = (CheckBox) findViewById(R.id.reclamDetailCheckbox);
        backupSpinner = (Spinner) findViewById(R.id.backupSpinner);
        help = (ImageView) findViewById(R.id.helpButton);
        // getLong returns 0 when the key is absent. So a missing extra, and any value of 0 or
        // below, both open the form for a new printer.
        long idUpdate = 0;
        Bundle ex = getIntent().getExtras();
        if (ex != null) {
            idUpdate = ex.getLong("ID");
        }
        if (idUpdate <= 0) {
            ArrayList<MyPrinter> array = MyApplication.getInstance().getDatabase().printerHelper.get(false);
            // The default name numbers the new printer after those already stored. With two saved
            // printers, it gets the printer label followed by 3.
            this.device = new MyPrinter(0,
                    getString(R.string.printer) + " " + (array.size() + 1),
                    null,
                    new ArrayList<>(),
                    new ArrayList<>(),
                    new ArrayList<>(),
                    "",
                    DEFAULT_WIDTH,
                    19200,
                    true, false);
        } else {
            this.device = MyApplication.getInstance().getDatabase().printerHelper.getByID(idUpdate);
        }
        // finish() does not stop this method, so it returns here; with a null device init() would
        // fail on device.id.
        if (device == null) {
            finish();
            return;
        }
        // init reads device.id, idBackup and idLog, so it must run only after device is known to
        // be non-null.
        init();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

    }

    protected void init() {
        help.setOnClickListener(view -> new MyAlertDialog(ctx.getResources().getString(R.string.help), ctx.getString(R.string.help_device_printer), ctx, true, null).show());
        // setUp overwrites this from the device's types, so it only matters until setUp runs.
        ticketCheckBox.setChecked(true);
        backupAdapter = new ArrayAdapter<MyPrinter>(ctx, android.R.layout.simple_spinner_dropdown_item, new ArrayList<>());

        ArrayList<MyPrinter> array = MyApplication.getInstance().getDatabase().printerHelper.get(false);
        // Placeholder entry with id 0. A device with no backup matches it, and choosing it stores
        // 0 as idBackup in getDevice.
        backupAdapter.add(new MyPrinter(0, ctx.getString(R.string.select_printer), "", null, null, null, "", 62, 19200, true, false));
        for (MyPrinter p : array) {
            // Leaves out the printer being edited, so it cannot be picked as its own backup.
            if (p.id != device.id) backupAdapter.add(p);
        }
        Debug.d(TAG, "device.idBackup = " + device.idBackup);
        // Finds the adapter position whose id equals device.idBackup, staying at 0 when none
        // matches. Example: stored ids 3, 5 and 7 while editing 5 gives [placeholder, 3, 7], and
        // an idBackup of 7 selects index 2.
        int selectedIndex = 0;
        for (int i = 0; i < backupAdapter.getCount(); i++) {
            if (device.idBackup == backupAdapter.getItem(i).id) {
                selectedIndex = i;
            }
        }
        backupSpinner.setAdapter(backupAdapter);
        backupSpinner.setSelection(selectedIndex);
        //si l'imprimante est sécurisée super admin, on bloque les modification sur ce profil
        if (MyPrinter.isSuperAdminSecured(device.idLog)) {
            // Only the connection-related fields are locked. The name, the type checkboxes and the
            // rubrics stay editable.
            baudrateSpinner.setEnabled(false);
            backupSpinner.setEnabled(false);
            modelSpinner.setEnabled(false);
            connectionSpinner.setEnabled(false);
            ticketWidthEditText.setEnabled(false);
        }
        rubrics = MyApplication.getInstance().getDatabase().rubricHelper.getAll(0);

        recyclerAdapter = new RecyclerAdapter(ctx);

        LinearLayoutManager layoutManager = new LinearLayoutManager(ctx);
        listView.setLayoutManager(layoutManager);

        DividerItemDecoration mDividerItemDecoration = new DividerItemDecoration(
                listView.getContext(),
                layoutManager.getOrientation()
        );
        listView.addItemDecoration(mDividerItemDecoration);
        listView.setAdapter(recyclerAdapter);
        // The order checkbox is hidden unless one of three merchant options is present. Hiding it
        // does not uncheck it, and getDevice still reads its state.
        orderCheckBox.setVisibility(View.GONE);
        if (MerchantAccount.Companion.getInstance().hasOption("ONLINE_ORDER_GESTION")
                || MerchantAccount.Companion.getInstance().hasOption("DELIVERECT_GESTION")
                || MerchantAccount.Companion.getInstance().hasOption("ORDER_GESTION")) {
            orderCheckBox.setVisibility(View.VISIBLE);
        }

        //tabs
        indicator = (TabLayout) findViewById(R.id.indicator);
        indicator.addTab(indicator.newTab().setText(R.string.general));
        indicator.addTab(indicator.newTab().setText(R.string.preparation_ticket));
        indicator.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showTab(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // Width is entered through a prompt dialog rather than typed directly. The dialog starts
        // from the current text and writes the accepted input back.
        ticketWidthEditText.setOnClickListener(v -> {
            new PromptDialog(ctx, R.string.width_printer, ticketWidthEditText.getText().toString(), 2, 0) {
                @Override
                public boolean onOkClicked(String input, boolean delete) {
                    ticketWidthEditText.setText(input);
                    return true;
                }

            }.show();
        });
        // Checkbox pour les imprimantes de préparations
        prepareCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // The listener is attached before setUp, so this licence check also runs when setUp
            // checks the box for a loaded printer. Without the licence, the box is forced off and
            // the rubric list stays hidden.
            if (!LicenceManager.hasPrepareManagement(ctx)) {
                prepareCheckBox.setChecked(false);
                new LicenceRestrictedDialog(ctx, R.string.restricted_preparation).show();
                return;
            }
            if (isChecked) {
                rubricsLayout.setVisibility(View.VISIBLE);
            } else {
                rubricsLayout.setVisibility(View.GONE);
            }
        });
        //Cocher/décocher toutes les rubriques
        selectAll.setOnCheckedChangeListener((compoundButton, b) -> {
            // Only the checked flag is changed; each rubric keeps its checkedType.
            // notifyDataSetChanged then rebinds the rows so the checkboxes show the new flags.
            for (int i = 0; i < rubrics.size(); i++) {
                rubrics.get(i).checked = b;
            }
            recyclerAdapter.notifyDataSetChanged();
        });
        // Must run before the connections adapter is built below and before setUp looks up the
        // saved connection in the same list.
        initConnections();
        baudrates = ctx.getResources().getStringArray(R.array.BaudRate);
        ArrayAdapter<String> baudratesAdapter = new ArrayAdapter<String>(ctx, android.R.layout.simple_list_item_activated_1, baudrates);
        baudratesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        baudrateSpinner.setAdapter(baudratesAdapter);
        //liste des types de connexion
        ArrayAdapter<DevicePrinter.ConnectionMode> connectionsAdapter = new ArrayAdapter<DevicePrinter.ConnectionMode>(ctx, android.R.layout.simple_list_item_activated_1, connections);
        connectionsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        connectionSpinner.setAdapter(connectionsAdapter);
        // setUp needs the connection and baud rate adapters already attached, because it selects
        // positions in them. showTab(0) opens on the general tab.
        setUp();
        showTab(0);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        createResponsiveOptionsMenu(menu, R.menu.activity_new_printer);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {    //bouton retour du haut
            onBackPressed();
        } else if (item.getItemId() == R.id.menu_print) {
            // Sends a test print using the current form values, without saving them.
            launchTest();
        }
        return true;
    }

    /**
     * Reports whether the profile clashes with another stored printer (a different id) that has
     * the same name, or whether both use the mPOP model. Example: a stored printer id 4 named
     * "Bar" blocks a new printer named "Bar". Editing printer 4 itself skips that entry.
     */
    private boolean isset(MyPrinter newPrinter) {
        ArrayList<MyPrinter> array = MyApplication.getInstance().getDatabase().printerHelper.get(false);
        Debug.d(TAG, "isset() is called / " + newPrinter.name);
        if (array != null) {
            for (int i = 0; i < array.size(); i++) {
                Debug.d(TAG, "for " + array.get(i).name);
                if (array.get(i).id != newPrinter.id) {
                    if (array.get(i).name.equals(newPrinter.name)) {
                        return true;
                    } else if (array.get(i).getModel().equals(DevicePrinter.DeviceModel.Star_MPOP.toString())
                            && newPrinter.getModel().equals(DevicePrinter.DeviceModel.Star_MPOP.toString())) {
                        //Il est possible d'avoir qu'une seule imprimante en mPOP
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Rejects clashes found by isset with an error. Otherwise it returns the result of the
     * helper's insert, showing a toast on success.
     */
    public boolean addPrinter(MyPrinter printer) {
        if (isset(printer)) {
            AlertView.showError(R.string.error_exist_printer, ctx);
            return false;
        } else if (MyApplication.getInstance().getDatabase().printerHelper.insert(printer)) {
            Toast.makeText(ctx.getApplicationContext(), R.string.saved_configuration, Toast.LENGTH_SHORT).show();
            return true;
        }
        return false;
    }

    /**
     * getDevice has already shown an error dialog when it returns null. The screen closes only
     * when the save succeeds.
     */
    public void onValid() {
        MyPrinter myPrinter = getDevice();
        if (myPrinter != null) {
            if (addPrinter(myPrinter))
                finish();
        }
    }

    private void showTab(int position) {
        position0.setVisibility(View.GONE);
        position1.setVisibility(View.GONE);
        if (position == 1) {
            position1.setVisibility(View.VISIBLE);
        } else {
            position0.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Needs the app print service; without it the user is asked to retry. getDevice validates and
     * fills the device first, so an invalid form shows its error and prints nothing.
     */
    private void launchTest() {
        if (MyApplication.getInstance().getPrintService() == null) {
            Toast.makeText(ctx, R.string.error_retry, Toast.LENGTH_SHORT).show();
            return;
        }
        MyPrinter testPrinter = getDevice();
        if (testPrinter != null) {
            // Reuses a printer the service already holds with the same address, so the test goes
            // through its existing connection instead of opening a second one.
            for (DevicePrinter devicePrinter : MyApplication.getInstance().getPrintService().getPrinters()) {
                if (devicePrinter.device.address.equals(testPrinter.address)) {
                    MyApplication.getInstance().getPrintService().printTest(devicePrinter);
                    return;
                }
            }
            // Otherwise it builds a temporary printer with stayConnect set to false for this one
            // test.
            DevicePrinter printer = new DevicePrinter(ctx, testPrinter, null);
            printer.stayConnect = false;
            MyApplication.getInstance().getPrintService().printTest(printer);
        } else Toast.makeText(ctx.getApplicationContext(), "Configuration incorrecte", Toast.LENGTH_SHORT).show();

    }

    /**
     * Rebuilds the model list and adapter. It then selects the entry whose toString equals the
     * stored model string, or leaves position 0 if none matches.
     */
    private void initModels() {
        this.models = new ArrayList<>();

        models.add(DevicePrinter.DeviceModel.Default_ESCPOS);
        models.add(DevicePrinter.DeviceModel.Star);
        models.add(DevicePrinter.DeviceModel.Star_MPOP);
        models.add(DevicePrinter.DeviceModel.Citizen_Label);
        ArrayAdapter<DevicePrinter.DeviceModel> modelAdapter = new ArrayAdapter<DevicePrinter.DeviceModel>(ctx, android.R.layout.simple_list_item_activated_1, models);
        modelAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        modelSpinner.setAdapter(modelAdapter);

        if (device.getModel() != null) {
            for (int i = 0; i < models.size(); i++) {
                if (device.getModel().equals(models.get(i).toString())) {
                    modelSpinner.setSelection(i);
                }
            }
        }
    }

    private void initConnections() {
        this.connections = new ArrayList<>();
        // Placeholder at index 0, which getDevice rejects with an error.
        connections.add(DevicePrinter.ConnectionMode.Select_Connection);
        // Built-in printer modes are offered only on terminals that the device recognizer reports.
        // Wi-Fi/Ethernet and Bluetooth are always listed.
        if (POSDevices.INSTANCE.isSolralio()) {
            connections.add(DevicePrinter.ConnectionMode.Wintec_Printer);
        }

            connections.add(DevicePrinter.ConnectionMode.WiFi_Ethernet);
            connections.add(DevicePrinter.ConnectionMode.Bluetooth);
        // USB is listed only when the system reports the USB host feature.
        if (ctx.getPackageManager().hasSystemFeature(PackageManager.FEATURE_USB_HOST)) {
            connections.add(DevicePrinter.ConnectionMode.USB_Host);
        }
        if (POSDevices.INSTANCE.isSunmiPocket() || POSDevices.INSTANCE.isSunmiT1() || POSDevices.INSTANCE.isSunmiS2() || POSDevices.INSTANCE.isSunmiT2() || POSDevices.INSTANCE.isSunmiT1Mini() || POSDevices.INSTANCE.isSunmiD2Mini()) {
            connections.add(DevicePrinter.ConnectionMode.SUNMI_Printer);
        }
        if (POSDevices.INSTANCE.isPaxE() || POSDevices.INSTANCE.isPaxA920()) {
            connections.add(DevicePrinter.ConnectionMode.Pax);
        }
        if (POSDevices.INSTANCE.isCiontekCS20()) {
            connections.add(DevicePrinter.ConnectionMode.CiontekCS20);
        }
        if (POSDevices.INSTANCE.isNexGoDevice()) {
            connections.add(DevicePrinter.ConnectionMode.Alrotro_Printer);
        }
        if (POSDevices.INSTANCE.isAxiumDX8000()) {
            connections.add(DevicePrinter.ConnectionMode.Ingenico_Axium);
        }
        if (POSDevices.INSTANCE.isImin()) {
            connections.add(DevicePrinter.ConnectionMode.Imin_Printer);
        }
    }

    /**
     * The names and addresses lists in the USB manager are parallel. The tapped index i picks the
     * address shown in the address field.
     */
    private void promptUSB() {
        ListDialog dialog = new ListDialog(ctx);
        String[] arr = new String[usbManager.arrayListNames.size()];
        dialog.setItems(usbManager.arrayListNames.toArray(arr), (dialogInterface, i) -> addressTextView.setText(usbManager.arrayListAddresses.get(i)));
        dialog.show();
    }

    /**
     * Copies the stored profile into the widgets; it must run after the adapters are set. The
     * connection listener is attached last, so the selections made here cannot open any prompt.
     */
    private void setUp() {
        ticketWidthEditText.setText(String.valueOf(device.width));
        addressTextView.setText(device.address);
        denomination.setText(device.name);
        orderCheckBox.setChecked(device.isType(DevicePrinter.DeviceType.Order));
        ticketCheckBox.setChecked(device.isType(DevicePrinter.DeviceType.Ticket));
        barcodeCheckBox.setChecked(device.isType(DevicePrinter.DeviceType.Barcode));
        buzzerCheckbox.setChecked(device.isBuzzer());
        reclamDetailCheckbox.setChecked(device.isReclamLight());
        prepareCheckBox.setChecked(device.isType(DevicePrinter.DeviceType.Prepare));
        if (prepareCheckBox.isChecked()) {
            rubricsLayout.setVisibility(View.VISIBLE);
        } else {
            rubricsLayout.setVisibility(View.GONE);
        }
        // Selects the mode whose toString equals the stored connection string. With no match, the
        // spinner stays on the placeholder.
        if (device.connection != null) {
            for (int i = 0; i < connections.size(); i++) {
                if (device.connection.equals(connections.get(i).toString())) {
                    connectionSpinner.setSelection(i);
                }
            }
        }
        for (int i = 0; i < baudrates.length; i++) {
            // A stored baud rate missing from the resource array leaves the spinner at its first
            // entry.
            if (device.baudrate == Integer.parseInt(baudrates[i])) {
                baudrateSpinner.setSelection(i);
            }
        }
        // Marks each rubric whose id is in device.rubrics as reclaim, or in rubricsToInforme as
        // information. This only happens when device.rubrics holds at least one id.
        if (device.rubrics.size() > 0) {
            for (int i = 0; i < rubrics.size(); i++) {
                if (device.rubrics.contains(rubrics.get(i).getId())) {
                    rubrics.get(i).checked = true;
                    rubrics.get(i).checkedType = NoteDetailPrepare.TYPE_RECLAM;
                } else if (device.rubricsToInforme != null && device.rubricsToInforme.contains(rubrics.get(i).getId())) {
                    rubrics.get(i).checked = true;
                    rubrics.get(i).checkedType = NoteDetailPrepare.TYPE_INFORMATION;
                }
            }
        }
        connectionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                onConnectionSelected();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                onConnectionSelected();
            }
        });
    }

    /**
     * Every callback rebuilds the model list and reselects the stored model, even the skipped
     * first one.
     */
    private void onConnectionSelected() {
        initModels();
        //le premier appel vient de l'initialisation du spinner : on n'ouvre aucune saisie
        if(firstFire) {
            firstFire = false;
            return;
        }
        if (connections.get(connectionSpinner.getSelectedItemPosition()).equals(DevicePrinter.ConnectionMode.WiFi_Ethernet)) {
            new PromptDialog(ctx, R.string.device_ip_address, device.address, 1, 0) {
                @Override
                public boolean onOkClicked(String input, boolean delete) {
                    addressTextView.setText(input);
                    return true;
                }
            }.show();
        } else if (connections.get(connectionSpinner.getSelectedItemPosition()).equals(DevicePrinter.ConnectionMode.Bluetooth)) {
            // When Bluetooth is off, the code only asks the system to enable it (request code 2).
            // The device picker is not opened in that pass.
            if (mBluetoothAdapter != null && !mBluetoothAdapter.isEnabled()) {
                Intent enableBT = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                ctx.startActivityForResult(enableBT, 2);
            } else {
                // From Android 12, listing paired devices needs the BLUETOOTH_CONNECT runtime
                // permission. It is requested with code 669 when missing.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    if (ContextCompat.checkSelfPermission(ctx, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED) {
                        openBluetoothPopup();
                    } else {
                        ActivityCompat.requestPermissions(ctx, new String[]{Manifest.permission.BLUETOOTH_CONNECT}, 669);
                    }
                } else {
                    openBluetoothPopup();
                }
            }
        } else if (connections.get(connectionSpinner.getSelectedItemPosition()).equals(DevicePrinter.ConnectionMode.SUNMI_Printer)) {
            // Built-in printers need no real address. A fixed marker string is written so that
            // getDevice's non-empty address check passes.
            addressTextView.setText("SUNMI_Printer");
        } else if (connections.get(connectionSpinner.getSelectedItemPosition()).equals(DevicePrinter.ConnectionMode.Imin_Printer)) {
            addressTextView.setText("IMIN");
        } else if (connections.get(connectionSpinner.getSelectedItemPosition()).equals(DevicePrinter.ConnectionMode.Wintec_Printer)) {
            addressTextView.setText("Wintec");
        } else if (connections.get(connectionSpinner.getSelectedItemPosition()).equals(DevicePrinter.ConnectionMode.Pax)) {
            addressTextView.setText("Pax");
        } else if (connections.get(connectionSpinner.getSelectedItemPosition()).equals(DevicePrinter.ConnectionMode.CiontekCS20)) {
            addressTextView.setText("CiontekCS20");
        } else if (connections.get(connectionSpinner.getSelectedItemPosition()).equals(DevicePrinter.ConnectionMode.Alrotro_Printer)) {
            addressTextView.setText("Alrotro_Printer");
        } else if (connections.get(connectionSpinner.getSelectedItemPosition()).equals(DevicePrinter.ConnectionMode.Ingenico_Axium)) {
            addressTextView.setText("Ingenico_Axium");
        } else if (connections.get(connectionSpinner.getSelectedItemPosition()).equals(DevicePrinter.ConnectionMode.USB_Host)) {
            // Only USB opens a list. Select_Connection and any other mode leave the address field
            // unchanged.
            promptUSB();
        }
    }

    /**
     * The picker writes the chosen device's hardware address into the address field.
     */
    private void openBluetoothPopup() {
        new BluetoothDeviceDialog(ctx) {
            @Override
            public void onValid(BluetoothDevice bluetoothDevice) {
                addressTextView.setText(bluetoothDevice.getAddress());
            }
        }.show();
    }

    /** The typed width, or null when it is not a number. */
    private Integer typedWidth() {
        // Used only by the width branches of getDevice that take the typed value. A null result
        // makes getDevice return null.
        try {
            return Integer.parseInt(ticketWidthEditText.getText().toString());
        } catch (NumberFormatException e) {
            Debug.e(TAG, "NumberFormatException width : " + e.getMessage());
            return null;
        }
    }

    /**
     * Returns the same device instance filled from the form, or null on the first failed check.
     * Checks run in this order: name, address, connection mode, baud rate, model, width.
     */
    public MyPrinter getDevice() {
        // The type and rubric lists are cleared first so they are rebuilt from the form. This
        // happens even when a later check fails.
        device.types.clear();
        device.rubrics.clear();
        if (device.rubricsToInforme != null) {
            device.rubricsToInforme.clear();
        }
        // A name of only spaces is rejected, but a valid name is stored untrimmed. The address, by
        // contrast, is stored trimmed.
        if (denomination.getText().toString().trim().isEmpty()) {
            new MyAlertDialog(R.string.error, "Dénomination de l'imprimante incorrecte", ctx, null).show();
            return null;
        }
        if (addressTextView.getText().toString().trim().isEmpty()) {
            new MyAlertDialog(R.string.error, "Adresse de l'imprimante incorrecte", ctx, null).show();
            return null;
        }
        DevicePrinter.ConnectionMode connectionMode;
        try {
            // An empty spinner reports position -1. Both ArrayList.get and the array access below
            // then throw IndexOutOfBoundsException, which these catches turn into a null result.
            connectionMode = connections.get(connectionSpinner.getSelectedItemPosition());
        } catch (IndexOutOfBoundsException e) {
            Debug.e(TAG, "IndexOutOfBoundsException connection : " + e.getMessage());
            return null;
        }
        if (connectionMode.equals(DevicePrinter.ConnectionMode.Select_Connection)) {
            new MyAlertDialog(R.string.error, "Sélectionnez le type de connexion", ctx, null).show();
            return null;
        }
        device.name = denomination.getText().toString();
        device.connection = connectionMode.toString();
        device.address = addressTextView.getText().toString().trim();
        // The placeholder at index 0 stores 0, meaning no backup printer.
        device.idBackup = backupAdapter.getItem(backupSpinner.getSelectedItemPosition()).id;
        try {
            device.baudrate = Integer.parseInt(baudrates[baudrateSpinner.getSelectedItemPosition()]);
        } catch (IndexOutOfBoundsException e) {
            Debug.e(TAG, "IndexOutOfBoundsException baudrate : " + e.getMessage());
            return null;
        }
        try {
            device.model = models.get(modelSpinner.getSelectedItemPosition()).toString();
        } catch (IndexOutOfBoundsException e) {
            Debug.e(TAG, "IndexOutOfBoundsException model : " + e.getMessage());
            return null;
        }


        // Verify if we select some custom "width" by device
        if (device.connection.equals(DevicePrinter.ConnectionMode.Pax.toString())) {
            if (POSDevices.INSTANCE.isPaxE600()) {
                device.width = 62;
            } else if (POSDevices.INSTANCE.isPaxE700()) {
                device.width = 90;
            } else if (POSDevices.INSTANCE.isPaxE800()) {
                device.width = 70;
            }
        } else if (device.connection.equals(DevicePrinter.ConnectionMode.Imin_Printer.toString())) {
            if (POSDevices.INSTANCE.isIminM2PRO()) {
                device.width = 65;
            } else if (POSDevices.INSTANCE.isIminD1PRO()) {
                device.width = 65;
            } else if (POSDevices.INSTANCE.isIminD4()) {
                device.width = 97;
            }
        } else if (device.connection.equals(DevicePrinter.ConnectionMode.SUNMI_Printer.toString()) && POSDevices.INSTANCE.isSunmiV1Pocket()) {
            device.width = 62;
        } else if (device.connection.equals(DevicePrinter.ConnectionMode.SUNMI_Printer.toString()) && POSDevices.INSTANCE.isSunmiV2Pocket()) {
            device.width = 65;
        } else if (device.connection.equals(DevicePrinter.ConnectionMode.SUNMI_Printer.toString()) && POSDevices.INSTANCE.isSunmiD2Mini()) {
            device.width = 65;
        } else if (device.connection.equals(DevicePrinter.ConnectionMode.SUNMI_Printer.toString()) && POSDevices.INSTANCE.isSunmiT2Mini()) {
            // This terminal alone among the built-in printer cases takes the width from the field.
            Integer width = typedWidth();
            if (width == null) return null;
            device.width = width;
        } else if (device.connection.equals(DevicePrinter.ConnectionMode.SUNMI_Printer.toString()) && (POSDevices.INSTANCE.isSunmiS2() || POSDevices.INSTANCE.isSunmiT2() || POSDevices.INSTANCE.isSunmiT1() || POSDevices.INSTANCE.isSunmiT1Mini())) {
            device.width = 90;
        } else  if (device.connection.equals(DevicePrinter.ConnectionMode.CiontekCS20.toString())) {
            device.width = 65;
        } else {
            // Every other connection uses the typed width. Text such as "8O" fails parsing and
            // cancels the whole result.
            Integer width = typedWidth();
            if (width == null) return null;
            device.width = width;
        }

        // These two flags are always copied from their checkboxes, whatever the types.
        device.setBuzzer(buzzerCheckbox.isChecked());
        device.setReclamLight(reclamDetailCheckbox.isChecked());
        if (ticketCheckBox.isChecked()) {
            device.types.add(DevicePrinter.DeviceType.Ticket.toString());
        }
        if (barcodeCheckBox.isChecked()) {
            device.types.add(DevicePrinter.DeviceType.Barcode.toString());
        }
        if (orderCheckBox.isChecked()) {
            device.types.add(DevicePrinter.DeviceType.Order.toString());
        }
        // Rubrics are saved only for preparation printers. Each checked rubric goes to the reclaim
        // or information list according to its checkedType; other values are dropped.
        if (prepareCheckBox.isChecked()) {
            device.types.add(DevicePrinter.DeviceType.Prepare.toString());
            for (int i = 0; i < rubrics.size(); i++) {
                if (rubrics.get(i).checked) {
                    if (rubrics.get(i).checkedType == NoteDetailPrepare.TYPE_RECLAM) {
                        device.rubrics.add(rubrics.get(i).getId());
                    } else if (rubrics.get(i).checkedType == NoteDetailPrepare.TYPE_INFORMATION) {
                        device.rubricsToInforme.add(rubrics.get(i).getId());
                    }
                }
            }
        }

        return device;
    }

    /**
     * Rows read and write the outer rubrics list directly, so a checkbox change is seen by
     * getDevice without any copy.
     */
    class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.ViewHolder> {
        private final Context context;

        private RecyclerAdapter(Context context) {
            this.context = context;
        }

        @Override
        public RecyclerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            //LayoutInflater est utilisé pour convertir le XML en son équivalent View
            View contactView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.adapter_printer_rubric, parent, false);
            return new ViewHolder(contactView, this.context);
        }

        @Override
        public int getItemCount() {
            return rubrics.size();
        }

        @Override
        public void onBindViewHolder(RecyclerAdapter.ViewHolder viewHolder, int position) {
            final Rubric rubric = rubrics.get(position);
            viewHolder.name.setText(rubric.getName());
            viewHolder.checkBox.setVisibility(View.VISIBLE);
            // The old listener is removed before setChecked. Otherwise a recycled row would write
            // this rubric's state into the rubric it showed before.
            viewHolder.checkBox.setOnCheckedChangeListener(null);
            viewHolder.checkBox.setChecked(rubric.checked);
            viewHolder.checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                rubric.checked = isChecked;
            });
            viewHolder.itemView.setOnClickListener(v -> {
                // Tapping anywhere on the row toggles the checkbox, and its listener then updates
                // the rubric.
                viewHolder.checkBox.setChecked(!viewHolder.checkBox.isChecked());
            });
            // The spinner position is used directly as checkedType. The order of items in
            // ViewHolder must therefore line up with TYPE_INFORMATION and TYPE_RECLAM as compared
            // in setUp and getDevice.
            viewHolder.spinner.setSelection(rubric.checkedType);
            viewHolder.spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    rubric.checkedType = position;
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            viewHolder.itemView.setTag(rubric);
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            View itemView;
            TextView name;
            Spinner spinner;
            CheckBox checkBox;

            ViewHolder(View itemView, Context context) {
                super(itemView);
                this.itemView = itemView;
                name = (TextView) itemView.findViewById(R.id.name);
                spinner = (Spinner) itemView.findViewById(R.id.spinner);
                checkBox = (CheckBox) itemView.findViewById(R.id.checkBox);
                // Information is item 0 and reclaim/announcement is item 1. That order is what
                // onBindViewHolder stores as checkedType.
                ArrayList<SpinnerCustomAdapter.Item> items = new ArrayList<>();
                items.add(new SpinnerCustomAdapter.Item(context.getString(R.string.information), R.string.fa_icon_information));
                items.add(new SpinnerCustomAdapter.Item(context.getString(R.string.reclam) + "/" + context.getString(R.string.reclam_annonce), R.string.fa_paper_plane));
                SpinnerCustomAdapter adapter = new SpinnerCustomAdapter(ctx, items);
                spinner.setAdapter(adapter);
            }
        }
    }
}
