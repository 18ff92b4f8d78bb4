/*
 * Groups a name, a serial, two separator strings and an array of Device structures. toJson()
 * writes its own fields as the body of a JSON object and hands the array to devicesToJson(), which
 * calls each Device's toJson() and wraps each result in braces. toString() only lists the fields,
 * one per line.
 */
package fr.selranor.generated.structure;

import fr.selranor.api.model.QtMatcher;
import fr.selranor.api.model.QtStructure;

public class CashRecyclerBox extends QtStructure {

    @QtMatcher(id = "ilst_devices", index = 4)
    private Device[] devices;
    @QtMatcher(id = "is_serial", index = 3)
    private String serial;
    @QtMatcher(id = "PARAMETERS_DEVICE_SEPARATOR", index = 0)
    private String DEVICE_SEPARATOR;
    @QtMatcher(id = "is_name", index = 2)
    private String name;
    @QtMatcher(id = "PARAMETERS_DEVICE_TYPE_SEPARATOR", index = 1)
    private String DEVICE_TYPE_SEPARATOR;

    public CashRecyclerBox() {}

    /**
     * Parameters follow QtMatcher index order, with the two separators first and devices last.
     */
    public CashRecyclerBox(String DEVICE_SEPARATOR, String DEVICE_TYPE_SEPARATOR, String name, String serial, Device[] devices) {
        this.devices = devices;
        this.serial = serial;
        this.DEVICE_SEPARATOR = DEVICE_SEPARATOR;
        this.name = name;
        this.DEVICE_TYPE_SEPARATOR = DEVICE_TYPE_SEPARATOR;
    }

    /**
     * The array is stored by reference, so changing its elements afterwards changes what toJson()
     * writes.
     */
    public void setDevices(Device[] devices) {
        this.devices = devices;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public void setDEVICE_SEPARATOR(String DEVICE_SEPARATOR) {
        this.DEVICE_SEPARATOR = DEVICE_SEPARATOR;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDEVICE_TYPE_SEPARATOR(String DEVICE_TYPE_SEPARATOR) {
        this.DEVICE_TYPE_SEPARATOR = DEVICE_TYPE_SEPARATOR;
    }

    public Device[] getDevices() {
        return this.devices;
    }

    public String getSerial() {
        return this.serial;
    }

    public String getDEVICE_SEPARATOR() {
        return this.DEVICE_SEPARATOR;
    }

    public String getName() {
        return this.name;
    }

    public String getDEVICE_TYPE_SEPARATOR() {
        return this.DEVICE_TYPE_SEPARATOR;
    }

    public String toJson() {
        var ret = "";
        // The devices array is emitted element by element, each through the Device's toJson().
        ret += "\"ilst_devices\":" + devicesToJson();
        // Strings are placed between quotes as they are, so a null serial appears as the quoted
        // text "null" rather than a JSON null.
        ret += "," + "\"is_serial\":\"" + this.serial + "\"";
        ret += "," + "\"PARAMETERS_DEVICE_SEPARATOR\":\"" + this.DEVICE_SEPARATOR + "\"";
        ret += "," + "\"is_name\":\"" + this.name + "\"";
        ret += "," + "\"PARAMETERS_DEVICE_TYPE_SEPARATOR\":\"" + this.DEVICE_TYPE_SEPARATOR + "\"";
        return ret;
    }

    /**
     * Builds the JSON array text. A null array gives null and an empty one gives []. For two
     * devices where the second is null, the result is [{...},null], with the first element's body
     * coming from Device.toJson().
     */
    private String devicesToJson() {
        if (this.devices == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < this.devices.length; i++) {
            // The comma goes before every element except the first, so no trailing comma appears.
            if (i > 0) {
                sb.append(",");
            }
            sb.append(this.devices[i] == null ? "null" : "{" + this.devices[i].toJson() + "}");
        }
        return sb.append("]").toString();
    }

    @Override
    public String toString() {
        String ret = "";
        // Here the array prints by its identity, not by its elements.
        ret += "\n ilst_devices : " + devices;
        ret += "\n is_serial : " + serial;
        ret += "\n PARAMETERS_DEVICE_SEPARATOR : " + DEVICE_SEPARATOR;
        ret += "\n is_name : " + name;
        ret += "\n PARAMETERS_DEVICE_TYPE_SEPARATOR : " + DEVICE_TYPE_SEPARATOR;
        return ret;
    }
}
