// Stand-in for the PAX DAL enum EDetectMode (device SDK).
package com.pax.dal.entity;

public enum EDetectMode {
    ISO14443_AB, ONLY_M, EMV_AB
}
