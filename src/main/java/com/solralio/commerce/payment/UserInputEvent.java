package com.solralio.commerce.payment;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.solralio.utilities.BaseParcel;
import com.solralio.utilities.ConversionUtility;

import java.math.BigDecimal;

/**
 * {@code UserInputEvent} represents a request to be elaborated and replied. <br>
 * {@link UserInputEvent#mInputType} will establish what input is expected, and it also holds
 * the {@link UserInputEvent#mDefaultValue} to be taken from during the reply.
 */
public class UserInputEvent extends TransactionEvent {

    private static final String TAG = UserInputEvent.class.getSimpleName();

    public final static String TYPE = "USER_INPUT_EVENT";

    public final static Parcelable.Creator<UserInputEvent> CREATOR = new BaseParcel.ParcelCreator<UserInputEvent>();

    private String mInputType; // the type of information about user
    private String mDefaultValue;
    private Bitmap mSignatureBitmap; // could contain bitmap data
    private String mValue;
    private BigDecimal mDecimalValue;

    /**
     * Instantiates a new user input event.
     *
     * @param sessionId
     *            the session id
     * @param inputType
     *            the input type
     * @param defaultValue
     *            the default value
     * @param value
     *            the value
     * @param decimalValue
     *            the decimal value
     * @param signatureBitmap
     *            the signature bitmap
     */
    protected UserInputEvent(String sessionId, int state, String inputType, String additionalInfo, String defaultValue,
            String value, BigDecimal decimalValue, Bitmap signatureBitmap) {
        // The event type is always USER_INPUT_EVENT; the input type is kept separately in
        // mInputType.
        super(sessionId, state, TYPE, additionalInfo);
        mInputType = inputType;
        mDefaultValue = defaultValue;
        mSignatureBitmap = signatureBitmap;
        mValue = value;
        mDecimalValue = decimalValue;
    }

    /**
     * Constructor that receives a {@code Parcel} object and returns an {@code UserInputEvent} instance.
     *
     * @param in
     *            An instance of android.os.Parcel, containing the information that is being transferred.
     */
    public UserInputEvent(final Parcel in, final int parcelVersion) {
        super(in, parcelVersion);

        // Read order must mirror writeToParcel field for field: input type, default value, bitmap,
        // value, then decimal.
        mInputType = in.readString();
        mDefaultValue = in.readString();
        // The bitmap may be null; writeParcelable records the null, so it is read back as null.
        mSignatureBitmap = in.readParcelable(Bitmap.class.getClassLoader());
        mValue = in.readString();
        mDecimalValue = ConversionUtility.readBigDecimalFromParcel(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        dest.writeString(mInputType);
        dest.writeString(mDefaultValue);
        dest.writeParcelable(mSignatureBitmap, flags);
        dest.writeString(mValue);

        // The decimal is written last through the helper, so the reader must consume it after the
        // string value.
        ConversionUtility.writeBigDecimalToParcel(mDecimalValue, dest);
    }

    /**
     * Gets the type of input for which input is requested.
     *
     * @return the {@link #mInputType}
     */
    public String getInputType() {
        return mInputType;
    }

    /**
     * Gets the Signature Bitmap that represent user input.
     *
     * @return the Bitmap that the merchant can capture for a signature input
     */
    public Bitmap getSignatureBitmap() {
        return mSignatureBitmap;
    }

    /**
     * Gets the input default value.
     *
     * @return the default value
     */
    public String getDefaultValue() {
        return mDefaultValue;
    }

    /**
     * Gets the string input received.
     *
     * @return the string input received by user
     */
    public String getValue() {
        return mValue;
    }

    /**
     * Gets the decimal input received.
     *
     * @return the decimal input received by user
     */
    public BigDecimal getDecimalValue() {
        return mDecimalValue;
    }

    @Override
    public String getType() {
        // Returns the constant directly instead of the type stored by the superclass constructor,
        // which is the same value.
        return TYPE;
    }

}
