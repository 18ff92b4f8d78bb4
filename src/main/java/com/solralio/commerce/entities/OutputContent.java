package com.solralio.commerce.entities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Information to be displayed on the screen of the cash register or
 * customer display. Display of messages, screens and menus. Such as, menu to
 * choose language, such as Yes or No and so on. Output of multiple payment
 * service options, such as Credit or Debit selection. General purposes display,
 * including displaying of devices status and user inputs.
 *
 */
public class OutputContent implements Parcelable{

    /**
     * The nested classes only hold string constants for the fields below; the fields themselves
     * are plain strings and nothing here checks them against these values.
     */
    public class DisplayEnums {

        public class BarcodeType {
            public static final String EAN8 = "EAN8";
            public static final String UPCA = "UPCA";
            public static final String EAN13 = "EAN13";
            public static final String CODE_25 = "Code25";
            public static final String CODE_128 = "Code128";
            public static final String PDF417 = "PDF417";
        }

        public class InfoQuality {
            public static final String STATUS = "Status";
            public static final String ERROR = "Error";
            public static final String DISPLAY = "Display";
            public static final String POIREPLICATION = "POIReplication";
        }

        public class OutputFormat {
            public static final String TEXT = "Text";
            public static final String XHTML = "XHTML";
            public static final String SIGNATURE = "Signature";
            /**
             * The value is "BarCode" with a capital C, unlike the barcode type names.
             */
            public static final String BARCODE = "BarCode";
            public static final String MESSAGE_REF = "MessageRef";
        }

        public class PredefinedHTMLName {
            public static final String IDLE = "Idle";
        }
    }

    /**
     * Defines format of the OutputContent Data. Takes values: Text XHTML Signature BarCode MessageRef
     * Optional.
     */
    public String OutputFormat = null;

    /**
     * XHTML formatted output. Use this element as the content of OutputFormat=“XHTML”
     Optional.
     */
    public String OutputXHTML = null;

    /**
     * Pointer to the High level device signature.
     * Optional.
     */
    public String OutputSignature = null;

    /**
     * Defines data for predefined text messages. Chosen element should correspond to OutputFormat
     * Optional.
     */
    public PredefinedContent PredefinedContent = null;

    /**
     * Defines data for text output. Use this element as the content of OutputFormat=“Text”.
     * Optional.
     */
    public OutputText OutputText = null;

    /**
     * Defines data for bar-code display. Use this element as the content of OutputFormat=“BarCode”.
     * Optional.
     */
    public OutputBarcode OutputBarcode = null;

    /**
     * Default constructor
     */
    public OutputContent() {
    }

    /**
     * The three strings and three nested objects are read in the same order writeToParcel uses;
     * each nested object may be null, as writeParcelable records null and readParcelable restores
     * it.
     */
    protected OutputContent(Parcel in) {
        OutputFormat = in.readString();
        OutputXHTML = in.readString();
        OutputSignature = in.readString();
        // Each nested type is read with its own class loader so the right creator is found when
        // the parcel crosses process boundaries.
        PredefinedContent = in.readParcelable(PredefinedContent.class.getClassLoader());
        OutputText = in.readParcelable(OutputText.class.getClassLoader());
        OutputBarcode = in.readParcelable(OutputBarcode.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(OutputFormat);
        dest.writeString(OutputXHTML);
        dest.writeString(OutputSignature);
        // Writing the nested objects as parcelables records their class name too, so the matching
        // readParcelable can rebuild each one or give back null.
        dest.writeParcelable(PredefinedContent, flags);
        dest.writeParcelable(OutputText, flags);
        dest.writeParcelable(OutputBarcode, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<OutputContent> CREATOR = new Creator<OutputContent>() {
        @Override
        public OutputContent createFromParcel(Parcel in) {
            return new OutputContent(in);
        }

        @Override
        public OutputContent[] newArray(int size) {
            return new OutputContent[size];
        }
    };

}
