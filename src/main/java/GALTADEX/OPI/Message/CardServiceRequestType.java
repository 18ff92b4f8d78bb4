/*
 * Lists the kinds of card service request, each mapped to an integer by its position; forValue
 * with a number outside 0 to 9 throws ArrayIndexOutOfBoundsException.
 */
package GALTADEX.OPI.Message;

public enum CardServiceRequestType
{
    CardPayment,
    CashAdvance,
    CardReservation,
    PaymentRefund,
    PaymentReversal,
    CardValidation,
    TicketReprint,
    AbortRequest,
    RepeatLastMessage,
    CardDetection;

    public int getValue()
    {
        return ordinal();
    }

    public static CardServiceRequestType forValue(int value)
    {
        return values()[value];
    }
}
