/*
 * A binder interface for one call that hands CustomProcessingData to a listener and returns a
 * ServiceResult. Stub is the receiving side: asInterface gives the local object when the binder
 * lives in this process and a Proxy otherwise. The Proxy writes the call into a parcel, and
 * onTransact reads it back in the same order and writes the reply. Both sides encode a nullable
 * parcelable as an int flag, 0 for null or 1 followed by the object. A process-wide default, which
 * can be set once, serves calls the remote side reports as unhandled.
 */
package com.alnolix.sdk.transaction;

import com.alnolix.sdk.internal.ServiceResult;
import com.alnolix.sdk.transaction.data.CustomProcessingData;

public interface CustomProcessingListener extends android.os.IInterface
{
  /**
   * Default implementation for CustomProcessingListener.
   */
  public static class Default implements CustomProcessingListener
  {
    @Override public ServiceResult onCustomProcessing(CustomProcessingData data) throws android.os.RemoteException
    {
      return null;
    }
    @Override
    public android.os.IBinder asBinder() {
      return null;
    }
  }

  /**
   * Local-side IPC implementation stub class.
   */
  public static abstract class Stub extends android.os.Binder implements CustomProcessingListener
  {
    private static final String DESCRIPTOR = "com.alnolix.sdk.transaction.CustomProcessingListener";

    /** Construct the stub at attach it to the interface. */
    public Stub()
    {
      // Attaching under DESCRIPTOR lets queryLocalInterface find this object, so callers in the
      // same process skip parceling.
      this.attachInterface(this, DESCRIPTOR);
    }

    /**
     * Cast an IBinder object into an com.alnolix.sdk.transaction.CustomProcessingListener interface,
     * generating a proxy if needed.
     */
    public static CustomProcessingListener asInterface(android.os.IBinder obj)
    {
      if ((obj == null)) {
        return null;
      }
      android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      // A local object of the right type is returned directly, and any other binder is wrapped in
      // a Proxy that marshals every call.
      if (((iin != null) && (iin instanceof CustomProcessingListener))) {
        return ((CustomProcessingListener)iin);
      }
      return new CustomProcessingListener.Stub.Proxy(obj);
    }

    @Override
    public android.os.IBinder asBinder()
    {
      return this;
    }

    @Override
    public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
      final String descriptor = DESCRIPTOR;
      switch (code) {
        case INTERFACE_TRANSACTION: {
          reply.writeString(descriptor);
          return true;
        }
        case TRANSACTION_onCustomProcessing: {
          // Rejects a parcel whose interface token does not match DESCRIPTOR, which the Proxy
          // writes first.
          data.enforceInterface(descriptor);
          CustomProcessingData _arg0;
          if ((0 != data.readInt())) {
            _arg0 = CustomProcessingData.CREATOR.createFromParcel(data);
          }
          else {
            _arg0 = null;
          }
          final ServiceResult _result = this.onCustomProcessing(_arg0);
          // The no-exception header must come before the result flag because the Proxy calls
          // readException before readInt.
          reply.writeNoException();
          if ((_result != null)) {
            reply.writeInt(1);
            // The return-value flag tells the parcelable it is being written as a method result.
            _result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
          }
          else {
            reply.writeInt(0);
          }
          return true;
        }
        default: {
          return super.onTransact(code, data, reply, flags);
        }
      }
    }

    private static class Proxy implements CustomProcessingListener
    {
      public static CustomProcessingListener sDefaultImpl;
      private android.os.IBinder mRemote;

      Proxy(android.os.IBinder remote) {
        mRemote = remote;
      }

      @Override
      public android.os.IBinder asBinder() {
        return mRemote;
      }

      public String getInterfaceDescriptor() {
        return DESCRIPTOR;
      }

      @Override
      public ServiceResult onCustomProcessing(CustomProcessingData data) throws android.os.RemoteException {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        ServiceResult _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          if ((data != null)) {
            _data.writeInt(1);
            data.writeToParcel(_data, 0);
          }
          else {
            _data.writeInt(0);
          }
          // transact returns false when the remote side does not handle this code. Only then, and
          // only if a default is set, does the call fall back to it locally.
          boolean _status = mRemote.transact(Stub.TRANSACTION_onCustomProcessing, _data, _reply, 0);
          if (!_status && CustomProcessingListener.Stub.getDefaultImpl() != null) {
            return CustomProcessingListener.Stub.getDefaultImpl().onCustomProcessing(data);
          }
          _reply.readException();
          if ((0 != _reply.readInt())) {
            _result = ServiceResult.CREATOR.createFromParcel(_reply);
          }
          else {
            _result = null;
          }
        }
        finally {
          // Both parcels come from the shared pool and are returned in finally, even when
          // readException or reading the result throws.
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
    }

    static final int TRANSACTION_onCustomProcessing = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);

    public static boolean setDefaultImpl(CustomProcessingListener impl) {
      // Only one user of this interface can use this function
      // at a time. This is a heuristic to detect if two different
      // users in the same process use this function.
      if (Stub.Proxy.sDefaultImpl != null) {
        // A second call throws even if it passes the same object, so the default can be set at
        // most once per process. Passing null returns false and leaves it unset.
        throw new IllegalStateException("setDefaultImpl() called twice");
      }
      if (impl != null) {
        Stub.Proxy.sDefaultImpl = impl;
        return true;
      }
      return false;
    }

    public static CustomProcessingListener getDefaultImpl() {
      return Stub.Proxy.sDefaultImpl;
    }
  }

  public ServiceResult onCustomProcessing(CustomProcessingData data) throws android.os.RemoteException;
}
