// Stand-in for PAX NeptuneLite, the terminal's system service that hands out the DAL (device SDK).
// The device it returns is DalStandIn: a printer that keeps what it prints, a cash drawer, a contactless
// reader on which a card can be placed, a hardware scanner, and serial ports whose PINPAD port is wired
// to PinpadStandIn (the payment PIN pad).
package com.pax.neptunelite.api;

import android.content.Context;

import com.pax.dal.IDAL;

public class NeptuneLiteUser {
    private static NeptuneLiteUser instance;

    public static synchronized NeptuneLiteUser getInstance() {
        if (instance == null) instance = new NeptuneLiteUser();
        return instance;
    }

    public IDAL getDal(Context context) throws Exception {
        return DalStandIn.get();
    }
}
