// Stand-in for the PAX DAL enum EPiccRemoveMode (device SDK).
package com.pax.dal.entity;

public enum EPiccRemoveMode {
    HALT, REMOVE, EMV
}
