// Stand-in for the PAX DAL enum EPiccType (device SDK).
package com.pax.dal.entity;

public enum EPiccType {
    INTERNAL, EXTERNAL
}
