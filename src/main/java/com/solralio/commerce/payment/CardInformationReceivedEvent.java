package com.solralio.commerce.payment;

import android.os.Parcel;
import android.os.Parcelable;

import com.solralio.commerce.entities.CardInformation;
import com.solralio.utilities.BaseParcel;

/**
 * Transaction event carrying information about received card data.
 */

public class CardInformationReceivedEvent extends TransactionEvent {

    private static final String TAG = "CardInformationReceivedEvent";

    /**
	 * Event type for token query
     * @deprecated use TYPE_TOKEN_QUERY instead.
	 */
    @Deprecated
	public static final String TYPE = "TOKEN_QUERY_EVENT";

	/**
	 * Event type for token query.
	 */
	public static final String TYPE_TOKEN_QUERY = "TOKEN_QUERY_EVENT";

	/**
	 * Event type for the arrival of card data.
	 */
	public static final String TYPE_CARD_DATA = "CARD_DATA_EVENT";

	/**
	 * BaseParcel.ParcelCreator passed to the operating system.
	 */
    public static final Parcelable.Creator<CardInformationReceivedEvent> CREATOR
            = new BaseParcel.ParcelCreator<CardInformationReceivedEvent> ();

    private CardInformation mCardInformation;

	/**
	 * Constructor of CardInformationReceivedEvent for Token Query event.
	 * @param sessionId session ID identifier which requested this payment type.
	 * @param transactionId identifier of transaction.
	 * @param requestID request ID identifier.
	 * @param cardInformation card information.
	 */
    public CardInformationReceivedEvent (final String sessionId, final int transactionId,
										 final String requestID, final CardInformation cardInformation) {
        // This constructor fixes the type to TYPE_TOKEN_QUERY, so it needs no type check.
        super(sessionId, transactionId, TYPE_TOKEN_QUERY, requestID);
        mCardInformation = cardInformation;
    }

	/**
	 * Constructor of CardInformationReceivedEvent for TYPE_TOKEN_QUERY or TYPE_CARD_DATA events.
	 * @param sessionId session ID identifier which requested this payment type.
	 * @param transactionId identifier of transaction.
	 * @param eventType type of event, TYPE_TOKEN_QUERY or TYPE_CARD_DATA.
	 * @param requestID request ID identifier.
	 * @param cardInformation card information.
	 * @throws IllegalArgumentException if the event type is neither of the two.
	 */
	public CardInformationReceivedEvent (final String sessionId, final int transactionId, final String eventType,
										 final String requestID, final CardInformation cardInformation) {
		super(sessionId, transactionId, eventType, requestID);
		// Must run after super(), because getType() reads the type stored there. An invalid type
		// throws before the card information is assigned.
		checkEventType();
		mCardInformation = cardInformation;
	}

	private void checkEventType () {
		if (!TYPE_TOKEN_QUERY.equals(getType()) && !TYPE_CARD_DATA.equals(getType())) {
			throw new IllegalArgumentException("wrong eventType parameter");
		}
	}

    @SuppressWarnings("WeakerAccess")
    public CardInformationReceivedEvent (final Parcel in, final int parcelVersion) {
        super(in, parcelVersion);
        // Read order must mirror writeToParcel: the superclass fields first, then the card
        // information.
        mCardInformation = in.readParcelable(CardInformation.class.getClassLoader());
    }

    @Override
    public void setParcelVersion (final int parcelVersion) {
        super.setParcelVersion(parcelVersion);
        // Passes the version to the nested card information so it is written in the same format.
        // Null is skipped, because writeParcelable accepts a null value.
        if (getCardInformation() != null) {
            getCardInformation().setParcelVersion(parcelVersion);
        }
    }

    @Override
    public void writeToParcel (final Parcel dest, final int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(mCardInformation, flags);
    }

    /**
     *
     * @return card information.
     */
    public CardInformation getCardInformation () {
        return mCardInformation;
    }
}
