/*
 * Defines the Binder contract for a service that runs byte-array commands and accepts two callback
 * registrations, one labelled IR and one labelled RGB. Stub receives transactions 1 to 3 on the
 * service side and dispatches them to the abstract methods. Proxy, which asInterface returns for a
 * remote binder, marshals the same calls and blocks for the reply. executeCommand sends the
 * command buffer out and gets it back with the result, so the caller's own array reflects what the
 * service left in it. Each callback travels as a strong binder and arrives wrapped by
 * IMp600CallbackRoutine.Stub.asInterface.
 */
package com.norsarel.mp600picservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract interface IMp600PicService extends IInterface
{
  public abstract byte[] executeCommand(byte[] command)
    throws RemoteException;
  
  public abstract void registerIrCallback(IMp600CallbackRoutine callback)
    throws RemoteException;
  
  public abstract void registerRgbCallback(IMp600CallbackRoutine callback)
    throws RemoteException;
  
  public static abstract class Stub
    extends Binder
    implements IMp600PicService
  {
    private static final String DESCRIPTOR = "com.norsarel.mp600picservice.IMp600PicService";
    /**
     * Stub.onTransact and the Proxy methods must use the same code for each method.
     */
    static final int TRANSACTION_executeCommand = 1;
    static final int TRANSACTION_registerIrCallback = 2;
    static final int TRANSACTION_registerRgbCallback = 3;
    
    public Stub()
    {
      attachInterface(this, "com.norsarel.mp600picservice.IMp600PicService");
    }
    
    public static IMp600PicService asInterface(IBinder binder)
    {
      if (binder == null) {
        return null;
      }
      IInterface localInterface = binder.queryLocalInterface("com.norsarel.mp600picservice.IMp600PicService");
      if ((localInterface != null) && ((localInterface instanceof IMp600PicService))) {
        return (IMp600PicService)localInterface;
      }
      return new Proxy(binder);
    }
    
    public IBinder asBinder()
    {
      return this;
    }
    
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException
    {
      switch(code)
      {
      default: 
        return super.onTransact(code, data, reply, flags);
      case 1598968902: 
        reply.writeString("com.norsarel.mp600picservice.IMp600PicService");
        return true;
      case 1: 
        data.enforceInterface("com.norsarel.mp600picservice.IMp600PicService");
        // createByteArray returns null when the caller wrote a null array, so executeCommand may
        // receive null.
        byte[] command = data.createByteArray();
        byte[] result = executeCommand(command);
        // The write order here (no-exception header, then result, then command) must match the
        // read order in Proxy.executeCommand.
        reply.writeNoException();
        reply.writeByteArray(result);
        // Sends the command buffer back as it stands after executeCommand, so the proxy can copy
        // it into the caller's array.
        reply.writeByteArray(command);
        return true;
      case 2: 
        data.enforceInterface("com.norsarel.mp600picservice.IMp600PicService");
        // A null binder from the caller becomes a null callback, because asInterface returns null
        // for null.
        registerIrCallback(IMp600CallbackRoutine.Stub.asInterface(data.readStrongBinder()));
        reply.writeNoException();
        return true;
      case 3: 
        data.enforceInterface("com.norsarel.mp600picservice.IMp600PicService");
        registerRgbCallback(IMp600CallbackRoutine.Stub.asInterface(data.readStrongBinder()));
        reply.writeNoException();
        return true;
      }
    }
    
    private static class Proxy
      implements IMp600PicService
    {
      private IBinder mRemote;
      
      Proxy(IBinder remote)
      {
        this.mRemote = remote;
      }
      
      public IBinder asBinder()
      {
        return this.mRemote;
      }
      
      public byte[] executeCommand(byte[] command)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.norsarel.mp600picservice.IMp600PicService");
          data.writeByteArray(command);
          // Flags 0 makes this a blocking call that waits for the reply parcel.
          this.mRemote.transact(1, data, reply, 0);
          // Rethrows an exception that the service side recorded in the reply header.
          reply.readException();
          byte[] result = reply.createByteArray();
          // the command buffer is written back by the service
          reply.readByteArray(command);
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public String getInterfaceDescriptor()
      {
        return "com.norsarel.mp600picservice.IMp600PicService";
      }
      
      public void registerIrCallback(IMp600CallbackRoutine callback)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.norsarel.mp600picservice.IMp600PicService");
          // Sends the callback's binder, or null, which the service side turns back into a null
          // callback.
          data.writeStrongBinder(callback != null ? callback.asBinder() : null);
          this.mRemote.transact(2, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public void registerRgbCallback(IMp600CallbackRoutine callback)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.norsarel.mp600picservice.IMp600PicService");
          // Same marshalling as registerIrCallback; only the transaction code differs.
          data.writeStrongBinder(callback != null ? callback.asBinder() : null);
          this.mRemote.transact(3, data, reply, 0);
          reply.readException();
          return;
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
