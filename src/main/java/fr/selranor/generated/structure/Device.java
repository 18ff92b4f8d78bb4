/*
 * Holds a device type, a parameters string and four separator or operator strings, each mapped by
 * a QtMatcher id and index. CashRecyclerBox serialises its array of Device objects by wrapping
 * each toJson() result in braces, so toJson() returns only the comma-separated key and value
 * pairs. toString() lists the same fields one per line.
 */
package fr.selranor.generated.structure;

import fr.selranor.api.model.QtMatcher;
import fr.selranor.api.model.QtStructure;
import fr.selranor.generated.enumeration.DeviceType;

public class Device extends QtStructure {

    /**
     * Index order runs SEPARATOR 0, VALUE_OPERATOR 1, MULTI_VALUES_SEPARATOR 2,
     * PAIR_VALUE_SEPARATOR 3, device_type 4 and parameters 5, which is the constructor's parameter
     * order but not the declaration order.
     */
    @QtMatcher(id = "PARAMETERS_MULTI_VALUES_SEPARATOR", index = 2)
    private String MULTI_VALUES_SEPARATOR;
    @QtMatcher(id = "PARAMETERS_VALUE_OPERATOR", index = 1)
    private String VALUE_OPERATOR;
    @QtMatcher(id = "PARAMETERS_PAIR_VALUE_SEPARATOR", index = 3)
    private String PAIR_VALUE_SEPARATOR;
    @QtMatcher(id = "PARAMETERS_SEPARATOR", index = 0)
    private String SEPARATOR;
    @QtMatcher(id = "is_parameters", index = 5)
    private String parameters;
    @QtMatcher(id = "ie_device_type", index = 4)
    private DeviceType device_type;

    public Device() {}

    /**
     * Five String parameters sit side by side, so a call that swaps two of them still compiles and
     * stores each value in the other's field.
     */
    public Device(String SEPARATOR, String VALUE_OPERATOR, String MULTI_VALUES_SEPARATOR, String PAIR_VALUE_SEPARATOR, DeviceType device_type, String parameters) {
        this.MULTI_VALUES_SEPARATOR = MULTI_VALUES_SEPARATOR;
        this.VALUE_OPERATOR = VALUE_OPERATOR;
        this.PAIR_VALUE_SEPARATOR = PAIR_VALUE_SEPARATOR;
        this.SEPARATOR = SEPARATOR;
        this.parameters = parameters;
        this.device_type = device_type;
    }

    public void setMULTI_VALUES_SEPARATOR(String MULTI_VALUES_SEPARATOR) {
        this.MULTI_VALUES_SEPARATOR = MULTI_VALUES_SEPARATOR;
    }

    public void setVALUE_OPERATOR(String VALUE_OPERATOR) {
        this.VALUE_OPERATOR = VALUE_OPERATOR;
    }

    public void setPAIR_VALUE_SEPARATOR(String PAIR_VALUE_SEPARATOR) {
        this.PAIR_VALUE_SEPARATOR = PAIR_VALUE_SEPARATOR;
    }

    public void setSEPARATOR(String SEPARATOR) {
        this.SEPARATOR = SEPARATOR;
    }

    public void setParameters(String parameters) {
        this.parameters = parameters;
    }

    public void setDevice_type(DeviceType device_type) {
        this.device_type = device_type;
    }

    public String getMULTI_VALUES_SEPARATOR() {
        return this.MULTI_VALUES_SEPARATOR;
    }

    public String getVALUE_OPERATOR() {
        return this.VALUE_OPERATOR;
    }

    public String getPAIR_VALUE_SEPARATOR() {
        return this.PAIR_VALUE_SEPARATOR;
    }

    public String getSEPARATOR() {
        return this.SEPARATOR;
    }

    public String getParameters() {
        return this.parameters;
    }

    public DeviceType getDevice_type() {
        return this.device_type;
    }

    /**
     * Each string is copied between quotes unchanged, and a null one appears as the quoted text
     * "null".
     */
    public String toJson() {
        var ret = "";
        ret += "\"PARAMETERS_MULTI_VALUES_SEPARATOR\":\"" + this.MULTI_VALUES_SEPARATOR + "\"";
        ret += "," + "\"PARAMETERS_VALUE_OPERATOR\":\"" + this.VALUE_OPERATOR + "\"";
        ret += "," + "\"PARAMETERS_PAIR_VALUE_SEPARATOR\":\"" + this.PAIR_VALUE_SEPARATOR + "\"";
        ret += "," + "\"PARAMETERS_SEPARATOR\":\"" + this.SEPARATOR + "\"";
        ret += "," + "\"is_parameters\":\"" + this.parameters + "\"";
        // device_type is written last, so a null one throws NullPointerException only after the
        // five string pairs are built, and nothing is returned.
        ret += "," + "\"ie_device_type\":" + this.device_type.getValue();
        return ret;
    }

    @Override
    public String toString() {
        String ret = "";
        ret += "\n PARAMETERS_MULTI_VALUES_SEPARATOR : " + MULTI_VALUES_SEPARATOR;
        ret += "\n PARAMETERS_VALUE_OPERATOR : " + VALUE_OPERATOR;
        ret += "\n PARAMETERS_PAIR_VALUE_SEPARATOR : " + PAIR_VALUE_SEPARATOR;
        ret += "\n PARAMETERS_SEPARATOR : " + SEPARATOR;
        ret += "\n is_parameters : " + parameters;
        // The enum prints through its toString(), so a null type shows as null here.
        ret += "\n ie_device_type : " + device_type;
        return ret;
    }
}
