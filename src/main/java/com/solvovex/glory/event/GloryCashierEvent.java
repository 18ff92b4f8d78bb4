/*
 * Decodes a cashier event message. The first two attributes of the parser's current element become
 * devid and user. After that, every start tag up to the end of the document is matched against
 * event names. Deposit and replenish count changes add each reported piece to one of the
 * callback's two stacker collects, chosen by the denomination's dev attribute. An error passes its
 * code and recovery text to the callback. Cassette insertion and cassette inventory on insertion
 * or removal notify the callback, the inventory cases with a newly built collect. All other listed
 * names are matched and ignored.
 */
package com.solvovex.glory.event;

import android.util.Log;

import com.solvovex.glory.DenominationGlory;
import com.solvovex.glory.tcpserver.ServiceCallback;
import com.solvovex.utility.cash.StackerCollect;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class GloryCashierEvent extends Event {
    private final String TAG = "GloryCashierEvent";

    /**
     * Only the deposit count change branch fills this, with a new list each time; for any other
     * message it stays null.
     */
    private List<DenominationGlory> inventory;

    /**
     * Taken from the root element, devid also picks the cassette type in the inventory branches.
     */
    private String devid;
    private String user;

    public GloryCashierEvent(XmlPullParser xml, ServiceCallback toCall){
        super(xml,toCall);
        // These reads happen before the try block, so any exception they throw leaves the
        // constructor uncaught.
        this.devid = xml.getAttributeValue(0);
        this.user = xml.getAttributeValue(1);

        try {
            int eventType = xml.getEventType();
            String type;
            while(eventType != XmlPullParser.END_DOCUMENT) {
                if(eventType == XmlPullParser.START_TAG) {
                    type = xml.getName();
                } else {
                    // Non-start events are skipped with continue, so the name dispatch below runs
                    // only when type was just set from a start tag.
                    eventType = xml.next();
                    continue;
                }
                // Each branch is entered with the parser on the event's start tag. Branches that
                // read a body loop until that element's end tag, and the xml.next() at the bottom
                // then steps past it.
                if(type.equals("eventWaitForRemoving")) {
                } else if(type.equals("eventRemoved")) {
                } else if(type.equals("eventStatusChange")) {
                } else if(type.equals("eventEmpty")) {
                } else if(type.equals("eventLow")) {
                } else if(type.equals("eventExist")) {

                } else if(type.equals("eventHigh")) {
                } else if(type.equals("eventFull")) {
                } else if(type.equals("eventMissing")) {
                } else if(type.equals("eventDepositCountChange")) {
                    Log.e(TAG,"¨PIECE INSERE");
                    // A fresh list for each deposit message, so inventory holds only the
                    // denominations of the last one parsed.
                    this.inventory = new ArrayList<>();
                    StackerCollect[] stackerCollect = toCall.getStackerCollect();
                    String name = xml.getName();
                    String denomiName = null, val = null, dev = null, slot = null;
                    // name starts as the event element's own name with the parser still on its
                    // start tag, so the first pass does nothing and the loop ends on the matching
                    // end tag.
                    while(!(eventType == XmlPullParser.END_TAG && name.equals("eventDepositCountChange"))) {

                        if(eventType == XmlPullParser.START_TAG) {

                            if("Denomination".equals(name)){
                                // Attribute 0 is the name, attribute 1 the value and attribute 3
                                // the dev number. They persist until the next Denomination, so
                                // each Status uses the most recent one.
                                denomiName = xml.getAttributeValue(0);
                                val = xml.getAttributeValue(1);
                                dev = xml.getAttributeValue(3);
                            } else if("Piece".equals(name)){
                                // nextText leaves the parser on Piece's end tag, which the
                                // following xml.next() steps past.
                                slot = xml.nextText();
                            } else if("Status".equals(name)) {
                                String status = xml.nextText();
                                // dev "1" goes to stackerCollect[1] and dev "2" to
                                // stackerCollect[0]; any other dev adds the piece nowhere. For
                                // example, value "100", dev "2", Piece "3" and Status "0" call
                                // stackerCollect[0].addPiece(3, a denomination of 100, 0).
                                DenominationGlory denomination = new DenominationGlory(denomiName, Integer.valueOf(val));

                                //On récupere le bon stacker collect
                                if (dev.equals("1")) {
                                    stackerCollect[1].addPiece(Integer.valueOf(slot), denomination, Integer.valueOf(status));
                                } else if (dev.equals("2")) {
                                    stackerCollect[0].addPiece(Integer.valueOf(slot), denomination, Integer.valueOf(status));
                                }
                                this.inventory.add(denomination);
                            }
                        }
                        eventType = xml.next();
                        name = xml.getName();
                    }

                    Log.e(TAG,"toVerify");
                } else if(type.equals("eventReplenishCountChange")) {
                    // Decodes the same way as the deposit branch, but pieces are not added to
                    // inventory.
                    StackerCollect[] stackerCollect = toCall.getStackerCollect();
                    String name = xml.getName();
                    DenominationGlory denomination;

                    String denomiName =null, val = null, dev = null, slot = null;
                    while(!(eventType == XmlPullParser.END_TAG && name.equals("eventReplenishCountChange"))) {

                        if(eventType == XmlPullParser.START_TAG) {

                            if("Denomination".equals(name)){
                                denomiName = xml.getAttributeValue(0);
                                val = xml.getAttributeValue(1);
                                dev = xml.getAttributeValue(3);
                            } else if("Piece".equals(name)){
                                slot = xml.nextText();
                            } else if("Status".equals(name)) {
                                String status = xml.nextText();

                                denomination = new DenominationGlory(denomiName, Integer.valueOf(val));
                                //On récupere le bon stacker collect
                                if (dev.equals("1")) {
                                    stackerCollect[1].addPiece(Integer.valueOf(slot), denomination, Integer.valueOf(status));
                                } else if (dev.equals("2")) {
                                    stackerCollect[0].addPiece(Integer.valueOf(slot), denomination, Integer.valueOf(status));
                                }
                            }
                        }
                        eventType = xml.next();
                        name = xml.getName();
                    }

                } else if(type.equals("eventError")) {
                    String name = xml.getName();
                    String errorCode = null, cancel = null;
                    // ErrorCode and RecoveryURL may each be absent, leaving null in errorCode or
                    // cancel for the callback.
                    while(!(eventType == XmlPullParser.END_TAG && "eventError".equals(name))) {

                        if(eventType == XmlPullParser.START_TAG) {
                            if("ErrorCode".equals(name)){
                                errorCode = xml.nextText();
                            } else if("RecoveryURL".equals(name)){
                                cancel = xml.nextText();
                            }
                        }

                        eventType = xml.next();
                        name = xml.getName();
                    }

                    // Idle is cleared before errorOccurs runs, so the callback already sees the
                    // device as not idle.
                    this.toCall.setIsIdle(false);

                    this.toCall.errorOccurs(errorCode,cancel);
                } else if(type.equals("eventCassetteInserted")) {
                    // No body is read; the callback is notified as soon as the tag is seen.
                    this.toCall.cassetteInserted();
                } else if(type.equals("eventCassetteInventoryOnInsertion")) {
                    String name = xml.getName();
                    String denomiName = null, val = null, dev = null, slot = null;
                    StackerCollect stackerCollect;
                    DenominationGlory denomination;

                    //On recupere la bonne cassette
                    if (devid.equals("1")) {
                        // The collect type comes from the root devid, not the per-denomination
                        // dev: devid "1" gives StackerCollect(true, 512) and any other value gives
                        // StackerCollect(false, 253).
                        stackerCollect = new StackerCollect(true, 512);
                    } else {
                        stackerCollect = new StackerCollect(false, 253);
                    }

                    while(!(eventType == XmlPullParser.END_TAG && name.equals("eventCassetteInventoryOnInsertion"))) {


                        if(eventType == XmlPullParser.START_TAG) {
                            if("Denomination".equals(name)){
                                denomiName = xml.getAttributeValue(0);
                                val = xml.getAttributeValue(1);
                                dev = xml.getAttributeValue(3);
                            }
                            else if("Piece".equals(name)){
                                slot = xml.nextText();
                            }
                            else if("Status".equals(name)) {
                                String status = xml.nextText();

                                denomination = new DenominationGlory(denomiName, Integer.valueOf(val));
                                stackerCollect.addPiece(Integer.valueOf(slot), denomination, Integer.valueOf(status));
                            }
                        }

                        eventType = xml.next();
                        name = xml.getName();

                    }

                    // Reached only after the element's end tag; an exception while reading the
                    // body skips this call.
                    this.toCall.cassetteInventoryOnInsertion(stackerCollect);
                } else if(type.equals("eventCassetteInventoryOnRemoval")) {
                    String name = xml.getName();
                    String denomiName = null, val = null, dev = null, slot = null;
                    StackerCollect stackerCollect;
                    DenominationGlory denomination;

                    //On recupere la bonne cassette
                    if (devid.equals("1")) {
                        // Chosen the same way as in the insertion branch; only the callback at the
                        // end differs.
                        stackerCollect = new StackerCollect(true, 512);
                    } else {
                        stackerCollect = new StackerCollect(false, 253);
                    }

                    while(!(eventType == XmlPullParser.END_TAG && name.equals("eventCassetteInventoryOnRemoval"))) {


                        if(eventType == XmlPullParser.START_TAG) {
                            if("Denomination".equals(name)){
                                denomiName = xml.getAttributeValue(0);
                                val = xml.getAttributeValue(1);
                                dev = xml.getAttributeValue(3);
                            }
                            else if("Piece".equals(name)){
                                slot = xml.nextText();
                            }
                            else if("Status".equals(name)) {
                                String status = xml.nextText();

                                denomination = new DenominationGlory(denomiName, Integer.valueOf(val));
                                stackerCollect.addPiece(Integer.valueOf(slot), denomination, Integer.valueOf(status));
                            }
                        }

                        eventType = xml.next();
                        name = xml.getName();

                    }

                    // As on insertion, the collect is passed only once the whole element has been
                    // read.
                    this.toCall.cassetteInventoryOnRemoval(stackerCollect);
                } else if(type.equals("eventPowerOffOnRequest")) {
                } else if(type.equals("eventDownloadProgress")) {
                } else if(type.equals("eventLogreadProgress")) {
                } else if(type.equals("eventRequireVerifyDenomination")) {
                } else if(type.equals("eventRequireVerifyCollectionContainer")) {
                } else if(type.equals("eventRequireVerifyMixStacker")) {
                } else if(type.equals("eventExactDenomination")) {
                } else if(type.equals("eventExactCollectionContainer")) {
                } else if(type.equals("eventExactMixStacker")) {

                } else if(type.equals("eventWaitForOpening")) {
                } else if(type.equals("eventOpened")) {
                } else if(type.equals("eventClosed")) {
                } else if(type.equals("eventLocked")) {
                } else if(type.equals("eventWaitForInsertion")) {


                }
                // Steps past the current start tag, or past the end tag a branch left the parser
                // on.
                eventType = xml.next();
            }
        }

        catch(XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        catch(NullPointerException npe) { }
        // Runs after any caught exception too. A NullPointerException, for example from a Status
        // that arrives before any Denomination, is swallowed silently and ends parsing without the
        // unfinished branch's callback.
        Log.e(TAG,devid);
        Log.e(TAG,user);
    }

    @Override
    public String toString() {
        // Reports only the two root attributes.
        return "GloryCashierEvent " + " devid : " + devid + " user : " + user;
    }
}
