package com.norsarel.platform;

import android.os.Build;

/**
 * <p>holds the list of NCR device model names as reported by Build.MODEL.
 */
public class NcrModels {

    /**
     * the model name of the NCR7744 as available in Build.MODEL
     */
    public static final String NCR7744 = "NCR7744";

    /**
     * the model name of the NCR1930 as available in Build.MODEL
     */
    public static final String NCR1930 = "NCR1930";

    /**
     * the model name of the NCR7701 as available in Build.MODEL
     */
    public static final String NCR7701 = "NCR7701";

    /**
     * the model name of the NCR7745 as available in Build.MODEL
     */
    public static final String NCR7745 = "NCR7745";

    /**
     * the model name of the NCR7761 as available in Build.MODEL
     */
    public static final String NCR7761 = "NCR7761";

    /**
     * the model name of the NCR7746 as available in Build.MODEL
     */
    public static final String NCR7746 = "NCR7746";

    /**
     * this method will return true if the system uses legacy mfg structures, true for NCR1930 and NCR7744 or false for other
     * platforms
     */
    public static boolean useLegacyMfgStructures() {
        // Build.MODEL is compared exactly and is case sensitive; any other model name counts as
        // non legacy.
        return Build.MODEL.equals(NCR7744) || Build.MODEL.equals(NCR1930);
    }
}
