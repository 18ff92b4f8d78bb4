/*
 * Drives a PinPlus firmware update from check to result: it fetches update info, downloads the
 * files, then walks the reader through each file with the file loader doing the block transfer.
 * The upload is a chain of bus events on the main thread. A signature result starts the binary,
 * each load result sends the next block, and a finished file gets the reader forgotten and, after
 * a reboot delay, polled for device info. The arrival of that info moves on to the next file.
 * mCurrentFile, mIsRebooting and the handler's pending runnables are shared along this chain, and
 * handleResult ends it by unregistering, clearing timers and posting the outcome.
 */
package com.fenvevo.merchant.reader.controllers;

import android.os.Handler;
import android.os.Looper;

import com.fenvevo.android.logging.Log;
import com.fenvevo.merchant.reader.ReaderModuleCoreState;
import com.fenvevo.merchant.reader.cardreader.ReaderCoreManager;
import com.fenvevo.merchant.reader.cardreader.events.CardReaderDeviceInfoEvent;
import com.fenvevo.merchant.reader.cardreader.events.CardReaderErrorEvent;
import com.fenvevo.merchant.reader.cardreader.events.CardReaderNotFoundEvent;
import com.fenvevo.merchant.reader.cardreader.events.CardReaderReadyEvent;
import com.fenvevo.merchant.reader.cardreader.events.LoadFileResultEvent;
import com.fenvevo.merchant.reader.cardreader.events.PrepareFileLoadResultEvent;
import com.fenvevo.merchant.reader.events.CardReaderFirmwareUpdateResultEvent;
import com.fenvevo.merchant.reader.events.CardReaderResultEvent;
import com.fenvevo.merchant.reader.helpers.CardReaderHelper;
import com.fenvevo.merchant.reader.helpers.ReaderQualityIndicatorEventHandler;
import com.fenvevo.merchant.reader.helpers.RpcEventProgressHelper;
import com.fenvevo.merchant.reader.managers.ReaderPreferencesManager;
import com.fenvevo.merchant.reader.models.FirmwareBytes;
import com.fenvevo.merchant.reader.models.FirmwareInfo;
import com.fenvevo.merchant.reader.models.FirmwareUpdateInfoModel;
import com.fenvevo.merchant.reader.models.ReaderConfigurationModel;
import com.fenvevo.merchant.reader.network.rpcActions.rpcActionGetFirmwareUpdateInfo;
import com.fenvevo.merchant.reader.network.rpcEvents.rpcEvent;
import com.fenvevo.merchant.reader.network.rpcEvents.rpcEventGetFirmwareUpdateInfo;
import com.fenvevo.merchant.reader.network.rpcManager;
import com.fenvevo.merchant.reader.serverdriven.model.Directive;
import com.fenvevo.merchant.reader.util.NetworkUtils;
import com.fenvevo.reader.core.Devices.PinPlusReaderDevice;
import com.fenvevo.reader.core.model.CardReaderDeviceInfo;

import java.util.List;
import java.util.Objects;

import javax.inject.Inject;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PinPlusFirmwareUpdateController implements PinPlusFirmwareFileLoadController.FirmwareFileLoadResultListener {
    @Inject
    CardReaderHelper mCardReaderHelper;
    @Inject
    ReaderCoreManager mReaderCoreManager;
    @Inject
    ReaderConfigurationModel mReaderConfigurationModel;
    @Inject
    ReaderPreferencesManager mReaderPreferencesManager;
    @Inject
    ReaderQualityIndicatorEventHandler mReaderQualityIndicatorEventHandler;

    /**
     * This caps how long after a file succeeds reader errors count as part of the reboot; once
     * mRebootTimeoutRunnable runs, errors fail the update.
     */
    private static final long REBOOT_TIMEOUT_MS = 60 * 1000;
    private FirmwareDownloadController mFirmwareDownloadController;
    private final PinPlusFirmwareFileLoadController mPinPlusFirmwareFileLoadController;
    private final Handler mHandler;
    /**
     * Index of the file being loaded, handed to the file loader; it only advances when a file
     * loads successfully.
     */
    private int mCurrentFile;
    private boolean mIsRebooting;
    private final Runnable mRebootTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            mIsRebooting = false;
        }
    };

    private FirmwareInfo mFirmwareInfo;

    @Inject
    public PinPlusFirmwareUpdateController() {
        // Fields are injected before anything else because every later call uses them.
        ReaderModuleCoreState.Instance().inject(this);
        mFirmwareDownloadController = new FirmwareDownloadController();
        mPinPlusFirmwareFileLoadController = new PinPlusFirmwareFileLoadController(this);
        // The main looper makes delayed polls and timeouts run on the same thread as the MAIN-mode
        // subscribers.
        mHandler = new Handler(Looper.getMainLooper());
    }

    public interface OnFirmwareInfoResult {
        void onFirmwareUpdateFound(FirmwareInfo firmwareInfo);

        void onNoFirmwareUpdateFound();
    }

    /**
     * The found info is kept both in the shared model and in mFirmwareInfo, which
     * startFirmwareDownload and goToNextFile read.
     */
    public void checkForFirmwareUpdate(final OnFirmwareInfoResult onFirmwareInfoResult, CardReaderDeviceInfo currentDeviceInfo) {
        mFirmwareDownloadController.getFirmwareUpdateInfo(new FirmwareDownloadController.OnFirmwareInfoResult() {
            @Override
            public void onFirmwareUpdateFound(FirmwareInfo firmwareInfo) {
                FirmwareUpdateInfoModel.Instance().updateFirmwareInfo(currentDeviceInfo, firmwareInfo);
                setFirmwareInfo(firmwareInfo);
                onFirmwareInfoResult.onFirmwareUpdateFound(firmwareInfo);
            }

            @Override
            public void onNoFirmwareUpdateFound() {
                FirmwareUpdateInfoModel.Instance().setNoUpdateAvailable(currentDeviceInfo);
                onFirmwareInfoResult.onNoFirmwareUpdateFound();
            }
        }, currentDeviceInfo);
    }

    /**
     * This background check takes no callback and only updates the shared model. When no check is
     * due and the mandatory deadline is soon, the user-notified flag is cleared. When a check
     * runs, an up-to-date answer marks no update, anything else records the info, and errors are
     * only logged.
     */
    public static void checkForFirmwareUpdates(final CardReaderDeviceInfo currentDeviceInfo) {
        if (!FirmwareUpdateInfoModel.Instance().shouldCheckForUpdates(currentDeviceInfo)) {
            if (FirmwareUpdateInfoModel.Instance().isMandatoryDeadlineSoon()) {
                FirmwareUpdateInfoModel.Instance().setUserWasNotified(false);
            }
            return;
        }

        final rpcActionGetFirmwareUpdateInfo FirmwareUpdateAction = new rpcActionGetFirmwareUpdateInfo(currentDeviceInfo);
        NetworkUtils.setUrlsForRpcAction(FirmwareUpdateAction, Directive.Api.TXGW_READER_FW, null);

        rpcManager.Instance().postAction(FirmwareUpdateAction, new RpcEventProgressHelper.ResponseProgressHandler<rpcEventGetFirmwareUpdateInfo>() {
            @Override
            public void onSuccess(rpcEventGetFirmwareUpdateInfo rpcEvent) {
                if (rpcEvent.getFirmwareInfo().isUpToDate())
                    FirmwareUpdateInfoModel.Instance().setNoUpdateAvailable(currentDeviceInfo);
                else
                    FirmwareUpdateInfoModel.Instance().updateFirmwareInfo(currentDeviceInfo, rpcEvent.getFirmwareInfo());
            }

            @Override
            public void onError(rpcEvent rpcEvent) {
                Log.e("Error accessing firmware update API", rpcEvent.getTechnicalErrorMessage());
            }

            @Override
            public void showErrorMessage(rpcEvent rpcEvent) {

            }
        });
    }

    public interface OnFirmwareDownloadResult {
        void onFirmwareDownloadSucceeded();

        void onFirmwareDownloadFailed();
    }

    /**
     * Needs mFirmwareInfo set first, by checkForFirmwareUpdate or setFirmwareInfo. The downloaded
     * bytes go to the file loader, which makes isReadyToUpload true.
     */
    public void startFirmwareDownload(final OnFirmwareDownloadResult onFirmwareDownloadResult) {
        mFirmwareDownloadController.startFirmwareDownload(new FirmwareDownloadController.OnFirmwareDownloadResult() {
            @Override
            public void onFirmwareDownloadSucceeded(List<FirmwareBytes> firmwareBytes) {
                mPinPlusFirmwareFileLoadController.setFirmwareBytes(firmwareBytes);
                onFirmwareDownloadResult.onFirmwareDownloadSucceeded();
            }

            @Override
            public void onFirmwareDownloadFailed() {
                onFirmwareDownloadResult.onFirmwareDownloadFailed();
            }
        }, mFirmwareInfo.getFirmwareFiles());
    }

    public void register() {
        ReaderModuleCoreState.getBus().register(this);
    }

    public void unregister() {
        ReaderModuleCoreState.getBus().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCardReaderReady(CardReaderReadyEvent event) {
        // A newly ready reader, including one back from a reboot, is handed to the loader and
        // asked for device info.
        mPinPlusFirmwareFileLoadController.setPinPlusReaderDevice((PinPlusReaderDevice) mReaderCoreManager.getDevice());
        pollDeviceInfo();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCardReaderDeviceInfo(CardReaderDeviceInfoEvent event) {
        // Any device info reply ends the reboot wait. goToNextFile then uploads file mCurrentFile,
        // or finishes with SUCCESS when all files are done.
        mIsRebooting = false;
        goToNextFile();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPrepareFileLoadResult(PrepareFileLoadResultEvent event) {
        mPinPlusFirmwareFileLoadController.uploadBinary(mCurrentFile);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoadFileResult(LoadFileResultEvent event) {
        mPinPlusFirmwareFileLoadController.onFileBlockLoaded();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCardReaderError(CardReaderErrorEvent event) {
        handleCardReaderError();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCardReaderNotFound(CardReaderNotFoundEvent event) {
        handleCardReaderError();
    }

    /**
     * During a reboot the reader may vanish or error, so it is polled again rather than failing;
     * outside a reboot the error fails the update.
     */
    private void handleCardReaderError() {
        if (mIsRebooting) {
            pollDeviceInfo();
        } else {
            onFileLoadResult(CardReaderResultEvent.Result.FAILURE);
        }
    }

    public boolean isReadyToUpload() {
        return mPinPlusFirmwareFileLoadController.hasFirmwareBytes();
    }

    /**
     * Must follow a successful download. File index and byte progress restart at zero, and the bus
     * is registered before the first signature goes out.
     */
    public void startFirmwareUpload() {
        mCurrentFile = 0;
        mReaderQualityIndicatorEventHandler.start();
        mPinPlusFirmwareFileLoadController.setPinPlusReaderDevice((PinPlusReaderDevice) mReaderCoreManager.getDevice());
        mPinPlusFirmwareFileLoadController.resetProgress();
        register();
        uploadNextFile();
    }

    private void uploadNextFile() {
        // With no reader able to transmit it is detected first; onCardReaderReady then polls, and
        // the device info reply uploads the current file.
        if (mReaderCoreManager.isReadyToTransmit()) {
            mPinPlusFirmwareFileLoadController.uploadNextFile(mCurrentFile);
        } else {
            mReaderCoreManager.detectCardReader(mCardReaderHelper.getConnectionMode(mReaderPreferencesManager, mReaderConfigurationModel));
        }
    }

    private void goToNextFile() {
        // Example: with three files, indexes 0 to 2 are uploaded, and when mCurrentFile reaches 3
        // the update succeeds.
        if (mCurrentFile < mFirmwareInfo.getFirmwareFiles().size()) {
            uploadNextFile();
        } else {
            handleResult(CardReaderResultEvent.Result.SUCCESS);
        }
    }

    private void handleResult(CardReaderResultEvent.Result result) {
        // Only SUCCESS resets the shared update info. Failure and cancellation power the reader
        // off and report failure to the quality indicator, while the posted event keeps the exact
        // result.
        if (result == CardReaderResultEvent.Result.SUCCESS) {
            FirmwareUpdateInfoModel.reset();
            mReaderQualityIndicatorEventHandler.finishAndSend("pinplus#firmware_update#success");
        } else {
            mReaderCoreManager.powerOffPinPlusDevice();
            mReaderQualityIndicatorEventHandler.finishAndSend("pinplus#firmware_update#failure");
        }

        unregister();
        cleanup();
        ReaderModuleCoreState.getBus().post(new CardReaderFirmwareUpdateResultEvent(result));
    }

    @Override
    public void onFileLoadResult(CardReaderResultEvent.Result result) {
        Objects.toString(result);
        // Called by the file loader for each file and by cancelFirmwareUpdate; the block stream is
        // closed whatever the result.
        mPinPlusFirmwareFileLoadController.cleanup();
        if (result == CardReaderResultEvent.Result.SUCCESS) {
            mCurrentFile++;
            // The reboot timeout is rearmed per file so it counts from the latest success. The
            // reader is forgotten so the next poll must find it again.
            mHandler.removeCallbacks(mRebootTimeoutRunnable);
            mHandler.postDelayed(mRebootTimeoutRunnable, REBOOT_TIMEOUT_MS);
            mReaderCoreManager.forgetDevice();
            mIsRebooting = true;
            // Give the reader time to reboot before polling it again
            int timeOut = mCardReaderHelper.isPinPlusLiteReaderSaved(mReaderPreferencesManager) ? 12000 : 8000;
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    pollDeviceInfo();
                }
            }, timeOut);
        } else {
            handleResult(result);
        }
    }

    private void pollDeviceInfo() {
        // When no reader can transmit, detection runs instead, and onCardReaderReady calls this
        // method again once a reader is ready.
        if (!mReaderCoreManager.isReadyToTransmit()) {
            mReaderCoreManager.detectCardReader(mCardReaderHelper.getConnectionMode(mReaderPreferencesManager, mReaderConfigurationModel));
        } else {
            PinPlusReaderDevice device = (PinPlusReaderDevice) mReaderCoreManager.getDevice();
            device.deviceInfo();
        }
    }

    public void cancelFirmwareUpdate() {
        // Cancelling takes the failure path: stream closed, reader powered off, bus unregistered
        // and CANCELLED posted.
        onFileLoadResult(CardReaderResultEvent.Result.CANCELLED);
    }

    public void cleanup() {
        mFirmwareDownloadController.cancelFirmwareDownload();
        // Passing null removes both the reboot timeout and any pending poll, so neither runs after
        // the update ends.
        mHandler.removeCallbacksAndMessages(null);
        mIsRebooting = false;
    }

    public void setLoadFileBlockSize(int blockSizeInBytes) {
        // Applies from the next binary's block count, and every later block read uses it as well.
        mPinPlusFirmwareFileLoadController.setLoadFileBlockSize(blockSizeInBytes);
    }

    public void setFirmwareInfo(FirmwareInfo firmwareInfo) {
        mFirmwareInfo = firmwareInfo;
    }

    public FirmwareInfo getFirmwareInfo() {
        return mFirmwareInfo;
    }
}
