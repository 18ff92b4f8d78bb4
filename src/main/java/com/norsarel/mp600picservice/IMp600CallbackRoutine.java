/*
 * Defines a one-way Binder callback that carries a single byte array to another process. Stub is
 * the receiving side: it unpacks incoming transactions and calls callbackRoutine. asInterface
 * returns either the local Stub or a Proxy, which writes the payload into a Parcel and sends it
 * without waiting for a reply. Both sides must agree on the descriptor string and on transaction
 * code 1.
 */
package com.norsarel.mp600picservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract interface IMp600CallbackRoutine extends IInterface
{
  public abstract void callbackRoutine(byte[] payload)
    throws RemoteException;
  
  public static abstract class Stub
    extends Binder
    implements IMp600CallbackRoutine
  {
    private static final String DESCRIPTOR = "com.norsarel.mp600picservice.IMp600CallbackRoutine";
    static final int TRANSACTION_callbackRoutine = 1;
    
    public Stub()
    {
      // Registers this object under the descriptor, so queryLocalInterface in the same process
      // returns it directly instead of a Proxy.
      attachInterface(this, "com.norsarel.mp600picservice.IMp600CallbackRoutine");
    }
    
    public static IMp600CallbackRoutine asInterface(IBinder binder)
    {
      if (binder == null) {
        return null;
      }
      IInterface localInterface = binder.queryLocalInterface("com.norsarel.mp600picservice.IMp600CallbackRoutine");
      // A binder from another process yields null here, so the call falls through to wrapping it
      // in a Proxy.
      if ((localInterface != null) && ((localInterface instanceof IMp600CallbackRoutine))) {
        return (IMp600CallbackRoutine)localInterface;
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
      // Binder's interface-descriptor query code, which is answered with the descriptor string.
      case 1598968902: 
        reply.writeString("com.norsarel.mp600picservice.IMp600CallbackRoutine");
        return true;
      case 1: 
        // Throws SecurityException if the caller's interface token differs from this descriptor.
        data.enforceInterface("com.norsarel.mp600picservice.IMp600CallbackRoutine");
        callbackRoutine(data.createByteArray());
        return true;
      }
    }
    
    private static class Proxy
      implements IMp600CallbackRoutine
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
      
      public void callbackRoutine(byte[] payload)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.norsarel.mp600picservice.IMp600CallbackRoutine");
          data.writeByteArray(payload);
          // one-way call: no reply parcel
          this.mRemote.transact(1, data, null, 1);
          return;
        }
        finally
        {
          // Returns the pooled parcel on both the normal and the exception path.
          data.recycle();
        }
      }
      
      public String getInterfaceDescriptor()
      {
        return "com.norsarel.mp600picservice.IMp600CallbackRoutine";
      }
    }
  }
}
