/*
 * Pushes downloaded firmware to a PinPlus reader one file at a time. For each list entry it sends
 * the signature with prepareFileLoad, then streams the binary in fixed-size blocks with loadFile,
 * one block per acknowledgement. The caller drives it: uploadBinary runs once the signature is
 * accepted, and onFileBlockLoaded runs after each block result. The device, block stream, block
 * index and byte counters are shared between those calls, and each file's outcome goes to the
 * listener given at construction.
 */
package com.fenvevo.merchant.reader.controllers;

import com.fenvevo.android.logging.Log;
import com.fenvevo.merchant.reader.ReaderModuleCoreState;
import com.fenvevo.merchant.reader.events.CardReaderResultEvent;
import com.fenvevo.merchant.reader.events.FirmwareFileLoadUpdateEvent;
import com.fenvevo.merchant.reader.models.FirmwareBytes;
import com.fenvevo.merchant.reader.util.InputStreamUtil;
import com.fenvevo.reader.core.Devices.PinPlusReaderDevice;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Objects;

public class PinPlusFirmwareFileLoadController {
    private PinPlusReaderDevice mPinPlusReaderDevice;
    private FirmwareFileLoadResultListener mFirmwareFileLoadResultListener;
    private InputStream mBinaryFileInputStream;

    /**
     * The block size is read when uploadBinary starts and again for every later block and progress
     * step.
     */
    private int mLoadFileBlockSizeInBytes = DEFAULT_LOAD_FILE_BLOCK_SIZE_IN_BYTES;
    private static final int DEFAULT_LOAD_FILE_BLOCK_SIZE_IN_BYTES = 512;
    private int mBlockCount;
    private int mCurrentBlockIndex;
    private List<FirmwareBytes> mFirmwareBytes;
    private long mFileLoadStartTimeMs;
    /**
     * This is the sum of all entries' binary lengths, so progress spans the whole update rather
     * than one file.
     */
    private int mTotalByteSize;
    /**
     * Bytes counted as sent across all files; only resetProgress zeroes it, uploadBinary does not.
     */
    private int mNumOfBytesLoaded;

    public interface FirmwareFileLoadResultListener {
        void onFileLoadResult(CardReaderResultEvent.Result result);
    }

    public PinPlusFirmwareFileLoadController(FirmwareFileLoadResultListener firmwareFileLoadResultListener) {
        mFirmwareFileLoadResultListener = firmwareFileLoadResultListener;
    }

    public void uploadNextFile(int index) {
        uploadSignature(index);
    }

    /**
     * Only starts a file's load; the caller must then call uploadBinary with the same index once
     * the signature is answered.
     */
    public void uploadSignature(int index) {
        byte[] signatureBytes = mFirmwareBytes.get(index).getSignatureBytes();
        mPinPlusReaderDevice.prepareFileLoad(signatureBytes);
    }

    public void uploadBinary(int index) {
        try {
            byte[] fileBytes = mFirmwareBytes.get(index).getBinaryBytes();
            // Integer division: a 1300-byte binary with 512-byte blocks gives 2. Blocks go out at
            // indexes 0 and 1, index 2 is flagged as last and uses the single-argument read, and
            // the call after that reports success.
            mBlockCount = fileBytes.length / mLoadFileBlockSizeInBytes;
            int totalByteSize = fileBytes.length;
            mBinaryFileInputStream = new ByteArrayInputStream(fileBytes);
            byte[] firstBlock = InputStreamUtil.getBytesFromInputStream(mBinaryFileInputStream, mLoadFileBlockSizeInBytes);
            mCurrentBlockIndex = 0;
            // Timing restarts for each binary, while the byte counters keep running across files.
            mFileLoadStartTimeMs = System.currentTimeMillis();
            mPinPlusReaderDevice.loadFile(firstBlock, false);
        } catch (IOException e) {
            Log.e("IOException during reading bin resource");
            mFirmwareFileLoadResultListener.onFileLoadResult(CardReaderResultEvent.Result.FAILURE);

        }
    }

    public void onFileBlockLoaded() {
        mCurrentBlockIndex++;
        mNumOfBytesLoaded += mLoadFileBlockSizeInBytes;
        float progress = (float) mNumOfBytesLoaded / mTotalByteSize;
        long currentTimeMs = System.currentTimeMillis();
        // The remaining time is projected from the rate so far. With 10000 ms elapsed and progress
        // 0.25 it is 10000 / 0.25 * 0.75 = 30000 ms, and the event carries 25 as the percentage.
        long elapsedMS = (long) ((currentTimeMs - mFileLoadStartTimeMs) / progress * (1.0f - progress));
        ReaderModuleCoreState.getBus().post(new FirmwareFileLoadUpdateEvent(elapsedMS, (int) (progress * 100)));
        try {
            // Indexes up to mBlockCount still have a block to send; past it, the last block has
            // been acknowledged.
            if (mCurrentBlockIndex <= mBlockCount) {
                boolean isLastBlock = mCurrentBlockIndex == mBlockCount;
                byte[] nextBlockBytes;
                if (isLastBlock) {
                    nextBlockBytes = InputStreamUtil.getBytesFromInputStream(mBinaryFileInputStream);
                } else {
                    String.format("Sending block %s to reader", mCurrentBlockIndex);
                    nextBlockBytes = InputStreamUtil.getBytesFromInputStream(mBinaryFileInputStream, mLoadFileBlockSizeInBytes);
                }
                mPinPlusReaderDevice.loadFile(nextBlockBytes, isLastBlock);
            } else {
                onResult(CardReaderResultEvent.Result.SUCCESS);
            }

        } catch (IOException e) {
            Log.e("IOException during uploading bin file:", e);
            // A read failure goes straight to the listener; the stream stays open until cleanup
            // closes it.
            mFirmwareFileLoadResultListener.onFileLoadResult(CardReaderResultEvent.Result.FAILURE);
        }
    }



    private void onResult(CardReaderResultEvent.Result result) {
        Objects.toString(result);
        mFirmwareFileLoadResultListener.onFileLoadResult(result);
    }

    public void setPinPlusReaderDevice(PinPlusReaderDevice pinPlusReaderDevice) {
        mPinPlusReaderDevice = pinPlusReaderDevice;
    }

    private void closeFirmwareFileInputStream() {
        if (mBinaryFileInputStream == null) {
            return;
        }

        try {
            mBinaryFileInputStream.close();
        } catch (IOException e) {
            Log.e("IOException during closing stream", e);
        }
    }

    public void setLoadFileBlockSize(int loadFileBlockSizeInBytes) {
        mLoadFileBlockSizeInBytes = loadFileBlockSizeInBytes;
    }

    public void cleanup() {
        closeFirmwareFileInputStream();
    }

    public void setFirmwareBytes(List<FirmwareBytes> firmwareBytes) {
        mFirmwareBytes = firmwareBytes;
        int totalSize = 0;
        for (FirmwareBytes bytes: firmwareBytes) {
            totalSize += bytes.getBinaryBytes().length;
        }

        mTotalByteSize = totalSize;
    }

    public boolean hasFirmwareBytes() {
        return mFirmwareBytes != null;
    }

    public void resetProgress() {
        mNumOfBytesLoaded = 0;
    }
}
