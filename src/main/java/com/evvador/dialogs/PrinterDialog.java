/*
 * Edits one MyPrinter record through a two-tab form, a general tab and a preparation tab, and
 * writes the result back into that same object. The constructor finds the widgets and builds the
 * connection list. setUp then copies the device's stored values into the widgets. Last, it hooks
 * the connection spinner to onConnectionSelected, which rebuilds the model list and prompts for an
 * address. getDevice checks the form and writes it into device. It is used both by launchTest,
 * wired to the negative button, and by subclasses through the abstract onValid, wired to the
 * positive button. The rubrics list is shared state: setUp, the select-all box and each
 * RecyclerAdapter row write its checked and checkedType fields, and getDevice reads them.
 */
package com.evvador.dialogs;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evvador.R;
import com.evvador.activities.DeviceActivity;
import com.evvador.adapter.SpinnerCustomAdapter;
import com.evvador.datas.LicenceManager;
import com.evvador.datas.MyPrinter;
import com.evvador.datas.NoteDetailPrepare;
import com.evvador.datas.Rubric;
import com.evvador.printing.DevicePrinter;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;
import com.evvador.utility.MyUSBManager;
import com.branono.devicerecognizer.POSDevices;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses decide what the positive button does by implementing onValid. getDevice is public so
 * they can fetch the edited printer from the form.
 */
public abstract class PrinterDialog extends MyDialog {
    protected static String TAG = "PrinterDialog";
    /**
     * Fixed width given by getDevice to SUNMI printers on the S2, T2, T1 and T1 Mini; the typed
     * width is ignored for these.
     */
    public static final int DEFAULT_WIDTH = 80;
    /**
     * Loaded once from the database with getAll(0). Each Rubric's checked and checkedType fields
     * act as the form state for the preparation tab.
     */
    private final List<Rubric> rubrics;
    private final Spinner spinnerMode;
    private final Spinner modelSpinner;
    private final RecyclerAdapter recyclerAdapter;
    private final TabLayout indicator;
    private final EditText printerwidth;
    private final ScrollView position0;
    private final ViewGroup position1;
    private final BluetoothAdapter mBluetoothAdapter;
    private final TextView ip;
    /**
     * getDevice writes into and returns this same instance, so callers that hold it see every
     * edit.
     */
    public MyPrinter device;
    private final EditText editName;
    private final Activity ctx;
    private final Spinner spinnerBaudRate;
    private final String[] baudrates;
    private final CheckBox order;
    private final CheckBox prepare;
    private final CheckBox ticket;
    private final CheckBox cbAutoAll;
    private final LinearLayout rubrics_layout;
    private final CheckBox check_buzzer;
    private final ImageView help;
    private final MyUSBManager usbManager;
    /**
     * Rebuilt on every connection selection; index i matches modelSpinner position i, and
     * getDevice relies on that.
     */
    private ArrayList<DevicePrinter.DeviceModel> models;
    /**
     * Built once in the constructor; index i matches spinnerMode position i, which setUp,
     * onConnectionSelected and getDevice all rely on.
     */
    private ArrayList<DevicePrinter.ConnectionMode> connections;

    protected PrinterDialog(DeviceActivity ctx, MyPrinter device) {
        // The inflated layout supplies every widget looked up below, and the three string ids
        // label the dialog's buttons.
        super(ctx, View.inflate(ctx, R.layout.dialog_prepare_choose, null), R.string.add, R.string.test, R.string.cancel);
        setTitle(R.string.printer);
        this.ctx = ctx;
        this.device = device;
        usbManager = new MyUSBManager(ctx);
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        editName = (EditText) getView().findViewById(R.id.denomination);
        final RecyclerView rv = (RecyclerView) getView().findViewById(R.id.rubricsList);
        spinnerMode = (Spinner) getView().findViewById(R.id.connectionSpinner);
        modelSpinner = (Spinner) getView().findViewById(R.id.modelSpinner);
        spinnerBaudRate = (Spinner) getView().findViewById(R.id.baudrateSpinner);
        printerwidth = (EditText) getView().findViewById(R.id.ticketWidthEditText);
        ticket = (CheckBox) getView().findViewById(R.id.ticketCheckBox);
        order = (CheckBox) getView().findViewById(R.id.orderCheckBox);
        position0 = (ScrollView) getView().findViewById(R.id.position0);
        position1 = (ViewGroup) getView().findViewById(R.id.position1);
        prepare = (CheckBox) getView().findViewById(R.id.prepareCheckBox);
        cbAutoAll = (CheckBox) getView().findViewById(R.id.selectAll);
        ip = (TextView) getView().findViewById(R.id.addressPrinterTextView);
        rubrics_layout = (LinearLayout) getView().findViewById(R.id.rubricsLayout);
        check_buzzer = (CheckBox) getView().findViewById(R.id.buzzerCheckbox);
        help = (ImageView) getView().findViewById(R.id.helpButton);
        help.setOnClickListener(view -> new MyAlertDialog(ctx.getResources().getString(R.string.help), ctx.getString(R.string.help_device_printer), ctx, true, null).show());

        ticket.setChecked(true);

        // For a super-admin secured printer, the hardware fields are locked, so they keep the
        // values setUp loads from device.
        if (MyPrinter.isSuperAdminSecured(device.idLog)) {
            spinnerBaudRate.setEnabled(false);
            modelSpinner.setEnabled(false);
            spinnerMode.setEnabled(false);
            printerwidth.setEnabled(false);
        }
        // Must be filled before the RecyclerAdapter is attached, because getItemCount reads this
        // list.
        rubrics = MyApplication.getInstance().getDatabase().rubricHelper.getAll(0);


        recyclerAdapter = new RecyclerAdapter(ctx);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(ctx);
        rv.setLayoutManager(mLayoutManager);
        rv.addItemDecoration(new DividerItemDecoration(rv.getContext(), mLayoutManager.getOrientation()));
        rv.setAdapter(recyclerAdapter);

        // The order box is shown only when the account has one of the three order options.
        // getDevice still reads its checked state while it is hidden, so a stored Order type is
        // kept.
        order.setVisibility(View.GONE);
        if (MyApplication.getInstance().getDatabase().accountHelper.hasOption("ONLINE_ORDER_GESTION")
                || MyApplication.getInstance().getDatabase().accountHelper.hasOption("DELIVERECT_GESTION")
                || MyApplication.getInstance().getDatabase().accountHelper.hasOption("ORDER_GESTION"))
            order.setVisibility(View.VISIBLE);

        indicator = (TabLayout) getView().findViewById(R.id.indicator);

        // Tab position 0 is the general panel and position 1 is the preparation panel; showTab
        // maps these to position0 and position1.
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

        // The prompt's value is copied back as text without checks; it is only parsed as a number
        // in getDevice, through typedWidth.
        printerwidth.setOnClickListener(view -> new PromptDialog(ctx, R.string.width_printer, printerwidth.getText().toString(), InputType.TYPE_CLASS_NUMBER, 0) {
            @Override
            public boolean onOkClicked(String value, boolean checked) {
                printerwidth.setText(value);
                return true;
            }
        }.show());

        editName.setOnClickListener(view -> new PromptDialog(ctx, R.string.denomination, editName.getText().toString(), InputType.TYPE_CLASS_TEXT, 0) {
            @Override
            public boolean onOkClicked(String value, boolean checked) {
                editName.setText(value);
                return true;
            }
        }.show());

        // The positive button hands control to the subclass, and the negative button runs a test
        // print built from the current form.
        setPositiveListener(view -> onValid());

        setNegativeListener(view -> launchTest());

        setNeutralVisibility(View.VISIBLE);
        setNeutralListener(view -> dismiss());

        // The licence check comes before the visibility change. Without the licence, the box is
        // forced off and the rubric panel keeps its current visibility.
        prepare.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (!LicenceManager.hasPrepareManagement(ctx)) {
                prepare.setChecked(false);
                new LicenceRestrictedDialog(ctx, R.string.restricted_preparation).show();
                return;
            }
            if (isChecked) {
                rubrics_layout.setVisibility(View.VISIBLE);
                cbAutoAll.setVisibility(View.VISIBLE);
            } else {
                rubrics_layout.setVisibility(View.INVISIBLE);
                cbAutoAll.setVisibility(View.GONE);
            }
        });

        // Sets checked on every rubric but leaves checkedType alone, then rebinds all rows so
        // their checkboxes show the new state.
        cbAutoAll.setOnCheckedChangeListener((buttonView, isChecked) -> {
            for (int i = 0; i < rubrics.size(); i++) {
                rubrics.get(i).checked = isChecked;
            }
            recyclerAdapter.notifyDataSetChanged();
        });

        // Must run before the connection adapter is built and before setUp, since both index into
        // connections.
        initConnections();

        // Entries are parsed with Integer.parseInt in setUp and getDevice, and spinner position i
        // maps to baudrates[i].
        baudrates = ctx.getResources().getStringArray(R.array.BaudRate);

        ArrayAdapter<String> baudRateAdapter = new ArrayAdapter<>(ctx, android.R.layout.simple_list_item_activated_1, baudrates);
        baudRateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerBaudRate.setAdapter(baudRateAdapter);

        ArrayAdapter<DevicePrinter.ConnectionMode> spinnerAdapter = new ArrayAdapter<>(ctx, android.R.layout.simple_list_item_activated_1, connections);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerMode.setAdapter(spinnerAdapter);

        // Runs after all three adapters are set, so its setSelection calls land on filled
        // spinners. It also installs the connection listener last.
        setUp();

        setFullWidth();

        // Starts on the general panel, matching the first tab added above.
        showTab(0);
    }

    /**
     * Hides both panels, then shows one of them; any position other than 1 falls back to the
     * general panel.
     */
    private void showTab(int position) {
        position0.setVisibility(View.GONE);
        position1.setVisibility(View.GONE);

        switch (position) {
            case 1:
                position1.setVisibility(View.VISIBLE);
                break;
            default:
                position0.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Needs a running print service. It then asks getDevice for the printer, which validates the
     * form and also writes the form into device, so a test leaves those edits on the object.
     */
    private void launchTest() {
        if (MyApplication.getInstance().getPrintService() == null) {
            Toast.makeText(ctx, R.string.error_retry, Toast.LENGTH_SHORT).show();
            return;
        }
        MyPrinter printer = getDevice();
        if (printer == null) {
            // A null printer means getDevice already rejected the form, often after showing its
            // own alert; this toast comes on top of it.
            Toast.makeText(ctx.getApplicationContext(), "Configuration incorrecte", Toast.LENGTH_SHORT).show();
            return;
        }
        List<DevicePrinter> printerList = MyApplication.getInstance().getPrintService().getPrinters();
        boolean isConnected = false;
        // If the print service already holds a printer with the same address, that connection is
        // reused for the test.
        for(DevicePrinter p : printerList)
        {
            if(p.device.address.equals(printer.address)){
                MyApplication.getInstance().getPrintService().printTest(p);
                isConnected = true;
                break;
            }
        }
        if(!isConnected){
            // Otherwise a temporary printer is built with stayConnect set to false for this one
            // test.
            DevicePrinter p = new DevicePrinter(ctx, printer, null);
            p.stayConnect = false;
            MyApplication.getInstance().getPrintService().printTest(p);
        }
    }

    /**
     * Called from onConnectionSelected, so the model list is rebuilt on every connection change.
     * PaxCommand is offered only on PaxE hardware.
     */
    private void initModels() {
        models = new ArrayList<>();
        models.add(DevicePrinter.DeviceModel.Default_ESCPOS);
        models.add(DevicePrinter.DeviceModel.Star);
        models.add(DevicePrinter.DeviceModel.Star_MPOP);
        models.add(DevicePrinter.DeviceModel.Citizen_Label);
        if(POSDevices.INSTANCE.isPaxE()){
            models.add(DevicePrinter.DeviceModel.PaxCommand);
        }
        ArrayAdapter<DevicePrinter.DeviceModel> modelAdapter = new ArrayAdapter<>(ctx, android.R.layout.simple_list_item_activated_1, models);
        modelAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        modelSpinner.setAdapter(modelAdapter);

        // Selection is restored from the device's stored model string, not from the user's last
        // spinner choice. A connection change therefore resets the model to the stored one, or to
        // the first entry when nothing matches.
        if (device.getModel() != null) {
            for (int i = 0; i < models.size(); i++) {
                // Compares the enum's toString with the stored string; when nothing matches, the
                // new adapter's first entry, Default_ESCPOS, stays selected.
                if (device.getModel().equals(models.get(i).toString())) {
                    modelSpinner.setSelection(i);
                }
            }
        }
    }

    /**
     * Select_Connection is always index 0, so getDevice can reject a form where no mode was
     * picked. The other entries depend on the hardware. For example, a device with USB host and no
     * vendor match gets Select_Connection, WiFi_Ethernet, Bluetooth, USB_Host, so position 2 is
     * Bluetooth.
     */
    private void initConnections() {
        connections = new ArrayList<>();
        connections.add(DevicePrinter.ConnectionMode.Select_Connection);
        if(POSDevices.INSTANCE.isSolralio()){
            connections.add(DevicePrinter.ConnectionMode.Wintec_Printer);
        }
        connections.add(DevicePrinter.ConnectionMode.WiFi_Ethernet);
        connections.add(DevicePrinter.ConnectionMode.Bluetooth);
        boolean hasUsbFeature = ctx.getPackageManager().hasSystemFeature(PackageManager.FEATURE_USB_HOST);
        if (hasUsbFeature)
            connections.add(DevicePrinter.ConnectionMode.USB_Host);
        if(POSDevices.INSTANCE.isSunmiPocket() || POSDevices.INSTANCE.isSunmiT1() || POSDevices.INSTANCE.isSunmiS2() || POSDevices.INSTANCE.isSunmiT2() || POSDevices.INSTANCE.isSunmiT1Mini() || POSDevices.INSTANCE.isSunmiD2Mini()){
            connections.add(DevicePrinter.ConnectionMode.SUNMI_Printer);
        }
        if(POSDevices.INSTANCE.isPaxE())
            connections.add(DevicePrinter.ConnectionMode.Pax);
        if(POSDevices.INSTANCE.isPaxA920())
            connections.add(DevicePrinter.ConnectionMode.Pax);
    }

    /**
     * The chosen row index is used in both arrayListNames and arrayListAddresses, so the two lists
     * must be parallel. The picked address goes into the address field.
     */
    private void promptUSB() {
        ListDialog builder = new ListDialog(ctx);
        String[] items = new String[usbManager.arrayListNames.size()];
        items = usbManager.arrayListNames.toArray(items);
        builder.setItems(items, (dialog, which) -> ip.setText(usbManager.arrayListAddresses.get(which)));
        builder.show();
    }

    /**
     * Copies every stored field of device into the form widgets; the constructor calls it after
     * the adapters are ready.
     */
    private void setUp() {
        printerwidth.setText(String.valueOf(device.width));
        ip.setText(device.address);
        editName.setText(device.name);

        order.setChecked(device.isType(DevicePrinter.DeviceType.Order));
        ticket.setChecked(device.isType(DevicePrinter.DeviceType.Ticket));
        check_buzzer.setChecked(device.isBuzzer());
        prepare.setChecked(device.isType(DevicePrinter.DeviceType.Prepare));
        // Visibility is set here directly because setChecked only notifies the listener when the
        // state changes. A device without the Prepare type on an already unchecked box would
        // otherwise leave the panel as the layout declares it.
        if (prepare.isChecked()) {
            rubrics_layout.setVisibility(View.VISIBLE);
            cbAutoAll.setVisibility(View.VISIBLE);
        } else {
            rubrics_layout.setVisibility(View.INVISIBLE);
            cbAutoAll.setVisibility(View.GONE);
        }

        // When the stored connection is not offered on this hardware, the spinner stays at 0,
        // Select_Connection, and getDevice will ask for a mode.
        if (device.connection != null)
            for (int i = 0; i < connections.size(); i++) {
                if (device.connection.equals(connections.get(i).toString())) {
                    spinnerMode.setSelection(i);
                }
            }

        // Matches on the parsed integer; a stored rate not in the array leaves position 0
        // selected.
        for (int i = 0; i < baudrates.length; i++) {
            if (device.baudrate == Integer.parseInt(baudrates[i])) {
                spinnerBaudRate.setSelection(i);
            }
        }

        // The restore is skipped entirely when device.rubrics is empty, even if rubricsToInforme
        // holds ids. Because rubrics is checked first, an id present in both lists is restored as
        // TYPE_RECLAM.
        if (device.rubrics.size() > 0)
            for (int i = 0; i < rubrics.size(); i++) {
                if (device.rubrics.contains(rubrics.get(i).getId())) {
                    rubrics.get(i).checked = true;
                    rubrics.get(i).checkedType = NoteDetailPrepare.TYPE_RECLAM;
                } else if (device.rubricsToInforme != null && device.rubricsToInforme.contains(rubrics.get(i).getId())) {
                    rubrics.get(i).checked = true;
                    rubrics.get(i).checkedType = NoteDetailPrepare.TYPE_INFORMATION;
                }
            }

        // Installed last, so the spinner's first callback for its initial selection reaches
        // onConnectionSelected. firstFire absorbs that callback so the form opens without an
        // address prompt.
        spinnerMode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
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
     * True only until the first connection callback; after that, every selection opens the prompt
     * for its mode.
     */
    private boolean firstFire = true;

    /**
     * Rebuilds the model list on every callback, the first one included. After that it reacts to
     * the chosen mode. WiFi_Ethernet prompts for an IP prefilled with device.address. Bluetooth
     * opens a device picker. USB_Host lists attached devices. SUNMI, Wintec and Pax write a fixed
     * label into the address field, so getDevice's non-empty address check passes.
     * Select_Connection does nothing.
     */
    private void onConnectionSelected() {
        initModels();
        if (firstFire)
            firstFire = false;
        else {
            if (connections.get(spinnerMode.getSelectedItemPosition()).equals(DevicePrinter.ConnectionMode.WiFi_Ethernet)) {
                new PromptDialog(ctx, R.string.device_ip_address, device.address, InputType.TYPE_CLASS_TEXT, 0) {
                    @Override
                    public boolean onOkClicked(String value, boolean checked) {
                        ip.setText(value);
                        return true;
                    }
                }.show();
            } else if (connections.get(spinnerMode.getSelectedItemPosition()).equals(DevicePrinter.ConnectionMode.Bluetooth)) {

                // If Bluetooth is present but off, the system enable request is started with
                // request code 2 and no picker opens on this pass. A null adapter falls through to
                // the picker branch.
                if (mBluetoothAdapter != null && !mBluetoothAdapter.isEnabled()) {
                    Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    ctx.startActivityForResult(enableBtIntent, 2);
                } else {
                    // From API level 31, BLUETOOTH_CONNECT is a runtime permission. Without it,
                    // the request uses code 669 and the picker is not opened here.
                    if (Build.VERSION.SDK_INT >= 31) {
                        int checkCallPhonePermission = ContextCompat.checkSelfPermission(ctx, "android.permission.BLUETOOTH_CONNECT");
                        if (checkCallPhonePermission == PackageManager.PERMISSION_GRANTED)
                            openBluetoothPopup();
                        else
                            ActivityCompat.requestPermissions(ctx, new String[]{"android.permission.BLUETOOTH_CONNECT"}, 669);

                    } else
                        openBluetoothPopup();
                }
            } else if (connections.get(spinnerMode.getSelectedItemPosition()).equals(DevicePrinter.ConnectionMode.SUNMI_Printer)) {
                ip.setText("SUNMI_Printer");
            } else if (connections.get(spinnerMode.getSelectedItemPosition()).equals(DevicePrinter.ConnectionMode.Wintec_Printer)) {
                ip.setText("Wintec");
            } else if (connections.get(spinnerMode.getSelectedItemPosition()).equals(DevicePrinter.ConnectionMode.Pax)) {
                ip.setText("Pax");
            } else if (connections.get(spinnerMode.getSelectedItemPosition()).equals(DevicePrinter.ConnectionMode.USB_Host)) {
                promptUSB();
            }
        }
    }

    /**
     * The device parameter here is the picked BluetoothDevice, which shadows the field; its
     * hardware address becomes the printer address.
     */
    private void openBluetoothPopup() {
        new BluetoothDeviceDialog(ctx) {
            @Override
            public void onValid(BluetoothDevice device) {
                ip.setText(device.getAddress());
            }
        }.show();
    }

    /**
     * Runs when the positive button is pressed; the dialog does not dismiss itself here.
     */
    public abstract void onValid();

    /** The typed width, or null once the user is told that it is not a number. */
    private Integer typedWidth() {
        try {
            // For example, "80" gives 80, while "", "80mm" or a value beyond int range throws
            // NumberFormatException, shows an alert and yields null.
            return Integer.parseInt(printerwidth.getText().toString());
        } catch (NumberFormatException e) {
            new MyAlertDialog(R.string.error, "Largeur de l'imprimante incorrecte", ctx, null).show();
            return null;
        }
    }

    /**
     * Builds the printer from the form, mutating and returning the same MyPrinter passed in;
     * returns null after showing an error when the name, address or connection is missing or a
     * spinner has no valid selection. types, rubrics and rubricsToInforme are cleared first, so a
     * null return after an early exit leaves the device with no types or rubrics.
     */
    public MyPrinter getDevice() {
        // Cleared before any check so the types and rubrics below are rebuilt from scratch.
        // Duplicates from an earlier call cannot build up.
        device.types.clear();
        device.rubrics.clear();
        if (device.rubricsToInforme != null)
            device.rubricsToInforme.clear();

        if (editName.getText().toString().trim().isEmpty()) {
            new MyAlertDialog(R.string.error, "Dénomination de l'imprimante incorrecte", ctx, null).show();
            return null;
        }
        if (ip.getText().toString().trim().isEmpty()) {
            new MyAlertDialog(R.string.error, "Adresse de l'imprimante incorrecte", ctx, null).show();
            return null;
        }

        // With no selection the spinner reports position -1, which throws here; the form is
        // rejected after a log entry and no alert is shown.
        DevicePrinter.ConnectionMode mode;
        try {
            mode = connections.get(spinnerMode.getSelectedItemPosition());
        } catch (IndexOutOfBoundsException e) {
            Debug.e(TAG, "IndexOutOfBoundsException connection : " + e.getMessage());
            return null;
        }
        if (mode.equals(DevicePrinter.ConnectionMode.Select_Connection)) {
            new MyAlertDialog(R.string.error, "Sélectionnez le type de connexion", ctx, null).show();
            return null;
        }
        // Fields are written only after every earlier check passed. The address is trimmed but the
        // name keeps its spaces.
        device.name = editName.getText().toString();
        device.connection = mode.toString();
        device.address = ip.getText().toString().trim();

        // An invalid spinner position is rejected like the connection above, with a log entry and
        // a null result.
        try {
            device.baudrate = Integer.parseInt(baudrates[spinnerBaudRate.getSelectedItemPosition()]);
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

        // The width is chosen by connection, then by hardware, in this order. Pax gets 62, 90, 70
        // or 62 by model, and a Pax device that matches none of them keeps its previous width. For
        // example, SUNMI_Printer on a V2 Pocket always gets 65 whatever was typed. A SUNMI model
        // not listed here falls through to the typed width.
        if (device.connection.equals(DevicePrinter.ConnectionMode.Pax.toString())) {
            if (POSDevices.INSTANCE.isPaxE600()) {
                device.width = 62;
            } else if (POSDevices.INSTANCE.isPaxE700()) {
                device.width = 90;
            } else if (POSDevices.INSTANCE.isPaxE800()) {
                device.width = 70;
            } else if (POSDevices.INSTANCE.isPaxA920()) {
                device.width = 62;
            }
        } else if (device.connection.equals(DevicePrinter.ConnectionMode.SUNMI_Printer.toString()) && POSDevices.INSTANCE.isSunmiV1Pocket()) {
            device.width = 62;
        } else if (device.connection.equals(DevicePrinter.ConnectionMode.SUNMI_Printer.toString()) && POSDevices.INSTANCE.isSunmiV2Pocket()) {
            device.width = 65;
        } else if (device.connection.equals(DevicePrinter.ConnectionMode.SUNMI_Printer.toString()) && POSDevices.INSTANCE.isSunmiD2Mini()) {
            device.width = 65;
        } else if (device.connection.equals(DevicePrinter.ConnectionMode.SUNMI_Printer.toString()) && POSDevices.INSTANCE.isSunmiT2Mini()) {
            // The width field is parsed as-is; an empty field reports an invalid width.
            Integer width = typedWidth();
            if (width == null) return null;
            device.width = width;
        } else if (device.connection.equals(DevicePrinter.ConnectionMode.SUNMI_Printer.toString()) && (POSDevices.INSTANCE.isSunmiS2() || POSDevices.INSTANCE.isSunmiT2() || POSDevices.INSTANCE.isSunmiT1() || POSDevices.INSTANCE.isSunmiT1Mini())) {
            device.width = DEFAULT_WIDTH;
        } else {
            Integer width = typedWidth();
            if (width == null) return null;
            device.width = width;
        }
        // The buzzer flag is stored even for printers whose hardware has no buzzer check here.
        device.setBuzzer(check_buzzer.isChecked());

        // Types are rebuilt only from the checkbox states, so several types can be set at once and
        // an empty list is allowed.
        if (ticket.isChecked())
            device.types.add(DevicePrinter.DeviceType.Ticket.toString());
        if (order.isChecked())
            device.types.add(DevicePrinter.DeviceType.Order.toString());
        // Rubrics are saved only while Prepare is checked. A checked rubric whose checkedType is
        // neither constant is skipped.
        if (prepare.isChecked()) {
            device.types.add(DevicePrinter.DeviceType.Prepare.toString());
            for (int i = 0; i < rubrics.size(); i++) {
                if (rubrics.get(i).checked == true) {
                    if (rubrics.get(i).checkedType == NoteDetailPrepare.TYPE_RECLAM)
                        device.rubrics.add(rubrics.get(i).getId());
                    else if (rubrics.get(i).checkedType == NoteDetailPrepare.TYPE_INFORMATION) {
                        device.rubricsToInforme.add(rubrics.get(i).getId());
                    }
                }
            }
        }


        return device;
    }

    /**
     * Binds one row per entry of the outer rubrics list. Rows write straight into those Rubric
     * objects, so no separate selection state exists.
     */
    class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.ViewHolder> {
        private final Context context;

        private RecyclerAdapter(Context context) {
            this.context = context;
        }

        // Create new views (invoked by the layout manager)
        @Override
        public RecyclerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                             int viewType) {
            // attachToRoot must be false, because RecyclerView attaches the row itself.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_printer_rubric, parent, false);

            return new ViewHolder(v, context);
        }

        @Override
        public int getItemCount() {
            return rubrics.size();
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            final Rubric item = rubrics.get(position);
            holder.name.setText(item.getName());

            holder.checkBox.setVisibility(View.VISIBLE);
            // The old listener is cleared first. Otherwise setChecked on a recycled row would
            // write this rubric's state into the rubric the row showed before.
            holder.checkBox.setOnCheckedChangeListener(null);
            holder.checkBox.setChecked(item.checked);
            holder.checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> item.checked = isChecked);
            // A tap anywhere on the row toggles the checkbox, which in turn updates item.checked
            // through the listener above.
            holder.itemView.setOnClickListener(v -> holder.checkBox.setChecked(!holder.checkBox.isChecked()));

            // checkedType is used directly as the spinner position: 0 is the information item and
            // 1 is the reclam item, as built in ViewHolder. setUp stores NoteDetailPrepare
            // constants in it, so those constants must equal these positions for the row to show
            // the right choice.
            holder.spinner.setSelection(item.checkedType);
            holder.spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    item.checkedType = i;
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

            holder.itemView.setTag(item);
        }

        /**
         * Each holder builds its own two-item spinner adapter. The item order fixes the positions
         * that checkedType stores: information first, then reclam.
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            View itemView;
            TextView name;
            Spinner spinner;
            CheckBox checkBox;

            ViewHolder(View v, Context ctx) {
                super(v);
                itemView = v;
                name = (TextView) v.findViewById(R.id.name);
                spinner = (Spinner) v.findViewById(R.id.spinner);
                checkBox = (CheckBox) v.findViewById(R.id.checkBox);
                ArrayList<SpinnerCustomAdapter.Item> items = new ArrayList<>();
                items.add(new SpinnerCustomAdapter.Item(ctx.getString(R.string.information), R.string.fa_icon_information));
                items.add(new SpinnerCustomAdapter.Item(ctx.getString(R.string.reclam) + "/" + ctx.getString(R.string.reclam_annonce), R.string.fa_paper_plane));
                SpinnerCustomAdapter adapter = new SpinnerCustomAdapter(PrinterDialog.this.ctx, items);
                spinner.setAdapter(adapter);
            }
        }
    }
}
