/*
 * Fronts a line display by choosing a USB or serial hardware backend once, in the constructor, and
 * forwarding every call to it. It implements the same hardware interface as its backends, so it
 * can stand wherever that interface is expected. open checks its Context and hands the backend the
 * application context.
 */
package com.norsarel.platform;

import android.content.Context;

import com.norsarel.platform.internal.LineDisplayHardwareInterface;
import com.norsarel.platform.internal.LineDisplaySerial;
import com.norsarel.platform.internal.LineDisplayUsb;

import java.security.InvalidParameterException;

public class LineDisplay implements LineDisplayHardwareInterface
{
    public enum Type
    {
        UNKNOWN, USB_INTEGRATED, SERIAL_INTEGRATED,
    }
    private LineDisplayHardwareInterface mLineDisplayHardware;

    public LineDisplay(Type type)
    {
        // The type fixes the backend for the object's lifetime; UNKNOWN, or any value without its
        // own case, throws InvalidParameterException, so no object exists without a backend.
        switch (type)
        {
            case USB_INTEGRATED:
                mLineDisplayHardware = new LineDisplayUsb();
                break;

            case SERIAL_INTEGRATED:
                mLineDisplayHardware = new LineDisplaySerial();
                break;

            case UNKNOWN:
            default:
                throw new InvalidParameterException(String.format("unsupported type %s",type.toString()));
        }
    }

    public void open(Context context) throws PlatformException
    {
        if (context == null)
        {
            throw new InvalidParameterException("null parameter passed in");
        }
        // Passes the application context of the given one, which lives as long as the process
        // rather than a single Activity.
        mLineDisplayHardware.open(context.getApplicationContext());
    }

    public boolean close()
    {
        // Returns the backend's result unchanged; the remaining methods likewise delegate without
        // extra checks and let the backend's PlatformException through.
        return mLineDisplayHardware.close();
    }
    public void clear() throws PlatformException
    {
        mLineDisplayHardware.clear();
    }
    public String getProperty(LineDisplayConsts.Property property) throws PlatformException
    {
        return mLineDisplayHardware.getProperty(property);
    }

    public int getRows()
            throws
            PlatformException
    {
        return mLineDisplayHardware.getRows();
    }

    public int getCols()
            throws
            PlatformException
    {
        return mLineDisplayHardware.getCols();
    }

    public void writeLine(int row, byte[] data)
            throws
            PlatformException
    {
        mLineDisplayHardware.writeLine(row, data);
    }

    public void writeLine(int row, String text)
            throws
            PlatformException
    {
        mLineDisplayHardware.writeLine(row, text);
    }

    public void enable()
    throws
            PlatformException
    {
        mLineDisplayHardware.enable();
    }

    public void disable()
            throws
            PlatformException
    {
        mLineDisplayHardware.disable();
    }

    public int[] getTimeouts()
            throws
            PlatformException
    {
        return mLineDisplayHardware.getTimeouts();
    }

    public void setTimeouts(int timeoutInSeconds, int timeoutInMilliSeconds)
            throws
            PlatformException
    {
        mLineDisplayHardware.setTimeouts(timeoutInSeconds, timeoutInMilliSeconds);
    }

}
