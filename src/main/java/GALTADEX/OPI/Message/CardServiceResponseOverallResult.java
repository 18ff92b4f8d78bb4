/*
 * Lists the overall results a card service response can report, numbered by declaration order so
 * that forValue of getValue returns the same constant.
 */
package GALTADEX.OPI.Message;

public enum CardServiceResponseOverallResult
{
    Success,
    Failure,
    PrintLastTicket,
    DeviceUnavailable,
    Aborted,
    TimedOut,
    FormatError,
    ParsingError,
    ValidationError,
    MissingMandatoryData,
    ConnectionError,
    LoggedOut,
    FlowTimedOut,
    Busy;

    public int getValue()
    {
        return ordinal();
    }

    public static CardServiceResponseOverallResult forValue(int value)
    {
        return values()[value];
    }
}
