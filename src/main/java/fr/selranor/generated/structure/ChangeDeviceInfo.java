/*
 * Pairs a name and an index with a claim state and its message, an online state and a nested
 * BooleanStatus. toJson() writes both enums through getValue() and the nested status as a braced
 * object, giving the body of a JSON object. toString() lists each field on its own line.
 */
package fr.selranor.generated.structure;

import fr.selranor.api.model.QtMatcher;
import fr.selranor.api.model.QtStructure;
import fr.selranor.generated.enumeration.ClaimState;
import fr.selranor.generated.enumeration.EventStateType;

public class ChangeDeviceInfo extends QtStructure {

    @QtMatcher(id = "ie_claim_state", index = 1)
    private ClaimState claim_state;
    @QtMatcher(id = "ii_index", index = 5)
    private int index;
    @QtMatcher(id = "ie_device_online_state", index = 3)
    private EventStateType device_online_state;
    @QtMatcher(id = "is_name", index = 0)
    private String name;
    @QtMatcher(id = "inv_start_status", index = 4)
    private BooleanStatus start_status;
    @QtMatcher(id = "is_claim_state_message", index = 2)
    private String claim_state_message;

    public ChangeDeviceInfo() {}

    /**
     * Parameters follow QtMatcher index order, with name first and index last.
     */
    public ChangeDeviceInfo(String name, ClaimState claim_state, String claim_state_message, EventStateType device_online_state, BooleanStatus start_status, int index) {
        this.claim_state = claim_state;
        this.index = index;
        this.device_online_state = device_online_state;
        this.name = name;
        this.start_status = start_status;
        this.claim_state_message = claim_state_message;
    }

    public void setClaim_state(ClaimState claim_state) {
        this.claim_state = claim_state;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setDevice_online_state(EventStateType device_online_state) {
        this.device_online_state = device_online_state;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The BooleanStatus is kept by reference, so later changes to it appear in the output of both
     * toJson() and toString().
     */
    public void setStart_status(BooleanStatus start_status) {
        this.start_status = start_status;
    }

    public void setClaim_state_message(String claim_state_message) {
        this.claim_state_message = claim_state_message;
    }

    public ClaimState getClaim_state() {
        return this.claim_state;
    }

    public int getIndex() {
        return this.index;
    }

    public EventStateType getDevice_online_state() {
        return this.device_online_state;
    }

    public String getName() {
        return this.name;
    }

    public BooleanStatus getStart_status() {
        return this.start_status;
    }

    public String getClaim_state_message() {
        return this.claim_state_message;
    }

    /**
     * With start_status holding message "done", ok true and null warnings, its key becomes
     * "inv_start_status":{"is_message":"done","ib_ok":true,"islst_warnings":null}.
     */
    public String toJson() {
        var ret = "";
        // Both enum fields are written unquoted through getValue(), so a null claim_state or
        // device_online_state throws NullPointerException, while a null start_status is written as
        // null.
        ret += "\"ie_claim_state\":" + this.claim_state.getValue();
        ret += "," + "\"ii_index\":" + this.index;
        ret += "," + "\"ie_device_online_state\":" + this.device_online_state.getValue();
        ret += "," + "\"is_name\":\"" + this.name + "\"";
        // The nested status is written as an object built from BooleanStatus.toJson().
        ret += "," + "\"inv_start_status\":" + (this.start_status == null ? "null" : "{" + this.start_status.toJson() + "}");
        ret += "," + "\"is_claim_state_message\":\"" + this.claim_state_message + "\"";
        return ret;
    }

    @Override
    public String toString() {
        String ret = "";
        ret += "\n ie_claim_state : " + claim_state;
        ret += "\n ii_index : " + index;
        ret += "\n ie_device_online_state : " + device_online_state;
        ret += "\n is_name : " + name;
        // BooleanStatus.toString() starts each of its fields with a newline, so the nested fields
        // follow on their own lines after this key, and a null status prints as null.
        ret += "\n inv_start_status : " + start_status;
        ret += "\n is_claim_state_message : " + claim_state_message;
        return ret;
    }
}
