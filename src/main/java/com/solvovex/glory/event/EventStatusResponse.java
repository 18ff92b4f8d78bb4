/*
 * Flags which stackers are in error from a status response. The constructor first clears the error
 * flag on every stacker the callback holds. It then walks the XML to the Cash element whose first
 * attribute is "7" and collects a denomination for each Status inside it. For each collected
 * denomination it flags the first stacker of equal value, then asks the callback to show stacker
 * status. Parse and IO errors are printed, and the flagging and the display are skipped.
 */
package com.solvovex.glory.event;

import com.solvovex.glory.DenominationGlory;
import com.solvovex.glory.tcpserver.ServiceCallback;
import com.solvovex.utility.cash.Stacker;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class EventStatusResponse extends Event {

    public EventStatusResponse(XmlPullParser xml, ServiceCallback toCall){
        super(xml, toCall);

        int eventType;
        int inCash = 0;
        String name, val = null, denomiName = null, slot = null;
        List<DenominationGlory> inventory;
        Integer quantity;
        try{
            name = xml.getName();
            eventType = xml.getEventType();
            inventory = new ArrayList<>();

            // Flags are cleared before parsing, so only denominations named in this response end
            // up flagged.
            resetFlagStacker();
            while(eventType != XmlPullParser.END_DOCUMENT){
                if(eventType == XmlPullParser.START_TAG)
                {
                    if(name.equals("Cash"))
                    {
                        // inCash is never reset once set, so Denomination, Piece and Status are
                        // read only from the first Cash with "7" up to its end tag.
                        if(xml.getAttributeValue(0).equals("7"))
                        {
                            inCash = 1;
                        }
                    }
                    else if("Denomination".equals(name) && inCash != 0)
                    {
                        // Attribute 0 is taken as the name and attribute 1 as the value; both stay
                        // set until the next Denomination, so each Status uses the latest ones
                        // seen.
                        denomiName = xml.getAttributeValue(0);
                        val = xml.getAttributeValue(1);
                        String dev = xml.getAttributeValue(3);
                    }
                    else if("Piece".equals(name) && inCash != 0)
                    {
                        slot = xml.nextText();
                    }
                    else if("Status".equals(name) && inCash != 0)
                    {
                        String status = xml.nextText();
                        // A non-numeric Piece or value throws NumberFormatException, which neither
                        // catch block below handles, so it leaves the constructor.
                        quantity = Integer.valueOf(slot);
                        Integer value = Integer.valueOf(val);
                        DenominationGlory denomination = new DenominationGlory(denomiName, Integer.valueOf(val));
                        inventory.add(denomination);
                    }

                }
                // The END_TAG test comes first, so name, which getName returns as null for text
                // events, is only compared on tags.
                if(eventType == XmlPullParser.END_TAG && name.equals("Cash") && inCash != 0)
                {
                    break;
                }
                eventType = xml.next();
                name = xml.getName();
            }

            for(DenominationGlory denomination:inventory){
                setFlagStacker(denomination);
            }

            toCall.showStatusStacker();
        }
        catch(XmlPullParserException pullPE)
        {
            pullPE.printStackTrace();
        }
        catch(IOException ioE)
        {
            ioE.printStackTrace();
        }
    }

    /**
     * A partir du résultat de statusRequest
     * On cherche à récupérer le bon stacker
     * Lorsque on a le bon object,lui spécifier que son slot est en erreur
     *
     * @param denomination's stacker
     */
    private void setFlagStacker(DenominationGlory denomination) {
        // Stops at the first stacker whose denomination value matches, so when two stackers share
        // a value only the first is flagged.
        for (Stacker stacker : toCall.getStackers()) {
            if (stacker.getDenomination().getValue() == denomination.getValue()) {
                stacker.setHasErrorOccur(true);
                break;
            }
        }
    }

    private void resetFlagStacker(){
        // Touches every stacker the callback returns, so no flag from an earlier response
        // survives.
        for (Stacker stacker : toCall.getStackers()) {
            stacker.setHasErrorOccur(false);
        }
    }

    @Override
    public String toString() {
        // Returns null rather than a description.
        return null;
    }
}
