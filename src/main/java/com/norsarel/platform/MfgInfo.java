package com.norsarel.platform;

import android.os.Build;
import android.os.RemoteException;

import com.norsarel.platform.internal.FileAccess;
import com.norsarel.platform.internal.GpioAccess;
import com.norsarel.platform.internal.MfgInfoServiceHolder;
import com.norsarel.platform.internal.VendorDataList;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * MfgInfo handles retrieving manufacturing information from the EEPROM in the system. Call the specific get methods to retrieve
 * information.
 * <p>Legacy platforms (NCR7744 and NCR1930) read the data from the mfginfo store, the other platforms read it through the mfginfo service.
 */
public class MfgInfo {

    /**
     * holds the information loaded from the mfginfo store. will be null until needed.
     */
    private VendorDataList mList = null;

    /**
     * used to prevent excessive reloading of the information from the mfginfo store
     */
    private boolean mMfgDataLoaded = false;

    /**
     * will load in the mfginfo store if it isn't already loaded
     *
     * @throws PlatformException if it failed to load
     */
    private void loadMfgData() throws PlatformException {

        // if the list is loaded, then no work to be done
        if (mMfgDataLoaded) return;

        // allocate a new VendorDataList object to load the mfginfo into
        mList = new VendorDataList();

        // try and load up data
        try {
            // The load is tried again on every call until it succeeds, because mMfgDataLoaded is
            // only set after load returns; a failed attempt leaves mList holding a fresh, unloaded
            // list.
            mList.load(MfgInfoConsts.MFGINFO_STORE);
        } catch (PlatformException e) {
            // The original exception is kept as the cause so the underlying store failure stays in
            // the trace.
            throw new PlatformException(String.format("failed to load mfg data, system may not be infused : %s",
                    e.getMessage()), e);
        }

        // set so anytime after this shortcut path will be taken
        mMfgDataLoaded = true;
    }

    /**
     * given a key name, will load up the data store if it hasn't already then perform a search on the list to return a specific requested string.
     *
     * @param key the string to search for
     * @return the value of the variable requested
     * @throws PlatformException        if it can't load in the mfginfo data or the key is not in the list
     * @throws IllegalArgumentException if the key wasn't passed in
     */
    private String getFromList(String key) throws PlatformException, IllegalArgumentException {

        // null key not allowed
        if (key == null) throw new IllegalArgumentException("null parameter passed in");

        // make sure this object is loaded to handle accessing MfgInfo item
        loadMfgData();

        // use the object loaded from the key value pair to search for the passed in key and return its value
        return mList.get(key);
    }

    /**
     * reads a string from the mfg eeprom via the mfginfo service.
     *
     * @param key the name of the requested variable
     * @return the value returned by the service, which may be null
     * @throws PlatformException if the call to the service failed
     */
    private String readMfgData(String key) throws PlatformException {

        // try to read in data and hand it to the caller of this function
        try {
            // The service may return null rather than throw; every caller checks for null and
            // turns it into a PlatformException.
            return MfgInfoServiceHolder.getMfgInfoService().mfgDataRead(key, false);
        } catch (RemoteException e) {
            // The RemoteException is not attached as a cause, so only this fixed message reaches
            // the caller.
            throw new PlatformException("Error reading data from EEPROM");
        }
    }

    /**
     * reads the motherboard serial number from the MAC address stored in the otp area, only on legacy platforms.
     * <p>Use getBaSerialNumberString on the other platforms.
     *
     * @return an int for this part in the system
     * @throws PlatformException for the following reasons    <ul>   <li>this method not supported on this platform   <li>error
     *                           reading otp   <li>string that reads in isn't formatted correctly   <li>string isn't converted
     *                           to hex   <li>mac address out of range for this board
     *                           </ul>
     */
    @SuppressWarnings({"JavaDoc", "ResultOfMethodCallIgnored"})
    public int getBaSerialNumber() throws PlatformException {


        // this only works for legacy platforms
        if ( !NcrModels.useLegacyMfgStructures()) {
            // Non legacy platforms have no otp MAC layout to derive a serial from;
            // getBaSerialNumberString covers them.
            throw new PlatformException(String.format("failed to read in %s: getBaSerialNumber() is unsupported for this platform",
                    "Motherboard Serial Number"));
        }

        // local variables to hold the mac address read from the otp area
        String macLSB; // low 32 bits of mac address
        // The MSB file holds only the upper 16 bits, so the combined value fits in 48 bits.
        String macMSB; // high 16 bits of mac address

        // using the MAC address information stored in the otp area
        // will parse it upon conversion
        try {
            // Both halves are read inside one try so a failure on either one surfaces as the same
            // exception.
            macLSB = FileAccess.readFirstLine(MfgInfoConsts.MAC_ADDRESS_FILE_LSB);
            macMSB = FileAccess.readFirstLine(MfgInfoConsts.MAC_ADDRESS_FILE_MSB);
        } catch (PlatformException e) {

            throw new PlatformException(String.format("failed to read in board assembly serial number from otp area : %s",
                    e.getMessage()), e);
        }

        // see if they read values in are the right size
        if (macLSB.length() < 3 || macMSB.length() < 3) {

            // At least three characters are required because two are dropped as the "0x" prefix
            // and one hex digit must remain.
            throw new PlatformException(String.format("otp strings %s %s invalid", macLSB, macMSB));
        }

        // remove the '0x' off the front of the string
        macLSB = macLSB.substring(2);
        // This assumes both strings begin with a two character prefix; the prefix itself is never
        // checked.
        macMSB = macMSB.substring(2);

        // initiate local variables for use converting strings to integers
        int macValueLSB;
        int macValueMSB;

        // try to convert the MAC address string to a value
        try {

            // convert the string to an integer specifying that it is in hex format
            macValueLSB = Integer.parseInt(macLSB, 16);
            // Integer.parseInt rejects hex values above 0x7FFFFFFF, so an LSB word with its top
            // bit set fails here rather than wrapping.
            macValueMSB = Integer.parseInt(macMSB, 16);
        } catch (NumberFormatException e) {

            throw new PlatformException(String.format("MAC values read %s %s not valid : %s",
                    macLSB, macMSB, e.getMessage()), e);
        }

        // convert the MAC values to a 64 bit value so easier comparison
        long macValue = ((long) macValueMSB << 32) + macValueLSB;

        // grab the min and max setting based upon the model of this build
        long minMac;
        // The range check below happens in long arithmetic so the 48 bit MAC never overflows.
        long maxMac;
        // Only NCR7744 and NCR1930 reach this point, so anything that is not NCR7744 takes the
        // NCR1930 range.
        if (Build.MODEL.equals(NcrModels.NCR7744)) {

            // choose based on model
            minMac = MfgInfoConsts.MAC_ADDRESS_BASE_7744;
            // This range spans 131071 addresses, so on the NCR7744 the serial runs from 0 to
            // 131071.
            maxMac = MfgInfoConsts.MAC_ADDRESS_MAX_7744;
        } else {

            // valid for Build.MODEL NCR1930
            minMac = MfgInfoConsts.MAC_ADDRESS_BASE_1930;
            // This range spans 69999 addresses, so on the NCR1930 the serial runs from 0 to 69999.
            maxMac = MfgInfoConsts.MAC_ADDRESS_MAX_1930;
        }

        // make sure that the mac address value is within range
        // if it is then the mac address minus the min value will result in the board serial number
        if (macValue < minMac || macValue > maxMac) {

            // mac address is out of range for us
            throw new PlatformException(String.format("mac address value is out of range for this board assembly %016X", macValue));
        }

        // return the board assembly serial number based upon its position in relation to the base value
        return (int) (macValue - minMac);
    }

    /**
     * reads the motherboard (ba) serial number from the eeprom off the platform
     *
     * @return a string for this part in the system
     * @throws PlatformException for the following reasons    <ul>   <li>this method not supported on this platform for ba serial number string
     *                           <li>error reading the motherboard (ba) serial number string from eeprom   </ul>
     */
    @SuppressWarnings({"JavaDoc", "ResultOfMethodCallIgnored"})
    public String getBaSerialNumberString() throws PlatformException {

        // this does not work for legacy platforms
        if (NcrModels.useLegacyMfgStructures()) {
            // Legacy platforms keep this value in otp; they use getBaSerialNumber instead.
            throw new PlatformException(String.format("failed to read in %s: getBaSerialNumberString() is unsupported for this platform",
                    "Motherboard Serial Number"));
        }

        // try to read from eeprom
        String baSerialNumber = readMfgData("Motherboard Serial Number");

        // A null from the service means the field is absent, and it is reported as a failure
        // rather than returned as null.
        if (baSerialNumber == null) {
            throw new PlatformException(String.format("failed to read in %s", "Motherboard Serial Number"));
        }

        return baSerialNumber;
    }

    /**
     * reads the unit serial number from the mfginfo store on legacy platforms or from the eeprom on the others.
     *
     * @return the unit serial number as a string
     * @throws PlatformException for the following reasons    <ul>   <li>error reading from mfginfo
     *                           <li>unable to read the unit serial number from eeprom as a string     </ul>
     */
    public String getUnitSerialNumber() throws PlatformException {

        // return variable
        String unitSerial;

        // if the platform defines legacy structures then use them
        if (NcrModels.useLegacyMfgStructures()) {

            // use the mfginfo list to grab the unit serial number
            try {
                // getFromList throws IllegalArgumentException only for a null key, so that case is
                // caught here as well and rewrapped.
                unitSerial = getFromList(MfgInfoConsts.UNIT_SERIAL_NUMBER_VALUE_NAME);
            } catch (PlatformException | IllegalArgumentException e) {

                // error reading the value
                throw new PlatformException(String.format("failed to read in %s : %s",
                        MfgInfoConsts.UNIT_SERIAL_NUMBER_VALUE_NAME, e.getMessage()), e);
            }
        } else {

            // try and get the value from the eeprom
            unitSerial = readMfgData("Product Serial Number");
            // Null from the service becomes an exception so this method never returns null.
            if (unitSerial == null) {
                throw new PlatformException(String.format("failed to read in %s", "Product Serial Number"));
            }
        }

        return unitSerial;
    }

    /**
     * reads the motherboard (ba) revision from the mfginfo store
     *
     * @return the ba revision as a single char
     * @throws PlatformException for the following reasons    <ul>   <li>this method not supported on this platform   <li>no revision stored on the box
     *                           <li>stored ba revision isn't a char between 'A' and 'Z'   </ul>
     */
    @SuppressWarnings("JavaDoc")
    public char getBaRevision() throws PlatformException {

        // this only works for legacy platforms
        if ( !NcrModels.useLegacyMfgStructures()) {
            // The revision is only available through the legacy mfginfo store.
            throw new PlatformException(String.format("failed to read in %s: getBaRevision() is unsupported on this platform",
                    MfgInfoConsts.BA_REVISION_VALUE_NAME));
        }

        // variable to hold the ba revision
        String baRevision;

        // use the mfginfo list to grab the motherboard revision
        try {
            // The constant key is never null, so only PlatformException needs to be caught here.
            baRevision = getFromList(MfgInfoConsts.BA_REVISION_VALUE_NAME);
        } catch (PlatformException e) {

            // Reading value from the store failed
            throw new PlatformException(String.format("failed to read in %s : %s",
                    MfgInfoConsts.BA_REVISION_VALUE_NAME, e.getMessage()), e);
        }

        // this should be a 1 char string between 'A' and 'Z'
        if (baRevision.length() == 1 && baRevision.charAt(0) >= 'A' && baRevision.charAt(0) <= 'Z') {
            // Only a single uppercase ASCII letter is accepted; a lowercase letter or a longer
            // string is treated as corrupt.
            return baRevision.charAt(0);
        } else {
            throw new PlatformException(String.format("corrupt ba revision, should be char between 'A' - 'Z', [%s] found", baRevision));
        }
    }

    /**
     * the part number for the motherboard from the eeprom
     *
     * @return the part number for this mainboard mounted on the device
     * @throws PlatformException for the following reasons   <ul>   <li>error reading from mfginfo   <li>unable to read the BaPartNumber from
     *                           eeprom as a string     </ul>
     */
    @SuppressWarnings("JavaDoc")
    public String getBaPartNumber() throws PlatformException {

        // string to hold return value
        String baPartNumber;

        // if the platform defines legacy structures then use them
        if (NcrModels.useLegacyMfgStructures()) {

            // read the value from the mfginfo list
            try {
                // Legacy and service lookups use different key names for the same part number.
                baPartNumber = getFromList(MfgInfoConsts.BA_PART_NUMBER_VALUE_NAME);
            } catch (PlatformException | IllegalArgumentException e) {
                throw new PlatformException(String.format("failed to read in %s : %s",
                        MfgInfoConsts.BA_PART_NUMBER_VALUE_NAME, e.getMessage()), e);
            }
        } else {

            // try and get the value from the eeprom
            baPartNumber = readMfgData("Motherboard Part Number");
            if (baPartNumber == null) {
                throw new PlatformException(String.format("failed to read in %s", "Motherboard Part Number"));
            }
        }

        // return the baPartNumber
        return baPartNumber;
    }

    /**
     * reads the manufacture date from the mfginfo store
     *
     * @return a calendar object based on the value read from the eeprom
     * @throws PlatformException for the following reasons    <ul>   <li>error reading from mfginfo   <li>Date string stored in mfginfo
     *                           isn't formatted correctly   </ul>
     */
    @SuppressWarnings("JavaDoc")
    public Calendar getMfgDate() throws PlatformException {

        //
        // legacy and non legacy platforms differ in where the date is read from and in its format.
        // The rest of the code is the same.
        //
        String dateString;
        // The format depends on the source: a full timestamp with zone on legacy platforms, and
        // month/day/year on the others.
        SimpleDateFormat sdf;

        // if the platform defines legacy structures then use them
        if (NcrModels.useLegacyMfgStructures()) {

            // read the value from the mfginfo list
            try {
                // The legacy value is parsed with MFG_DATE_FORMAT, for example "2015-03-02
                // 10:20:30 UTC".
                dateString = getFromList(MfgInfoConsts.MFG_DATE_VALUE_NAME);
            } catch (PlatformException | IllegalArgumentException e) {
                throw new PlatformException(String.format("failed to read in %s : %s", MfgInfoConsts.MFG_DATE_VALUE_NAME,
                        e.getMessage()), e);
            }

            // setup a date format based upon what this version of the platform uses
            sdf = new SimpleDateFormat(MfgInfoConsts.MFG_DATE_FORMAT, Locale.getDefault());
        } else {

            // try and get the value from the eeprom
            dateString = readMfgData("Product Manufacture Date");
            // Null is rejected before parsing, since parsing needs a non-null string.
            if (dateString == null) {
                throw new PlatformException(String.format("failed to read in %s", "Product Manufacture Date"));
            }

            // setup a date format based upon what this version of the platform uses
            sdf = new SimpleDateFormat(MfgInfoConsts.MFG_DATE_FORMAT_SHORT, Locale.getDefault());
        }

        // Date object to hold the converted MfgDate String value
        Date manufactureDate;

        // try to parse the string into a date
        try {
            // SimpleDateFormat is lenient by default, so an out of range field such as month 13
            // rolls over instead of failing.
            manufactureDate = sdf.parse(dateString);
        } catch (ParseException e) {

            // string value stored couldn't be converted into a date
            throw new PlatformException(String.format("failed to parse stored date field %s : %s", dateString, e.getMessage()), e);
        }

        // allocate and return a gregorian calendar object with the date set to the MfgDate value stored
        Calendar c = new GregorianCalendar();
        // The calendar uses the default time zone; the short format carries no zone, so the parsed
        // date is local midnight.
        c.setTime(manufactureDate);

        return c;
    }


    /**
     * reads the pcb revision on the NCR7744 as a char from a 5 bit gpio counter.
     *
     * @return a char value based upon what it reads out
     * @throws PlatformException if it failed to read any of the pins on the device
     */
    private char getPcbRevision7744() throws PlatformException {

        // gpio value for each pin as a int, needed <<
        int gpio48;
        // Each pin contributes one bit, so the five pins together give a value from 0 to 31.
        int gpio49;
        int gpio50;
        int gpio51;
        int gpio52;

        // read the values of gpios 48-52
        // 52 - 0x01
        // 51 - 0x02
        // 50 - 0x04
        // 49 - 0x08
        // 48 - 0x10
        // attempt to retrieve all of them in one go as no error checking needs to be done on each pin
        try {
            // gpio52 is the least significant bit and gpio48 is the most significant.
            gpio52 = (GpioAccess.getValue(52) == GpioAccess.Value.HIGH ? 1 : 0) << 0;
            gpio51 = (GpioAccess.getValue(51) == GpioAccess.Value.HIGH ? 1 : 0) << 1;
            gpio50 = (GpioAccess.getValue(50) == GpioAccess.Value.HIGH ? 1 : 0) << 2;
            gpio49 = (GpioAccess.getValue(49) == GpioAccess.Value.HIGH ? 1 : 0) << 3;
            gpio48 = (GpioAccess.getValue(48) == GpioAccess.Value.HIGH ? 1 : 0) << 4;
        } catch (PlatformException e) {

            // failing to read one of the gpio results in an exception
            throw new PlatformException(String.format("failed to read one of the board GPIOS : %s", e.getMessage()), e);
        }

        // combine all the values to form unsigned integer, which we'll add to the uppercase A
        int number = 0               |
                        gpio52 |
                        gpio51 |
                        gpio50 |
                        gpio49 |
                        gpio48   ;

        // we'll only support up to uppercase Z which is 0x5A so anything above will be limited to 0x5A
        int maxBoardRevision = 'Z';
        // The value is offset from 'A', so 0 maps to 'A' and 25 maps to 'Z'.
        number += 'A';
        // Counter values from 26 to 31 would pass 'Z', so they are clamped to 'Z'.
        if (number > maxBoardRevision) {
            number = maxBoardRevision;
        }

        return (char) (number);
    }

    /**
     * Reads a 3 bit pcb revision from gpios 42 to 44; the result is always between 'B' and 'I', so
     * no clamp is needed.
     */
    private char getPcbRevision7745() throws PlatformException {


        // gpio value for each pin as an int, needed <<
        int gpio42;
        // gpio42 is the least significant bit and gpio44 is the most significant.
        int gpio43;
        int gpio44;

        // read the values of gpios 42-44
        // 42 - 0x01
        // 43 - 0x02
        // 44 - 0x04
        // attempt to retrieve all of them in one go as no error checking needs to be done on each pin
        try {
            gpio42 = (GpioAccess.getValue(42) == GpioAccess.Value.HIGH ? 1 : 0) << 0;
            gpio43 = (GpioAccess.getValue(43) == GpioAccess.Value.HIGH ? 1 : 0) << 1;
            gpio44 = (GpioAccess.getValue(44) == GpioAccess.Value.HIGH ? 1 : 0) << 2;
        } catch (PlatformException e) {

            // failing to read one of the gpio results in an exception
            throw new PlatformException(String.format("failed to read one of the board GPIOS : %s", e.getMessage()), e);
        }

        int number =
                0            |
                        gpio44 |
                        gpio43 |
                        gpio42   ;

        // the revision is offset by one, a value of 0 maps to 'B'
        number++;

        // Example: pins reading 0b011 give 3, plus 1 for the offset, which is 'E'.
        number += 'A';

        return (char) (number);
    }

    /**
     * Reads a 3 bit pcb revision from gpios 387, 382 and 383 for the NCR7746, giving a value from
     * 'A' to 'H'.
     */
    private char getPcbRevision7746() throws PlatformException {
        // read the values of gpios 387, 382-383
        // 387 - 0x01
        // 382 - 0x02
        // 383 - 0x04

        // The PCB ID for the 7746 starts at 'A' and increments by one.
        int gpio387;
        int gpio382;
        int gpio383;

        // attempt to retrieve all of them in one go as no error checking needs to be done on each pin
        try {
            gpio387 = (GpioAccess.getValue(387) == GpioAccess.Value.HIGH ? 1 : 0) << 0;
            gpio382 = (GpioAccess.getValue(382) == GpioAccess.Value.HIGH ? 1 : 0) << 1;
            gpio383 = (GpioAccess.getValue(383) == GpioAccess.Value.HIGH ? 1 : 0) << 2;
        } catch (PlatformException e) {

            // failing to read one of the gpio results in an exception
            throw new PlatformException(String.format("failed to read one of the board GPIOS : %s", e.getMessage()), e);
        }

        int number =
                0            |
                        gpio383 |
                        gpio382 |
                        gpio387 ;

        // we'll only support up to uppercase Z which is 0x5A so anything above will be limited.
        int maxBoardRevision = 'Z';
        // Three bits give at most 7, which is 'H', so the clamp to 'Z' can never take effect here.
        number += 'A';
        if (number > maxBoardRevision) {
            number = maxBoardRevision;
        }

        return (char) (number);
    }

    /**
     * This method checks the platform at the beginning and if an unhandled one is
     * encountered it throws an exception stating so.
     *
     * @return returns a single printable character which represents the pcb revision
     * @throws PlatformException for any of the following reasons<ul>   <li>Build Model isn't handled   <li>failed to read the board gpios   </ul>
     */
    @SuppressWarnings({"JavaDoc", "SwitchStatementWithTooFewBranches"})
    public char getPcbRevision() throws PlatformException {

        // the value read from gpios while running
        char gpioValue;

        // default baseline which signifies "A"
        char defaultPcbRevision = 'A';

        // Models without a case fall to the default and throw instead of guessing a revision.
        switch (Build.MODEL) {

            case NcrModels.NCR1930:
            case NcrModels.NCR7701:

                // no gpio revision for NCR1930 or NCR7701 return the default
                gpioValue = defaultPcbRevision;
                break;

            // The NCR7744 result falls through to the shared return at the end, while the 7745 and
            // 7746 branches return directly.
            case NcrModels.NCR7744:

                // all the pins available for the NCR7744
                gpioValue = getPcbRevision7744();
                break;

            case NcrModels.NCR7745:
            case NcrModels.NCR7761:

                // NCR7761 has same configuration as the NCR7745 so can use same functions.
                return getPcbRevision7745();

            case NcrModels.NCR7746:

                // all the pins available for the NCR7746
                return getPcbRevision7746();

            default:
                throw new PlatformException(String.format("Unhandled build model %s", Build.MODEL));
        }

        return gpioValue;
    }
}
