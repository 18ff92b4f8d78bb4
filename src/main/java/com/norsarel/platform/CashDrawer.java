/*
 * Controls one of two cash drawers through per-drawer sysfs files: the drawer index picks the
 * directory, state and type are read as text and mapped to enums, and firing writes to a control
 * file. Nothing is cached, so each call reads or writes the file anew, and failures become UNKNOWN
 * or false instead of being thrown.
 */
package com.norsarel.platform;

import com.norsarel.platform.internal.FileAccess;

public class CashDrawer
{
    public enum State
    {
        UNKNOWN, OPEN, CLOSED, NOT_PRESENT,
    }

    public enum Type
    {
        UNKNOWN, TWELVE_VOLT, TWENTY_FOUR_VOLT, NOT_PRESENT,
    }

    private int mDeviceIndex;

    public CashDrawer(int index)
    {
        // Only drawers 1 and 2 are accepted; the index fills the %d in each path, e.g. index 2
        // reads /sys/class/cashdrawer/cashdrawer.2/state.
        if (index < 1 || index > 2)
        {
            throw new IllegalArgumentException(
                    String.format("index %d passed in is out of range",
                                  index));
        }

        mDeviceIndex = index;
    }

    public State getState()
    {
        final String path =
                String.format("/sys/class/cashdrawer/cashdrawer.%d/state",
                              mDeviceIndex);

        try
        {
            String state = FileAccess.readFirstLine(path);

            // Matching is case-insensitive, so "Open" or "OPEN" both give OPEN; any other text
            // falls through to UNKNOWN.
            if (state.toLowerCase().equals("open"))
            {
                return State.OPEN;
            }
            else if (state.toLowerCase().equals("closed"))
            {
                return State.CLOSED;
            }
            else if (state.toLowerCase().equals("not_present"))
            {
                return State.NOT_PRESENT;
            }
            else
            {
                return State.UNKNOWN;
            }
        }
        catch (PlatformException e)
        {
            // A failed read is reported the same way as unrecognised text.
            return State.UNKNOWN;
        }
    }

    public Type getType()
    {
        final String path =
                String.format("/sys/class/cashdrawer/cashdrawer.%d/type",
                              mDeviceIndex);

        try
        {
            String type = FileAccess.readFirstLine(path);

            if (type.toLowerCase().equals("not_present"))
            {
                return Type.NOT_PRESENT;
            }
            else if (type.toLowerCase().equals("12v"))
            {
                return Type.TWELVE_VOLT;
            }
            else if (type.toLowerCase().equals("24v"))
            {
                return Type.TWENTY_FOUR_VOLT;
            }
            else
            {
                return Type.UNKNOWN;
            }
        }
        catch (PlatformException e)
        {
            return Type.UNKNOWN;
        }
    }

    public boolean fire()
    {
        final String path =
                String.format("/sys/class/cashdrawer/cashdrawer.%d/fire",
                              mDeviceIndex);

        try
        {
            // Writing "1" is the whole fire action; true only means the write raised no
            // PlatformException, not that the drawer moved.
            FileAccess.write(path, "1");
            return true;
        }
        catch (PlatformException e)
        {
            return false;
        }
    }
}
