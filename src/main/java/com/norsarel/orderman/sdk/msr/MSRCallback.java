package com.norsarel.orderman.sdk.msr;

/**
 * MSR callback interface. Contains all the common messages
 * for both encrypted and non-encrypted modes.
 */
public interface MSRCallback {
    /**
     * State is undefined.
     */
    int DIRECTION_UNDEFINABLE = 0;
    /**
     * The strip has been pulled out.
     */
    int DIRECTION_UP = 1;
    /**
     * The strip has been swiped through.
     */
    int DIRECTION_DOWN = 2;

    /**
     * Start of the reading is being handled.
     */
    int READ_STATUS_OK = 0;
    /**
     * Session has been invalidated.
     */
    int READ_STATUS_SESSION_INVALID = 1;
    /**
     * Some other start of reading operation has been already started.
     */
    int READ_STATUS_ALREADY_STARTED = 2;
    /**
     * Default PAN secret failed.
     */
    int READ_STATUS_INVALID_DEFAULT_SECRET = 3;

    /**
     * The corresponding track value is valid.
     */
    int TRACK_ERROR_NONE = 0;
    /**
     * The track data has not passed the parity check.
     */
    int TRACK_ERROR_PARITY = 1;
    /**
     * The Longitudinal Redundancy Check of Track data has failed.
     */
    int TRACK_ERROR_LRC_CHECKSUM = 2;
    /**
     * The start sentinel has not been found.
     */
    int TRACK_ERROR_NO_START_SENTINEL = 3;
    /**
     * The end sentinel has not been found.
     */
    int TRACK_ERROR_NO_END_SENTINEL = 4;
    /**
     * The read buffer of the device is overflowed and the data for the track has been truncated.
     */
    int TRACK_ERROR_BUFFER_OVERRUN = 5;



    /**
     * Magnetic stripe data has been processed and can be sent in one combined message.
     * @param direction The direction in which the card was swiped
     * @param track1 Track 1 data.
     * @param track2 Track 2 data.
     * @param track3 Track 3 data.
     */
    void onMSRData(int direction, byte[] track1, byte[] track2, byte[] track3);

    /**
     * Error in reading Magnetic stripe data.
     * @param protocol Decoding protocol.
     * @param trackStatus1 Track 1 status.
     * @param trackStatus2 Track 2 status.
     * @param trackStatus3 Track 3 status.
     * @param count Number of transitions.
     */
    void onMSRError(String protocol, int trackStatus1, int trackStatus2,
                    int trackStatus3, int count);

    /**
     * Status of the start reading operation.
     * @param status The status. One of the READ_STATUS_* values.
     */
    void onReadStatus(int status);

    /**
     * The session has been invalidated.
     */
    void onSessionInvalidated();
}
