// Stand-in for the PAX DAL enum EUartPort (device SDK).
package com.pax.dal.entity;

public enum EUartPort {
    COM1, COM2, PINPAD
}
