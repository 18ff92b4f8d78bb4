package com.sylavex.common.client.callback;

import com.sylavex.common.client.model.MessageCode;
import com.sylavex.common.client.model.SylavexRequest;

import java.util.Set;

/**
 * A message, question or key entry to show to the user, on the point of sale or on the terminal.
 */
public class UIRequest extends SylavexRequest {
    private final ActionType actionType;
    private final String message;
    private final long timeoutMs;
    private final boolean beep;
    private final String[] labelList;
    /**
     * These bound a key entry; they are 0 unless the full constructor is used.
     */
    private final int minLength;
    private final int maxLength;
    private final MessageCode messageCode;
    /**
     * The only field that is not final; it can be set after construction.
     */
    private Set<String> properties;

    public UIRequest(ActionType actionType, String message, long timeoutMs, boolean beep, String[] labelList,
                     int minLength, int maxLength, MessageCode messageCode) {
        this.actionType = actionType;
        this.message = message;
        this.timeoutMs = timeoutMs;
        this.beep = beep;
        this.labelList = labelList;
        this.minLength = minLength;
        this.maxLength = maxLength;
        this.messageCode = messageCode;
    }

    /**
     * Length limits default to 0 here.
     */
    public UIRequest(ActionType actionType, String message, long timeoutMs, boolean beep, String[] labelList, MessageCode messageCode) {
        this(actionType, message, timeoutMs, beep, labelList, 0, 0, messageCode);
    }

    /**
     * No beep, no labels and no length limits; labelList is then null.
     */
    public UIRequest(ActionType actionType, String message, long timeoutMs, MessageCode messageCode) {
        this(actionType, message, timeoutMs, false, null, 0, 0, messageCode);
    }

    /**
     * Timeout also defaults to 0 here, along with beep, labels and limits.
     */
    public UIRequest(ActionType actionType, String message, MessageCode messageCode) {
        this(actionType, message, 0, false, null, 0, 0, messageCode);
    }

    public ActionType getActionType() {
        return actionType;
    }

    public String getMessage() {
        return message;
    }

    public long getTimeoutMs() {
        return timeoutMs;
    }

    /**
     * Returns the array itself, so a caller's changes reach this request; may be null.
     */
    public String[] getLabelList() {
        return labelList;
    }

    public MessageCode getMessageCode() {
        return messageCode;
    }

    public void setProperties(Set<String> properties) {
        this.properties = properties;
    }
}
