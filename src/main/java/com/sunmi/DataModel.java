package com.sunmi;

/**
 * How the customer screen app shows the data of a packet.
 */
public enum DataModel {
    /**
     * Its name() is what the packet carries as dataModel.
     */
    TEXT
}
