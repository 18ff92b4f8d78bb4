package ZenviLor.SerialPort;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Message;

import com.norsarel.platform.CashDrawer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The NCR cash drawer, fired through the platform's sysfs nodes, which only NCR terminals have. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NCRCashDrawerTest {

    @Test
    public void openingWithoutTheDrawerNodesFailsQuietly() {
        // Robolectric has no drawer nodes, so opening must not throw; firing then reports false
        // and the state stays unknown.
        new NCRCashDrawer().cashdrawer();
        assertFalse(new CashDrawer(1).fire());
        assertEquals(CashDrawer.State.UNKNOWN, new CashDrawer(2).getState());
    }

    @Test(expected = IllegalArgumentException.class)
    public void onlyDrawersOneAndTwoExist() {
        // The constructor refuses any drawer number other than 1 and 2.
        new CashDrawer(3);
    }

    @Test
    public void stateMessagesSetTheResult() {
        NCRCashDrawer drawer = new NCRCashDrawer();
        // The result follows the message, not the flag passed in: what 1 with arg1 2 gives true,
        // with arg1 1 false.
        assertTrue(drawer.messageHandler(message(1, 2), false));
        assertFalse(drawer.messageHandler(message(1, 1), true));
        assertTrue(drawer.messageHandler(message(2, 2), true));
    }

    private static Message message(int what, int arg1) {
        // obtain takes a message from the shared pool.
        Message m = Message.obtain();
        m.what = what;
        m.arg1 = arg1;
        return m;
    }
}
