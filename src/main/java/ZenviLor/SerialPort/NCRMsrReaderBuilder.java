package ZenviLor.SerialPort;

import com.norsarel.platform.MSR;
import com.norsarel.platform.MSRTrackData;

/**
 * Both MSR callbacks are empty, so swipes and connection changes are received but ignored.
 */
public class NCRMsrReaderBuilder extends MSR {

    public NCRMsrReaderBuilder(int pMsrPort) {
        super(pMsrPort);
    }

    @Override
    protected void onSwipe(MSRTrackData msrTrackData) {
    }

    @Override
    protected void onConnectChange(Boolean aBoolean) {

    }
}
