/*
 * Mutable holder for one device's status, with six states stored as strings and seven boolean
 * flags. Setters store whatever they receive without checking it against the string constants. Two
 * setters also reset a related flag, so the order of calls matters.
 */
package fr.renvovex.widgets.model;

/**
 *     Class used in all devices to get access to their status flags and states
 *
 */
public class DeviceStatus {

    /**
     * Values for the string states; every string state starts at NONE.
     */
    public static final String NONE = "NONE";
    public static final String YES = "YES";
    public static final String NO = "NO";

    public static final String IN_USE_BY_ANOTHER = "IN_USE_BY_ANOTHER";
    public static final String IN_USE_BY_MYSELF = "IN_USE_BY_MYSELF";
    public static final String FREE = "FREE";

    public static final String PARTIALLY = "PARTIALLY";

    /**
     * These fields accept any string, including values outside the constants above, since no
     * setter checks them.
     */
    private String interactiveDeviceActivated;
    private String onlineState;
    private String doorClosedState;
    private String depositOpenedState;
    private String claimedState;
    private String outputEmpty;
    /**
     * lowStock and highStock are set independently; nothing here stops both from being true at
     * once.
     */
    private boolean lowStock;
    private boolean highStock;
    private boolean messageImportant;
    private boolean isStarting;
    private boolean started;
    private boolean flashing;
    private boolean hasPendingDeposits;

    /**
     * Every string state starts at NONE and every flag at false, so a new instance reports nothing
     * yet.
     */
    public DeviceStatus(){
        this.interactiveDeviceActivated = NONE;
        this.onlineState = NONE;
        this.doorClosedState = NONE;
        this.depositOpenedState = NONE;
        this.claimedState = NONE;
        this.outputEmpty = NONE;
        this.lowStock = false;
        this.highStock = false;
        this.messageImportant = false;
        this.isStarting = false;
        this.started = false;
        this.flashing = false;
        this.hasPendingDeposits = false;
    }

    public String getOnlineState() {
        return onlineState;
    }

    public void setOnlineState(String onlineState) {
        this.onlineState = onlineState;
    }

    public String getDoorClosedState() {
        return doorClosedState;
    }

    public void setDoorClosedState(String doorClosedState) {
        this.doorClosedState = doorClosedState;
    }

    public String getDepositOpenedState() {
        return depositOpenedState;
    }

    public void setDepositOpenedState(String depositOpenedState) {
        // Any new deposit-opened state clears the pending-deposits flag, so a caller that needs
        // that flag set must call setPendingDeposits after this.
        this.setPendingDeposits(false);
        this.depositOpenedState = depositOpenedState;
    }

    public String getClaimedState() {
        return claimedState;
    }

    public void setClaimedState(String claimedState) {
        this.claimedState = claimedState;
    }

    public String getInteractiveDeviceActivated() {
        return interactiveDeviceActivated;
    }

    public void setInteractiveDeviceActivated(String interactiveDeviceActivated) {
        this.interactiveDeviceActivated = interactiveDeviceActivated;
    }

    public String getOutputEmpty() {
        return outputEmpty;
    }

    public void setOutputEmpty(String outputEmpty) {
        this.outputEmpty = outputEmpty;
    }

    public boolean isLowStock() {
        return lowStock;
    }

    public void setLowStock(boolean lowStock) {
        this.lowStock = lowStock;
    }
    public boolean isHighStock() {
        return highStock;
    }

    public void setHighStock(boolean highStock) {
        this.highStock = highStock;
    }
    public boolean isMessageImportant() {
        return messageImportant;
    }

    public void setMessageImportant(boolean messageImportant) {
        this.messageImportant = messageImportant;
    }

    public boolean isStarting() {
        return isStarting;
    }

    public void setStarting(boolean starting) {
        // Every call, with true or false, also clears started; to mark a device as started, call
        // setStarted after setStarting.
        isStarting = starting;
        this.setStarted(false);
    }

    public boolean isStarted() {
        return started;
    }

    public void setStarted(boolean started) {
        this.started = started;
    }

    public boolean isFlashing() {
        return flashing;
    }

    public void setFlashing(boolean flashing) {
        this.flashing = flashing;
    }

    public boolean hasPendingDeposits() {
        return hasPendingDeposits;
    }

    public void setPendingDeposits(boolean hasPendingDeposits) {
        this.hasPendingDeposits = hasPendingDeposits;
    }
}
