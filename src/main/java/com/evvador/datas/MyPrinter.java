/*
 * Holds one printer's configuration (connection mode, address, device types, rubric lists, paper
 * width, model and flags) and derives from it how the printer should be driven. The is*Command and
 * is*Device checks compare the stored strings with DevicePrinter enum names, and getWidth turns
 * the stored width into a per-line width. getJSONObject writes the configuration out as JSON. The
 * class extends BaseObservable, so the @Bindable getters and the setters that call
 * notifyPropertyChanged keep bound views up to date.
 */
package com.evvador.datas;

import android.content.Context;
import android.widget.CompoundButton;

import androidx.databinding.BaseObservable;
import androidx.databinding.Bindable;

import com.evvador.R;
import com.evvador.activities.DeviceActivity;
import com.evvador.datas.logs.UserLog;
import com.evvador.printing.DevicePrinter;
import com.evvador.tools.Tools;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;
import com.branono.devicerecognizer.POSDevices;
import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyPrinter extends BaseObservable {

    public static final String TAG = "MyPrinter";

    public static final int DEFAULT_BAUDRATE = 19200;

    @Expose
    public long id,
            originId = 0L;
    @Expose
    public String connection,
            address;
    /**
     * Holds DevicePrinter.DeviceType names as strings; isType, getTypesString and
     * isBluetoothDevice test membership with contains.
     */
    @Expose
    public ArrayList<String> types; // type : ARRAY
    /**
     * Rubric ids this printer handles (used by hasRubric) and ids it handles for informing (used
     * by hasRubricInforme); getJSONObject accepts a null rubricsToInforme but not a null rubrics.
     */
    @Expose
    public ArrayList<Long> rubrics,
                           rubricsToInforme;

    @Expose
    public String access;

    @Expose
    public int width;

    @Expose
    public String name;

    @Expose
    public boolean activated = true;

    @Expose
    public int baudrate; // Used for serial Printer

    @Expose
    public long idLog = 0,
                idBackup = 0;

    @Expose
    private boolean buzzer = false;

    @Expose
    private boolean reclamLight = false;

    @Expose
    public String model;

    public boolean isReclamLight() {
        return reclamLight;
    }

    public void setReclamLight(boolean reclamLight) {
        this.reclamLight = reclamLight;
    }

    public boolean isBuzzer() {
        return buzzer;
    }

    public void setBuzzer(boolean buzzer) {
        this.buzzer = buzzer;
    }

    public void setId(long id){
        this.id=id;
    }

    @Bindable
    public long getOriginId(){
        return originId;
    }

    /**
     * Stores the lists by reference and uppercases name, so a null name throws
     * NullPointerException. Access always starts as Local, and model stays null until setModel is
     * called.
     */
    public MyPrinter(long id, String name, String connection, ArrayList<String> types, ArrayList<Long> rubrics, ArrayList<Long> rubricsToInforme, String address, int width, int baudrate, boolean activated, boolean buzzer){
        this.id = id;
        this.connection = connection;
        this.address = address;
        this.types = types;
        this.rubrics = rubrics;
        this.rubricsToInforme = rubricsToInforme;
        access = DevicePrinter.AccessMode.Local.toString();
        this.width = width;
        this.name = name.toUpperCase();
        this.activated = activated;
        this.baudrate = baudrate;
        this.buzzer = buzzer;
    }
    public long getId() {
        return this.id;
    }

    public boolean isPaxCommand(){
        // Throws NullPointerException if connection is null, because equals is called on the
        // field; the model checks below call equals on the constant instead, so a null model just
        // yields false.
        return this.connection.equals(DevicePrinter.ConnectionMode.Pax.toString());
    }

    public boolean isEscPosCommand(){
        return DevicePrinter.DeviceModel.Default_ESCPOS.toString().equals(this.model);
    }

    public boolean isStarCommand(){
        return DevicePrinter.DeviceModel.Star.toString().equals(this.model) || DevicePrinter.DeviceModel.Star_MPOP.toString().equals(this.model);
    }

    public boolean isStarMpopCommand(){
        return DevicePrinter.DeviceModel.Star_MPOP.toString().equals(this.model);
    }

    @Bindable
    public String getName(){
        return this.name;
    }

    public void setName(String name){
        // Unlike the constructor, the name is stored as given, without uppercasing; getJSONObject
        // uppercases it again on output.
        this.name = name;

        this.notifyPropertyChanged(40);
    }

    public ArrayList<Long> getRubricsToInforme(){
        return this.rubricsToInforme;
    }

    @Bindable
    public ArrayList<String> getTypes() {
        return this.types;
    }

    /**
     * Convert Types in Readable Text
     */
    public String getTypesString(Context context) {
        // Labels are added in a fixed order (Ticket, Prepare, Order, Barcode) whatever the order
        // of types, and any other type is left out. For example, types containing Order and Ticket
        // give the ticket label, then the orders label, joined by ", " and uppercased in the
        // default locale.
        ArrayList<String> output = new ArrayList<>();
        if(this.types.contains(DevicePrinter.DeviceType.Ticket.toString())){
            output.add(context.getString(R.string.ticket_printer));
        }
        if(this.types.contains(DevicePrinter.DeviceType.Prepare.toString())){
            output.add(context.getString(R.string.prepare));
        }
        if(this.types.contains(DevicePrinter.DeviceType.Order.toString())){
            output.add(context.getString(R.string.orders));
        }
        if(this.types.contains(DevicePrinter.DeviceType.Barcode.toString())){
            output.add(context.getString(R.string.barcodes));
        }

        // No recognised type, including an empty list, gives "-".
        if(output.isEmpty()){
            return "-";
        }

        return Tools.implode(", ", output).toUpperCase(Locale.getDefault());
    }
    public boolean isBluetoothDevice(){
        // Only a Bluetooth connection whose types do not include Ingenico counts as a Bluetooth
        // device.
        return this.connection.equals(DevicePrinter.ConnectionMode.Bluetooth.toString()) && !isType(DevicePrinter.DeviceType.Ingenico);
    }

    /**
     * Overloads rather than overrides equals(Object), so it is chosen only when the argument's
     * static type is MyPrinter. Two printers match on address and connection alone; id and name
     * are ignored.
     */
    public boolean equals(MyPrinter o){
        return o.address.equals(this.address) && o.connection.equals(this.connection);
    }

    /**
     * Do not divide by 2
     */
    public int getRealWidth(){
        // Returns the stored width unchanged, while getWidth usually halves it.
        return this.width;
    }

    /**
     * The checks run in order. On a Pax connection, the detected terminal fixes the width (28, or
     * 40 for E700/E800); an unrecognised Pax terminal falls through to the checks below. Otherwise
     * an Ingenico type or an Ingenico_Axium connection gives 28.
     */
    public int getWidth(){
        if(connection.equals(DevicePrinter.ConnectionMode.Pax.toString())){
            if (POSDevices.INSTANCE.isPaxA920()) {
                return 28;
            } else if(POSDevices.INSTANCE.isPaxE600()){
                return 28;
            } else if(POSDevices.INSTANCE.isPaxE700() || POSDevices.INSTANCE.isPaxE800()){
                return 40;
            }
        }
        if(isType(DevicePrinter.DeviceType.Ingenico)){
            return 28;
        }
        if(connection.equals(DevicePrinter.ConnectionMode.Ingenico_Axium.toString())){
            return 28;
        }
        // Halves the stored width and truncates, so a width of 48 gives 24 and 57 gives 28.
        return (int) ((double)this.width / (double)2);
    }

    public boolean hasRubric(Long rubric){
        // A KitchenDisplay connection accepts every rubric, even one not in the list.
        if(connection.equals(DevicePrinter.ConnectionMode.KitchenDisplay.toString())){
            return true;
        }
        if(this.rubrics.contains(rubric)){
            return true;
        }
        return false;
    }


    public boolean hasRubricInforme(Long rubric){
        return this.rubricsToInforme.contains(rubric);
    }

    public boolean isType(DevicePrinter.DeviceType type){
        if(this.types.contains(type.toString())){
            return true;
        }
        return false;
    }

    public boolean isAccessLocal(){
        return this.access.equals(DevicePrinter.AccessMode.Local.toString());
    }

    public JSONObject getJSONObject(){
        // Any JSONException is logged and the object is returned as filled so far, never null. The
        // buzzer, reclamLight, originId and idBackup fields are not written.
        JSONObject printerJSON = new JSONObject();
        try {
            JSONArray jsonArrayTypes = new JSONArray();
            JSONArray jsonArrayRubrics = new JSONArray();
            JSONArray jsonArrayRubricsToInforme = new JSONArray();

            // types and rubrics are iterated without a null check, unlike rubricsToInforme below.
            for(String type : this.types){
                jsonArrayTypes.put(type);
            }
            for(Long rub : this.rubrics){
                jsonArrayRubrics.put(rub);
            }
            if(this.rubricsToInforme != null){
                for(Long rub : this.rubricsToInforme){
                    jsonArrayRubricsToInforme.put(rub);
                }
            }
            printerJSON.put("id", this.id);
            printerJSON.put(DevicePrinter.DeviceFields.name.toString(), this.name.toUpperCase());
            printerJSON.put(DevicePrinter.DeviceFields.mode.toString(), this.connection);
            printerJSON.put(DevicePrinter.DeviceFields.address.toString(), this.address);
            printerJSON.put(DevicePrinter.DeviceFields.access.toString(), this.access);
            printerJSON.put(DevicePrinter.DeviceFields.baudrate.toString(), this.baudrate);
            printerJSON.put(DevicePrinter.DeviceFields.width.toString(), this.width);
            printerJSON.put(DevicePrinter.DeviceFields.model.toString(), this.model);
            printerJSON.put(DevicePrinter.DeviceFields.activated.toString(), this.activated);
            printerJSON.put(DevicePrinter.DeviceFields.rubrics.toString(), jsonArrayRubrics);
            printerJSON.put(DevicePrinter.DeviceFields.rubricsToInforme.toString(), jsonArrayRubricsToInforme);
            printerJSON.put(DevicePrinter.DeviceFields.types.toString(), jsonArrayTypes);
            printerJSON.put("device_version","2");
            printerJSON.put("id_log",this.idLog);
        } catch (JSONException e) {
            Debug.e(TAG, "JSONException : "+e.getMessage());
        }
        return printerJSON;
    }

    public String getAccess() {
        return access;
    }

    public void setAccess(String access) {
        this.access = access;
    }
    public void setTypes(ArrayList<String> types) {
        this.types = types;
    }

    public ArrayList<Long> getRubrics() {
        return rubrics;
    }

    public void setRubrics(ArrayList<Long> rubrics) {
        this.rubrics = rubrics;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getModel() {
        if (this.model == null){
            return "";
        }

        return this.model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getConnection() {
        return this.connection;
    }

    public void setConnection(String connection) {
        this.connection = connection;
    }

    @Bindable
    public boolean isActivated() {
        return activated;
    }

    /**
     * Marks the screen as edited only when the new state differs from the current field, but
     * always writes checked to the database. The field itself is not updated here. Any failure is logged
     * and swallowed.
     */
    public void executeOnStatusChanged(CompoundButton button, boolean checked){
        try {
            if (checked != activated) {
                DeviceActivity.EDITED = true;
            }
            // Writes through the database helper by id, so the printer must already be stored.
            MyApplication.getInstance().getDatabase().printerHelper.activate(this.id, checked);
        } catch (Exception e) {
            Debug.e(TAG, "Exception " + e.getMessage());
        }
    }

    public void setActivated(boolean activated) {
        this.activated = activated;
        // Passes a fixed binding property id, in the same way as setName.
        this.notifyPropertyChanged(2);
    }

    public int getBaudrate() {
        return baudrate;
    }
    public void setBaudrate(int baudrate) {
        this.baudrate = baudrate;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    /**
     * True only when the given operator is the super admin and the logged-in operator is someone
     * else.
     */
    public static boolean isSuperAdminSecured(long operatorId){
        return ((operatorId == UserLog.SUPER_ADMIN_OBJECT.getId()) && (MyApplication.getInstance().getUserLogManager().getLoggedOperatorID() != UserLog.SUPER_ADMIN_OBJECT.getId()));
    }

    @Override
    public String toString() {
        // Connection and address are appended only when non-null and non-empty. For example, name
        // "BAR" with connection "Bluetooth" and an empty address gives "BAR / Bluetooth".
        String output = this.name;
        if(this.connection!=null && !this.connection.isEmpty()){
            output += " / "+this.connection;
        }
        if(this.address!=null && !this.address.isEmpty()){
            output += " : "+this.address;
        }
        return output;
    }

}
