/*
 * Base for events decoded from an XML pull parser. The constructor only stores the parser and the
 * service callback. Each subclass reads the XML from the parser's current position inside its own
 * constructor and reports what it finds through the callback. The class also holds the device
 * status code constants.
 */
package com.solvovex.glory.event;

import com.solvovex.glory.tcpserver.ServiceCallback;

import org.xmlpull.v1.XmlPullParser;

/**
 *
 * This class define the minimum required information to decode an event
 * Can create sub-class to be more detailed on entire XML
 * All class that represent event must be a subclass of event
 *
 */
public abstract class Event {
    /**
     * Only IDLE, DISPENSEREMOVWAIT and CI5_STATUS are public and static; the others are
     * per-instance fields that only subclasses and this package can reach.
     */
    protected final int FCC_STATUS_CODE_INIT 		= 0;
    public static final int FCC_STATUS_CODE_IDLE 			= 1;
    protected final int FCC_STATUS_CODE_CHANGE 				= 2;
    protected final int FCC_STATUS_CODE_DEPOSIT_WAIT    	= 3;
    protected final int FCC_STATUS_CODE_DEPOSIT_COUNTING	= 4;
    protected final int FCC_STATUS_CODE_DISPENSE        	= 5;
    protected final int FCC_STATUS_CODE_DEPOSITREMOVWAIT	= 6;
    public static final int FCC_STATUS_CODE_DISPENSEREMOVWAIT	= 7;
    protected final int FCC_STATUS_CODE_RESET               = 8;
    protected final int FCC_STATUS_CODE_DEPOSITCANCEL		= 9;
    protected final int FCC_STATUS_CODE_CALCAMOUNT			= 10;
    protected final int FCC_STATUS_CODE_CASHINCANCEL		= 11;
    protected final int FCC_STATUS_CODE_COLLECT				= 12;
    protected final int FCC_STATUS_CODE_ERROR				= 13;
    protected final int FCC_STATUS_CODE_UPFARMA				= 14;
    protected final int FCC_STATUS_CODE_READLOG				= 15;
    protected final int FCC_STATUS_CODE_WAITREPLENISH		= 16;
    protected final int FCC_STATUS_CODE_CALCREPLENISH		= 17;
    protected final int FCC_STATUS_CODE_UNLOCKING			= 18;
    protected final int FCC_STATUS_CODE_WAITING_INVENTORY 	= 19;
    protected final int FCC_STATUS_CODE_FIXED_DEPOSIT_AMOUNT	= 20;
    protected final int FCC_STATUS_CODE_FIXED_DISPENSE_AMOUNT	= 21;
    protected final int FCC_STATUS_CODE_WAITING_FOR_ERROR_RECOVERY	= 30;
    public static final int FCC_STATUS_CODE_CI5_STATUS = 26;


    /**
     * The subclass advances this parser while it decodes, so after construction the parser sits
     * wherever that subclass stopped reading.
     */
    protected XmlPullParser xml;

    /**
     * Receives every result a subclass decodes, such as stacker flags, errors and inventories.
     */
    protected ServiceCallback toCall;

    public Event(XmlPullParser xml, ServiceCallback toCall){
        this.xml = xml;
        this.toCall = toCall;
    }
    /**
     * Abstract, so each event type must declare its own text form.
     */
    public abstract String  toString();
}
