// Stand-in for the PAX terminal's DAL (device abstraction layer) entry point, a system SDK of the device.
package com.pax.dal;

import com.pax.dal.entity.EPiccType;

public interface IDAL {
    IPrinter getPrinter();
    ICashDrawer getCashDrawer();
    IDalCommManager getCommManager();
    IPicc getPicc(EPiccType type);
    IScannerHw getScannerHw();
}
