package com.norsarel.orderman.sdk.rfid;

/**
 * Methods here are called from the proxy, so both parameter types mirror the wrapped listener
 * interface.
 */
@SuppressWarnings("WeakerAccess")
public interface RFIDListener {
    /**
     *  Called when tag is available.
     *  <p/>
     *  Returns data using {@link TagType} as an argument. The data type
     *  is detected when the tag is read.
     *
     * @param type  characteristics for detected tag. May be null if unable to read tag type.
     * @param tagID the ID read from the tag
     */
    void onTagRead(final RFIDAdapter.TagType type, final byte[] tagID);

    /**
     *  This callback is invoked then client removed or died inside service
     */
    void onAdapterLost();
}
