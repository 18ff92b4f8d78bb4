package com.norsarel.platform;

import android.os.Build;

import com.norsarel.platform.internal.FileAccess;

/**
 * Reads the temperatures supported on the platform. The temperature is read from /sys/class/thermal/thermal_zone0/temp.
 */
public class Thermal {

    /**
     * the types of temperature sensors
     */
    public enum TemperatureType {

        /**
         * The sensor type is invalid
         */
        INVALID,

        /**
         * analog sensor on the SOC
         */
        ANALOG_SOC,

        /**
         * digital sensor on the SOC
         */
        DIGITAL_SOC
    }

    /**
     * this structure is returned after querying for the current temperatures if on a supported platform
     */
    public class Temperature {

        /**
         * the type of the temperature sensor
         */
        public TemperatureType type;

        /**
         * the instance of the temperature as passed during the lookup
         */
        public byte instance;

        /**
         * the temperature of the sensor being read
         */
        public int value;

        /**
         * a name for this temperature reading
         */
        public String name;
    }

    /**
     * helper function to parse a text file holding an int value and return it as a 32 bit int.
     *
     * @param fileName the name of the file
     * @return an integer with the requested value
     * @throws PlatformException if it fails to read the file or parse a number from the string read back from the file along with the underlying
     *                           exception generated
     */
    private int getTempFromFile(String fileName) throws PlatformException {

        // null not allowed
        if (fileName == null) {
            // This is unchecked, unlike the read and parse failures, which are wrapped.
            throw new IllegalArgumentException("null filename passed in");
        }

        // variable to hold the first line of a file
        String buffer;

        // try and read in the first line of the fileName passed in
        try {
            // Only the first line is used; the sysfs file holds a single integer.
            buffer = FileAccess.readFirstLine(fileName);
        } catch (PlatformException e) {

            // weren't able to read the first line of the filename passed in
            throw new PlatformException(String.format("failed to read first line of %s : %s", fileName, e.getMessage()), e);
        }

        // hold the temperature value read in from the thermal zone
        int temperature;

        // try to parse the integer value out of the string read
        try {

            // parse the number read back from the file into an integer
            temperature = Integer.parseInt(buffer);

        } catch (NumberFormatException e) {

            // number in file wasn't a number
            throw new PlatformException(String.format("Number %s not formatted properly : %s", buffer, e.getMessage()), e);
        }

        // The value is returned in the file's own units; the caller scales it.
        return temperature;
    }


    /**
     * reads the temperature of the sensor requested, only sensor 0 (Digital SOC) is supported
     *
     * @param idx the sensor number, must be 0
     * @return the populated Temperature structure
     * @throws IndexOutOfBoundsException if the sensor number isn't 0
     * @throws PlatformException         if reading the temperature failed
     */
    public Temperature enumTemps(int idx) throws PlatformException {

        // Only thermal_zone0 is exposed, so any other index is rejected.
        if (idx != 0) {
            throw new IndexOutOfBoundsException("Sensor number is out of bounds");
        }

        // variable that contains the temperature
        int value;

        // attempt to read in the file specified
        try {
            // The path is fixed, so idx is used only in messages and the instance field.
            value = getTempFromFile("/sys/class/thermal/thermal_zone0/temp");
        } catch (PlatformException e) {
            throw new PlatformException(String.format("failed to read sensornum %d : %s", idx, e.getMessage()), e);
        }

        // on SDK 23 and above the value is read in millidegrees, convert it to degrees
        if (Build.VERSION.SDK_INT >= 23) {
            // Integer division truncates, so 45678 becomes 45.
            value /= 1000;
        }

        // create a temperature structure
        Temperature temperature = new Temperature();

        // set the structure temperature to digital SOC
        temperature.type = TemperatureType.DIGITAL_SOC;
        // The instance always matches the only supported index, 0.
        temperature.instance = 0;
        temperature.value = value;
        temperature.name = "Digital SOC";

        // return the temperature
        return temperature;
    }
}
