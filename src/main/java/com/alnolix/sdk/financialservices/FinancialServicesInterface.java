/*
 * Binder contract for the settlement service with three calls: send a settlement request, and
 * register or unregister a SettlementDoneListener. On the caller's side, Proxy writes the
 * arguments into a Parcel and transacts. On the service side, Stub.onTransact reads them in the
 * same order, calls the matching method and writes the reply. asInterface uses a local Stub object
 * directly and wraps any other binder in a Proxy; the transaction codes, interface token and null
 * markers must match on both sides.
 */
package com.alnolix.sdk.financialservices;

import android.os.IInterface;
import android.os.RemoteException;

import com.alnolix.sdk.financialservices.data.SettlementInputData;
import com.alnolix.sdk.internal.ServiceResult;

public interface FinancialServicesInterface extends IInterface
{
  /** Default implementation for FinancialServicesInterface. */
  public static class Default implements FinancialServicesInterface
  {
    /**
     * Fallback whose request returns null and whose listener calls do nothing; a Proxy uses an
     * installed one only when transact returns false.
     */
    @Override public ServiceResult settlementSendRequest(SettlementInputData settlementInputData) throws RemoteException
    {
      return null;
    }
    @Override public void registerSettlementDoneListener(SettlementDoneListener listener) throws RemoteException
    {
    }
    @Override public void unregisterSettlementDoneListener(SettlementDoneListener listener) throws RemoteException
    {
    }
    @Override
    public android.os.IBinder asBinder() {
      return null;
    }
  }
  /** Local-side IPC implementation stub class. */
  public static abstract class Stub extends android.os.Binder implements FinancialServicesInterface
  {
    private static final java.lang.String DESCRIPTOR = "com.alnolix.sdk.financialservices.FinancialServicesInterface";
    /** Construct the stub at attach it to the interface. */
    public Stub()
    {
      // Attaching under DESCRIPTOR lets queryLocalInterface find this object when asInterface is
      // given it inside the same process.
      this.attachInterface(this, DESCRIPTOR);
    }
    /**
     * Cast an IBinder object into an com.alnolix.sdk.financialservices.FinancialServicesInterface interface,
     * generating a proxy if needed.
     */
    public static FinancialServicesInterface asInterface(android.os.IBinder obj)
    {
      if ((obj==null)) {
        return null;
      }
      // A non-null match means the binder lives in this process, so calls skip Parcel marshalling.
      android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if (((iin!=null)&&(iin instanceof FinancialServicesInterface))) {
        return ((FinancialServicesInterface)iin);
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
        case TRANSACTION_settlementSendRequest:
        {
          // enforceInterface checks the token written by writeInterfaceToken and throws if it is
          // not this DESCRIPTOR.
          data.enforceInterface(descriptor);
          com.alnolix.sdk.financialservices.data.SettlementInputData _arg0;
          // The leading int is a null marker written by Proxy: 0 means null input, and anything
          // else means a parcelled SettlementInputData follows.
          if ((0!=data.readInt())) {
            _arg0 = com.alnolix.sdk.financialservices.data.SettlementInputData.CREATOR.createFromParcel(data);
          }
          else {
            _arg0 = null;
          }
          ServiceResult _result = this.settlementSendRequest(_arg0);
          // The no-exception header must come before the result so that Proxy's readException
          // reads it first.
          reply.writeNoException();
          // The reply uses the same null-marker scheme: 1 followed by the result, or 0 when the
          // method returned null.
          if ((_result!=null)) {
            reply.writeInt(1);
            _result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
          }
          else {
            reply.writeInt(0);
          }
          return true;
        }
        case TRANSACTION_registerSettlementDoneListener:
        {
          data.enforceInterface(descriptor);
          SettlementDoneListener _arg0;
          // The listener arrives as a binder; asInterface wraps a remote one in
          // SettlementDoneListener's Proxy, and a null binder yields null.
          _arg0 = SettlementDoneListener.Stub.asInterface(data.readStrongBinder());
          this.registerSettlementDoneListener(_arg0);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_unregisterSettlementDoneListener:
        {
          data.enforceInterface(descriptor);
          SettlementDoneListener _arg0;
          _arg0 = SettlementDoneListener.Stub.asInterface(data.readStrongBinder());
          this.unregisterSettlementDoneListener(_arg0);
          reply.writeNoException();
          return true;
        }
        default:
        {
          // Codes not listed here are passed to Binder.onTransact, whose return value becomes this
          // method's.
          return super.onTransact(code, data, reply, flags);
        }
      }
    }
    /**
     * Caller-side wrapper around a binder from another process; each method marshals its
     * arguments, calls transact and unmarshals the reply.
     */
    private static class Proxy implements FinancialServicesInterface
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
      @Override public ServiceResult settlementSendRequest(SettlementInputData settlementInputData) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        ServiceResult _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          if ((settlementInputData!=null)) {
            _data.writeInt(1);
            settlementInputData.writeToParcel(_data, 0);
          }
          else {
            _data.writeInt(0);
          }
          // Flags 0 make this a two-way call that waits for the reply.
          boolean _status = mRemote.transact(Stub.TRANSACTION_settlementSendRequest, _data, _reply, 0);
          // A false return means the code was not handled. The call then goes to the default
          // implementation if one was installed; otherwise the reply is read as usual.
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().settlementSendRequest(settlementInputData);
          }
          // Rethrows any exception the service wrote into its reply header.
          _reply.readException();
          if ((0!=_reply.readInt())) {
            _result = ServiceResult.CREATOR.createFromParcel(_reply);
          }
          else {
            _result = null;
          }
        }
        finally {
          // Both Parcels go back to the pool in finally, even when transact or reading throws;
          // _result has already been read out by then.
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public void registerSettlementDoneListener(SettlementDoneListener listener) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // A null listener is sent as a null binder, which the Stub side turns back into null.
          _data.writeStrongBinder((((listener!=null))?(listener.asBinder()):(null)));
          boolean _status = mRemote.transact(Stub.TRANSACTION_registerSettlementDoneListener, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().registerSettlementDoneListener(listener);
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void unregisterSettlementDoneListener(SettlementDoneListener listener) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeStrongBinder((((listener!=null))?(listener.asBinder()):(null)));
          boolean _status = mRemote.transact(Stub.TRANSACTION_unregisterSettlementDoneListener, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().unregisterSettlementDoneListener(listener);
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      /**
       * Shared by every Proxy of this interface, and set at most once through Stub.setDefaultImpl.
       */
      public static FinancialServicesInterface sDefaultImpl;
    }
    /**
     * Codes are offsets from FIRST_CALL_TRANSACTION. Proxy and Stub must agree on each one, so
     * changing the order breaks callers on the other side.
     */
    static final int TRANSACTION_settlementSendRequest = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
    static final int TRANSACTION_registerSettlementDoneListener = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
    static final int TRANSACTION_unregisterSettlementDoneListener = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
    /**
     * A second call after a successful one throws IllegalStateException. Passing null returns
     * false and sets nothing, so a later call may still succeed.
     */
    public static boolean setDefaultImpl(FinancialServicesInterface impl) {
      if (Stub.Proxy.sDefaultImpl != null) {
        throw new IllegalStateException("setDefaultImpl() called twice");
      }
      if (impl != null) {
        Stub.Proxy.sDefaultImpl = impl;
        return true;
      }
      return false;
    }
    public static FinancialServicesInterface getDefaultImpl() {
      return Stub.Proxy.sDefaultImpl;
    }
  }
  public com.alnolix.sdk.internal.ServiceResult settlementSendRequest(com.alnolix.sdk.financialservices.data.SettlementInputData settlementInputData) throws android.os.RemoteException;
  public void registerSettlementDoneListener(SettlementDoneListener listener) throws android.os.RemoteException;
  public void unregisterSettlementDoneListener(SettlementDoneListener listener) throws android.os.RemoteException;
}
