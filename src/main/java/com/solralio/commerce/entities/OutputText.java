package com.solralio.commerce.entities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Defines an object that includes data for display of output text.
 */
public class OutputText implements Parcelable {

    /**
     * Text accompanying the message.
     */
    public String Text = "";

    /**
     * Character set
     * Value of this attribute should correspond to one of the MIME charset names for the character
     * sets registered with IANA according to RFC 2278: “IANA Charset Registration Procedures”.
     */
    public String CharacterSet = "";

    /**
     * Font type.
     */
    public String Font = "";

    /**
     * Zero based starting row number. -1 denotes the next row after last modified.
     */
    public String StartRow = "";

    /**
     * Zero based starting column number.
     */
    public String StartColumn = "";

    /**
     * Font color. Values of the attribute are the color names: such as Red, Blue, and so on
     */
    public String Color = "";

    /**
     * Character width.
     */
    public String CharacterWidth = "";

    /**
     * Character height.
     */
    public String CharacterHeight = "";

    /**
     * Row alignment.
     */
    public String Alignment = "";

    /**
     * Default constructor
     */
    public OutputText() {

    }

    /**
     * All nine fields are strings, numbers such as rows and sizes included, and they must be read
     * in the same order writeToParcel writes them; a field added to one side needs the same place
     * on the other.
     */
    public OutputText(Parcel in) {
        Text = in.readString();
        CharacterSet = in.readString();
        Font = in.readString();
        // Kept as a string, so the value -1 for the next row after the last one changed is sent as
        // the text "-1".
        StartRow = in.readString();
        StartColumn = in.readString();
        Color = in.readString();
        CharacterWidth = in.readString();
        CharacterHeight = in.readString();
        Alignment = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(Text);
        dest.writeString(CharacterSet);
        dest.writeString(Font);
        dest.writeString(StartRow);
        dest.writeString(StartColumn);
        dest.writeString(Color);
        dest.writeString(CharacterWidth);
        dest.writeString(CharacterHeight);
        dest.writeString(Alignment);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<OutputText> CREATOR = new Creator<OutputText>() {
        @Override
        public OutputText createFromParcel(Parcel in) {
            return new OutputText(in);
        }

        @Override
        public OutputText[] newArray(int size) {
            return new OutputText[size];
        }
    };

}
