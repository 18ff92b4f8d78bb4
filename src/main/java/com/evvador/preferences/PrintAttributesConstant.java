/*
 * Holds the ordered list of ISO A, B and C paper sizes that A4Printing indexes with a stored
 * preference value.
 */
package com.evvador.preferences;

import android.print.PrintAttributes.MediaSize;

public class PrintAttributesConstant {

    /**
     * Position is the stored value, so order matters. A0 to A4 fill positions 0 to 4, which makes
     * the default index 4 ISO_A4. Inserting or reordering entries changes what saved indexes mean.
     * The 32 entries allow indexes 0 to 31 only.
     */
    public static final MediaSize[] listGoogleCloudPrint = new MediaSize[]{
            MediaSize.ISO_A0,
            MediaSize.ISO_A1,
            MediaSize.ISO_A2,
            MediaSize.ISO_A3,
            MediaSize.ISO_A4,
            MediaSize.ISO_A5,
            MediaSize.ISO_A6,
            MediaSize.ISO_A7,
            MediaSize.ISO_A8,
            MediaSize.ISO_A9,
            MediaSize.ISO_B0,
            MediaSize.ISO_B1,
            MediaSize.ISO_B2,
            MediaSize.ISO_B3,
            MediaSize.ISO_B4,
            MediaSize.ISO_B5,
            MediaSize.ISO_B6,
            MediaSize.ISO_B7,
            MediaSize.ISO_B8,
            MediaSize.ISO_B9,
            MediaSize.ISO_B10,
            MediaSize.ISO_C0,
            MediaSize.ISO_C1,
            MediaSize.ISO_C2,
            MediaSize.ISO_C3,
            MediaSize.ISO_C4,
            MediaSize.ISO_C5,
            MediaSize.ISO_C6,
            MediaSize.ISO_C7,
            MediaSize.ISO_C8,
            MediaSize.ISO_C9,
            MediaSize.ISO_C10,
    };

}
