package com.norsarel.mfginfoservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The platform's manufacturing information service: reads and writes the values kept in the
 * board's EEPROM, by key.
 */
public interface IMfgInfoService extends IInterface
{
  String mfgDataRead(String key, boolean fromCache) throws RemoteException;

  boolean mfgDataWrite(String key, String value, boolean commit) throws RemoteException;

  abstract class Stub extends Binder implements IMfgInfoService
  {
    /**
     * Both sides must use the same descriptor: the proxy writes it as the interface token and the
     * stub enforces it.
     */
    private static final String DESCRIPTOR = "com.norsarel.mfginfoservice.IMfgInfoService";
    /**
     * The transaction codes are part of the wire contract, so the proxy and the stub must agree on
     * these numbers.
     */
    static final int TRANSACTION_mfgDataRead = 1;
    static final int TRANSACTION_mfgDataWrite = 2;

    public Stub()
    {
      attachInterface(this, DESCRIPTOR);
    }

    public static IMfgInfoService asInterface(IBinder binder)
    {
      if (binder == null) {
        return null;
      }
      // In the same process the stub itself comes back and calls are direct; otherwise a proxy
      // goes through the binder.
      IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
      if (localInterface instanceof IMfgInfoService) {
        return (IMfgInfoService) localInterface;
      }
      return new Proxy(binder);
    }

    public IBinder asBinder()
    {
      return this;
    }

    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
    {
      switch (code)
      {
      case INTERFACE_TRANSACTION:
        reply.writeString(DESCRIPTOR);
        return true;
      case TRANSACTION_mfgDataRead:
        data.enforceInterface(DESCRIPTOR);
        // Arguments are read in the order the proxy writes them: the key, then the flag as an int.
        String value = mfgDataRead(data.readString(), data.readInt() != 0);
        reply.writeNoException();
        reply.writeString(value);
        return true;
      case TRANSACTION_mfgDataWrite:
        data.enforceInterface(DESCRIPTOR);
        boolean written = mfgDataWrite(data.readString(), data.readString(), data.readInt() != 0);
        reply.writeNoException();
        // Booleans travel as ints, 1 for true.
        reply.writeInt(written ? 1 : 0);
        return true;
      default:
        return super.onTransact(code, data, reply, flags);
      }
    }

    private static class Proxy implements IMfgInfoService
    {
      private final IBinder mRemote;

      Proxy(IBinder remote)
      {
        this.mRemote = remote;
      }

      public IBinder asBinder()
      {
        return this.mRemote;
      }

      public String mfgDataRead(String key, boolean fromCache) throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeString(key);
          data.writeInt(fromCache ? 1 : 0);
          this.mRemote.transact(TRANSACTION_mfgDataRead, data, reply, 0);
          // Rethrows an exception the service wrote into the reply, before the result is read.
          reply.readException();
          return reply.readString();
        }
        finally
        {
          // Parcels come from a pool and go back to it even when the call throws.
          reply.recycle();
          data.recycle();
        }
      }

      public boolean mfgDataWrite(String key, String value, boolean commit) throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeString(key);
          data.writeString(value);
          data.writeInt(commit ? 1 : 0);
          this.mRemote.transact(TRANSACTION_mfgDataWrite, data, reply, 0);
          reply.readException();
          return reply.readInt() != 0;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
    }
  }
}
