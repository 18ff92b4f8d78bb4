/*
 * Compares the money counted in the Committed element with that in the Current element of an
 * incomplete transaction report. It passes current minus committed to the callback. Each Status
 * adds Piece times the denomination value, divided by 100, to whichever total is active. Parsing
 * stops at the end of Current.
 */
package com.solvovex.glory.event;

import com.solvovex.glory.tcpserver.ServiceCallback;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class IncompleteTransaction extends Event {
    private String TAG = "IncompleteTransaction";

    private float totalBeforeCrash = 0;
    private float totalAfterCrash = 0;

    public IncompleteTransaction(XmlPullParser xml,ServiceCallback serviceCallback){
        super(xml, serviceCallback);
        int eventType;
        String name,denomiName = null,val = null,slot = null;
        // isBeforeCrash is tested first, so a Status inside both sections counts only toward the
        // before-crash total, and one outside both is counted nowhere.
        boolean isBeforeCrash = false;
        boolean isAfterCrash = false;

        try{
            name = xml.getName();
            eventType = xml.getEventType();

            while(eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    if(name.equals("Committed"))
                    {
                        isBeforeCrash = true;
                    }
                    else if(name.equals("Current"))
                    {
                        isAfterCrash = true;
                    }
                    else if("Denomination".equals(name))
                    {
                        // Attribute 0 is taken as the name and attribute 1 as the value; the value
                        // stays set until the next Denomination.
                        denomiName = xml.getAttributeValue(0);
                        val = xml.getAttributeValue(1);
                        String dev = xml.getAttributeValue(3);
                    }
                    else if("Piece".equals(name))
                    {
                        slot = xml.nextText();
                    }
                    else if("Status".equals(name))
                    {
                        String status = xml.nextText();
                        // Piece times value is an int product, converted to float only on
                        // assignment. For example, Piece "3" and value "200" give 600, then 6.0
                        // after dividing by 100. Non-numeric text throws NumberFormatException,
                        // which escapes the constructor.
                        float somme = Integer.valueOf(slot) * Integer.valueOf(val);
                        somme = somme/100;
                        if(isBeforeCrash){
                            this.totalBeforeCrash = this.totalBeforeCrash + somme;
                        }
                        else if(isAfterCrash){
                            this.totalAfterCrash = this.totalAfterCrash + somme;
                        }
                    }
                }

                if(eventType == XmlPullParser.END_TAG)
                {
                    if(name.equals("Committed"))
                    {
                        // Clearing the flag lets a later Current section count into the
                        // after-crash total.
                        isBeforeCrash = false;
                    }
                    else if(name.equals("Current"))
                    {
                        //on sort de la boucle
                        break;
                    }
                }
                eventType = xml.next();
                name = xml.getName();
            }

            // Reached only when the loop ends without exception, so a parse or IO error skips the
            // callback.
            inventoryDiferenciel();
        }catch(XmlPullParserException pullPE)
        {
            pullPE.printStackTrace();
        }
        catch(IOException ioE)
        {
            ioE.printStackTrace();
        }
    }

    public void inventoryDiferenciel(){
        // For example, a committed total of 6.0 and a current total of 10.5 send 4.5; each extra
        // call sends the same difference again.
        this.toCall.inventoryDiferenciel(totalAfterCrash - totalBeforeCrash);
    }

    @Override
    public String toString() {
        return TAG;
    }
}
