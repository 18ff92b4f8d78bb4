/*
 * Requests an OS update by broadcasting an intent that carries the mode and the package path, then
 * blocks the caller until a result file exists. The status read from that file is returned. Any
 * old result file is deleted first, so only a status written after this request is read.
 * bytesToInt decodes that status, and STATUS_EXCEPTION_ERROR is returned if the file cannot be
 * opened or read.
 */
package com.renrelia.ota;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * PAX OS update Interface for exterior application. update status interface for exterior applications, via broadcast
 * intent with self-defined actions.
 *
 */
public class PaxOsUpdateInterface
{
    private final static String TAG = "PaxOsUpdateInterface";
    public static final String PAX_ACTION_PAX_OS_UPDATE = "renrelia.intent.PAX_OS_UPDATE";

    public static final String EXTRA_MODE = "update_mode";
    public static final String EXTRA_FILE_PATH = "update_file_path";
    public static final String UPDATE_RESULT = "/data/resource/public/updateResult";

    public static final int STATUS_SUCCESS = 0;
    public static final int STATUS_PACKAGE_ERROR = -1;
    public static final int STATUS_VERIFY_ERROR = -2;
    public static final int STATUS_OTHER_ERROR = -3;
    public static final int STATUS_RPC_OPEN_ERROR = -4;
    public static final int STATUS_EXCEPTION_ERROR = -5;
    private Context mContext;

    public PaxOsUpdateInterface(Context aContext)
    {
        mContext = aContext;
    }


    public int update(int mode, String filePath)
    {
        int result = STATUS_EXCEPTION_ERROR;
        Intent intent = new Intent(PAX_ACTION_PAX_OS_UPDATE);
        intent.putExtra(EXTRA_MODE, mode);
        intent.putExtra(EXTRA_FILE_PATH, filePath);
        // Remove any result left by an earlier update so only this update's status is read.
        new File(UPDATE_RESULT).delete();
        mContext.sendBroadcast(intent);

        File fileResultWatcher = new File(UPDATE_RESULT);
        // Polls every 200 ms with no upper bound. An interrupt is only logged and polling
        // continues, so the loop ends only once the file exists.
        while (!fileResultWatcher.exists())
        {
            try
            {
                Thread.sleep(200);
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }
        }
        Log.d(TAG, "update result found at = " + UPDATE_RESULT);

        try
        {
            FileInputStream inStream = new FileInputStream(fileResultWatcher);
            byte[] buf = new byte[4];

            // A single read of at most four bytes. Any byte the read does not fill stays 0,
            // because new arrays start zeroed.
            inStream.read(buf);
            inStream.close();
            for(int i=0; i<4; i++) {
                Log.d(TAG, "result[" + i + "]=" + buf[i]);
            }

            result = bytesToInt(buf);
            Log.d(TAG, "update result = " + result);
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        return result;
    }


    /**
     * Little-endian, with byte 0 least significant. For example, {0xFE,0xFF,0xFF,0xFF} gives -2
     * (STATUS_VERIFY_ERROR), and {0x00,0x00,0x00,0x00} gives 0.
     */
    private static int bytesToInt(byte[] src) {
        int value;
        // Masking each byte with 0xFF stops sign extension, so a negative byte cannot set the
        // higher bits before the OR.
        value = (src[0] & 0xFF)
                | ((src[1] & 0xFF)<<8)
                | ((src[2] & 0xFF)<<16)
                | ((src[3] & 0xFF)<<24);
        return value;
    }
}
