package com.alnolix.sdk.customerscreen.data;

public enum ImageDisplayStatus {
    /**
     * Valid status when image can be projected
     */
    STATUS_OK,
    /**
     * The frame socket client has not connected.
     * See {@link com.alnolix.sdk.customerscreen.Frames.Builder#setCreateSocketClient(boolean)}
     */
    STATUS_NOT_CONNECTED,
    /**
     * The constant names are written to parcels, so renaming or removing one breaks reading older
     * data.
     */
    STATUS_NOT_OPENED,
    STATUS_NOT_READY
}
