// Stand-in for the PAX DAL enum EM1KeyType (device SDK).
package com.pax.dal.entity;

public enum EM1KeyType {
    TYPE_A, TYPE_B
}
