package com.norsarel.platform;

import android.util.Log;

import com.norsarel.platform.nativelib.NativePlatform;
import com.norsarel.platform.nativelib.SF_OPEN_RESULT;

import java.security.InvalidParameterException;

/**
 * A simple way to interface with a serial port through the native platform library.
 */
public class SerialPort {

    /**
     * TAG to define this class
     */
    private static final String TAG = "SerialPort";

    /**
     * This will be set to true if the library loaded successfully, false if it failed to load.
     */
    private static boolean mLibraryLoaded;

    //
    // static initializer to load native shared objects
    static {

        // load up native library
        try {
            System.loadLibrary("ncr_native_platform_interface");
            // The flag is fixed once per process; every constructor call checks it.
            mLibraryLoaded = true;
        } catch (UnsatisfiedLinkError e) {
            // The link error is logged rather than thrown, so class loading succeeds and the
            // failure surfaces at construction instead.
            Log.e(TAG, String.format("Failed to load native library, %s", e.getMessage()));
            mLibraryLoaded = false;
        }
    }


    /**
     * This is the file handle used to shortcut functions. This will be -1 if the object isn't open. Once the object is opened it will be changed to
     * a real file descriptor.
     */
    private int mFileDesc;

    /**
     * flag to describe the parity state. These are the possibilities supported.
     */
    public enum Parity {NONE, EVEN, ODD;}

    /**
     * bit mask for the Data Terminal Ready line
     */
    @SuppressWarnings({"JavaDoc"})
    public static final int LINE_DTR = 0x02;

    /**
     * bit mask for the Request To Send line
     */
    @SuppressWarnings({"JavaDoc"})
    public static final int LINE_RTS = 0x04;

    /**
     * bit mask for the Clear To Send line
     */
    @SuppressWarnings({"JavaDoc"})
    public static final int LINE_CTS = 0x20;

    /**
     * bit mask for the Carrier Detect line
     */
    @SuppressWarnings({"JavaDoc"})
    public static final int LINE_CD = 0x40;

    /**
     * bit mask for the Ring Indicator line
     */
    @SuppressWarnings({"JavaDoc"})
    public static final int LINE_RI = 0x80;

    /**
     * bit mask for the Data Set Ready line
     */
    @SuppressWarnings({"JavaDoc"})
    public static final int LINE_DSR = 0x100;

    /**
     * creates a closed serial port
     *
     * @throws ExceptionInInitializerError if the native library failed to load
     */
    public SerialPort() {
        if (!mLibraryLoaded) {
            // An Error is thrown rather than a checked exception, so callers are not forced to
            // handle it.
            throw new ExceptionInInitializerError("Failed to load native library (libncr_native_platform_interface.so)");
        }
        // The value -1 marks the port as closed; every operation except open requires another
        // value.
        mFileDesc = -1;
    }

    /**
     * writes a block of bytes to the serial device opened
     *
     * @param buffer     the object containing all the bytes to write to the device
     * @param bytesToSend the number of bytes to send, just use the length of the packet
     * @throws PlatformException if the write failed throws an exception. The detailed message includes the returned error code
     */
    public void write(byte[] buffer, int bytesToSend) throws PlatformException {

        // sanity check if the buffer was allocated, and the size specified greater than 0
        if (buffer == null || bytesToSend < 1) {
            // bytesToSend is not compared with buffer.length, so a larger count is passed to the
            // native call unchanged.
            throw new InvalidParameterException("null buffer or bytes to write less than 1");
        }

        // borrow our file descriptor
        int fd = mFileDesc;

        // check if they're using a serial port that isn't set to open
        if ( -1 == fd) {
            // Using a closed port is treated as a programming error and is unchecked, unlike
            // native failures.
            throw new IllegalStateException("Object isn't open");
        }

        // the value the send function send back
        int value = NativePlatform.SerialWrite(fd, buffer, bytesToSend);

        // the java code treats this port as if it is in blocking mode. So if the bytes don't match, send an exception
        if (value != bytesToSend) {
            // Any short write is an error, so a partial count of bytes is reported in the errno
            // slot.
            throw new PlatformException(String.format("Error, write failed with (errno=%d)", value));
        }
    }

    /**
     * reads up to a certain number of bytes into the buffer passed in
     *
     * @param buffer       a buffer allocated to hold the information read from the OS
     * @param bytesToRead number of bytes to read -- specify the length of the buffer
     * @return the number of bytes read in
     * @throws PlatformException if the read failed
     */
    public int read(byte[] buffer, int bytesToRead) throws PlatformException {

        // sanity check if the buffer was allocated, and the size specified greater than 0
        if (buffer == null || bytesToRead < 1) {
            throw new InvalidParameterException("null buffer or bytes to read less than 1");
        }

        // borrow our file descriptor
        int fd = mFileDesc;

        // check if they're using a serial port that isn't set to open
        if ( -1 == fd) {
            throw new IllegalStateException("Object isn't open");
        }

        // With min and timeout set at open time, the read may return fewer bytes than requested,
        // or 0.
        int value = NativePlatform.SerialRead(fd, buffer, bytesToRead);

        // if the return value is 0 inclusively or above then we have a valid read, otherwise it is an error code
        if (value < 0) {

            // A negative return is a native error code; 0 is a valid empty read.
            throw new PlatformException(String.format("Error, read failed with (errno=%d)", value));
        }

        return value;
    }

    /**
     * the current state of the rs232 lines available to querying.
     *
     * @return a BitMask based on the LINE_? constants
     * @throws PlatformException if reading the state of the lines of the RS232 serial device failed.
     * @see SerialPort#LINE_CD
     * @see SerialPort#LINE_CTS
     * @see SerialPort#LINE_DSR
     * @see SerialPort#LINE_DTR
     * @see SerialPort#LINE_RI
     * @see SerialPort#LINE_RTS
     */
    @SuppressWarnings("JavaDoc")
    public int getModemStatus() throws PlatformException {

        // borrow our file descriptor
        int fd = mFileDesc;

        // check if they're using a serial port that isn't set to open
        if ( -1 == fd) {
            // The open check happens before the native call so it never receives -1.
            throw new IllegalStateException("Object isn't open");
        }

        // the value obtained by the native status call
        int result = NativePlatform.SerialGetModemStatus(fd);

        // a negative result is an error code
        if (result < 0) {
            // Non-negative results are a bit mask of the LINE_ constants; for example 0x24 means
            // RTS and CTS.
            throw new PlatformException(String.format("Error, get status failed with (errno=%d)", result));
        }

        return result;
    }

    /**
     * asserts an RS232 line passed in as a parameter    <table summary="lines" cellpadding="3">   <tr><th>Line
     * ID</th><th>Meaning</th></tr>   <tr><td>2</td><td>DTR</td></tr>   <tr><td>4</td><td>RTS</td></tr>   </table>
     *
     * @param lineId the line to assert
     * @throws PlatformException if asserting the line failed.
     */
    public void assertLine(int lineId) throws PlatformException {

        // check the line ID that is passed in
        if (lineId != LINE_DTR && lineId != LINE_RTS) {
            // Only DTR and RTS can be driven; the other line masks are input only.
            throw new InvalidParameterException(String.format("Invalid line value %d", lineId));
        }

        // borrow our file descriptor
        int fd = mFileDesc;

        // check if they're using a serial port that isn't set to open
        if ( -1 == fd) {
            throw new IllegalStateException("Object isn't open");
        }

        // assert the line passed in
        int result = NativePlatform.SerialAssertLine(fd, lineId);

        // a negative result is an error code
        if (result < 0) {
            // Negative results are native error codes.
            throw new PlatformException(String.format("Error, failed to assert (errno=%d)", result));
        }
    }

    /**
     * deasserts an rs232 line passed in    <table summary="lines" cellpadding="3">
     * <tr><th>Line ID</th><th>Meaning</th></tr>   <tr><td>2</td><td>DTR</td></tr>   <tr><td>4</td><td>RTS</td></tr>   </table>
     *
     * @param lineId the line to deassert
     * @throws PlatformException if an error occurred
     */
    public void deassertLine(int lineId) throws PlatformException {

        // check the line ID that is passed in
        if (lineId != LINE_DTR && lineId != LINE_RTS) {
            // This uses the same rule as assertLine: only DTR or RTS.
            throw new InvalidParameterException(String.format("Invalid line value %d", lineId));
        }

        // borrow our file descriptor
        int fd = mFileDesc;

        // check if they're using a serial port that isn't set to open
        if ( -1 == fd) {
            throw new IllegalStateException("Object isn't open");
        }

        // deassert the line based on the Id passed in
        int result = NativePlatform.SerialDeassertLine(fd, lineId);

        // a negative result is an error code
        if (result < 0) {
            // Negative results are native error codes.
            throw new PlatformException(String.format("Error, failed to deassert (errno=%d)", result));
        }
    }

    /**
     * sends a break based on the requested time
     *
     * @param millissendBreak the duration of the break
     * @throws PlatformException if sending the break failed
     */
    public void sendBreak(int millissendBreak) throws PlatformException {

        // check to see if the duration is less than one, not valid
        if (millissendBreak < 1) {
            // A duration of zero or below is rejected before the port state is checked.
            throw new InvalidParameterException("Invalid duration passed in");
        }

        // borrow the file descriptor
        int fd = mFileDesc;

        // check if they're using a serial port that isn't set to open
        if ( -1 == fd) {
            // Argument checks run first, so a bad duration throws even on a closed port.
            throw new IllegalStateException("Object isn't open");
        }

        // sends the break
        int result = NativePlatform.SerialSendBreak(fd, millissendBreak);

        // a negative result is an error code
        if (result < 0) {
            // Negative results are native error codes.
            throw new PlatformException(String.format("Error, serial break failed with (errno=%d)", result));
        }
    }

    /**
     * will open a serial device with the options that are specified
     *
     * @param path               the device path for the port
     * @param baudrate           the speed in baud to open up the serial port
     * @param parity             the parity to choose
     * @param databits           the number of data bits
     * @param stopbits           the number of stop bits
     * @param enableHardwareFlow if this serial port is to have hardware flow control
     * @param softwareFlowControl if this serial port is to have software XON/XOFF flow control
     * @param min                the minimum amount of bytes a read waits for before returning
     * @param timeout            the timeout of a read
     * @throws PlatformException if the native library failed to open the port
     */
    @SuppressWarnings({"ConstantConditions"})
    public void open(String path, int baudrate, Parity parity, int databits, int stopbits, boolean enableHardwareFlow,
                     boolean softwareFlowControl, int min, int timeout) throws PlatformException {

        // check the path that the user passed in
        if (path == null) {
            // The other numeric parameters are passed to the native library unchecked.
            throw new InvalidParameterException("missing path");
        }

        // borrow our file descriptor
        int fd = mFileDesc;

        // check if they're using a serial port that is already open
        if (-1 != fd) {
            // Reopening without a close would leak the existing descriptor, so it is refused.
            throw new IllegalStateException("Object arleady open, must close");
        }

        // parity value as expected by the native library
        int paritychk = 0;

        // map the enum to the native constant value
        switch (parity) {
            // These values 0, 1 and 2 are the parity codes the native SerialOpen expects.
            case NONE:
                paritychk = 0;
                break;

            case EVEN:
                paritychk = 1;
                break;

            case ODD:
                paritychk = 2;
                break;

            // A null parity throws NullPointerException at the switch, before this point.
            default:
                break;
        }

        // get the native result
        SF_OPEN_RESULT sfOpenResult = NativePlatform.SerialOpen(path, baudrate, paritychk, databits, stopbits, enableHardwareFlow, softwareFlowControl, min, timeout);

        // values returned by the native call
        int openError = sfOpenResult.getIErrno();
        // The descriptor is only trusted when errno is 0.
        int fileDesc = sfOpenResult.getIFileDesc();

        // error check
        if (openError != 0) {

            // description of the platform error
            throw new PlatformException(String.format("Failed to open port (errno=%d)", openError));
        }

        // The descriptor is stored only after success, so a failed open leaves the port closed.
        mFileDesc = fileDesc;
    }

    /**
     * closes an open port, must have called #open
     *
     * @throws IllegalStateException if the port isn't open
     */
    public void close() {

        // borrow our file descriptor
        int fd = mFileDesc;

        // check if they're using a serial port that isn't open
        if ( -1 == fd) {
            // Closing twice throws, because the first close resets the descriptor to -1.
            throw new IllegalStateException("Object isn't open");
        }

        int result = NativePlatform.SerialClose(fd);

        if (result != 0) {
            // A native close error is only logged, and the port is still marked closed below.
            Log.e(TAG, String.format("Failed to close port (errno=%d)", result));
        }

        // set our internal file descriptor to -1 so the port can be opened again later
        mFileDesc = -1;
    }
}
