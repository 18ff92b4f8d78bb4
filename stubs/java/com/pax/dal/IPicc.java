// Stand-in for the PAX DAL contactless card reader (PICC) interface (device SDK).
package com.pax.dal;

import com.pax.dal.entity.EDetectMode;
import com.pax.dal.entity.EM1KeyType;
import com.pax.dal.entity.EPiccRemoveMode;
import com.pax.dal.entity.PiccCardInfo;
import com.pax.dal.entity.PiccPara;
import com.pax.dal.exceptions.PiccDevException;

public interface IPicc {
    void open() throws PiccDevException;
    void close() throws PiccDevException;
    PiccPara readParam() throws PiccDevException;
    void setParam(PiccPara param) throws PiccDevException;
    PiccCardInfo detect(EDetectMode mode) throws PiccDevException;
    byte[] isoCommand(byte cid, byte[] send) throws PiccDevException;
    void remove(EPiccRemoveMode mode, byte cid) throws PiccDevException;
    void setLed(byte ledCtrl) throws PiccDevException;
    void m1Auth(EM1KeyType keyType, byte blkNo, byte[] pwd, byte[] serialNo) throws PiccDevException;
    byte[] m1Read(byte blkNo) throws PiccDevException;
    void m1Write(byte blkNo, byte[] data) throws PiccDevException;
}
