/*
 * Binder contract for a single callback carrying a SettlementResult. The receiving side extends
 * Stub and implements onSettlementDone. The sending side gets a Proxy through asInterface and
 * calls the same method, which parcels the result, transacts and waits for the reply. A null
 * result travels as a 0 marker and arrives as null.
 */
package com.alnolix.sdk.financialservices;

import android.os.IInterface;
import android.os.RemoteException;

import com.alnolix.sdk.financialservices.data.SettlementResult;

public interface SettlementDoneListener extends IInterface
{
  /** Default implementation for SettlementDoneListener. */
  public static class Default implements SettlementDoneListener
  {
    /**
     * Fallback that ignores the result and has no binder; a Proxy uses it only after transact
     * returns false.
     */
    @Override public void onSettlementDone(SettlementResult result) throws RemoteException
    {
    }
    @Override
    public android.os.IBinder asBinder() {
      return null;
    }
  }
  /** Local-side IPC implementation stub class. */
  public static abstract class Stub extends android.os.Binder implements SettlementDoneListener
  {
    private static final java.lang.String DESCRIPTOR = "com.alnolix.sdk.financialservices.SettlementDoneListener";
    /** Construct the stub at attach it to the interface. */
    public Stub()
    {
      // Registering under DESCRIPTOR lets asInterface return this object itself when the binder is
      // local.
      this.attachInterface(this, DESCRIPTOR);
    }
    /**
     * Cast an IBinder object into an com.alnolix.sdk.financialservices.SettlementDoneListener interface,
     * generating a proxy if needed.
     */
    public static SettlementDoneListener asInterface(android.os.IBinder obj)
    {
      if ((obj==null)) {
        return null;
      }
      // Only a local object whose attached interface is this one is cast directly; any other
      // binder gets a Proxy.
      android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if (((iin!=null)&&(iin instanceof SettlementDoneListener))) {
        return ((SettlementDoneListener)iin);
      }
      return new Proxy(obj);
    }
    @Override public android.os.IBinder asBinder()
    {
      return this;
    }
    @Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
    {
      java.lang.String descriptor = DESCRIPTOR;
      switch (code)
      {
        case INTERFACE_TRANSACTION:
        {
          reply.writeString(descriptor);
          return true;
        }
        case TRANSACTION_onSettlementDone:
        {
          // Rejects a parcel whose interface token does not match DESCRIPTOR.
          data.enforceInterface(descriptor);
          com.alnolix.sdk.financialservices.data.SettlementResult _arg0;
          // 0 means the sender passed null; otherwise a SettlementResult follows and is rebuilt by
          // its CREATOR.
          if ((0!=data.readInt())) {
            _arg0 = com.alnolix.sdk.financialservices.data.SettlementResult.CREATOR.createFromParcel(data);
          }
          else {
            _arg0 = null;
          }
          // The reply carries only the no-exception header, since the method returns nothing.
          this.onSettlementDone(_arg0);
          reply.writeNoException();
          return true;
        }
        default:
        {
          return super.onTransact(code, data, reply, flags);
        }
      }
    }
    private static class Proxy implements SettlementDoneListener
    {
      private android.os.IBinder mRemote;
      Proxy(android.os.IBinder remote)
      {
        mRemote = remote;
      }
      @Override public android.os.IBinder asBinder()
      {
        return mRemote;
      }
      public java.lang.String getInterfaceDescriptor()
      {
        return DESCRIPTOR;
      }
      @Override public void onSettlementDone(SettlementResult result) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // Writes the same 1/0 null marker that onTransact reads before the SettlementResult.
          if ((result!=null)) {
            _data.writeInt(1);
            result.writeToParcel(_data, 0);
          }
          else {
            _data.writeInt(0);
          }
          // Flags 0 make the sender block until the receiver's onTransact returns.
          boolean _status = mRemote.transact(Stub.TRANSACTION_onSettlementDone, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().onSettlementDone(result);
            return;
          }
          // Rethrows any exception recorded in the reply header.
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      public static SettlementDoneListener sDefaultImpl;
    }
    /**
     * The only code; both sides must use the same value.
     */
    static final int TRANSACTION_onSettlementDone = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
    /**
     * Can succeed once per process; null is refused with false, and a repeat call after a success
     * throws.
     */
    public static boolean setDefaultImpl(SettlementDoneListener impl) {
      if (Stub.Proxy.sDefaultImpl != null) {
        throw new IllegalStateException("setDefaultImpl() called twice");
      }
      if (impl != null) {
        Stub.Proxy.sDefaultImpl = impl;
        return true;
      }
      return false;
    }
    public static SettlementDoneListener getDefaultImpl() {
      return Stub.Proxy.sDefaultImpl;
    }
  }
  public void onSettlementDone(com.alnolix.sdk.financialservices.data.SettlementResult result) throws android.os.RemoteException;
}
