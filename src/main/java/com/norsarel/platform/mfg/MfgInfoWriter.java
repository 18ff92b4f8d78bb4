package com.norsarel.platform.mfg;

import android.os.Build;
import android.os.RemoteException;

import com.norsarel.mfginfoservice.IMfgInfoService;
import com.norsarel.platform.MfgInfo;
import com.norsarel.platform.NcrModels;
import com.norsarel.platform.PlatformException;
import com.norsarel.platform.internal.FileAccess;
import com.norsarel.platform.internal.MfgInfoServiceHolder;
import com.norsarel.platform.internal.VendorDataList;

import java.security.InvalidParameterException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Class for all MFG Store Writing/infusing operations
 */
public class MfgInfoWriter {

    /**
     * Set hardware-infused board assembly serial number.
     * <br>
     * Only models using the legacy mfg structures are supported.
     *
     * @param serialNumber board assembly serial number.
     * @throws IllegalArgumentException serial number is 0 or greater than max(which is model dependent), see actual exception message for details
     * @throws PlatformException        serial number has already been infused, the model does not use the legacy mfg structures or other error, see actual exception message for details
     */
    public void setBaSerialNumber(int serialNumber) throws PlatformException, IllegalArgumentException {

        // only models using the legacy mfg structures support this API, otherwise throw a platform exception
        if (!NcrModels.useLegacyMfgStructures())
            throw new PlatformException("setBaSerialNumber() is unsupported for this platform");

        // The MAC is split into a high part and a low 32-bit part, matching the two OTP files
        // written below.
        int maxSN;         // allowed max serial number
        int macLSB;        // lsbs of mac address for a give model
        int macMSB;        // msbs or mac address for a give model

        // assign values based on model type
        if (Build.MODEL.equals("NCR7744")) {
            // The two models have different serial ranges and MAC bases; the base is added to the
            // serial number below, so maxSN keeps the sum within the fuse field's range.
            maxSN = 196607;
            macMSB = 0xE0;
            macLSB = 0xDEE0000;
        } else {
            maxSN = 71679;
            macMSB = 0xE04F;
            macLSB = 0x436588C6;
        }

        // serial number input validation
        if ((serialNumber == 0) || (serialNumber > maxSN))
            throw new IllegalArgumentException(
                    String.format(
                            Locale.getDefault(),
                            "Invalid serial number %d, must be non zero and <= %d",
                            serialNumber,
                            maxSN)
            );

        // the serial number can ONLY be infused once
        boolean alreadySet = false;
        int existingSerialNum = 0;
        // A successful read means a value is already present; only a PlatformException from the
        // read is taken to mean the value is still unset.
        try {
            existingSerialNum = new MfgInfo().getBaSerialNumber();
            alreadySet = true;
        } catch (PlatformException ignored) {
        }

        // The check runs before any fuse write, so a repeated call fails without touching the
        // hardware.
        if (alreadySet)
            throw new PlatformException(String.format(Locale.getDefault(), "serial number %d already infused", existingSerialNum));

        // update the mac address
        macLSB += serialNumber;

        // configure low 32 bits of mac address
        try {
            // The low word is written first; if the high word write then fails, the low word stays
            // written and the call still throws.
            FileAccess.write("/sys/fsl_otp/HW_OCOTP_MAC0", String.format("0x%x", macLSB));
        } catch (PlatformException e) {
            throw new PlatformException(String.format("failed to write mac address lsb : %s", e.getMessage()), e);
        }

        // configure high bits of mac address
        try {
            FileAccess.write("/sys/fsl_otp/HW_OCOTP_MAC1", String.format("0x%x", macMSB));
        } catch (PlatformException e) {
            throw new PlatformException(String.format("failed to write mac address msb : %s", e.getMessage()), e);
        }
    }


    /**
     * Infuse board assembly manufacturing information.
     *
     * @param unitSerialNumber      unit serial number as a string
     * @param baPartNumber          board assembly part number as a string
     * @param manufactureDate       unit manufacture date as a Calendar object
     * @param baSerialNumber        board assembly serial number as as a string, this field is used on non-legacy models ONLY
     * @throws IllegalArgumentException invalid arguments
     * @throws PlatformException the method failed, see actual exception message for details
     */
    public void infuse(String unitSerialNumber, String baPartNumber, Calendar manufactureDate, String baSerialNumber) throws PlatformException, IllegalArgumentException {

        // baSerialNumber is left out of this check because the legacy branch never uses it.
        if (unitSerialNumber == null ||
                baPartNumber == null ||
                manufactureDate == null)
            throw new IllegalArgumentException("null argument(s) passed in");

        // use mfg store for old platforms
        if (NcrModels.useLegacyMfgStructures()) {
            // Legacy dates keep time and zone and use the default locale, so the text depends on
            // device settings.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z", Locale.getDefault());

            // All fields are set before the single save, so a failure while setting leaves the
            // "mfginfo" store unsaved.
            VendorDataList v = new VendorDataList();
            try {
                v.set("Version", "1");
                v.set("UnitSerialNumber", unitSerialNumber);
                v.set("BaPartNumber", baPartNumber);
                // Version and BaRevision are fixed values, not taken from the caller.
                v.set("BaRevision", "A");
                v.set("MfgDate", sdf.format(manufactureDate.getTime()));
                v.save("mfginfo");
            } catch (PlatformException e) {
                throw new PlatformException(String.format("failed to set/save mfg store %s : %s", "mfginfo", e.getMessage()), e);
            }

        } else { // use mfg info service for non-legacy models
            if (baSerialNumber == null)
                throw new IllegalArgumentException("Invalid board assembly serial number");

            // max of 12 bytes
            if (unitSerialNumber.length() > 12) {
                // Lengths are checked as Java chars, and every check runs before the first service
                // write, so data that is too long writes nothing.
                throw new PlatformException("infuse(): invalid data size for unit serial number: " + unitSerialNumber.length());
            }
            if (baPartNumber.length() > 11)    // max of 11 bytes
            {
                throw new PlatformException("infuse(): invalid data size for BA serial number: " + baPartNumber.length());
            }
            if (baSerialNumber.length() > 12)    // max of 12 bytes
            {
                throw new PlatformException("infuse(): invalid data size for BA serial number: " + baSerialNumber.length());
            }

            // Writes go one field at a time; if a later write fails, the earlier fields stay
            // written.
            try {
                IMfgInfoService mfgInfoSvc = MfgInfoServiceHolder.getMfgInfoService();

                String key = "Product Serial Number";
                if (!mfgInfoSvc.mfgDataWrite(key, unitSerialNumber, true)) {
                    throw new PlatformException(String.format("failed to write %s", key));
                }
                key = "Motherboard Part Number";
                if (!mfgInfoSvc.mfgDataWrite(key, baPartNumber, true)) {
                    throw new PlatformException(String.format("failed to write %s", key));
                }
                key = "Product Manufacture Date";
                // The service store gets a date only, as month/day/year.
                SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());
                if (!mfgInfoSvc.mfgDataWrite(key, sdf.format(manufactureDate.getTime()), true)) {
                    throw new PlatformException(String.format("failed to write %s", key));
                }

                key = "Motherboard Serial Number";
                if (!mfgInfoSvc.mfgDataWrite(key, baSerialNumber, true)) {
                    throw new PlatformException(String.format("failed to write %s", key));
                }
            } catch (RemoteException e) {
                // A RemoteException here means the binder call to the service failed.
                throw new PlatformException("failed to connect to MfgInfoService for infusing mfg data ", e);
            } catch (InvalidParameterException e) {
                throw new PlatformException("Invalid parameters passed to MfgInfoService", e);
            }
        }
    }
}
