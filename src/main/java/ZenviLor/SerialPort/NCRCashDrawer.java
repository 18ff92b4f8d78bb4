/*
 * Fires two cash drawers and interprets handler messages: a what of 1 turns arg1 into the returned
 * flag, and a what of 2 with arg1 2 decodes arg2 status bits into text. The two methods are
 * independent and keep no state between calls.
 */
package ZenviLor.SerialPort;

import android.os.Message;

import com.norsarel.platform.CashDrawer;

public class NCRCashDrawer{
    /**
     * Drawer 2 is fired before drawer 1, and each call builds a new CashDrawer object.
     */
    public void cashdrawer(){
        CashDrawer c = new CashDrawer(2);
        c.fire();

        CashDrawer d = new CashDrawer(1);
        d.fire();
    }
    public boolean messageHandler(Message msg,boolean bRet){
        switch (msg.what) {
            case 1:
                // An arg1 of 0 or 1 yields false and 2 yields true; any other arg1, or any other
                // what, returns the caller's bRet unchanged.
                switch (msg.arg1) {
                    case 0:
                    case 1:
                        bRet = false;
                        break;
                    case 2:
                        bRet = true;
                        break;
                    default:
                        break;
                }
                break;
            case 2:
                if (msg.arg1 == 2) {
                    // Status text is assembled here but not passed on
                    StringBuffer sb = new StringBuffer();
                    sb.append("Status: ");
                    if (msg.arg2 == 0)
                        sb.append("NORMAL ");
                    else {
                        if ((msg.arg2 & 0x04) == 0x04)
                            sb.append("COVER_OPEN ");
                        if ((msg.arg2 & 0x40) == 0x40)
                            sb.append("ERROR_OCCURRED ");
                        if ((msg.arg2 & 0x08) == 0x08)
                            sb.append("PAPER_FED ");
                        // The masks overlap, so an arg2 of 0x0C also matches 0x04 and 0x08 and
                        // appends COVER_OPEN, PAPER_FED and PAPER_NEAR_END; likewise 0x60 adds
                        // ERROR_OCCURRED, PAPER_EMPTY and PRINTING_STOPPED.
                        if ((msg.arg2 & 0x0C) == 0x0C)
                            sb.append("PAPER_NEAR_END ");
                        if ((msg.arg2 & 0x60) == 0x60)
                            sb.append("PAPER_EMPTY ");
                        if ((msg.arg2 & 0x20) == 0x20)
                            sb.append("PRINTING_STOPPED ");
                    }
                }
                break;
            default:
                break;
        }
        return bRet;
    }
}
