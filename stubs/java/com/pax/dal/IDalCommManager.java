// Stand-in for the PAX DAL communication manager (device SDK).
package com.pax.dal;

import com.pax.dal.entity.EUartPort;
import com.pax.dal.entity.UartParam;

import java.util.List;

public interface IDalCommManager {
    List<EUartPort> getUartPortList();
    IComm getUartComm(UartParam param);
}
