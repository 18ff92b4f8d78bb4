/*
 * Drives a 20-column by 2-row USB customer line display on Android through the UsbManager host
 * API. open finds the first attached device whose vendor and product ids are in the supported
 * list, blocks until the user answers the permission request, then claims interface 0 and its
 * first two endpoints; close releases them. Every command goes out through sendData as one 64-byte
 * packet whose first byte is the payload length, and getProperty reads the display's reply through
 * receiveData. clear, getProperty, the size queries, writeLine, enable, disable and close check
 * mOpen under mOpenLock and hold that lock for their whole packet sequence.
 */
package com.norsarel.platform.internal;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.hardware.usb.UsbRequest;
import android.os.Build;
import android.util.Log;

import com.norsarel.platform.LineDisplayConsts;
import com.norsarel.platform.PlatformException;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.security.InvalidParameterException;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;

/**
 * Keeps one claimed USB connection per instance; the handles set in open stay in use until close
 * clears them.
 */
public class LineDisplayUsb implements LineDisplayHardwareInterface {
    private static final String TAG = "UsbLineDisp";

    /**
     * Shared by the permission PendingIntent and the receiver's IntentFilter; the two must match
     * for the answer to arrive.
     */
    private static final String ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION";
    // vendor id, product id pairs
    private static final int[] SUPPORTED_LINE_DISPLAYS= new int []{
             0x0404, 0x035f,
             0x0404, 0x0335,
             0x0404, 0x0338,
    };
    private static final boolean DEBUG_TIMING = false;
    /**
     * Every packet sent or read is exactly this many bytes; sendData carries at most one less
     * because the first byte holds the payload length.
     */
    private static final byte USB_PACKET_SIZE = (byte)64;

    /**
     * Prefix byte for every command; writeLine rejects it in text so that text cannot be taken as
     * a command.
     */
    private static final byte ESCAPE_CHARACTER                  = (byte)0x1B;

    private static final byte CMD_MOVE_CURSOR_POSITION          = (byte)0x13;   // with parameter
    private static final byte CMD_CLEAR_DISPLAY                 = (byte)0x02;
    private static final byte CMD_SET_DISPLAY_STATE_ON          = (byte)0x05;   //display is ON, cursor off
    private static final byte CMD_SET_SCREEN_SAVE_BLANK         = (byte)0x09;
    private static final byte CMD_TURN_ON_SCREEN_SAVE           = (byte)0x0B;
    private static final byte CMD_DISABLE_SCREEN_SAVE_FEATURE   = (byte)0x0C;
    private static final byte CMD_SELECT_CHARACTER_SET_858      = (byte)' ';
    private static final byte CMD_BRIGHTNESS_ADJUSTMENT         = (byte)0x17;   // with parameter
    private static final byte CMD_READ_LCD_ID_STRING            = (byte)0x19;
    private static final byte BRIGHTNESS_ADJUSTMENT_100_PERCENT = (byte)5;
    /**
     * Completes the handshake started in requestAccess: it stores the grant flag from the
     * permission broadcast and wakes the thread waiting on mPermissionLock. A missing extra counts
     * as denied.
     */
    private final BroadcastReceiver mUsbReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();

            if (action != null && action.equals(ACTION_USB_PERMISSION))
            {
                synchronized(mPermissionLock)
                {
                    mPermissionGranted = intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false);
                    mPermissionLock.notifyAll();
                }
            }
        }
    };

    /**
     * Null means no answer has arrived yet; requestAccess resets it to null before each request
     * and loops until the receiver replaces it.
     */
    private Boolean mPermissionGranted;
    /**
     * Guards mOpen and the device I/O, so a cursor move and the line data that follows it reach
     * the display as an unbroken pair.
     */
    private final Object mOpenLock = new Object();
    private boolean             mOpen;

    private UsbEndpoint         mReadEp;
    private UsbEndpoint         mWriteEp;
    private UsbInterface        mUsbInterface;
    private UsbDeviceConnection mUsbConnection;
    private final Object mPermissionLock = new Object();
    /**
     * Read timeout in milliseconds; -1 skips the watchdog in receiveData, so a read waits until
     * the transfer completes.
     */
    private int mReadTimeoutMs = 2400;
    private int mWriteTimeoutMs = -1;

    private int mColumns;
    private int mRows;


    // assumes a valid context
    private boolean requestAccess(Context context, UsbManager usbManager, UsbDevice usbDevice) {
        // Asks the user for access to usbDevice and blocks the caller until the answer arrives,
        // returning true only on grant. wait releases mPermissionLock, which lets the receiver
        // take it to post the answer; an interrupt counts as denial, and the receiver is
        // unregistered in every case.
        boolean status = false;

        if( (null == context) || (null == usbManager) || (null == usbDevice)) {
            throw new InvalidParameterException("Null parameter passed in");
        }

        synchronized(mPermissionLock) {
            try {
                mPermissionGranted = null;
                context.registerReceiver(mUsbReceiver, new IntentFilter(ACTION_USB_PERMISSION));
                // The PendingIntent is limited to this package and, from API 31 on, marked mutable
                // because the system adds the grant extra to it before broadcasting.
                usbManager.requestPermission(usbDevice,
                        PendingIntent.getBroadcast(context, 0, new Intent(ACTION_USB_PERMISSION).setPackage(context.getPackageName()),
                                Build.VERSION.SDK_INT >= 31 ? PendingIntent.FLAG_MUTABLE : 0));

                // wait for receiver to get permission
                while(null == mPermissionGranted) {
                    mPermissionLock.wait();
                }

                status = mPermissionGranted;
            } catch (InterruptedException e) {
                status = false;
            } finally {
                context.unregisterReceiver(mUsbReceiver);
            }
        }

        return status;
    }


    // assumes a valid context
    private UsbDevice findUsbDevice(UsbManager usbManager) {
        // Returns the first device in the system list whose vendor and product ids match a pair in
        // SUPPORTED_LINE_DISPLAYS, stepping through the flat table two entries at a time, or null
        // if none match. E.g. vendor 0x0404 with product 0x0335 matches the pair at index 2.
        UsbDevice usbDevice = null;

        if(null == usbManager) {
            throw new InvalidParameterException("null parameter passed in");
        }

        HashMap<String, UsbDevice> devices = usbManager.getDeviceList();
        Collection<UsbDevice> col = devices.values();
        for(UsbDevice iter : col) {
            // see if one of the known devices connected is a line display.
            for (int i = 0; i < SUPPORTED_LINE_DISPLAYS.length; i += 2) {
                if ((SUPPORTED_LINE_DISPLAYS[i] == iter.getVendorId()) &&
                        (SUPPORTED_LINE_DISPLAYS[i + 1] == iter.getProductId())) {
                    return iter;
                }
            }
        }

        return usbDevice;
    }

    private String subString(byte[] source, int begin, int end)  {
        // Decodes bytes from begin through end inclusive as ASCII, stopping early at the first
        // zero byte or byte with the high bit set. E.g. 'V','1',0 starting at begin yields "V1"; a
        // zero at begin yields "".
        int endStringIdx;

        if(null == source) {
            throw new InvalidParameterException("null parameter passed in");
        }

        // safety check.
        endStringIdx = begin;
        while((endStringIdx <= end) && (0 != source[endStringIdx]) && (source[endStringIdx] >= 0)) {
            endStringIdx++;
        }

        if(begin == endStringIdx) {
            return new String("");
        }

        try {
            return new String(source, begin, endStringIdx-begin, "US-ASCII");
        } catch (UnsupportedEncodingException e) {
            return new String("");
        }
    }


    /**
     * Frames one command as a 64-byte packet: byte 0 is data.length, then data, then zero padding.
     * E.g. clear's two bytes become 02 1B 02 followed by 61 zeros. The write is queued
     * asynchronously and requestWait blocks until a request on the connection completes. sb's hex
     * dump only feeds the failure message.
     */
    private void sendData(byte...data) throws PlatformException {

        // if user passes in a byte array with size == USB_PACKET_SIZE that would
        // overrun the protocol layer buffer.
        if((null == data) || (data.length > USB_PACKET_SIZE - (byte)1)) {
            throw new InvalidParameterException("invalid data parameter, either null or too large");
        }

        // Zeroes the buffer so bytes after the payload go out as zero, then rewinds to write the
        // length byte first.
        ByteBuffer buf = ByteBuffer.allocate(USB_PACKET_SIZE);
        buf.position(0);
        for(int i = 0; i < buf.capacity(); i++) {
            buf.put((byte)0);
        }

        buf.position(0);
        StringBuilder sb = new StringBuilder();

        sb.append(String.format("%02X ", data.length));
        buf.put((byte) data.length);

        for (byte b : data) {
            buf.put(b);
            sb.append(String.format("%02X ", b));
        }

        UsbRequest request = new UsbRequest();
        request.initialize(mUsbConnection, mWriteEp);

        Boolean rc = request.queue(buf,USB_PACKET_SIZE);
        if(!rc) {
            throw new PlatformException(String.format("Failed to queue packet %s",sb.toString()));
        }

        mUsbConnection.requestWait();
    }

    /**
     * Queues one 64-byte IN transfer on the read endpoint and blocks in requestWait until it
     * completes. The whole backing array is returned, zero wherever nothing was received.
     */
    private byte[] receiveData() throws PlatformException {

        Thread deadMan = null;

        ByteBuffer buf = ByteBuffer.allocate(USB_PACKET_SIZE);
        buf.position(0);
        for(int i = 0; i < buf.capacity(); i++) {
            buf.put((byte)0);
        }

        buf.position(0);

        final UsbRequest inRequest = new UsbRequest();
        inRequest.initialize(mUsbConnection, mReadEp);

        Boolean rc = inRequest.queue(buf,buf.capacity());
        if(!rc) {
            throw new PlatformException("Failed to queue packet");
        }

        // cancel the pending read if it takes longer than the read timeout
        if(mReadTimeoutMs >= 0) {
            deadMan = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(mReadTimeoutMs);
                    } catch (InterruptedException e) {
                        return;
                    }

                    Log.i(TAG, "Cancelling IN request");
                    inRequest.cancel();
                }
            });
            deadMan.start();
        }

        mUsbConnection.requestWait();

        // The watchdog is interrupted and joined before returning so it cannot cancel anything
        // after this read.
        if(null != deadMan) {
            deadMan.interrupt();
            try {
                deadMan.join();
            } catch (InterruptedException e) {
                Log.i(TAG, "Interrupted waiting for deadman thread");
            }
        }

        // A completed IN request advances the position by the bytes received, so 0 means nothing
        // arrived, whether from cancellation or an empty transfer.
        if (0 == buf.position()) {
            throw new PlatformException("Read request timeout");
        }

        return buf.array();
    }

    @Override public void clear() throws PlatformException {

        synchronized (mOpenLock) {
            if (!mOpen) // ensure opened
            {
                throw new IllegalStateException("object is not open");
            }

            sendData(ESCAPE_CHARACTER, CMD_CLEAR_DISPLAY);
        }
    }

    @Override
    public String getProperty(LineDisplayConsts.Property property) throws PlatformException {
        // Only the three identity properties are served; each call sends the ID-string command and
        // parses the reply. status stays "" when the reply's length byte is under 29.
        String status = "";
        byte[] data;

        synchronized (mOpenLock) {
            // ensure opened
            if(!mOpen) {
                throw new IllegalStateException("object is not open");
            }

            if(LineDisplayConsts.Property.HARDWARE_CLASS != property &&
                    LineDisplayConsts.Property.FIRMWARE_PART_NUMBER != property &&
                    LineDisplayConsts.Property.FIRMWARE_VERSION != property
                    ) {
                throw new PlatformException("unsupported property");
            }

            // always send command
            sendData(ESCAPE_CHARACTER, CMD_READ_LCD_ID_STRING);
            data = receiveData();

            // length of Configuration ID String or 0 for no response
            // data.length(1) + hardware1Class length(8) + printer type(1) + firmware model number length (10)
            // + firmware version number length(8) + model name extra data number length(1) = 29
            if( 30 <= data.length && 29 <= data[0]) {
                // Fields are read by fixed offset: hardware class from bytes 1 to 8, part number
                // from 10 to 20, version from 22 to 29, each cut at the first zero byte.
                switch(property) {
                    case HARDWARE_CLASS:
                        // hardware class
                        status = subString(data,1, 8);
                        break;
                    case FIRMWARE_PART_NUMBER:
                        status =  subString(data, 10, 20);
                        break;
                    case FIRMWARE_VERSION:
                            status = subString(data,22,29);
                        break;
                    default:
                        throw new IllegalStateException(String.format("unhandled property case %s", property.toString()));
                }
            }
        } // end sync lock

        return status;
    }


    @Override
    public int getRows() throws PlatformException {
        synchronized (mOpenLock) {
            if (!mOpen) // ensure opened
            {
                throw new IllegalStateException("object is not open");
            }
            return mRows;
        }
    }

    @Override
    public int getCols() throws PlatformException {
        synchronized (mOpenLock) {
            if (!mOpen) // ensure opened
            {
                throw new IllegalStateException("object is not open");
            }
            return mColumns;
        }
    }


    /**
     * Writes raw bytes to a 1-based row in two packets: a cursor move to the row's first cell,
     * then the row padded with spaces to full width so text left from a longer earlier line is
     * overwritten. Apart from the escape byte, the bytes are not checked.
     */
    @Override
    public void writeLine(int line, byte [] data) throws PlatformException {


        synchronized (mOpenLock) {

            // pad with spaces.
            byte [] lineData;

            if(!mOpen) {
                throw new IllegalStateException("object is not open");
            }

            // ensure valid line (1 based)
            if( (line < 1) || (line > mRows)) {
                throw new InvalidParameterException(String.format("row number %d out of range", line));
            }

            if( (null == data) || (data.length > mColumns)) {
                throw new InvalidParameterException("line passed in either null or too long");
            }

            for( byte b : data) {
                if(((byte)0x1B) == b) {
                    throw new InvalidParameterException("1b character found, this is not supported");
                }
            }

            // Cursor positions count cells from 0 across rows, so a row starts at
            // (line-1)*mColumns; row 2 of a 20-column display gives 20.
            byte lineNumber = (byte) ((line-1)*mColumns);
            // move cursor to the requested line.
            sendData(ESCAPE_CHARACTER,CMD_MOVE_CURSOR_POSITION,lineNumber);

            // pad with spaces.
            lineData = new byte[mColumns];
            Arrays.fill(lineData, (byte)' ');
            System.arraycopy(data,0,lineData,0,data.length);

            // write data.
            sendData(lineData);
        } // end sync
    }

    /**
     * Same sequence as the byte version, but only printable ASCII 32 to 126 is accepted, which
     * also keeps the escape byte out. Since each accepted char encodes to one byte, the char-count
     * check also bounds the encoded line to mColumns.
     */
    @Override
    public void writeLine(int line,String data) throws PlatformException {
        // pad with spaces.
        byte [] lineData;
        byte [] strBytes;

        synchronized (mOpenLock) {

            if (!mOpen) {
                throw new IllegalStateException("object is not open");
            }

            // ensure valid line (1 based)
            if ((line < 1) || (line > mRows)) {
                throw new InvalidParameterException(String.format("row number %d out of range", line));
            }

            if ((null == data) || (data.length() > mColumns)) {
                throw new InvalidParameterException("line passed in either null or too long");
            }

            //ASCII characters, values 32 through 126 data
            for (int idx = 0; idx < data.length(); idx++) {
                if ((data.charAt(idx) < 32) || (data.charAt(idx) > 126)) {
                    throw new InvalidParameterException(String.format("character value [0x%X] is out of range", (int) data.charAt(idx)));
                }
            }

            try {
                // Every Java platform supports US-ASCII, so the catch only satisfies the checked
                // exception.
                strBytes = data.getBytes("US-ASCII");
            } catch (UnsupportedEncodingException e) {
                throw new InvalidParameterException(e.getMessage());
            }

            byte lineNumber = (byte) ((line - 1) * mColumns);
            // move cursor to the requested line.
            sendData(ESCAPE_CHARACTER, CMD_MOVE_CURSOR_POSITION, lineNumber);

            // pad with spaces.
            lineData = new byte[mColumns];
            Arrays.fill(lineData, (byte) ' ');
            System.arraycopy(strBytes, 0, lineData, 0, strBytes.length);

            // write data.
            sendData(lineData);
        } // end sync
    }

    /**
     * Sends four packets in order: select character set 858, stop the screen saver, set brightness
     * level 5, then switch the display on with the cursor hidden.
     */
    @Override
    public void enable() throws PlatformException {

        synchronized (mOpenLock) {
            if (!mOpen) // ensure opened
            {
                throw new IllegalStateException("object is not open");
            }


            sendData(ESCAPE_CHARACTER,CMD_SELECT_CHARACTER_SET_858);
            sendData(ESCAPE_CHARACTER,CMD_DISABLE_SCREEN_SAVE_FEATURE);
            sendData(ESCAPE_CHARACTER,CMD_BRIGHTNESS_ADJUSTMENT,BRIGHTNESS_ADJUSTMENT_100_PERCENT);

            // enable display, cursor off, no auto-scrolling
            sendData(ESCAPE_CHARACTER,CMD_SET_DISPLAY_STATE_ON);
        }
    }

    /**
     * Blanks the display by choosing the blank screen-saver mode and then turning the screen saver
     * on; enable turns it back off.
     */
    @Override
    public void disable() throws PlatformException {
        synchronized (mOpenLock) {
            if (!mOpen) // ensure opened
            {
                throw new IllegalStateException("object is not open");
            }

            sendData(ESCAPE_CHARACTER, CMD_SET_SCREEN_SAVE_BLANK);
            sendData(ESCAPE_CHARACTER, CMD_TURN_ON_SCREEN_SAVE);
        }
    }

    @Override
    public int[] getTimeouts() throws PlatformException {
        return new int[]{mReadTimeoutMs,mWriteTimeoutMs};
    }

    @Override
    public void setTimeouts(int rd, int wr) throws PlatformException {
        // -1 and any non-negative value are accepted; below -1 both values are rejected and
        // neither field changes.
        if((rd < -1) || (wr < -1)) {
            throw new PlatformException("Invalid timeout values");
        }
        mReadTimeoutMs= rd;
        mWriteTimeoutMs = wr;
    }


    /**
     * The wait in requestAccess needs the permission broadcast delivered on a thread other than
     * the caller's, since a receiver registered without a handler runs on the main thread. mOpen
     * is set only after every step succeeds, so an exception leaves the object marked closed.
     */
    @Override
    // must have valid contexts
    public void open( Context context) throws PlatformException {

        if(mOpen) {
            throw new IllegalStateException("object is already open");
        }

        if( null == context) {
            throw new InvalidParameterException("null parameter passed in ");
        }

        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        if(null == usbManager) {
            throw new PlatformException("Failed to get a handle to the usb service");
        }

        UsbDevice usbDevice = findUsbDevice(usbManager);
        if(null == usbDevice) {
            throw new PlatformException("No Line display found");
        }

        if(!requestAccess(context, usbManager, usbDevice)) {
            throw new PlatformException("access to USB device was not granted");
        }

        if(1 > usbDevice.getInterfaceCount()) {
            throw new PlatformException("USB device has 0 interfaces");
        }

        mUsbInterface = usbDevice.getInterface(0);

        // Two endpoints are needed because endpoint 0 is used for reads and endpoint 1 for writes.
        if(2 > mUsbInterface.getEndpointCount()) {
            throw new PlatformException("USB interface is missing endpoints");
        }

        // get the endpoints.
        mReadEp = mUsbInterface.getEndpoint(0);
        mWriteEp = mUsbInterface.getEndpoint(1);

        mUsbConnection = usbManager.openDevice(usbDevice);
        if(null == mUsbConnection) {
            throw new PlatformException("failed to open usb device");
        }

        // Passing true forces the claim, detaching any kernel driver bound to the interface.
        if( !mUsbConnection.claimInterface(mUsbInterface, true) ) {
            throw new PlatformException("failed to claim usb interface");
        }

        // The size is fixed for every supported model; writeLine relies on it for validation,
        // padding and cursor offsets.
        mColumns = 20;
        mRows = 2;

        mOpen = true;
    }

    /**
     * Releases the interface before closing the connection and marks the object closed so open can
     * run again; it returns true whenever it returns.
     */
    @Override
    public boolean close() {

        synchronized (mOpenLock) {
            if (!mOpen) {
                throw new IllegalStateException("object is not open");
            }

            mReadEp = null;
            mWriteEp = null;

            mUsbConnection.releaseInterface(mUsbInterface);
            mUsbInterface = null;

            mUsbConnection.close();
            mUsbConnection = null;

            mOpen = false;
        } // end sync

        return true;
    }
}
