/*
 * Defines a Binder IPC contract with a single call, getTerminalInfo, which returns a
 * ServiceResult. TerminalInfo turns its bound IBinder into this interface through
 * Stub.asInterface. That returns the local object when it is in the same process and otherwise
 * wraps the binder in Proxy. Proxy writes the interface token into a Parcel and sends it with the
 * transaction code, and Stub.onTransact on the service side checks the token, calls its own
 * getTerminalInfo and writes a presence flag followed by the result. A process-wide default
 * implementation can be set once, and Proxy uses it only when the remote side does not handle the
 * transaction.
 */
package com.alnolix.sdk.terminal;

public interface TerminalInfoInterface extends android.os.IInterface
{
  /** Default implementation for TerminalInfoInterface. */
  class Default implements com.alnolix.sdk.terminal.TerminalInfoInterface
  {
    /**
     * Both methods return null, so a Proxy that falls back to a Default yields a null
     * ServiceResult.
     */
    @Override public com.alnolix.sdk.internal.ServiceResult getTerminalInfo() throws android.os.RemoteException
    {
      return null;
    }
    @Override
    public android.os.IBinder asBinder() {
      return null;
    }
  }
  /** Local-side IPC implementation stub class. */
  abstract class Stub extends android.os.Binder implements com.alnolix.sdk.terminal.TerminalInfoInterface
  {
    private static final java.lang.String DESCRIPTOR = "com.alnolix.sdk.terminal.TerminalInfoInterface";
    /** Construct the stub and attach it to the interface. */
    public Stub()
    {
      this.attachInterface(this, DESCRIPTOR);
    }
    /**
     * Cast an IBinder object into an com.alnolix.sdk.terminal.TerminalInfoInterface interface,
     * generating a proxy if needed.
     */
    public static com.alnolix.sdk.terminal.TerminalInfoInterface asInterface(android.os.IBinder obj)
    {
      // A null binder yields null rather than a Proxy, so callers must check for null before use.
      if ((obj==null)) {
        return null;
      }
      android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      // In the same process the object is returned as is, and calls skip Parcel marshalling
      // entirely.
      if (((iin!=null)&&(iin instanceof com.alnolix.sdk.terminal.TerminalInfoInterface))) {
        return ((com.alnolix.sdk.terminal.TerminalInfoInterface)iin);
      }
      return new com.alnolix.sdk.terminal.TerminalInfoInterface.Stub.Proxy(obj);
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
        case TRANSACTION_getTerminalInfo:
        {
          data.enforceInterface(descriptor);
          com.alnolix.sdk.internal.ServiceResult _result = this.getTerminalInfo();
          reply.writeNoException();
          // Writes 1 followed by the parcelled result, or 0 for null. Proxy reads the same int
          // before deciding whether to unparcel, so both sides must stay in step.
          if ((_result!=null)) {
            reply.writeInt(1);
            _result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
          }
          else {
            reply.writeInt(0);
          }
          return true;
        }
        default:
        {
          return super.onTransact(code, data, reply, flags);
        }
      }
    }
    private static class Proxy implements com.alnolix.sdk.terminal.TerminalInfoInterface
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

      @Override
      public com.alnolix.sdk.internal.ServiceResult getTerminalInfo() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        com.alnolix.sdk.internal.ServiceResult _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          boolean provided = mRemote.transact(Stub.TRANSACTION_getTerminalInfo, _data, _reply, 0);
          // A false return means the remote side did not handle the code. The default
          // implementation answers only if one was set; otherwise the reply is read as usual.
          if(!provided && com.alnolix.sdk.terminal.TerminalInfoInterface.Stub.getDefaultImpl() != null) {
            return com.alnolix.sdk.terminal.TerminalInfoInterface.Stub.getDefaultImpl().getTerminalInfo();
          }
          _reply.readException();
          if ((0!=_reply.readInt())) {
            _result = com.alnolix.sdk.internal.ServiceResult.CREATOR.createFromParcel(_reply);
          }
          else {
            _result = null;
          }
        }
        finally {
          // Both Parcels are recycled even on the early default-implementation return or when
          // readException throws.
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      public static com.alnolix.sdk.terminal.TerminalInfoInterface sDefaultImpl;
    }
    /**
     * Both Stub and Proxy use this constant, so the code values on the two sides agree.
     */
    static final int TRANSACTION_getTerminalInfo = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
    public static boolean setDefaultImpl(com.alnolix.sdk.terminal.TerminalInfoInterface impl) {
      // A second non-null registration throws. A null impl stores nothing and returns false.
      if (Proxy.sDefaultImpl != null) {
        throw new IllegalStateException("setDefaultImpl() called twice");
      }
      if (impl != null) {
        Proxy.sDefaultImpl = impl;
        return true;
      }
      return false;
    }
    public static com.alnolix.sdk.terminal.TerminalInfoInterface getDefaultImpl() {
      return Proxy.sDefaultImpl;
    }
  }
  public com.alnolix.sdk.internal.ServiceResult getTerminalInfo() throws android.os.RemoteException;
}
