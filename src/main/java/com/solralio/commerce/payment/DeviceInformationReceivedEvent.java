package com.solralio.commerce.payment;

import android.os.Parcel;
import android.os.Parcelable;

import com.solralio.utilities.BaseParcel;

/**
 * Event with details about the acquirer and the current state of VFI SDK.
 *
 */

public class DeviceInformationReceivedEvent extends TransactionEvent {

    /**
     * Type of event for device information received.
     */
    public static final String TYPE = "DEVICE_INFORMATION_RECEIVED_EVENT";

    /**
     * BaseParcel.ParcelCreator passed to the operating system.
     */
    public static final Parcelable.Creator<DeviceInformationReceivedEvent> CREATOR
            = new BaseParcel.ParcelCreator<DeviceInformationReceivedEvent>();

    /**
     * All fields are filled through package-private setters after construction, so only code in
     * this package can populate the event.
     */
    private String mAcquirerMid;

    /**
     * @return acquirer merchant id.
     */
    public String getAcquirerMerchantId () {
        return mAcquirerMid;
    }

    /**
     * @return acquirer terminal id.
     */
    public String getAcquirerTerminalId () {
        return mAcquirerTid;
    }

    /**
     * Stays null when the event was read from a parcel with version below 7.
     */
    public String getLogicalDeviceId () {
        return mLogicalDeviceId;
    }

    public String getHardwareDeviceId () {
        return mHardwareDeviceId;
    }

    /**
     * @return payment application name.
     */
    public String getPaymentApplicationName () {
        return mPaymentApplicationName;
    }

    /**
     * @return payment application version.
     */
    public String getPaymentApplicationVersion () {
        return mPaymentApplicationVersion;
    }

    /**
     * @return most important state of VFI SDK.
     */
    public String getState () {
        return mState;
    }

    /**
     * @return debug mode.
     */
    public int getDebugMode () {
        return mDebugMode;
    }

    private String mAcquirerTid;
    private String mPaymentApplicationName;
    private String mPaymentApplicationVersion;
    private String mState;
    private int mDebugMode;
    private String mLogicalDeviceId;
    private String mHardwareDeviceId;


    /**
     * Constructor, for use inside this package only.
     *
     * @param sessionId     session identifier associated with this transaction.
     * @param transactionId unique transaction identifier.
     * @param requestId     request identifier.
     */
    DeviceInformationReceivedEvent(final String sessionId,
                                          final int transactionId,
                                          final String requestId) {
        // The type is always TYPE; callers cannot choose another.
        super(sessionId, transactionId, DeviceInformationReceivedEvent.TYPE, requestId);
    }

    /**
     * Method to set acquirer merchant id into this object.
     *
     * @param acquirerMid acquirer merchant id.
     */
    void setAcquirerMid(final String acquirerMid) {
        this.mAcquirerMid = acquirerMid;
    }

    /**
     * Method to set acquirer terminal id into this object.
     *
     * @param acquirerTid acquirer terminal id.
     */
    void setAcquirerTid(final String acquirerTid) {
        this.mAcquirerTid = acquirerTid;
    }

    /**
     * Method to set payment application name into this object.
     *
     * @param paymentApplicationName payment application name.
     */
    void setPaymentApplicationName(final String paymentApplicationName) {
        this.mPaymentApplicationName = paymentApplicationName;
    }

    /**
     * Method to set payment application version into this object.
     *
     * @param paymentApplicationVersion payment application version.
     */
    void setPaymentApplicationVersion(final String paymentApplicationVersion) {
        this.mPaymentApplicationVersion = paymentApplicationVersion;
    }

    /**
     * Method for set most important state of VFI SDK.
     *
     * @param state most important state of VFI SDK.
     */
    void setState(final String state) {
        this.mState = state;
    }

    /**
     * Method to set debug mode into this object.
     *
     * @param debugMode debug mode.
     */
    void setDebugMode(final int debugMode) {
        this.mDebugMode = debugMode;
    }

    void setLogicalDeviceId(final String logicalDeviceId) {
        this.mLogicalDeviceId = logicalDeviceId;
    }

    void setHardwareDeviceId(final String hardwareDeviceId) {
        this.mHardwareDeviceId = hardwareDeviceId;
    }

    @SuppressWarnings("WeakerAccess")
    public DeviceInformationReceivedEvent (final Parcel in, final int parcelVersion) {
        super(in, parcelVersion);
        // Field order must match writeToParcel exactly; a change on one side shifts every later
        // read.
        this.mAcquirerMid = in.readString();
        this.mAcquirerTid = in.readString();
        this.mPaymentApplicationName = in.readString();
        this.mPaymentApplicationVersion = in.readString();
        this.mState = in.readString();
        // Defaults to 0 if setDebugMode was never called.
        this.mDebugMode = in.readInt();
        // device ids are only present from parcel version 7 on
        if (parcelVersion >= 7) {
            this.mLogicalDeviceId = in.readString();
            this.mHardwareDeviceId = in.readString();
        }
    }

    @Override
    public void writeToParcel (final Parcel dest, final int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(mAcquirerMid);
        dest.writeString(mAcquirerTid);
        dest.writeString(mPaymentApplicationName);
        dest.writeString(mPaymentApplicationVersion);
        dest.writeString(mState);
        dest.writeInt(mDebugMode);
        // The writer checks getParcelVersion() while the reader checks its parameter, so both must
        // use the same threshold of 7. Writing at version 6 or lower drops both device IDs.
        if (getParcelVersion() >= 7) {
            dest.writeString(mLogicalDeviceId);
            dest.writeString(mHardwareDeviceId);
        }
    }
}
