/*
 * Names the parameters a signal can carry and gives each its JSON key through toString.
 * MessageSignal looks keys up by that text, not by name(), so DEVICE_INFO_LIST matches
 * "device_infos". Constants marked with ArrayElementType hold lists. SignalParam and MessageSignal
 * find that element class by reflection on the constant's field.
 */
package fr.selranor.api.signal;

import fr.selranor.api.model.ArrayElementType;

public enum ParamKey {
    EVENT_TYPE("event_type"),
    STATE("state"),
    IS_STARTED("is_started"),
    MESSAGE("message"),
    CLAIM_STATE("claim_state"),
    @ArrayElementType(arrayElement = "fr.selranor.generated.structure.Amount")
    DEPOSITS("deposits"),
    @ArrayElementType(arrayElement = "fr.selranor.generated.structure.CurrencyAmount")
    TO_DISPENSE("to_dispense"),
    @ArrayElementType(arrayElement = "fr.selranor.generated.structure.Amount")
    AMOUNTS("amounts"),
    ORIGIN("origin"),
    LOCATION("location"),
    STATUS("status"),
    IS_OPEN("is_open"),
    REASON("reason"),
    IS_IN_PROGRESS("is_in_progress"),
    DIALOG_NOTIFICATION("dialog_notification"),
    TITLE("title"),
    TEXT("text"),
    @ArrayElementType(arrayElement = "fr.selranor.generated.structure.ChangeDeviceInfo")
    DEVICE_INFO_LIST("device_infos"),
    /**
     * The JSON key keeps this exact spelling, "index_best_elligible_device".
     */
    BEST_INDEX("index_best_elligible_device"),
    CURRENT_INDEX("index_current_device"),
    PERMANENT_CHANGE("permanent_change"),
    SHOW_PERMANENT_CHOICE("show_permanent_change_choice"),
    @ArrayElementType(arrayElement = "fr.selranor.generated.structure.Level")
    CASH_LEVEL_LIST("cash_levels");

    /**
     * Key name
     */
    private final String key;

    /**
     * Constructor
     *
     * @param value Enum String value
     */
    ParamKey(String value) {
        // Returned by toString and compared against keys in the params text.
        this.key = value;
    }

    @Override
    public String toString() {
        return key;
    }
}
