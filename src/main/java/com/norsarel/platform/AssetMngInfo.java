package com.norsarel.platform;

import android.util.Log;

import com.norsarel.platform.internal.Mp600PicCommandInterface;

public class AssetMngInfo
{
    /**
     * The log tag spelling differs from the class name; searches of the log have to use this exact
     * string.
     */
    private static final String TAG = "AssetManagmentInfo";
    private Mp600PicCommandInterface mMp600PicCommandInterface;

    public AssetMngInfo () throws PlatformException
    {
        mMp600PicCommandInterface = new Mp600PicCommandInterface();
        // Fails fast so that no instance exists without a working IR interface, which every getter
        // here relies on.
        if (!mMp600PicCommandInterface.isIrInitialized ())
        {
            Log.e (TAG, "IR is not Initialized");
            throw new PlatformException ("IR is not Initialized");
        }
    }

    /**
     * Get the BootSector Version
     *
     * @return String returned Boot Sector Version for the PIC
     *
     * @throws PlatformException if unable to get BootSector Version
     */
    public String getBootSectorVersion () throws PlatformException
    {
        // Get FirmWare Version
        int        bootData = mMp600PicCommandInterface.getFirmwareRevision (Mp600PicCommandInterface.OPERATING_MODE.OPERATING_MODE_BOOTSECTOR);
        StringBuilder sb       = new StringBuilder ();
        String        boot;
        Log.i (TAG, "getBootSectorVersion = "+bootData);
        // A negative result signals a failed read; it has to be rejected before formatting, or the
        // hex text would turn into a bogus version.
        if (bootData < 0)
        {
            throw new PlatformException ("Failed to get BootSector Version");
        }

        // process data into string
        boot = Integer.toHexString (bootData);
        // Splits the first two hex digits with a dot, for example 0x12 gives "1.2"; any further
        // digits are dropped, and a single digit is returned as it stands.
        if (boot.length() > 1)
        {
            sb.append(boot.charAt(0)).append(".").append(boot.charAt(1));
            boot = sb.toString();
        }

        return boot;
    }

    /**
     * Get the AppSector Version
     *
     * @return Reference to string returned AppSector Version for the PIC
     *
     * @throws PlatformException if unable to get appSectorVersion
     */
    public String getAppSectorVersion () throws PlatformException
    {
        // Get FirmWare Version
        int        appData =  mMp600PicCommandInterface.getFirmwareRevision (Mp600PicCommandInterface.OPERATING_MODE.OPERATING_MODE_APPSECTOR);
        StringBuilder sb      = new StringBuilder ();
        String        app;

        // process data into string
        if (appData < 0)
        {
            throw new PlatformException ("Failed to get AppSector Version");
        }
        // Same formatting as the boot sector, for example 0x35 gives "3.5".
        app = Integer.toHexString (appData);
        if (app.length() > 1)
        {
            sb.append(app.charAt(0)).append(".").append(app.charAt(1));
            app = sb.toString();
        }

        return app;
    }
    /**
     * Get the reset reason, to detect power on events, system voltage drops, hard resets or watchdog events.
     *
     * @return RESET_REASON
     * @throws PlatformException if unable to get ResetReason
     */
    public Mp600PicCommandInterface.RESET_REASON getResetReason() throws PlatformException
    {
        // Passed straight through, with no check of the init state beyond the one done in the
        // constructor.
        return mMp600PicCommandInterface.getResetReason ();
    }
}
