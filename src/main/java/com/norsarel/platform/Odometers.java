package com.norsarel.platform;

/**
 * This class gets all of the counters
 */
public class Odometers {

    /**
     * Get the time the device (not app) has been booted
     *
     * @return the system up time, currently always 0
     */
    public int getSystemUpTime() {
        // This is a fixed placeholder and no counter is read.
        return 0;
    }

    /**
     * Get the maximum temperature the CPU has reached    <p>will return an int set to 0 if doesn't exist or wasn't tracked
     *
     * @return the maximum cpu temperature
     */
    public int getMaxCpuTemp() {
        // Returns 0 unconditionally; no temperature history is consulted.
        return 0;
    }

    /**
     * Number of times an OS update has been performed on the system    <p>will return an int set to 0 if doesn't exist or wasn't tracked
     *
     * @return number of successful OS updates on the system
     */
    public int getOsUpdateCount() {
        // Returns 0 unconditionally, so callers cannot tell an untracked count apart from a zero
        // count.
        return 0;
    }

    /**
     * the primary backlight for display 1
     *
     * @return will return an int set to 0 if doesn't exist or wasn't tracked
     */
    public int getPrimaryBacklightOnTime() {
        // Returns 0 unconditionally, which matches the untracked case in the description above.
        return 0;
    }

    /**
     * the secondary backlight for display 2   <p>will return an int set to 0 if doesn't exist or wasn't tracked
     *
     * @return the time the secondary backlight has been on
     */
    public int getSecondaryBacklightOnTime() {
        // Returns 0 unconditionally; no backlight timer is read.
        return 0;
    }

    /**
     * the number of app crashes that have occurred on the system.    <p>will return an int set to 0 if doesn't exist or wasn't tracked
     *
     * @return the number of times a crash occurred
     */
    public int getAppCrashCount() {
        // Returns 0 unconditionally.
        return 0;
    }

    /**
     * this is the total number of good swipes from the MSR    <p>will return an int set to 0 if doesn't exist or wasn't tracked
     *
     * @return number of good swipes from the MSR interface
     */
    public int getMsrGoodSwipes() {
        // Returns 0 unconditionally; the MSR is not queried.
        return 0;
    }

    /**
     * stores the total number of bad swipes from the device    <p>will return an int set to 0 if doesn't exist or wasn't tracked
     *
     * @return number of bad swipes from MSR interface
     */
    public int getMsrBadSwipes() {
        // Returns 0 unconditionally.
        return 0;
    }

    /**
     * tracks the number of times the first cash drawer on the device is fired    <p>will return an int set to 0 if doesn't exist or wasn't tracked
     *
     * @return number of times the first cash drawer on the device is fired
     */
    public int getCashDrawerOneFireCount() {
        // Returns 0 unconditionally.
        return 0;
    }

    /**
     * tracks the number of times the second cash drawer on the device is fired    <p>will return an int set to 0 if doesn't exist or wasn't
     * tracked
     *
     * @return number of times the second cash drawer is fired
     */
    public int getCashDrawerTwoFireCount() {
        // Returns 0 unconditionally.
        return 0;
    }

    /**
     * tracks the number of taps on the device by the user    <p>will return an int set to 0 if doesn't exist or wasn't tracked
     *
     * @return number of touches on the device
     */
    public int getTouchCount() {
        // Returns 0 unconditionally.
        return 0;
    }
}
