/*
 * Drives reader setup: it clears any remembered device, then starts card reader detection either
 * directly (cable, or when forced) or after a Bluetooth Smart scan that first waits on a
 * location-services check. Detection results arrive as module bus events: a ready PIN+ device is
 * asked for its info, the parsed info is stored, and setup either succeeds at once or first asks
 * the reader to show its default message and succeeds on the response. Each final result
 * unregisters from the bus, cancels pending timeout messages, posts a sticky connection result and
 * closes the quality-indicator event. One failed detection is retried before failure is reported,
 * and events are only received between register and unregister.
 */
package com.fenvevo.merchant.reader.controllers;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.fenvevo.android.logging.Log;
import com.fenvevo.merchant.reader.ReaderModuleCoreState;
import com.fenvevo.merchant.reader.bluetooth.ScannedCardReaderDevice;
import com.fenvevo.merchant.reader.cardreader.ReaderCoreManager;
import com.fenvevo.merchant.reader.cardreader.events.CardReaderDeviceInfoEvent;
import com.fenvevo.merchant.reader.cardreader.events.CardReaderErrorEvent;
import com.fenvevo.merchant.reader.cardreader.events.CardReaderNotFoundEvent;
import com.fenvevo.merchant.reader.cardreader.events.CardReaderReadyEvent;
import com.fenvevo.merchant.reader.events.CardReaderConnectionResultEvent;
import com.fenvevo.merchant.reader.events.CardReaderResponseEvent;
import com.fenvevo.merchant.reader.events.CardReaderResultEvent;
import com.fenvevo.merchant.reader.events.PinPlusConnectionRetryEvent;
import com.fenvevo.merchant.reader.helpers.BluetoothHelper;
import com.fenvevo.merchant.reader.helpers.CardReaderHelper;
import com.fenvevo.merchant.reader.helpers.ReaderQualityIndicatorEventHandler;
import com.fenvevo.merchant.reader.location.LocationManager;
import com.fenvevo.merchant.reader.managers.ReaderPreferencesManager;
import com.fenvevo.merchant.reader.models.ReaderConfigurationModel;
import com.fenvevo.merchant.reader.tracking.AnalyticsTracker;
import com.fenvevo.merchant.reader.tracking.ReaderMonitoringTracking;
import com.fenvevo.reader.core.Devices.CardReaderDevice;
import com.fenvevo.reader.core.Devices.PinPlusReaderDevice;
import com.fenvevo.reader.core.model.CardReaderDeviceInfo;
import com.fenvevo.reader.core.model.ConnectionMode;
import com.fenvevo.reader.core.model.Reader;
import com.fenvevo.reader.core.model.ReaderType;
import com.fenvevo.reader.core.pinplus.model.CardReaderParseErrorException;

import java.lang.ref.WeakReference;

import javax.inject.Inject;

import org.greenrobot.eventbus.EventBusException;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Controller for PinPlus Setup steps.
 */
public class PinPlusSetupController {
    /**
     * Shared "what" code for both timeout handlers; their handleMessage ignores the message
     * content, so only its presence matters.
     */
    private static final int TIMEOUT_MESSAGE = 0;

    /**
     * 15 s to wait for the location status answer before LOCATION_DISABLED is reported.
     */
    private static final long LOCATION_STATUS_RESPONSE_TIMEOUT_MS = 15_000;

    @Inject
    AirUsbDiscoveryController mAirUsbDiscoveryController;
    @Inject
    AnalyticsTracker mAnalyticsTracker;
    @Inject
    protected BluetoothHelper mBluetoothHelper;
    @Inject
    CardReaderBTSmartDiscoveryController mCardReaderBTSmartDiscoveryController;
    @Inject
    CardReaderHelper mCardReaderHelper;
    @Inject
    LocationManager mLocationManager;
    @Inject
    ReaderQualityIndicatorEventHandler mQualityEventHandler;
    @Inject
    ReaderConfigurationModel mReaderConfigurationModel;
    @Inject
    protected ReaderCoreManager mReaderCoreManager;
    @Inject
    ReaderPreferencesManager mReaderPreferencesManager;

    /**
     * Mode reused when a failed detection is retried; supplied through setConnectionMode.
     */
    private ConnectionMode mConnectionMode;

    // Used for the location services check before a BT Smart scan.
    private WeakReference<Activity> mActivityReference;
    /**
     * Non-null only once device info was parsed without error; isDeviceFound treats it as proof
     * the reader answered, and startDeviceScan resets it.
     */
    private CardReaderDeviceInfo mCardReaderDeviceInfo;
    /**
     * Boxed, so isPinPlusLiteSelected returns null until a Bluetooth Smart device has been
     * selected.
     */
    private Boolean mIsPinPlusLiteSelected;
    /**
     * Set by a ready event carrying a PIN+ device and cleared by forgetDevice; onCardReaderError
     * uses null to tell a stray error from a detection failure.
     */
    public PinPlusReaderDevice mPinPlusReaderDevice;

    /**
     * Set only when a Bluetooth Smart device is picked; read by isAirTroubleshootingEnabled.
     */
    private Reader.Type mSelectedReaderType;

    /**
     * Allows exactly one retry; reset at each new scan and after giving up.
     */
    private boolean mHasRetriedDetection;

    /**
     * A TIMEOUT_MESSAGE reaching it reports generic failure; it also carries the delayed runnables
     * of AIR detection, which removeMessages(TIMEOUT_MESSAGE) leaves in place.
     */
    private final Handler mDetectionTimeoutHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            reportFailure(CardReaderResultEvent.Result.FAILURE);
        }
    };

    /**
     * Reports LOCATION_DISABLED if no location status answer arrives within
     * LOCATION_STATUS_RESPONSE_TIMEOUT_MS.
     */
    private final Handler mLocationTimeoutHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            reportFailure(CardReaderResultEvent.Result.LOCATION_DISABLED);
        }
    };

    @Inject
    public PinPlusSetupController() {
        // Fills the @Inject fields from the module's shared state; every method relies on them.
        ReaderModuleCoreState.Instance().inject(this);
    }

    /**
     * Start the specified direct connection mode and try to detect a device ready for checkout.
     */
    public void startDeviceScan(final ReaderType readerType, final ConnectionMode connectionMode, final boolean forceCardReaderDetection) {
        // Reset before any new attempt so stale device, info or retry state cannot leak into this
        // scan.
        mReaderCoreManager.forgetDevice();
        mQualityEventHandler.start();
        mCardReaderDeviceInfo = null;
        mHasRetriedDetection = false;

        // Forcing detection skips both the Bluetooth Smart scan and the location check, whatever
        // the mode.
        if (forceCardReaderDetection) {
            startCardReaderDetection(readerType, connectionMode);
            return;
        }

        switch (connectionMode) {
            case CABLE:
                startCardReaderDetection(readerType, connectionMode);
                break;
            case BLUETOOTH_SMART:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    final Activity activity = (mActivityReference != null ? mActivityReference.get() : null);

                    // The timeout is queued before the status request, so the listener can treat
                    // the still-pending message as "nobody answered yet".
                    mLocationTimeoutHandler.sendEmptyMessageDelayed(TIMEOUT_MESSAGE, LOCATION_STATUS_RESPONSE_TIMEOUT_MS);
                    mLocationTimeoutHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mLocationManager.areLocationServicesEnabled(new LocationManager.LocationStatusListener() {
                                @Override
                                public void onStatus(boolean isLocationServicesEnabled, boolean isNetworkLocationEnabled) {
                                    // If the timeout already fired or unregister removed it, the
                                    // late answer is dropped, so only one of timeout and listener
                                    // ever acts.
                                    if (mLocationTimeoutHandler.hasMessages(TIMEOUT_MESSAGE)) {
                                        mLocationTimeoutHandler.removeMessages(TIMEOUT_MESSAGE);

                                        if (!isLocationServicesEnabled) {
                                            reportFailure(CardReaderResultEvent.Result.LOCATION_DISABLED);
                                            return;
                                        }
                                        // Start discovery
                                        mCardReaderBTSmartDiscoveryController.startScan(readerType);
                                        ReaderMonitoringTracking.trackScanStartedSetup(mAnalyticsTracker);
                                    }
                                }
                            }, activity);
                        }
                    });
                } else {
                    mCardReaderBTSmartDiscoveryController.startScan(readerType);
                    ReaderMonitoringTracking.trackScanStartedSetup(mAnalyticsTracker);
                }
                break;
            default:
                // Only CABLE and BLUETOOTH_SMART are handled here.
                throw new IllegalStateException("Unknown connection mode " + connectionMode);
        }
    }

    private void startCardReaderDetection(ReaderType readerType, final ConnectionMode mode) {
        // Registering first ensures events produced by detection are received; register tolerates
        // being called twice.
        register();

        // For the AIR family a classic discovery runs for 1000 ms, is cancelled, and detection
        // starts 500 ms later, about 1.5 s after this call.
        if (com.fenvevo.reader.core.CardReaderHelper.isAirFamilyCheckoutPreference(readerType)) {
            // Run a bluetooth classic discovery before AIR detection
            mDetectionTimeoutHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Stop BT scan before detecting AIR
                    mBluetoothHelper.cancelDiscovery();

                    mDetectionTimeoutHandler.postDelayed(new Runnable() {
                        public void run() {
                            mReaderCoreManager.detectCardReader(mode);
                        }
                    }, 500);
                }
            }, 1000); // delay for 1 sec
            mBluetoothHelper.startDiscovery();
        } else {
            mReaderCoreManager.detectCardReader(mode);
        }
    }

    /**
     * Callback for when a BT Smart device is selected. Saves the reader and starts card reader detection.
     */
    public void onBtSmartDeviceSelected(ScannedCardReaderDevice device) {
        // Selecting a Bluetooth Smart device always clears the lite flag to false.
        mIsPinPlusLiteSelected = false;
        mSelectedReaderType = device.getReaderType();

        mReaderPreferencesManager.setReader(new Reader(
                device.getReaderType(),
                device.getAddress(),
                device.getName(),
                device.getServiceUUID(),
                null
        ));
        forgetDevice();
        // Detection uses the type from the configuration model, not the scanned device's type.
        startCardReaderDetection(mReaderConfigurationModel.getSelectedReaderType(), ConnectionMode.BLUETOOTH_SMART);
    }

    public Boolean isPinPlusLiteSelected() {
        return mIsPinPlusLiteSelected;
    }

    /**
     * Discover AIR connected via USB device.
     */
    public void onAirUsbSelected() {
        mAirUsbDiscoveryController.discover();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCardReaderError(CardReaderErrorEvent event) {
        // An error before any ready device fails at once; after a device is ready it goes through
        // the single-retry path.
        if (mPinPlusReaderDevice == null) {
            Log.e("Unexpected event" + event);
            reportFailure(CardReaderResultEvent.Result.FAILURE);
        } else {
            event.toString();
            onDetectionError();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCardReaderReady(CardReaderReadyEvent cardReaderReadyEvent) {
        final CardReaderDevice cardReaderDevice = cardReaderReadyEvent.getDevice();
        // A ready device that is not a PIN+ device ends setup with failure.
        if (cardReaderDevice instanceof PinPlusReaderDevice) {
            mPinPlusReaderDevice = (PinPlusReaderDevice) cardReaderDevice;
            // Fetch device info
            mPinPlusReaderDevice.deviceInfo();
        } else {
            Log.e("Not a PIN+ device");
            reportFailure(CardReaderResultEvent.Result.FAILURE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCardReaderDeviceInfo(CardReaderDeviceInfoEvent cardReaderDeviceInfoEvent) {
        try {
            // Parsing happens here and may throw; on success the firmware version is saved before
            // the paired check.
            mCardReaderDeviceInfo = mPinPlusReaderDevice.getDeviceInfo();
            mReaderPreferencesManager.setSavedReaderMainSoftwareVersion(mCardReaderDeviceInfo.getFirmwareVersionString());
        } catch (CardReaderParseErrorException e) {
            // A parse error probably means the reader is in protected mode
            Log.e("Error parsing device, probably in protected mode");
            reportFailure(CardReaderResultEvent.Result.FAILURE);
            return;
        }

        final boolean isPinPlusReaderPaired = mCardReaderHelper.isPinPlusFamilyReaderSaved(mReaderPreferencesManager);
        // Example: a PIN+ family reader is saved and the device is not born, so the default
        // message is requested and success waits for onCardReaderResponse; in every other case
        // success is reported now.
        boolean requestDefaultMessage = (isPinPlusReaderPaired && !mPinPlusReaderDevice.getPinPlusDeviceInfo().isBornDevice());
        if (requestDefaultMessage) {
            mReaderCoreManager.showDefaultMessageOnPinPlusDevice();
        } else {
            reportConnectionResult(CardReaderResultEvent.Result.SUCCESS, mCardReaderDeviceInfo);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCardReaderResponse(CardReaderResponseEvent event) {
        // Success here depends on device info having been stored by onCardReaderDeviceInfo.
        if (isDeviceFound()) {
            reportConnectionResult(CardReaderResultEvent.Result.SUCCESS, mCardReaderDeviceInfo);
        } else {
            reportFailure(CardReaderResultEvent.Result.FAILURE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCardReaderNotFound(CardReaderNotFoundEvent event) {
        onDetectionError();
    }

    private void onDetectionError() {
        Log.e("onDetectionError()");
        // Second error in a row: clear the flag so the next scan starts fresh, and fail.
        if (mHasRetriedDetection) {
            Log.e("Retried already, giving up");
            mHasRetriedDetection = false;
            reportFailure(CardReaderResultEvent.Result.FAILURE);
        } else {
            // reportRetry unregisters, and startCardReaderDetection below registers again; the
            // quality event is closed as a failure for the attempt that failed.
            reportRetry();
            mHasRetriedDetection = true;
            finishQualityIndicatorEvent(CardReaderResultEvent.Result.FAILURE);
            // Retry card reader detection once.
            mDetectionTimeoutHandler.removeCallbacksAndMessages(null);
            startCardReaderDetection(mReaderConfigurationModel.getSelectedReaderType(), mConnectionMode);
        }
    }

    private boolean isDeviceFound() {
        return mCardReaderDeviceInfo != null;
    }

    public CardReaderDeviceInfo getCardReaderDeviceInfo() {
        return mCardReaderDeviceInfo;
    }

    public void forgetDevice() {
        mReaderCoreManager.forgetDevice();
        mPinPlusReaderDevice = null;
    }

    private void reportFailure(CardReaderResultEvent.Result result) {
        // Failure always drops the device before the result is posted.
        forgetDevice();
        reportConnectionResult(result, null);
    }

    private void reportConnectionResult(CardReaderResultEvent.Result result, CardReaderDeviceInfo cardReaderDeviceInfo) {
        // Unregistering first stops further reader events after a result and cancels both
        // timeouts.
        unregister();

        // Sticky, so a subscriber registering later still receives the last result.
        ReaderModuleCoreState.getBus().postSticky(new CardReaderConnectionResultEvent(result, cardReaderDeviceInfo));
        finishQualityIndicatorEvent(result);
    }

    private void reportRetry() {
        unregister();

        // Not sticky, unlike the connection result.
        ReaderModuleCoreState.getBus().post(new PinPlusConnectionRetryEvent());
    }

    private void finishQualityIndicatorEvent(CardReaderResultEvent.Result result) {
        // Closes the quality event with one of two fixed tags, chosen by result.isSuccess().
        if (result.isSuccess()) {
            mQualityEventHandler.finishAndSend("pinplus#setup#success");
        } else {
            mQualityEventHandler.finishAndSend("pinplus#setup#failure");
        }
    }

    public void register() {
        try {
            // EventBus throws EventBusException when an already registered subscriber registers
            // again; that is logged and ignored.
            ReaderModuleCoreState.getBus().register(this);
        } catch (EventBusException e) {
            Log.w("PinPlusSetupController already registered on bus");
        }
    }

    public void unregister() {
        ReaderModuleCoreState.getBus().unregister(this);
        // Only TIMEOUT_MESSAGE messages are removed; runnables posted with postDelayed stay
        // queued.
        mDetectionTimeoutHandler.removeMessages(TIMEOUT_MESSAGE);
        mLocationTimeoutHandler.removeMessages(TIMEOUT_MESSAGE);
    }

    public void abortBtScan(CardReaderBTSmartDiscoveryController.ScanAbortListener abortListener) {
        mCardReaderBTSmartDiscoveryController.abortScan(abortListener);
    }

    public ReaderType getReaderType() {
        // Comes from the configuration model, not from the type of the selected device.
        return mReaderConfigurationModel.getSelectedReaderType();
    }

    public ConnectionMode getConnectionMode() {
        return mConnectionMode;
    }

    public void setConnectionMode(ConnectionMode connectionMode) {
        mConnectionMode = connectionMode;
    }

    public void setActivityReference(Activity activityReference) {
        // Held weakly so the controller does not keep the Activity alive; if it is gone, the
        // location check receives null.
        this.mActivityReference = new WeakReference<>(activityReference);
    }

    /**
     * True if AIR is selected in the config model, an AIR reader is saved
     * and the selected reader type is AIR.
     */
    public boolean isAirTroubleshootingEnabled() {
        // mSelectedReaderType is set only by onBtSmartDeviceSelected, so this is false before a
        // selection or after forgetSelectedReaderType.
        return mCardReaderHelper.isAirSelected(mReaderConfigurationModel)
                && mCardReaderHelper.isAirReaderSaved(mReaderPreferencesManager)
                && mSelectedReaderType == Reader.Type.AIR;
    }

    public void forgetSelectedReaderType() {
        mSelectedReaderType = null;
    }
}
